/*
 * Keeps the ad SDK's settings in two places. Account id, API key, advertising id and the
 * ad-tracking limit live in static fields that last only as long as the process. Server addresses
 * and the permission answer live in the preferences file FILE. init must run before getUrl and
 * isPermissionRequested can read stored values; until then they return the caller's default and
 * false. getPermissionState and setPermissionState open the file through the context they are
 * given, so they work without init.
 */
package app.example;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * The ad SDK's stored settings. The server addresses are read from the keys of Endpoint in the
 * preferences file FILE; each falls back to the address that its caller gives.
 */
public final class Prefs {

    public static final String FILE = "ad_sdk";

    /** The ad server's addresses: cached ads, banners, the MRAID script. */
    public enum Endpoint {videoreq, abs, mraid}

    private static final String PERMISSION_STATE = "permission_state";
    private static final String PERMISSION_REQUESTED = "permission_requested";

    /**
     * Preferences opened through the application context by init; null until init runs.
     */
    private static SharedPreferences preferences;
    private static int accountId;
    private static String apiKey;
    private static String advertisingId;
    private static boolean limitAdTracking;

    private Prefs() {
    }

    public static void init(Context context) {
        // Using the application context keeps this static reference from holding on to an
        // activity.
        preferences = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    static String getUrl(Endpoint endpoint, String defaultUrl) {
        // The enum constant's name is the key, so Endpoint.abs reads key "abs"; without init or a
        // stored value the caller's default comes back.
        return preferences == null ? defaultUrl : preferences.getString(endpoint.name(), defaultUrl);
    }

    static void setAccountId(int id) {
        accountId = id;
    }

    static int getAccountId() {
        return accountId;
    }

    static void setApiKey(String key) {
        apiKey = key;
    }

    static String getApiKey() {
        return apiKey;
    }

    static void setAdvertisingId(String id) {
        advertisingId = id;
    }

    static String getAdvertisingId() {
        return advertisingId;
    }

    static void setLimitAdTracking(boolean limit) {
        limitAdTracking = limit;
    }

    static boolean isLimitAdTracking() {
        return limitAdTracking;
    }

    /** Whether the runtime permission was granted when last asked; null when never asked. */
    static Boolean getPermissionState(Context context) {
        SharedPreferences stored = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        // contains separates "never asked" (null) from a stored false, giving three states from
        // one boolean key.
        return stored.contains(PERMISSION_STATE) ? stored.getBoolean(PERMISSION_STATE, false) : null;
    }

    public static void setPermissionState(Context context, boolean granted) {
        // PERMISSION_REQUESTED is set with either answer, so isPermissionRequested turns true
        // after the first answer; apply writes asynchronously.
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
                .putBoolean(PERMISSION_STATE, granted).putBoolean(PERMISSION_REQUESTED, true).apply();
    }

    static boolean isPermissionRequested() {
        // Reads through the preferences opened by init, so this returns false before init even
        // when the flag is stored.
        return preferences != null && preferences.getBoolean(PERMISSION_REQUESTED, false);
    }

    static boolean isActivityDeclared(Context context, Class<?> activity) {
        try {
            // Looks up the activity's manifest entry; NameNotFoundException means it is not
            // declared.
            context.getPackageManager().getActivityInfo(new ComponentName(context, activity), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
