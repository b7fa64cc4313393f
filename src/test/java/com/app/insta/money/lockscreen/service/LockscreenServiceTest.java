/*
 * Checks the lock-screen services under Robolectric. LockscreenService turns screen broadcasts
 * into a start of LockscreenViewService when the ISLOCK flag is set; that service adds one overlay
 * view, and on unlock removes it and stops itself. RestartLockReceiver starts LockscreenService
 * unless the activity manager lists it as running. Each test begins with a cleared
 * LockscreenStarter, flags bound to the fresh application and overlay drawing allowed, and reads
 * started services from the application's shadow.
 */
package com.app.insta.money.lockscreen.service;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.app.money.bhai.earn.cash.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

import app.example.LockscreenStarter;
import app.example.PreferenceFlags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockscreenServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // LockscreenStarter keeps the first context it is given; each test has a new application.
        ReflectionHelpers.setStaticField(LockscreenStarter.class, "instance", null);
        PreferenceFlags.init(app);
        // Overlays are allowed by default; one test revokes this to check the view service adds
        // nothing.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private Intent nextStarted() {
        // Takes the oldest started service off the shadow's list, or null when none is left.
        return shadowOf(app).getNextStartedService();
    }

    private static List<View> overlayViews(Context context) {
        // Views added through the window manager are read back from its shadow, so a view added
        // and then removed leaves the list empty.
        ShadowWindowManagerImpl wm = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    @Test
    public void screenOffWhileLockedShowsTheLockViewAndUnlockTakesItDown() {
        // The service is created and started before the flag is set, so the flag counts as it
        // stands when the broadcast arrives.
        Robolectric.buildService(LockscreenService.class).create().startCommand(0, 1);
        PreferenceFlags.setBoolean("ISLOCK", true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Broadcasts are delivered on the main looper, which is idled before looking for the
        // started service.
        shadowOf(app.getMainLooper()).idle();
        Intent started = nextStarted();
        assertEquals(LockscreenViewService.class.getName(), started.getComponent().getClassName());

        // The view service is built with the very intent LockscreenService sent.
        ServiceController<LockscreenViewService> view = Robolectric.buildService(LockscreenViewService.class, started).create().startCommand(0, 1);
        List<View> views = overlayViews(view.get());
        assertEquals(1, views.size());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) views.get(0).getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);

        // Unlock both removes the overlay and has the service stop itself.
        views.get(0).findViewById(R.id.lockscreen_unlock).performClick();
        assertTrue(overlayViews(view.get()).isEmpty());
        assertTrue(shadowOf(view.get()).isStoppedBySelf());
    }

    @Test
    public void screenEventsWithoutTheFlagOrOverlayPermissionShowNothing() {
        Robolectric.buildService(LockscreenService.class).create();
        PreferenceFlags.setBoolean("ISLOCK", false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(app.getMainLooper()).idle();
        assertNull(nextStarted());

        // Started anyway (e.g. the flag was cleared meanwhile): the service stops without a view.
        LockscreenViewService service = Robolectric.buildService(LockscreenViewService.class).create().startCommand(0, 1).get();
        assertTrue(overlayViews(service).isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());

        PreferenceFlags.setBoolean("ISLOCK", true);
        ShadowSettings.setCanDrawOverlays(false);
        // With the flag set but overlays denied, still no view is added.
        service = Robolectric.buildService(LockscreenViewService.class).create().startCommand(0, 1).get();
        assertTrue(overlayViews(service).isEmpty());
    }

    @Test
    public void restartReceiverStartsTheServiceOnlyWhenItIsNotRunning() {
        new RestartLockReceiver().onReceive(app, new Intent(app, RestartLockReceiver.class));
        assertEquals(LockscreenService.class.getName(), nextStarted().getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LockscreenService.class);
        // Once the shadow activity manager lists LockscreenService as running, the same broadcast
        // starts nothing.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        new RestartLockReceiver().onReceive(app, new Intent(app, RestartLockReceiver.class));
        assertNull(nextStarted());
    }
}
