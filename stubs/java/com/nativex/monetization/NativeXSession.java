/*
 * Stand-in for the NativeX (MonetizationSDK) offer wall SDK, an ad/offer-wall service that is not rebuilt here: it opens a plain
 * screen that names the wall and the user it was opened for.
 */
package com.nativex.monetization;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class NativeXSession extends Activity {
    static String userId;

    public static void createSession(Activity activity, String appId, String user) {
        userId = user;
    }

    public static void showAd(Activity activity, String placement) {
        if (userId != null) open(activity, userId);
    }

    static void open(Activity from, String userId) {
        from.startActivity(new Intent(from, NativeXSession.class).putExtra("user_id", userId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("NativeX (MonetizationSDK) offer wall offers\n\nuser " + getIntent().getStringExtra("user_id"));
        setContentView(text);
    }
}
