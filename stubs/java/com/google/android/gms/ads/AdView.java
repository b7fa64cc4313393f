/*
 * Stand-in for Google Mobile Ads' banner AdView (play-services-ads), an ad service that is not
 * rebuilt here: once loadAd is called it shows a plain placeholder strip with the word "Ad".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void loadAd(AdRequest request) {
        setText("Ad");
        setTextColor(Color.BLACK);
        setBackgroundColor(0xFFFFF59D);
        setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
    }
}
