/*
 * Robolectric tests that drive the ad SDK through a MainActivity subclass, which records each
 * listener callback and whether it ran on the main thread. setUp resets the once-per-process
 * permission flag and the stored account, then grants every requested permission except the
 * overlay one. It then starts the activity with AsyncTask work run inline, so the setup check in
 * onCreate has finished before each test body runs. Tests read the recorded calls and the intents
 * Main started. They build AdActivity from those intents to play a stored video or to answer its
 * permission request.
 */
package app.example;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.app.insta.money.activity.MainActivity;
import com.app.insta.money.activity.ScreensTest;
import com.sdk.ads.AdActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.AdsRoutes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ad SDK's jobs, with MainActivity as the app's ad listener, against the stand-in ad server. */
public class AdSdkJobsTest extends ScreensTest {

    /** MainActivity, which shows the ad on an event and the smartwall on an error, with the calls it gets recorded. */
    public static final class Main extends MainActivity {
        /**
         * Copy-on-write lists, because callbacks may arrive on other threads while the test thread
         * reads the lists.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();
        final List<Boolean> onMainThread = new CopyOnWriteArrayList<>();

        private void record(String call) {
            calls.add(call);
            // The flag is recorded alongside each call at the same index, which is what
            // reporterCallsTheAppOnTheMainThread checks.
            onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
        }

        @Override
        public void onAdEvent(AdEvents.AdEvent event) {
            // Recorded before super runs, so the entry exists even when MainActivity's own
            // handling starts another screen.
            record("event " + event);
            super.onAdEvent(event);
        }

        @Override
        public void onAdError(ErrorCode errorCode, String message) {
            record("error " + errorCode + " " + message);
            super.onAdError(errorCode, message);
        }

        @Override
        public void onOpened() {
            record("opened");
            super.onOpened();
        }

        @Override
        public void onAdClosed() {
            record("closed");
            super.onAdClosed();
        }

        @Override
        public void onAdLoaded() {
            record("loaded");
            super.onAdLoaded();
        }

        @Override
        public void onAdClicked() {
            record("clicked");
            super.onAdClicked();
        }
    }

    /** MainActivity started, with the setup check that its onCreate starts run to its end. */
    static Main start() {
        // The executor override stays in effect for any task a test starts later, not only for
        // this setup.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    /** The next AdActivity started, past the other screens the app opens. */
    static Intent nextAdActivity(Activity from) {
        // Each call consumes the queued intents it passes over, skipping implicit ones and other
        // components, and returns null once the queue is empty.
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null
                || !AdActivity.class.getName().equals(intent.getComponent().getClassName())));
        return intent;
    }

    private Main main;

    @Before
    public void setUp() throws Exception {
        // Reset before start, because MainActivity's onCreate runs the check that reads this flag.
        resetPermissionAsked();
        // Account 0 and no key make the setup check fail unless a test sets an app id.
        Prefs.setAccountId(0);
        Prefs.setApiKey(null);
        // The user has granted what the manifest requests, but for the overlay permission,
        // which Android grants only in Settings.
        for (String name : context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions) {
            // Left ungranted so the check takes the path that asks for it through AdActivity.
            if (!name.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(name);
            }
        }
        main = start();
    }

    /** SetupCheckTask asks for the permission once per process; each test is a fresh start. */
    private static void resetPermissionAsked() throws Exception {
        // Reflection is needed because dialogShown is a private static field of SetupCheckTask.
        Field shown = SetupCheckTask.class.getDeclaredField("dialogShown");
        shown.setAccessible(true);
        shown.set(null, false);
    }

    private List<String> errors() {
        List<String> errors = new ArrayList<>();
        // Only calls recorded with the "error" prefix count; opened, closed and similar calls are
        // ignored.
        for (String call : main.calls) if (call.startsWith("error")) errors.add(call);
        return errors;
    }

    @Test
    public void mainActivityConfigurationRunsTheSetupCheckAndShowsNothingWithoutAnAd() {
        // The check finds account id 0, and asks for the runtime permission in AdActivity. The
        // error falls back to show(smartwall), which with no ad stored must not report again.
        assertEquals(1, main.calls.size());
        assertTrue(main.calls.get(0).startsWith("error INTEGRATION "));
        assertTrue(AdEvents.isEnabled());
        // The first AdActivity has no data, which is AdActivity's permission-request path; the
        // following null shows the smartwall fallback started nothing.
        assertNull(nextAdActivity(main).getData());
        assertNull(nextAdActivity(main));
        assertFalse(SessionStore.isFlagStored(context));
    }

