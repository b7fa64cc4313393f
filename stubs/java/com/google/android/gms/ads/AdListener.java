/*
 * Stand-in for Google Mobile Ads' AdListener (play-services-ads): the callbacks that the stand-in
 * InterstitialAd calls; each does nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
