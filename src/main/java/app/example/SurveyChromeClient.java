/*
 * Shows the loading view while the page reports progress below 100 and hides it at 100.
 * loadingCallback is called only when that state flips, not on every progress step. The
 * constructor adds the loading view to the web view hidden and gives it to that view; the activity
 * and surveyView arguments are not used.
 */
package app.example;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Covers the survey page with the loading view until it has loaded, and tells loadingCallback
 * when loading starts and ends.
 */
public final class SurveyChromeClient extends WebChromeClient {
    public interface LoadingCallback {
        void setLoading(boolean loading);
    }

    LoadingCallback loadingCallback;
    private final View loadingView;
    private boolean loading;

    public SurveyChromeClient(Activity activity, SurveyView surveyView, View loadingView, SurveyWebView webView) {
        this.loadingView = loadingView;
        webView.loadingView = loadingView;
        loadingView.setVisibility(View.GONE);
        webView.addView(loadingView);
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        boolean nowLoading = progress < 100;
        // Comparing with the previous state means repeated progress values below 100 cause just
        // one callback.
        if (nowLoading != loading) {
            loading = nowLoading;
            loadingView.setVisibility(nowLoading ? View.VISIBLE : View.GONE);
            if (loadingCallback != null) {
                loadingCallback.setLoading(nowLoading);
            }
        }
    }
}
