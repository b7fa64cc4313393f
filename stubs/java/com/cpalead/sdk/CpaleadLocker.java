/*
 * Stand-in for the CPAlead content locker SDK, an ad/offer-wall service that is not rebuilt here: it opens a plain
 * screen that names the wall and the user it was opened for.
 */
package com.cpalead.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CpaleadLocker extends Activity {
    public static void open(Activity activity, String lockerId, String userId) {
        open(activity, userId);
    }

    static void open(Activity from, String userId) {
        from.startActivity(new Intent(from, CpaleadLocker.class).putExtra("user_id", userId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("CPAlead content locker offers\n\nuser " + getIntent().getStringExtra("user_id"));
        setContentView(text);
    }
}