    @Test
    public void setupCheckReportsItsFaultShowsTheDebugDialogAndAsksForThePermissionOnce() throws Exception {
        // Drops the calls and intents left from setUp, and re-arms the flag so this check asks
        // again.
        main.calls.clear();
        shadowOf(main).clearNextStartedActivities();
        resetPermissionAsked();
        ProgressReporter reporter = new ProgressReporter();
        reporter.listener = main;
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
        new SetupCheckTask(main, callback, reporter).execute();
        waitFor(() -> !results.isEmpty());
        assertEquals(Boolean.FALSE, results.get(0));
        assertEquals(1, errors().size());
        assertTrue(errors().get(0).startsWith("error INTEGRATION "));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(0, Prefs.getAccountId());

        // The third permission is asked for in AdActivity, which finds the reporter by the extra.
        Intent ask = nextAdActivity(main);
        // The first extra's value is the key under which AdScripts holds the reporter, the same
        // lookup AdActivity.findListener makes.
        assertSame(reporter, AdScripts.getListener(ask.getStringExtra(ask.getExtras().keySet().iterator().next())));
        ActivityController<AdActivity> asking = Robolectric.buildActivity(AdActivity.class, ask).create();
        // With no data and no interstitial, AdActivity starts the Settings screen for a result;
        // answering with RESULT_CANCELED leaves canDrawOverlays false.
        Intent settings = shadowOf(asking.get()).getNextStartedActivityForResult().intent;
        shadowOf(asking.get()).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(asking.get().isFinishing());
        asking.destroy();
        // onActivityResult stored the refusal and reported it through the listener, which is the
        // second error waited for below.
        assertEquals(Boolean.FALSE, Prefs.getPermissionState(context));
        waitFor(() -> errors().size() == 2);

        // Refused once, it is not asked again.
        resetPermissionAsked();
        // The stored refusal keeps the second check from starting AdActivity, even with the dialog
        // flag reset.
        results.clear();
        new SetupCheckTask(main, callback, reporter).execute();
        waitFor(() -> !results.isEmpty());
        assertNull(nextAdActivity(main));
    }

    @Test
    public void setupCheckPassesWithAnAccountAndStoresTheSession() throws Exception {
        main.calls.clear();
        // A non-zero app id lets the check pass, and it becomes the stored account id.
        AdEvents.setAppId(1234);
        ProgressReporter reporter = new ProgressReporter();
        reporter.listener = main;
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
    public void videoAdIsRequestedDownloadedStoredAndShownInAdActivity() throws Exception {
        main.calls.clear();
        shadowOf(main).clearNextStartedActivities();
        AdEvents.setAppId(1234);
        AdEvents.setAutoLoad(true);
        // With auto-load on, constructing AdCache starts the request; the test keeps no reference
        // and waits for the cached event.
        new AdCache(main, main);
        waitFor(() -> main.calls.contains("event cached"));
        File video = new File(new File(context.getFilesDir(), "aps_video"), "ad_video.mp4");
        assertArrayEquals(AdsRoutes.video(4096), Files.readAllBytes(video.toPath()));

        // MainActivity shows the event's ad: AdActivity plays the stored file.
        Intent show = nextAdActivity(main);
        // A file path has the file scheme, so AdActivity plays it in a VideoView rather than a
        // WebView.
        assertEquals(video.getAbsolutePath(), show.getData().getPath());
        // setup runs create through resume, and showStored reports opened; destroy reports closed
        // because the ad was shown.
        ActivityController<AdActivity> shown = Robolectric.buildActivity(AdActivity.class, show).setup();
        assertTrue(AdActivity.isActive());
        shown.destroy();
        waitFor(() -> main.calls.contains("closed"));
        assertEquals(List.of("event cached", "opened", "closed"), main.calls);
        // Shown once: the cache is empty again.
        main.onAdEvent(AdEvents.AdEvent.cached);
        assertNull(nextAdActivity(main));
    }

    @Test
    public void aWrongAppIdGetsTheServersErrorDocument() throws Exception {
        main.calls.clear();
        AdEvents.setAutoLoad(true);
        new AdCache(main, main);
        waitFor(() -> !main.calls.isEmpty());
        // No app id was set, so the request goes out with 0, and the server's error document
        // arrives as an INTEGRATION error with its message.
        assertEquals(List.of("error INTEGRATION Invalid app id: 0"), main.calls);
    }

    @Test
    public void reporterCallsTheAppOnTheMainThread() throws Exception {
        main.calls.clear();
        main.onMainThread.clear();
        ProgressReporter reporter = new ProgressReporter();
        reporter.listener = main;
        Thread worker = new Thread(() -> {
            // Both calls come from a worker thread, and the reporter queues them; nothing is
            // recorded until the main looper runs.
            reporter.report(AdEventListener.ErrorCode.NETWORK, "offline");
            reporter.onAdLoaded();
        });
        worker.start();
        worker.join();
        assertTrue(main.calls.isEmpty());
        // Idling the main looper delivers both calls in the order they were made, each on the main
        // thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("error NETWORK offline", "loaded"), main.calls);
        assertEquals(List.of(true, true), main.onMainThread);
    }
}
