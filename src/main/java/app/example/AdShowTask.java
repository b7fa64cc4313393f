/*
 * Runnable that shows the manager's interstitial when one is loaded and the app is in the
 * foreground, and otherwise starts loading another.
 */
package app.example;

public final class AdShowTask implements Runnable {
    final InterstitialAdManager adManager;

    public AdShowTask(InterstitialAdManager interstitialAdManager) {
        adManager = interstitialAdManager;
    }

    @Override
    public void run() {
        if (adManager.interstitialAd.isLoaded() && !NetworkUtils.isAppInBackground(adManager.context)) {
            adManager.interstitialAd.show();
        } else {
            adManager.loadAd();
        }
    }
}
