package com.app.insta.money.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import app.example.AsyncHttpPost;
import app.example.AppUtils;
import app.example.DeviceIds;
import app.example.EncodedConstants;
import app.example.Prefs;
import app.example.RequestParams;
import app.example.ResponseCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubserver.AdsRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the screen tests: the stand-in server, the app (and its updater and ad SDK) pointed at it, and waiting helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreensTest {
    protected final Context context = RuntimeEnvironment.getApplication();
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        DeviceIds.androidId = "";
        server = new StubServer(0);
        System.setProperty(AsyncHttpPost.SERVER_PROPERTY, server.origin());
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("prefAppUpdaterServer", server.origin()).commit();
        context.getSharedPreferences(Prefs.FILE, 0).edit()
                .putString(Prefs.Endpoint.videoreq.name(), server.origin() + AdsRoutes.VIDEOREQ).commit();
    }

    @After
    public void stopServer() {
        System.clearProperty(AsyncHttpPost.SERVER_PROPERTY);
        server.stop();
    }

    /** Runs the main looper until the condition holds (background requests need real time). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Posts one request as the app does and returns the reply body. */
    protected String post(byte[] part, String... keyValues) throws Exception {
        RequestParams params = new RequestParams();
        for (int i = 0; i < keyValues.length; i += 2) params.put(keyValues[i], keyValues[i + 1]);
        final String[] reply = {null};
        new AsyncHttpPost().post(AppUtils.decryptDes(context.getPackageName(), new String(part, "UTF-8")), params, new ResponseCallback() {
            @Override
            public void onSuccess(byte[] response) {
                reply[0] = new String(response);
            }

            @Override
            public void onFailure() {
                reply[0] = "";
            }
        });
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    /** From now on the server answers one of the app's addresses by the request's value of key; the list gets those values. */
    protected java.util.List<String> answer(byte[] part, String key, java.util.function.UnaryOperator<String> reply) {
        java.util.List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
        server.route(java.net.URI.create(AppUtils.decryptDes(context.getPackageName(), new String(part))).getPath(), r -> {
            asked.add(r.param(key));
            return StubServer.Response.json(reply.apply(r.param(key)));
        });
        return asked;
    }

    /** Pulls the list down as a finger does: the spinner turns and the screen's listener runs. */
    protected static void pull(android.support.v4.widget.SwipeRefreshLayout swipe) throws Exception {
        java.lang.reflect.Field listener = swipe.getClass().getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Signs a user up on the server and returns its user id. */
    protected String signUp(String name, String email, String password) throws Exception {
        String reply = post(EncodedConstants.encodedPart2, "name", name, "email", email, "phone_number", "+15550100", "password", password, "device_token", "unknow");
        return new org.json.JSONObject(reply).getJSONObject("data").getString("user_id");
    }

    /** Stores a signed-in user as the app does after log-in. */
    protected String logIn(String name, String email) throws Exception {
        String id = signUp(name, email, "secret1");
        context.getSharedPreferences("UserDetailes", 0).edit().putString("UserId", id).putString("Name", name)
                .putString("Email", email).putString("PhoneNumber", "+15550100").commit();
        return id;
    }

    protected static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The next screen the activity started, past the system's permission prompts. */
    protected static Intent next(Activity activity) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    /** The classes of every screen started so far (taken off the list). */
    protected static java.util.List<String> started(Activity activity) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (Intent intent; (intent = next(activity)) != null; ) {
            if (intent.getComponent() != null) names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    /** The alert shown last, once it is showing. */
    protected static SweetAlertDialog alert() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The AlertDialog shown last (the update checker's), once it is showing. */
    protected static AlertDialog dialog() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** How many dialogs show once the checks started have had time to show theirs. */
    protected static int dialogsShowing() throws Exception {
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        int showing = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) showing++;
        }
        return showing;
    }

    protected static void confirm(SweetAlertDialog alert) {
        alert.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
