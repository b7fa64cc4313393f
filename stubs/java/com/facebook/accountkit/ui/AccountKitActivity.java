/*
 * Stand-in for Facebook Account Kit (phone sign-in), a sign-in service that is shut down and is not
 * rebuilt here. AccountKitActivity asks for a phone number and hands it back; no code is sent.
 */
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AccountKitActivity extends Activity {
    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";
    public static final String EXTRA_PHONE_NUMBER = "accountkit.phone_number";

    public enum ResponseType {
        CODE, TOKEN
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Enter your phone number");
        final EditText phone = new EditText(this);
        phone.setId(android.R.id.edit);
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        Button next = new Button(this);
        next.setId(android.R.id.button1);
        next.setText("Next");
        next.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PHONE_NUMBER, phone.getText().toString()));
            finish();
        });
        layout.addView(title);
        layout.addView(phone);
        layout.addView(next);
        setContentView(layout);
    }
}
