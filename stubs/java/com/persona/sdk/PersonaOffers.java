/*
 * Stand-in for the Persona.ly offer wall SDK, an ad/offer-wall service that is not rebuilt here: it opens a plain
 * screen that names the wall and the user it was opened for.
 */
package com.persona.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class PersonaOffers extends Activity {
    static Activity activity;
    static String userId;

    public static void init(Activity host, String appHash, String user) {
        activity = host;
        userId = user;
    }

    public static void showOffers() {
        if (activity != null) open(activity, userId);
    }

    static void open(Activity from, String userId) {
        from.startActivity(new Intent(from, PersonaOffers.class).putExtra("user_id", userId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("Persona.ly offer wall offers\n\nuser " + getIntent().getStringExtra("user_id"));
        setContentView(text);
    }
}
