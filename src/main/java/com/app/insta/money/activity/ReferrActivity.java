/*
 * Referral code screen that leads into PermissionActivity. It prefills the field with a code saved
 * under "ReferralCodeDetailes", and Skip goes straight on. Submit accepts only a trimmed code of
 * exactly 8 characters. It decrypts an endpoint from an encoded constant, using the package name,
 * then posts the user id, the code and the device info with a 60-second timeout and shows the
 * server's "msg". Only the confirm button of a success reply moves the user on; error replies and
 * network failures leave the user here to retry or skip.
 */
package com.app.insta.money.activity;

import app.example.EncodedConstants;
import app.example.AsyncHttpPost;
import app.example.AppUtils;
import app.example.RequestParams;
import app.example.ResponseCallback;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.app.money.bhai.earn.cash.R;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

public class ReferrActivity extends AppCompatActivity
{

    /**
     * A field initializer referring to the instance itself; the click handlers use it to show the
     * progress dialog and the toast.
     */
    private Context context = this;
    private EditText referralCodeInput;
    /**
     * Shared between the submit handler and the response callbacks so that either callback can
     * close it; each submit replaces the previous one.
     */
    ProgressDialog progressDialog;
    private TextView submitText, skipText;

    SharedPreferences referralPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refferal_code);

        referralCodeInput = (EditText) findViewById(R.id.edit_refferal_code);
        submitText = (TextView) findViewById(R.id.txt_submit);
        skipText = (TextView) findViewById(R.id.txt_skip);

        skipText.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // finish() removes this screen, so Back from the permission screen does not return
                // to it.
                Intent i = new Intent(ReferrActivity.this, PermissionActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });

        referralPrefs = getSharedPreferences("ReferralCodeDetailes", Context.MODE_PRIVATE);
        // Defaults to an empty string, so the field starts blank when no code has been saved.
        String referralCode = referralPrefs.getString("ReferralCode", "");

        referralCodeInput.setText("" + referralCode);

        submitText.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The code is trimmed before its length is checked. For example, " AB12CD34 " has
                // 8 characters after trimming and is sent; 7 or 9 characters show the toast
                // instead.
                if (referralCodeInput.getText().toString().trim().length() == 8)
                {
                    String refferrCode = referralCodeInput.getText().toString().trim();

                    // The dialog is indeterminate and shown before the request starts; both
                    // onSuccess and onFailure close it.
                    progressDialog = ProgressDialog.show(context, "", "Loading. Please wait...", true);

                    RequestParams body = new RequestParams();
                    String userId;
                    // If decoding throws, ENDPOINT stays empty and the post still goes ahead with
                    // it. UTF-8 is a charset every Java platform must support, so the catch is not
                    // expected to run.
                    String ENDPOINT = "";

                    SharedPreferences uNamePrefs = getSharedPreferences("UserDetailes", Context.MODE_PRIVATE);
                    // An empty string is used when no user id is stored; it is still sent.
                    userId = uNamePrefs.getString("UserId", "");

                    try
                    {
                        // The constant's bytes become a string, which AppUtils.decryptDes decrypts
                        // with the package name to give the request URL.
                        String encryptedText = new String(EncodedConstants.encodedPart7, "UTF-8");
                        ENDPOINT = AppUtils.decryptDes(getPackageName(), encryptedText);
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }

                    body.put("user_id", userId);
                    body.put("referral_code", refferrCode);
                    body.put("device_info", AppUtils.getDeviceInfo(ReferrActivity.this, false));

                    AsyncHttpPost post = new AsyncHttpPost();
                    // The timeout is given in milliseconds: 60000 is 60 seconds.
                    post.setTimeout(60000);
                    post.post(ENDPOINT, body, new ResponseCallback()
                    {

                        @Override
                        public void onSuccess(byte[] response)
                        {
                            if (progressDialog != null)
                            {
                                progressDialog.dismiss();
                            }

                            // The reply is shown first; its confirm leads on to the next screen.
                            try
                            {
                                JSONObject json = null;

                                json = new JSONObject(new String(response));
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }

                            try
                            {
                                String requestResponse = new String(response);

                                org.json.JSONObject jsonObject = new org.json.JSONObject(requestResponse);

                                // Status is compared as the string "1". A missing "status" or
                                // "msg" key, or a reply that is not JSON, throws, and the catch
                                // shows an error.
                                if (jsonObject.getString("status").equals("1"))
                                {
                                    // The screen changes only from this dialog's confirm button,
                                    // which opens PermissionActivity with the same flags as Skip.
                                    new SweetAlertDialog(ReferrActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                            .setTitleText("Congratulation!!")
                                            .setContentText(jsonObject.getString("msg"))
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                                            {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog)
                                                {
                                                    sDialog.dismiss();

                                                    Intent intent = new Intent(ReferrActivity.this, PermissionActivity.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            })
                                            .show();
                                }
                                else
                                {
                                    if (progressDialog != null)
                                    {
                                        progressDialog.dismiss();
                                    }

                                    // This error dialog's confirm button only closes it, so the
                                    // user stays on the form and can edit the code.
                                    new SweetAlertDialog(ReferrActivity.this, SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText("Something wrong!!")
                                            .setContentText(jsonObject.getString("msg"))
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                                            {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog)
                                                {
                                                    sDialog.dismiss();

                                                }
                                            })
                                            .show();
                                }
                            }
                            catch (Exception e)
                            {
                                // This dialog has no content or listener; it covers parse errors
                                // and missing keys, and the user stays on this screen.
                                new SweetAlertDialog(ReferrActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Something wrong!!").show();
                            }
                        }

                        // On network failure the loading dialog is closed and an error shown.
                        @Override
                        public void onFailure()
                        {
                            if (progressDialog != null)
                            {
                                progressDialog.dismiss();
                            }
                            new SweetAlertDialog(ReferrActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Something wrong!!").setContentText("Please check your internet connection").show();
                        }
                    });
                }
                else
                {
                    // Shown for any trimmed length other than 8, including an empty field; no
                    // request is made.
                    Toast.makeText(context, "Please Enter valid Referral Code", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
