/*
 * Hosts the survey page in a WebView and lets the page's script drive the app. setup turns on
 * scripting, DOM storage and file access and registers a Bridge object under the name Native. Each
 * Bridge method forwards one call unchanged to the controller given at construction. setup has to
 * run before a page loads, or the page finds no Native object. JavascriptInterface methods run on
 * a WebView background thread, so the controller receives these calls off the UI thread.
 */
package app.example;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view that shows the survey page. The page calls back into the app through the
 * JavaScript object "Native", which hands each call to the SurveyController.
 */
@SuppressLint({"ViewConstructor", "SetJavaScriptEnabled", "AddJavascriptInterface"})
public class SurveyWebView extends WebView {
    public String htmlContent;
    /** The page's base folder (the cache folder of its assets), without the leading slash. */
    public String basePath;
    /** Shown while the page loads; set by SurveyChromeClient. */
    View loadingView;
    private final SurveyController controller;

    public SurveyWebView(Context context, SurveyController controller) {
        super(context);
        this.controller = controller;
        // For example, a cache folder "/data/user/0/pkg/cache" gives
        // "data/user/0/pkg/cache/pollfish_cache/".
        basePath = context.getApplicationContext().getCacheDir().getAbsolutePath().substring(1) + "/pollfish_cache/";
    }

    public void setup() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);
        // A plain WebViewClient keeps link loads inside this view instead of handing them to a
        // browser app.
        setWebViewClient(new WebViewClient());
        addJavascriptInterface(new Bridge(), "Native");
    }

    public void setLoadingViewBackground(String colour) {
        // Nothing happens without a loading view or a colour.
        if (loadingView != null && colour != null) {
            try {
                // parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" and throws
                // IllegalArgumentException on any other text. The catch swallows that, so a bad
                // colour leaves the background as it was.
                loadingView.setBackgroundColor(Color.parseColor(colour));
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /** The calls the page makes. */
    final class Bridge {
        @JavascriptInterface
        public void webViewLoaded() {
            // webViewLoaded and open both reach controller.open, so the page's load notice opens
            // the panel.
            controller.open();
        }

        @JavascriptInterface
        public void setSurveyCompleted() {
            // setSurveyCompleted and hide both reach controller.hide.
            controller.hide();
        }

        @JavascriptInterface
        public void close() {
            controller.close();
        }

        @JavascriptInterface
        public void open() {
            controller.open();
        }

        @JavascriptInterface
        public void openUrl(String url) {
            controller.openUrl(url);
        }

        @JavascriptInterface
        public void setParam(String key, String value) {
            controller.setParam(key, value);
        }

        @JavascriptInterface
        public void track(String category, String action, String label) {
            controller.track(category, action, label);
        }

        @JavascriptInterface
        public void report(String category, String action, String label) {
            controller.report(category, action, label);
        }

        @JavascriptInterface
        public String getState() {
            // getState and getUrl hand a string straight back to the calling script, which waits
            // for the return value.
            return controller.getState();
        }

        @JavascriptInterface
        public String getUrl() {
            return controller.getUrl();
        }

        @JavascriptInterface
        public void setVisible(boolean visible) {
            controller.setVisible(visible);
        }

        @JavascriptInterface
        public void show() {
            controller.show();
        }

        @JavascriptInterface
        public void hide() {
            controller.hide();
        }

        @JavascriptInterface
        public void reset() {
            controller.reset();
        }

        @JavascriptInterface
        public void destroy() {
            controller.destroy();
        }
    }
}
