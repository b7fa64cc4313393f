/*
 * Keeps small string values in the app's private "appData" preferences file, so any component
 * holding a Context can save, read or delete them by key. The static fields hold key names for
 * callers to pass in.
 */
package app.example;

import android.content.Context;
import android.content.SharedPreferences;

/*** App level preferences, preference values accessible from all app activity contexts.*/
public final class AppPrefs {

    public static String lastClickTimeKey = "LAST_CLICK_TIME";
    public static String settingQueCountKey = "setting_que_count";
    public static String settingNotiOnKey = "setting_noti_on";
    public static String settingReconnectOnKey = "setting_reconnect_on";
    public static String gcmTokenKey = "GCM_TOKEN";
    public static String udidKey = "UDID";

    /*** Does nothing if context is null.*/
    public static void putString(Context context, String key, String s) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("appData", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, s);
            // commit writes synchronously before returning, and its success flag is ignored.
            editor.commit();
        }
    }

    public static String getString2(Context context, String key) {
        String txtData = "";
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("appData", Context.MODE_PRIVATE);
            // A missing key and a null context both give the empty string, so callers cannot tell
            // them apart.
            txtData = pref.getString(key, "");
        }
        return txtData;
    }

    public static void remove(Context context, String key) {
        // There is no null check here, so context must be non-null.
        SharedPreferences pref = context.getSharedPreferences("appData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        editor.commit();
    }

}
