/*
 * Forwards a returning user to PermissionActivity and otherwise runs the login screen. The stored
 * id in the "UserDetailes" preferences decides which path onCreate takes. On the form path, the
 * click handlers check the input and post it through ApiRequest, tagged with request code 1 for
 * login or 9 for a password reset. handleResponse takes that code together with the raw reply
 * text: login replies are written into the same prefs object, and reset replies are only shown.
 * Either way, success leads into openPermissionScreen, which passes the launch extras on and
 * clears the task.
 */
package com.app.insta.money.activity;

import app.example.ApiRequest;
import app.example.AppPrefs;
import app.example.EncodedConstants;
import app.example.RequestParams;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.app.money.bhai.earn.cash.R;

import org.json.JSONObject;

/**
 * Launcher. A stored user goes straight on to PermissionActivity with the "type" and "url" extras
 * the app was started with; otherwise the login form posts email and password through ApiRequest
 * with code 1, and "forgot password" posts the email with code 9.
 */
public class LoginActivity extends AppCompatActivity {

    EditText emailEditText, passwordEditText;
    Button loginButton;
    TextView forgotPasswordText, signUpText;
    public SharedPreferences prefs;
    /**
     * Device token sent with each login; onCreate replaces this empty default before any button
     * can be pressed.
     */
    String token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the UserId check and before any reply arrives, because both that check
        // and handleResponse read or write this instance.
        prefs = getSharedPreferences("UserDetailes", Context.MODE_PRIVATE);
        if (!prefs.getString("UserId", "").equals("")) {
            openPermissionScreen();
            // Returning here skips setContentView and the view lookups; finish() inside
            // openPermissionScreen does not end onCreate, so without this return the form would be
            // built on an activity that is closing.
            return;
        }
        setContentView(R.layout.activity_login);

        emailEditText = (EditText) findViewById(R.id.login_email_et);
        passwordEditText = (EditText) findViewById(R.id.login_password_et);
        loginButton = (Button) findViewById(R.id.login_btn);
        forgotPasswordText = (TextView) findViewById(R.id.txt_forgot_password);
        signUpText = (TextView) findViewById(R.id.txt_signup);

        // An empty stored token is replaced by the literal "unknow", so the server never receives
        // an empty device_token.
        if (AppPrefs.getString2(LoginActivity.this, AppPrefs.gcmTokenKey).equals("")) {
            token = "unknow";
        } else {
            token = AppPrefs.getString2(LoginActivity.this, AppPrefs.gcmTokenKey);
        }

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailEditText.getText().toString().trim();
                String password = passwordEditText.getText().toString().trim();
                // The email is checked first, so an empty password with a bad email shows only the
                // email toast; the password is trimmed, so a password made only of spaces counts
                // as empty.
                if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    Toast.makeText(getApplicationContext(), "Invalid Email Address", Toast.LENGTH_SHORT).show();
                } else if (password.equals("")) {
                    Toast.makeText(getApplicationContext(), "Enter Password", Toast.LENGTH_SHORT).show();
                } else {
                    RequestParams body = new RequestParams();
                    body.put("email", email);
                    body.put("password", password);
                    body.put("device_token", "" + token);
                    // Request code 1 sends the reply into handleResponse's login branch, which
                    // stores the user.
                    new ApiRequest(1, LoginActivity.this, true).postRequest(LoginActivity.this.getApplicationContext(), EncodedConstants.encodedPart1, body);
                }
            }
        });

        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailEditText.getText().toString().trim();
                if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    Toast.makeText(getApplicationContext(), "Enter your email address", Toast.LENGTH_SHORT).show();
                } else {
                    RequestParams body = new RequestParams();
                    body.put("email", email);
                    // Request code 9 makes handleResponse show the reply in a dialog and leave
                    // prefs untouched.
                    new ApiRequest(9, LoginActivity.this, true).postRequest(LoginActivity.this.getApplicationContext(), EncodedConstants.encodedPart16, body);
                }
            }
        });

        signUpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, SignUpActivity.class));
            }
        });
    }

    /**
     * Type 1 stores the user as the sign-up reply does and opens the permission gate; type 9 shows
     * the server's answer. A failed login (null response) or a status other than "1" shows msg.
     */
    public void handleResponse(int requestType, String response) {
        // Any JSON failure, such as a missing "status", "data" or user field, is caught here and
        // only printed, so the user sees no message.
        try {
            if (response == null) {
                Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject jSONObject = new JSONObject(response);
            // getString turns a numeric status into text, so both 1 and "1" count as success.
            boolean ok = jSONObject.getString("status").equals("1");
            // Code 9 is tested first, so any other code, not just 1, falls into the login branch.
            if (requestType == 9) {
                new SweetAlertDialog(this, ok ? SweetAlertDialog.SUCCESS_TYPE : SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(ok ? "Check your email" : "Oops...")
                        .setContentText(jSONObject.optString("msg"))
                        .show();
            } else if (ok) {
                JSONObject data = jSONObject.getJSONObject("data");
                SharedPreferences.Editor edit = prefs.edit();
                // This key is the only one onCreate checks, so saving it is what makes the next
                // launch skip the form.
                edit.putString("UserId", data.getString("user_id") + "");
                edit.putString("Email", data.getString("email") + "");
                edit.putString("Name", data.getString("name") + "");
                edit.putString("PhoneNumber", data.getString("phone_number") + "");
                edit.putString("login_id", data.getString("login_id") + "");
                // commit writes synchronously, so the id is stored before this activity is
                // finished and replaced.
                edit.commit();
                openPermissionScreen();
            } else {
                Toast.makeText(getApplicationContext(), jSONObject.optString("msg") + "", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void openPermissionScreen() {
        Intent intent = new Intent(LoginActivity.this, PermissionActivity.class);
        // Launch extras are passed on unchanged; an extra that is absent arrives in
        // PermissionActivity as null.
        intent.putExtra("type", getIntent().getStringExtra("type"));
        intent.putExtra("url", getIntent().getStringExtra("url"));
        // Clearing the task means Back from PermissionActivity cannot return to this login screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
