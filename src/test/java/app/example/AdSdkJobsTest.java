package app.example;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.sdk.ads.AdActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.AdsRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ad SDK's jobs, driven the way MainActivity drives them, against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class AdSdkJobsTest {

    /** Records the calls like MainActivity, which shows the ad on an event and the smartwall on an error. */
    static final class AppListener implements AdListener2 {
        final List<String> calls = new CopyOnWriteArrayList<>();
        final List<Boolean> onMainThread = new CopyOnWriteArrayList<>();
        AdCache adManager;
        Activity activity;

        private void record(String call) {
            calls.add(call);
            onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
        }

        @Override
        public void onAdEvent(AdEvents.AdEvent2 event) {
            record("event " + event);
            adManager.show(event, activity);
        }

        @Override
        public void onAdError(ErrorCode errorCode, String message) {
            record("error " + errorCode + " " + message);
            adManager.show(AdEvents.AdEvent2.smartwall, activity);
        }

        @Override
        public void onLeftApplication() {
            record("left");
        }

        @Override
        public void onOpened() {
            record("opened");
        }

        @Override
        public void onAdClosed() {
            record("closed");
        }

        @Override
        public void onAdLoaded() {
            record("loaded");
        }

        @Override
        public void onAdClicked() {
            record("clicked");
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private Activity activity;
    private final AppListener app = new AppListener();

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0);
        context.getSharedPreferences(Prefs.FILE, 0).edit()
                .putString(Prefs.Endpoint.videoreq.name(), server.origin() + AdsRoutes.VIDEOREQ).commit();
        resetPermissionAsked();
        Prefs.setAccountId(0);
        Prefs.setApiKey(null);
        // The user has granted what the manifest requests, but for the overlay permission,
        // which Android grants only in Settings.
        for (String name : context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions) {
            if (!name.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(name);
            }
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        app.activity = activity;
        AdEvents.setAppId(0);
        AdEvents.setPublisherKey("YOUR_API_KEY");
        AdEvents.setTestMode(true);
        AdEvents.setAutoLoad(false);
        AdEvents.setRefreshInterval(0);
    }

    /** SetupCheckTask asks for the permission once per process; each test is a fresh start. */
    private static void resetPermissionAsked() throws Exception {
        Field shown = SetupCheckTask.class.getDeclaredField("dialogShown");
        shown.setAccessible(true);
        shown.set(null, false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    private List<String> errors() {
        List<String> errors = new ArrayList<>();
        for (String call : app.calls) if (call.startsWith("error")) errors.add(call);
        return errors;
    }

    @Test
    public void mainActivityConfigurationRunsTheSetupCheckAndShowsNothingWithoutAnAd() throws Exception {
        AdCache.init(context.getApplicationContext(), true);
        app.adManager = new AdCache(activity, app);
        // The check finds account id 0, and asks for the runtime permission in AdActivity.
        waitFor(() -> errors().size() == 1);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // The error falls back to show(smartwall), which with no ad stored must not report again.
        assertEquals(1, app.calls.size());
        assertTrue(app.calls.get(0).startsWith("error INTEGRATION "));
        assertTrue(AdEvents.isEnabled());
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), ask.getComponent().getClassName());
        assertNull(ask.getData());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(SessionStore.isFlagStored(context));
    }

    @Test
    public void setupCheckReportsEachFaultShowsTheDebugDialogAndAsksForThePermissionOnce() throws Exception {
        AdEvents.setPublisherKey(null);
        ProgressReporter reporter = new ProgressReporter();
        reporter.listener = app;
        app.adManager = new AdCache(activity, app);
        List<Boolean> results = new CopyOnWriteArrayList<>();
        ResultCallback<Boolean> callback = new ResultCallback<Boolean>() {
            @Override
            public void start() {
            }

            @Override
            public void onResult(boolean failed, Boolean passed) {
                results.add(passed);
            }
        };
        new SetupCheckTask(activity, callback, reporter).execute();
        waitFor(() -> !results.isEmpty());
        assertEquals(Boolean.FALSE, results.get(0));
        assertEquals(2, errors().size());
        for (String error : errors()) assertTrue(error, error.startsWith("error INTEGRATION "));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(0, Prefs.getAccountId());

        // The third permission is asked for in AdActivity, which finds the reporter by the extra.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), ask.getComponent().getClassName());
        assertSame(reporter, AdScripts.getListener(ask.getStringExtra(ask.getExtras().keySet().iterator().next())));
        ActivityController<AdActivity> asking = Robolectric.buildActivity(AdActivity.class, ask).create();
        Intent settings = shadowOf(asking.get()).getNextStartedActivityForResult().intent;
        shadowOf(asking.get()).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(asking.get().isFinishing());
        asking.destroy();
        assertEquals(settings, shadowOf(activity).getNextStartedActivity());
        assertEquals(Boolean.FALSE, Prefs.getPermissionState(context));
        waitFor(() -> errors().size() == 3);

        // Refused once, it is not asked again.
        resetPermissionAsked();
        results.clear();
        new SetupCheckTask(activity, callback, reporter).execute();
        waitFor(() -> !results.isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void setupCheckPassesWithAnAccountAndStoresTheSession() throws Exception {
        AdEvents.setAppId(1234);
        ProgressReporter reporter = new ProgressReporter();
        reporter.listener = app;
        List<Boolean> results = new CopyOnWriteArrayList<>();
        new SetupCheckTask(context, new ResultCallback<Boolean>() {
            @Override
            public void start() {
            }

            @Override
            public void onResult(boolean failed, Boolean passed) {
                results.add(passed);
            }
        }, reporter).execute();
        waitFor(() -> !results.isEmpty());
        assertEquals(Boolean.TRUE, results.get(0));
        assertTrue(errors().isEmpty());
        assertTrue(SessionStore.isFlagStored(context));
        assertEquals(1234, Prefs.getAccountId());
    }

    @Test
    public void cachedAdRequestReachesTheServerAndItsAnswerReachesTheApp() throws Exception {
        AdCache.init(context, true);
        AdEvents.setAutoLoad(true);
        app.adManager = new AdCache(activity, app);
        waitFor(() -> app.calls.stream().anyMatch(c -> c.contains("Invalid app id: 0")));
        assertTrue(app.calls.contains("error INTEGRATION Invalid app id: 0"));
    }

    @Test
    public void videoIsDownloadedStoredReportedAndShownInAdActivity() throws Exception {
        AdEvents.setEnabled(true);
        app.adManager = new AdCache(activity, app);
        ProgressReporter reporter = new ProgressReporter();
        reporter.listener = app;
        AdRequestHandler handler = new AdRequestHandler(activity, app.adManager, reporter);
        new CacheVideoListener(handler, "<ads/>", false, server.origin() + AdsRoutes.VIDEO).start();
        waitFor(() -> app.calls.contains("event cached"));
        File video = new File(new File(context.getFilesDir(), "aps_video"), "ad_video.mp4");
        assertArrayEquals(AdsRoutes.video(4096), Files.readAllBytes(video.toPath()));

        // MainActivity shows the event's ad: AdActivity plays the stored file.
        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals(video.getAbsolutePath(), show.getData().getPath());
        ActivityController<AdActivity> shown = Robolectric.buildActivity(AdActivity.class, show).setup();
        assertTrue(AdActivity.isActive());
        shown.destroy();
        waitFor(() -> app.calls.contains("closed"));
        assertEquals(List.of("event cached", "opened", "closed"), app.calls);
        // Shown once: the cache is empty again.
        app.adManager.show(AdEvents.AdEvent2.cached, activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void reporterCallsTheAppOnTheMainThread() throws Exception {
        ProgressReporter reporter = new ProgressReporter();
        reporter.listener = app;
        app.adManager = new AdCache(activity, app);
        Thread worker = new Thread(() -> {
            reporter.report(AdListener2.ErrorCode.NETWORK, "offline");
            reporter.onAdLoaded();
        });
        worker.start();
        worker.join();
        assertTrue(app.calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("error NETWORK offline", "loaded"), app.calls);
        assertEquals(List.of(true, true), app.onMainThread);
    }
}
