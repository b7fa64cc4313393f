package com.app.insta.money.lockscreen.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.example.AppUtils;
import app.example.LockscreenStarter;

/**
 * Target of MainActivity's repeating alarm: starts LockscreenService again when it is not running.
 */
public class RestartLockReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AppUtils.isServiceRunning(context, LockscreenService.class)) {
            LockscreenStarter.getInstance(context.getApplicationContext()).startLockscreenService();
        }
    }
}
