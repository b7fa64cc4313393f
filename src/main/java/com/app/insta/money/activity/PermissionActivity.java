/*
 * Keeps the user on a permission screen until location, storage, camera and phone-state access are
 * granted and, on API 23 and up, drawing over other apps is allowed. onCreate forwards at once to
 * MainActivity when everything is already held, passing on the "type" and "url" extras; otherwise
 * it posts the stored user id and shows an allow button. A tap on the button first sends the user
 * to the overlay settings screen if that permission is missing, then checkPermissionsAndProceed
 * requests the missing runtime permissions under code 99. onRequestPermissionsResult either opens
 * the app's settings page, setting returnedFromSettings so onResume checks again, or restarts this
 * activity so onCreate re-evaluates everything.
 */
package com.app.insta.money.activity;

import android.support.v7.app.AlertDialog;
import app.example.EncodedConstants;
import app.example.ApiRequest;
import android.support.v4.content.ContextCompat;
import app.example.RequestParams;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.app.money.bhai.earn.cash.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Assigned in onCreate after the permission checks; checkPermissionsAndProceed and
     * onRequestPermissionsResult use it as their context and dialog owner.
     */
    Activity activity;
    /**
     * True while the overlay prompt is showing, so repeated taps on the allow button don't stack a
     * second dialog. It is cleared when the prompt closes, confirmed or not.
     */
    boolean overlayDialogShown;
    List<String> pendingPermissions = new ArrayList<>();
    /**
     * Set when a denial sends the user to the app's settings page, so the next onResume reruns the
     * permission check; checkPermissionsAndProceed clears it on every run.
     */
    boolean returnedFromSettings = false;

    public static void logResponse(String response) {
        String message = "Response : " + response;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btn_allow_permission:

                String packageName = getApplicationContext().getPackageName();

                String message = "Package Name: " + packageName;

                // Starts true so that devices below API 23, which have no overlay permission to
                // grant, go straight to the runtime permission check.
                boolean canProceed = true;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    canProceed = Settings.canDrawOverlays(this);

                    // While the overlay permission is missing, canProceed stays false, so no
                    // runtime permissions are requested on this tap; the user taps again after
                    // coming back from the settings screen.
                    if (!canProceed && !overlayDialogShown) {

                        overlayDialogShown = true;

                        SweetAlertDialog overlayDialog = new SweetAlertDialog(PermissionActivity.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("Permission Required")
                                .setContentText("you must have to grant overlay permission to make app experience better.")
                                .setConfirmText("OK")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        // The "package:" URI makes the overlay settings screen
                                        // open on this app's own entry rather than on the full
                                        // list.
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getApplicationContext().getPackageName()));
                                        startActivityForResult(intent, 12);

                                        overlayDialogShown = false;

                                        sweetAlertDialog.dismissWithAnimation();
                                    }
                                });
                        overlayDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                overlayDialogShown = false;
                            }
                        });
                        overlayDialog.show();

                    }


                }

                // Reached on API 23 and up only once overlay drawing is allowed, and always on
                // older versions.
                if (canProceed) {

                    checkPermissionsAndProceed();

                }

                break;
        }
    }

    /**
     * Requests every runtime permission that is still missing, in one prompt under code 99. When
     * nothing is missing it opens MainActivity.
     */
    private void checkPermissionsAndProceed() {

        // Permissions that are not yet granted are collected in a fixed order (location, storage,
        // camera, phone state). For example, if only camera and phone state are missing, the
        // request array is {CAMERA, READ_PHONE_STATE} and its results come back to
        // onRequestPermissionsResult under code 99.
        int locationPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        int storagePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        int phoneStatePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);

        List<String> permissions = new ArrayList<>();

        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }

        if (phoneStatePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!permissions.isEmpty()) {

            ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), 99);

        } else {

            // This branch does not look at the overlay permission again. MainActivity receives the
            // same "type" and "url" extras this activity was started with, and NEW_TASK with
            // CLEAR_TASK empties the back stack so Back cannot return here.
            Intent intm1 = new Intent(activity, MainActivity.class);
            intm1.putExtra("type", getIntent().getStringExtra("type"));
            intm1.putExtra("url", getIntent().getStringExtra("url"));
            intm1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intm1);
            finish();
        }

        // Clearing the flag means a return from settings triggers one recheck; later resumes do
        // not recheck unless the denial dialog sets the flag again.
        returnedFromSettings = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // These are the same four checks that checkPermissionsAndProceed makes, plus the overlay
        // check; all five must pass to skip this screen.
        int basicPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int phoneStatePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

        boolean hasOverlay = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasOverlay = Settings.canDrawOverlays(this);
        }

        if (basicPermission == PackageManager.PERMISSION_GRANTED &&
                storagePermission == PackageManager.PERMISSION_GRANTED &&
                cameraPermission == PackageManager.PERMISSION_GRANTED &&
                phoneStatePermission == PackageManager.PERMISSION_GRANTED &&
                hasOverlay) {

            Intent intm = new Intent(PermissionActivity.this, MainActivity.class);
            intm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intm.putExtra("type", getIntent().getStringExtra("type"));
            intm.putExtra("url", getIntent().getStringExtra("url"));
            startActivity(intm);
            finish();

        } else {

            // An empty default means the request is skipped when no user id has been stored.
            SharedPreferences uNamePrefs = getSharedPreferences("UserDetailes", Context.MODE_PRIVATE);
            String userId = uNamePrefs.getString("UserId", "");

            if (!userId.equals("")) {

                RequestParams body = new RequestParams();
                body.put("user_id", userId);

                new ApiRequest(12, PermissionActivity.this, false).postRequest(PermissionActivity.this, EncodedConstants.encodedPart13, body);
            }
        }

        // The layout and button listener are set up on both paths, including after finish() on the
        // forward path.
        setContentView(R.layout.activity_permissionscreen);

        activity = this;

        Button allowButton = (Button) findViewById(R.id.btn_allow_permission);
        allowButton.setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 99: {

                // grantResults is parallel to permissions. A request that is interrupted can
                // return empty arrays; then hasDenied stays false and the activity restarts, which
                // re-runs all the checks in onCreate.
                boolean hasDenied = false;

                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        String perm = "Permission Granted: " + permissions[i];

                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        String perm = "Permission Denied: " + permissions[i];
                        hasDenied = true;
                    }
                }

                if (hasDenied) {

                    // The dialog cannot be cancelled, so Ok is its only exit. Ok opens the app
                    // details settings and sets returnedFromSettings so onResume checks again when
                    // the user comes back.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                            .setMessage("You need to allow access to some permissions.");
                    dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(
                                    android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", getPackageName(), null));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            returnedFromSettings = true;
                        }
                    });
                    dialog.setCancelable(false);
                    dialog.create().show();
                } else {

                    // Even when everything was granted, this restarts PermissionActivity rather
                    // than opening MainActivity, so onCreate also re-checks the overlay permission
                    // and forwards only if that is held; CLEAR_TASK replaces the current instance.
                    Intent intm = new Intent(activity, PermissionActivity.class);
                    intm.putExtra("type", getIntent().getStringExtra("type"));
                    intm.putExtra("url", getIntent().getStringExtra("url"));
                    intm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intm);
                    finish();
                }
            }
            break;
            default:
                // Other request codes are left to the superclass, which passes them on to any
                // fragments.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        pendingPermissions.clear();

        // The flag is true only after the settings detour, so an ordinary resume does not trigger
        // a new permission prompt.
        if (returnedFromSettings) {
            checkPermissionsAndProceed();
        }
    }
}
