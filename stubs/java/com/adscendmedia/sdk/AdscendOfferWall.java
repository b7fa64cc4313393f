/*
 * Stand-in for the Adscend Media offer wall SDK, an ad/offer-wall service that is not rebuilt here: it opens a plain
 * screen that names the wall and the user it was opened for.
 */
package com.adscendmedia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class AdscendOfferWall extends Activity {
    public static void openOfferWall(Activity activity, String publisherId, String adwallId, String subId) {
        open(activity, subId);
    }

    static void open(Activity from, String userId) {
        from.startActivity(new Intent(from, AdscendOfferWall.class).putExtra("user_id", userId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("Adscend Media offer wall offers\n\nuser " + getIntent().getStringExtra("user_id"));
        setContentView(text);
    }
}
