package com.app.insta.money.lockscreen.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import app.example.PreferenceFlags;

/**
 * Watches the screen going off and on. While the ISLOCK flag is set, either event starts
 * LockscreenViewService, so the lock view is up when the user wakes the device.
 */
public class LockscreenService extends Service {
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action) || Intent.ACTION_SCREEN_ON.equals(action)) {
                PreferenceFlags.init(context);
                if (PreferenceFlags.readFlag("ISLOCK")) {
                    context.startService(new Intent(context, LockscreenViewService.class));
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Screen on/off are only delivered to receivers registered at run time.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
