/*
 * Owns one interstitial ad. The constructor sets the ad unit id from a string resource and starts
 * the first load, and loadAd requests a fresh ad each time it is called. Other classes read
 * interstitialAd and context directly. The public handler is bound to the main looper, so work
 * posted to it runs on the UI thread.
 */
package app.example;

import android.content.Context;
import android.os.Handler;

import com.app.money.bhai.earn.cash.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public final class InterstitialAdManager {
    String adNetworkName = "AD_NETWORK";
    public Handler handler;
    InterstitialAd interstitialAd;
    private boolean adLoading = false;
    Context context;

    public InterstitialAdManager(Context context) {
        this.context = context;
        // Uses the context's main looper, so the handler works even if the manager is built off
        // the UI thread.
        handler = new Handler(context.getMainLooper());
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitial_random_full_screen));
        // Loading starts at construction, so an ad may already be ready by the first show attempt.
        loadAd();
    }

    public void loadAd() {
        interstitialAd.loadAd(
                new AdRequest.Builder()
                        .build()
        );
        // The listener is set after the request is issued. Each override only calls super, so it
        // adds no behaviour beyond the default.
        interstitialAd.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                }
        );
    }
}
