/*
 * Sign-up form that verifies the phone number with Facebook Account Kit before posting the user's
 * details. A tap on the phone label builds an Account Kit phone-login intent and wraps its launch
 * in a chain of PermissionGrantedAction steps. Each step first secures RECEIVE_SMS or
 * READ_PHONE_STATE when the configuration wants that permission and Google Play services are
 * unavailable. A step that must ask for a permission stores the rest of the chain in
 * pendingCallbacks under a fresh request code, and onRequestPermissionsResult resumes it. The
 * login result arrives in onActivityResult under code 1, the verified number is written into the
 * phone label, and the submit handler checks that label before sending name, email, phone,
 * password and device token.
 */
package com.app.insta.money.activity;

import android.support.v7.app.AlertDialog;
import app.example.EncodedConstants;
import app.example.ApiRequest;
import app.example.AppPrefs;
import app.example.RequestParams;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.app.money.bhai.earn.cash.R;
import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.HashMap;
import java.util.Map;

public class SignUpActivity extends AppCompatActivity {

    EditText nameEditText, emailEditText, passwordEditText;
    TextView phoneText;
    Button signUpButton;
    ImageView backButton;
    RelativeLayout signUpLayout;
    public SharedPreferences prefs;
    /**
     * Holds the stored device token, or the placeholder "unknow" when none is stored; it is sent
     * as device_token on sign-up.
     */
    String token = "";
    /**
     * Incremented on each permission request so that every pending callback gets its own key; the
     * first request uses 4000, the next 4001, and so on.
     */
    int nextRequestCode = 4000;
    /**
     * One link in the launch chain: proceed either does its work directly or makes sure a
     * permission is held before calling the next link.
     */
    interface PermissionGrantedAction
    {
        void proceed();
    }

