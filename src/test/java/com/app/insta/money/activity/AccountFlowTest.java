package com.app.insta.money.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import app.example.EncodedConstants;
import app.example.InstallReferrerReceiver;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.app.money.bhai.earn.cash.R;
import com.facebook.accountkit.ui.AccountKitActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountFlowTest extends ScreensTest {

    /**
     * Short alias that keeps the permission-result arrays below readable.
     */
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;

    /** Answers the permission prompt that the activity raised last. */
    private static void answer(Activity activity, String permission, int result) {
        // Robolectric shows no permission prompt; it only records the last request, so the result
        // is fed straight into the activity's callback.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the first requested permission is checked, and the result array holds one entry, so
        // this fits prompts where the first permission decides the outcome.
        assertEquals(permission, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    @Test
    public void signUpVerifiesThePhoneThenAppliesTheReferralCode() throws Exception {
        // The inviter's user id is returned and later serves as the referral code and the
        // install-referrer value.
        String inviter = signUp("Ravi", "ravi@example.com", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.txt_signup);
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, next(login)).setup().get();

        // Without Play services Account Kit needs the phone-state and SMS permissions first.
        click(signUp, R.id.auth_button_custom);
        // A denied phone-state permission leaves the screen where it is, so nothing is started.
        answer(signUp, Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_DENIED);
        assertNull(next(signUp));
        // Granting both permissions app-wide lets the second tap go straight to phone
        // verification.
        shadowOf(signUp.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS);
        click(signUp, R.id.auth_button_custom);
        Intent verify = next(signUp);
        // A cancelled verification keeps the button's prompt text.
        shadowOf(signUp).receiveResult(verify, Activity.RESULT_CANCELED, null);
        assertEquals("Enter your phone number", text(signUp.getWindow().getDecorView(), R.id.auth_button_custom));
        // The verification activity is run with the same intent, and its result intent is handed
        // back to the sign-up screen, whose button then shows the verified number.
        AccountKitActivity accountKit = Robolectric.buildActivity(AccountKitActivity.class, verify).setup().get();
        type(accountKit, android.R.id.edit, "+15550123");
        click(accountKit, android.R.id.button1);
        shadowOf(signUp).receiveResult(verify, Activity.RESULT_OK, shadowOf(accountKit).getResultIntent());
        assertEquals("+15550123", text(signUp.getWindow().getDecorView(), R.id.auth_button_custom));

        // Without a verified phone the form is not sent.
        SignUpActivity unverified = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(unverified, R.id.signup_name_et, "Asha");
        type(unverified, R.id.password_signup_et, "secret1");
        type(unverified, R.id.signup_email_et, "asha@example.com");
        click(unverified, R.id.signup_btn);
        assertEquals("Verify Your Phone Number", ShadowToast.getTextOfLatestToast());

        // The form's checks, in order.
        click(signUp, R.id.signup_btn);
        // The checks run in order: name, then password, then email, and each tap stops at the
        // first empty or bad field.
        assertEquals("Enter Full Name ", ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.signup_name_et, "Asha");
        click(signUp, R.id.signup_btn);
        assertEquals("Enter Password", ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.password_signup_et, "secret1");
        type(signUp, R.id.signup_email_et, "asha@");
        click(signUp, R.id.signup_btn);
        assertEquals("Invalid Email Address", ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.signup_email_et, "ravi@example.com");
        click(signUp, R.id.signup_btn);
        // The duplicate-email check needs a server reply, so the toast is awaited.
        waitFor(() -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));
        type(signUp, R.id.signup_email_et, "asha@example.com");
        click(signUp, R.id.signup_btn);
        // A successful sign-up finishes the screen, opens the referral screen and stores the
        // verified number under PhoneNumber in UserDetailes.
        waitFor(signUp::isFinishing);
        Intent referral = next(signUp);
        assertEquals(ReferrActivity.class.getName(), referral.getComponent().getClassName());
        assertEquals("+15550123", signUp.getSharedPreferences("UserDetailes", 0).getString("PhoneNumber", ""));

        // The store's install referrer (the inviter's id from the share link) prefills the code.
        new InstallReferrerReceiver().onReceive(context, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", inviter));
        ReferrActivity referr = Robolectric.buildActivity(ReferrActivity.class, referral).setup().get();
        assertEquals(inviter, text(referr.getWindow().getDecorView(), R.id.edit_refferal_code));
        // A three-digit code is refused with a toast, without waiting for the server.
        type(referr, R.id.edit_refferal_code, "123");
        click(referr, R.id.txt_submit);
        assertEquals("Please Enter valid Referral Code", ShadowToast.getTextOfLatestToast());
        type(referr, R.id.edit_refferal_code, inviter);
        click(referr, R.id.txt_submit);
        SweetAlertDialog applied = alert();
        assertEquals("You and your friend got 100 coins", applied.getContentText());
        // Nothing is started until the success dialog is confirmed.
        assertNull(next(referr));
        confirm(applied);
        assertEquals(PermissionActivity.class.getName(), next(referr).getComponent().getClassName());
        assertTrue(referr.isFinishing());
        // The reply to encodedPart12 for the inviter's user_id, page 0, now holds the new user's
        // email.
        assertTrue(post(EncodedConstants.encodedPart12, "user_id", inviter, "page", "0").contains("asha@example.com"));

        // A second code is refused once one was applied, and the server's msg is shown.
        ReferrActivity again = Robolectric.buildActivity(ReferrActivity.class).setup().get();
        type(again, R.id.edit_refferal_code, inviter);
        click(again, R.id.txt_submit);
        assertEquals("You have already used a referral code", alert().getContentText());

        // Skipping goes on to the permission gate without any code.
        ReferrActivity skipped = Robolectric.buildActivity(ReferrActivity.class).setup().get();
        click(skipped, R.id.txt_skip);
        assertEquals(PermissionActivity.class.getName(), next(skipped).getComponent().getClassName());
    }

    @Test
    public void permissionGateWaitsForOverlayAndRuntimePermissions() throws Exception {
        // A stored user is needed, since the gate leads on to the main screen.
        logIn("Asha", "asha@example.com");
        // Extras shaped like a notification's; they must reach MainActivity at the end.
        Intent push = new Intent(context, PermissionActivity.class).putExtra("type", "offerwall_Adscend").putExtra("url", "u");
        // With overlays denied the gate stays open and Allow asks for the overlay permission
        // first.
        ShadowSettings.setCanDrawOverlays(false);
        PermissionActivity gate = Robolectric.buildActivity(PermissionActivity.class, push).setup().get();
        assertTrue(!gate.isFinishing());
        click(gate, R.id.btn_allow_permission);
        SweetAlertDialog overlay = alert();
        assertEquals("Permission Required", overlay.getTitleText());
        // Closed with back, the prompt comes again on the next tap.
        overlay.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        click(gate, R.id.btn_allow_permission);
        SweetAlertDialog reopened = alert();
        assertNotSame(overlay, reopened);
        confirm(reopened);
        // Confirming opens the system screen for the overlay permission.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next(gate).getAction());

        // Once overlays are allowed, Allow asks for the four runtime permissions in one request.
        ShadowSettings.setCanDrawOverlays(true);
        click(gate, R.id.btn_allow_permission);
        ShadowActivity.PermissionsRequest request = shadowOf(gate).getLastRequestedPermission();
        assertEquals(4, request.requestedPermissions.length);
        int[] denied = {GRANTED, GRANTED, PackageManager.PERMISSION_DENIED, GRANTED};
        // One denied entry of the four is enough to keep the gate from starting anything.
        gate.onRequestPermissionsResult(99, request.requestedPermissions, denied);
        assertNull(next(gate));
        // With all four granted the gate restarts itself with its intent, whose extras carry on.
        gate.onRequestPermissionsResult(99, request.requestedPermissions, new int[]{GRANTED, GRANTED, GRANTED, GRANTED});
        Intent again = next(gate);
        assertEquals(PermissionActivity.class.getName(), again.getComponent().getClassName());

        // Runtime permissions granted, overlay granted later in the settings: Allow leads on.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        ShadowSettings.setCanDrawOverlays(false);
        PermissionActivity passed = Robolectric.buildActivity(PermissionActivity.class, again).setup().get();
        assertNull(next(passed));
        // Overlays granted later: one tap on Allow leads on to MainActivity with the
        // notification's type extra.
        ShadowSettings.setCanDrawOverlays(true);
        click(passed, R.id.btn_allow_permission);
        Intent main = next(passed);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("offerwall_Adscend", main.getStringExtra("type"));
    }

    @Test
    public void logInStoresTheUserAndForgotPasswordAsksTheServer() throws Exception {
        // The returned id is compared with the UserId stored after log-in.
        String id = signUp("Asha", "asha@example.com", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Forgot-password with an unknown email shows an error dialog; with a known one the
        // success dialog is awaited.
        type(login, R.id.login_email_et, "nobody@example.com");
        click(login, R.id.txt_forgot_password);
        assertEquals("No account uses this email", alert().getContentText());
        type(login, R.id.login_email_et, "asha@example.com");
        click(login, R.id.txt_forgot_password);
        waitFor(() -> alert().getAlerType() == SweetAlertDialog.SUCCESS_TYPE);

        // A wrong password gives a toast from the server reply and no navigation.
        type(login, R.id.login_password_et, "wrong");
        click(login, R.id.login_btn);
        waitFor(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.login_password_et, "secret1");
        click(login, R.id.login_btn);
        // A good log-in finishes the screen, goes to the permission gate and stores the user id.
        waitFor(login::isFinishing);
        assertEquals(PermissionActivity.class.getName(), next(login).getComponent().getClassName());
        assertEquals(id, login.getSharedPreferences("UserDetailes", 0).getString("UserId", ""));

        // A stored user skips the form, keeping a notification's extras.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("type", "offerwall_Persona")).setup().get();
        assertEquals("offerwall_Persona", next(again).getStringExtra("type"));
    }

    @Test
    public void logInWithTheServerStoppedAsksForAConnection() throws Exception {
        // The server is stopped before the request, so the call fails and the screen asks for a
        // connection and starts nothing.
        server.stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_email_et, "asha@example.com");
        type(login, R.id.login_password_et, "secret1");
        click(login, R.id.login_btn);
        waitFor(() -> "Please check your internet connection".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(next(login));
    }
}
