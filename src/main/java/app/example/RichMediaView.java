/*
 * Shows a banner's HTML in a full-size WebView with JavaScript on and records when a page has
 * finished loading. Every link the page follows becomes a click: the listener hears onAdClicked
 * and onLeftApplication, then the URL opens through IntentLauncher instead of inside the view.
 * destroy clears the flag, removes the WebView and destroys it.
 */
package app.example;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/** A banner's HTML ad in a WebView; a link in it is a click and opens outside the app. */
public class RichMediaView extends FrameLayout {

    private final WebView webView;
    private boolean loaded;

    public RichMediaView(Context context, BannerAd bannerAd, AdConfig adConfig, HandlerAdListener listener) {
        // Only adConfig's content reaches the view; bannerAd is not read.
        this(context, listener, adConfig.getContent());
    }

    RichMediaView(Context context, final HandlerAdListener listener, String html) {
        super(context);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loaded = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                listener.onAdClicked();
                listener.onLeftApplication();
                IntentLauncher.openUrl(getContext(), url);
                // Returning true stops the WebView from loading the URL itself.
                return true;
            }
        });
        // With a null base URL the HTML is loaded as data, with no page origin of its own.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void destroy() {
        loaded = false;
        removeView(webView);
        webView.destroy();
    }
}
