/*
 * Keeps a full-screen lock view attached to the window manager. Each start command re-checks the
 * ISLOCK flag and the overlay permission; if either fails, the service stops without adding a
 * view. lockView serves both as the attached view and as the marker that one is showing, so
 * repeated starts add nothing. Both the unlock click and onDestroy go through removeLockView.
 */
package com.app.insta.money.lockscreen.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.app.money.bhai.earn.cash.R;

import app.example.PreferenceFlags;

/**
 * Shows the lock view over other apps while the ISLOCK flag is set. The unlock button takes it
 * down and stops the service. Without the overlay permission nothing is shown.
 */
public class LockscreenViewService extends Service {
    private WindowManager windowManager;
    private View lockView;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PreferenceFlags.init(this);
        // Below Android M the overlay permission is granted at install, so it is only queried from
        // API 23 up.
        boolean canOverlay = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this);
        if (!PreferenceFlags.readFlag("ISLOCK") || !canOverlay) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // A non-null lockView means a view is already attached; adding another would stack a
        // second copy.
        if (lockView == null) {
            showLockView();
        }
        return START_NOT_STICKY;
    }

    private void showLockView() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        lockView = LayoutInflater.from(this).inflate(R.layout.lockscreen_view, null);
        lockView.findViewById(R.id.lockscreen_unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeLockView();
                stopSelf();
            }
        });
        // From Android O, overlays must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                type,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(lockView, params);
    }

    private void removeLockView() {
        // The null check keeps removal to a single call: the unlock click removes the view and
        // then stopSelf leads to onDestroy, which calls this again.
        if (lockView != null) {
            windowManager.removeView(lockView);
            // Cleared so that a later start command shows a fresh view.
            lockView = null;
        }
    }

    @Override
    public void onDestroy() {
        removeLockView();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
