/*
 * Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads), an ad service that is not
 * rebuilt here: loadAd reports a load on the main thread, and show opens a plain full-screen page
 * (InterstitialAd.Screen) that reports onAdClosed when it is left.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public final class InterstitialAd {
    static InterstitialAd showing;
    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = adUnitId != null;
                if (listener == null) return;
                if (loaded) listener.onAdLoaded();
                else listener.onAdFailedToLoad(1);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        showing = this;
        context.startActivity(new Intent(context, Screen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        if (listener != null) listener.onAdOpened();
    }

    /** The plain page an interstitial shows; tapping it or Back closes it. */
    public static final class Screen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            TextView text = new TextView(this);
            text.setText("Ad\n\n(tap to close)");
            text.setGravity(Gravity.CENTER);
            text.setTextColor(Color.BLACK);
            text.setBackgroundColor(0xFFFFF59D);
            text.setOnClickListener(v -> finish());
            setContentView(text);
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            InterstitialAd ad = showing;
            showing = null;
            if (ad != null && ad.listener != null) ad.listener.onAdClosed();
        }
    }
}
