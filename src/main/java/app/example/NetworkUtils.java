/*
 * Reports whether the app's process is in the foreground and what kind of network is active.
 * getConnectionType calls getActiveNetworkType, which maps the system's active network onto this
 * class's own codes in TYPE_NONE, TYPE_WIFI and TYPE_MOBILE.
 */
package app.example;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public final class NetworkUtils {

    /**
     * These are the app's own codes, not ConnectivityManager's type constants.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NONE = 0;

    /*** Checks if app is in background*/
    public static boolean isAppInBackground(Context context) {
        // The flag starts as true, so any exception during the lookup reports the app as in the
        // background.
        boolean isInBackground = true;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Above API 20 the foreground process list is checked for this package, and older
            // versions compare the package of the top running task instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : processInfo.pkgList) {
                            if (activeProcess.equals(context.getPackageName()))
                                isInBackground = false;
                        }
                    }
                }
            } else {
                isInBackground = !am.getRunningTasks(1).get(0).topActivity
                        .getPackageName().equals(context.getPackageName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isInBackground;
    }

    /*** Get active network info type*/
    private static int getActiveNetworkType(Context context) {
        ConnectivityManager conMgr;

        try {
            conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
            if (networkInfo != null) {
                // Any other network type, or no active network, falls through to TYPE_NONE.
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                    return TYPE_WIFI;
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                    return TYPE_MOBILE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TYPE_NONE;
    }

    /*** Get connection info*/
    public static int getConnectionType(Context context) {
        // The result stays -1 only if the returned type matches none of the three codes.
        int result = -1; // Returns connection type. 0: none; 1: wifi; 2: mobile data
        try {
            int type = getActiveNetworkType(context);
            if (type == TYPE_WIFI) {
                result = TYPE_WIFI;
            } else if (type == TYPE_MOBILE) {
                result = TYPE_MOBILE;
            } else if (type == TYPE_NONE) {
                result = TYPE_NONE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