    /**
     * Maps a request code to the link to run once that permission is granted. An entry is removed
     * when the user declines the rationale dialog or when the result arrives.
     */
    final Map<Integer, PermissionGrantedAction> pendingCallbacks = new HashMap<>();

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Code 1 is the Account Kit launch started from the phone label.
        if (requestCode == 1) {

            final AccountKitLoginResult loginResult = AccountKit.loginResultWithIntent(data);

            // A missing result or a cancelled login resets the label to the prompt text. An error
            // leaves the label unchanged and shows the error instead.
            if (loginResult != null && !loginResult.wasCancelled()) {

                if (loginResult.getError() != null) {
                    AccountKitError error = loginResult.getError();
                    final String message = error.getErrorType().getMessage();

                    SweetAlertDialog d = new SweetAlertDialog(SignUpActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Oops...")
                            .setContentText(loginResult.getError().toString());
                    d.show();
                } else {
                    final AccessToken accessToken = loginResult.getAccessToken();
                    final long tokenRefreshIntervalInSeconds =
                            loginResult.getTokenRefreshIntervalInSeconds();

                    // The account is fetched asynchronously. If it has no phone number, null is
                    // written to the label, which then shows as empty, and the submit check treats
                    // that as not verified.
                    if (accessToken != null) {

                        AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
                            @Override
                            public void onSuccess(Account account) {


                                PhoneNumber phoneNumber = account.getPhoneNumber();

                                String phone = phoneNumber == null ? null : phoneNumber.toString();
                                phoneText.setText(phone);
                            }

                            @Override
                            public void onError(final AccountKitError error) {
                                new SweetAlertDialog(SignUpActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Oops...").setContentText(error.toString()).show();
                            }
                        });

                    }
                }

            } else {
                // This text must match the string the submit handler compares against, or an
                // unverified form would pass the check.
                phoneText.setText("Enter your phone number");

            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);


        nameEditText = (EditText) findViewById(R.id.signup_name_et);
        phoneText = (TextView) findViewById(R.id.auth_button_custom);
        emailEditText = (EditText) findViewById(R.id.signup_email_et);
        passwordEditText = (EditText) findViewById(R.id.password_signup_et);
        signUpButton = (Button) findViewById(R.id.signup_btn);
        signUpLayout = (RelativeLayout) findViewById(R.id.signup_rel);
        backButton = (ImageView) findViewById(R.id.signup_back_btn);


        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A phone login with a TOKEN response type is what makes the result carry the
                // access token that onActivityResult checks.
                final LoginType loginType = LoginType.PHONE;
                final Intent intent = new Intent(SignUpActivity.this, AccountKitActivity.class);
                AccountKitConfiguration configuration =
                        new AccountKitConfiguration.AccountKitConfigurationBuilder(
                                loginType,
                                AccountKitActivity.ResponseType.TOKEN).build();
                intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configuration);
                // This innermost link is the actual launch under request code 1; every wrapper
                // added below ends by calling it.
                PermissionGrantedAction action = new PermissionGrantedAction() {
                    @Override
                    public void proceed() {
                        startActivityForResult(intent, 1);
                    }
                };
                final LoginType type = loginType;
                switch (type) {
                    case PHONE:
                        // The permission is only asked for when Google Play services are unavailable
                        if (configuration.isReceiveSMSEnabled() &&
                                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(SignUpActivity.this) != 0) {
                            // Each wrapper captures the current chain as previous. The RECEIVE_SMS
                            // wrapper is built first and the READ_PHONE_STATE wrapper wraps it, so
                            // at run time phone state is checked first, then SMS, then the login
                            // screen opens.
                            final PermissionGrantedAction previous = action;
                            action = new PermissionGrantedAction() {
                                @TargetApi(Build.VERSION_CODES.M)
                                @Override
                                public void proceed() {
                                    // Below API 23, permissions are granted at install time, so
                                    // the wrapper passes straight through.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                        if (previous != null) {

                                            previous.proceed();
                                        }
                                    } else if (checkSelfPermission(Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED) {
                                        if (previous != null) {

                                            previous.proceed();
                                        }

                                    } else {
                                        // What gets stored is previous (the rest of the chain),
                                        // not this wrapper, so after the grant the chain continues
                                        // without checking this permission again.
                                        final int requestCode = nextRequestCode++;
                                        pendingCallbacks.put(requestCode, previous);
                                        // The rationale dialog appears only when the system says
                                        // to show one. Yes requests the permission under the code
                                        // already reserved; No removes the pending entry, which
                                        // ends the chain.
                                        if (shouldShowRequestPermissionRationale(Manifest.permission.RECEIVE_SMS)) {
                                            (new AlertDialog.Builder(SignUpActivity.this))
                                                    .setTitle(R.string.permissions_receive_sms_title)
                                                    .setMessage(R.string.permissions_receive_sms_message)
                                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(final DialogInterface dialog, final int which) {
                                                            requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS}, requestCode);
                                                        }
                                                    })
                                                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(final DialogInterface dialog, final int which) {
                                                            // With the entry gone, nothing runs; the user has to
                                                            // tap the phone label again to restart the chain.
                                                            pendingCallbacks.remove(requestCode);
                                                        }
                                                    })
                                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                                    .show();
                                        } else {
                                            requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS}, requestCode);
                                        }
                                    }
                                }
                            };
                        }
                        // Same pattern as the SMS wrapper but for READ_PHONE_STATE; because it is
                        // added last, it becomes the outermost link and runs first.
                        if (configuration.isReadPhoneStateEnabled() &&
                                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(SignUpActivity.this) != 0) {
                            final PermissionGrantedAction previous = action;
                            action = new PermissionGrantedAction() {
                                @TargetApi(Build.VERSION_CODES.M)
                                @Override
                                public void proceed() {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                        if (previous != null) {


                                            previous.proceed();
                                        }
                                    } else if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                                        if (previous != null) {

                                            previous.proceed();
                                        }
                                    } else {
                                        // Takes its own code from the shared counter, so it never
                                        // collides with the SMS step's pending entry.
                                        final int requestCode = nextRequestCode++;
                                        pendingCallbacks.put(requestCode, previous);

                                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                                            (new AlertDialog.Builder(SignUpActivity.this))
                                                    .setTitle(R.string.permissions_read_phone_state_title)
                                                    .setMessage(R.string.permissions_read_phone_state_message)
                                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(final DialogInterface dialog, final int which) {
                                                            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, requestCode);
                                                        }
                                                    })
                                                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(final DialogInterface dialog, final int which) {
                                                            pendingCallbacks.remove(requestCode);
                                                        }
                                                    })
                                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                                    .show();
                                        } else {
                                            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, requestCode);
                                        }
                                    }
                                }
                            };
                        }
                        break;
                    default:
                        break;
                }
                // Starts the chain from its outermost link; if no wrapper applied, this opens the
                // login screen directly.
                action.proceed();

            }
        });

        // The stored token is read once here, when the activity is created, and not re-read at
        // submit time.
        if (AppPrefs.getString2(SignUpActivity.this, AppPrefs.gcmTokenKey).equals("")) {
            token = "unknow";
        } else {
            token = AppPrefs.getString2(SignUpActivity.this, AppPrefs.gcmTokenKey);
        }

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String name = nameEditText.getText().toString().trim();
                String password = passwordEditText.getText().toString().trim();
                String email = emailEditText.getText().toString().trim();

                // The checks run in order (name, password, email format, verified phone); the
                // first one that fails shows its toast and nothing is sent.
                if (name.equals("")) {
                    Toast.makeText(getApplicationContext(), "Enter Full Name ", Toast.LENGTH_SHORT).show();
                } else if (password.equals("")) {
                    Toast.makeText(getApplicationContext(), "Enter Password", Toast.LENGTH_SHORT).show();
                }

                else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    Toast.makeText(getApplicationContext(), "Invalid Email Address", Toast.LENGTH_SHORT).show();
                } else if (phoneText.getText().toString().trim().equals("") || phoneText.getText().toString().equals("Enter your phone number")) {
                    // The label holds the prompt (or nothing) until a phone number is verified.
                    Toast.makeText(getApplicationContext(), "Verify Your Phone Number", Toast.LENGTH_SHORT).show();
                } else {

                    // The field values are read and trimmed again here, and each is prefixed with
                    // "" to make it a string before it goes into the body.
                    RequestParams body = new RequestParams();
                    body.put("name", "" + nameEditText.getText().toString().trim());
                    body.put("email", "" + emailEditText.getText().toString().trim());
                    body.put("phone_number", "" + phoneText.getText().toString().trim());
                    body.put("password", "" + passwordEditText.getText().toString().trim());
                    body.put("device_token", "" + token);
                    // Posts with request id 2 to an encoded endpoint, passing the application
                    // context for the request.
                    new ApiRequest(2, SignUpActivity.this, true).postRequest(SignUpActivity.this.getApplicationContext(), EncodedConstants.encodedPart2, body);
                }

            }
        });

        // A tap on signUpLayout, like a tap on the back button, goes through onBackPressed and
        // closes the activity.
        signUpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });
    }




    @Override
    protected void onDestroy() {

        super.onDestroy();


    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {


        // Removing the entry lets each request code resume the chain at most once. Only the first
        // result is read because each request asks for a single permission. A cancelled request
        // with empty arrays fails the length check, so the chain stops quietly.
        final PermissionGrantedAction callback = pendingCallbacks.remove(requestCode);
        if (callback != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.proceed();
        }

    }
}
