/*
 * Collects device, app, locale, network, battery and storage facts from the activity, Build and
 * the system, mostly as strings that fall back to a fixed text when a lookup fails.
 * buildDeviceParams copies such facts, already gathered into a SurveyParams, into the register
 * call's JSON body, and parseSurvey turns the reply into an AdItem. Alongside these sit int
 * preferences in one private preferences file, dp-to-pixel conversion and posting of work to the
 * main thread.
 */
package app.example;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.WindowManager;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Device facts for the survey SDK's register call, its preferences, the survey reply parser and
 * small UI helpers.
 */
public final class DeviceUtil {
    private static final String PREFS = "pollfish_prefs";

    private DeviceUtil() {
    }

    public static String getDeviceId(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The activity is not read; the value comes from Build alone, as in getModel.
     */
    public static String getManufacturer(Activity activity) {
        return Build.MANUFACTURER;
    }

    public static String getModel(Activity activity) {
        return Build.MODEL;
    }

    public static int getDpi(Activity activity) {
        return activity.getResources().getDisplayMetrics().densityDpi;
    }

    /** The app has no advertising-id provider, so none is sent. */
    public static String getAdvertisingId() {
        return "";
    }

    /** Without a context the carrier cannot be read. */
    public static String getCarrier() {
        return "";
    }

    /** Without a context the network type cannot be read. */
    public static String getNetworkType() {
        return "";
    }

    public static String getPackageName(Activity activity) {
        return activity.getPackageName();
    }

    public static String getAppVersion(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads the process's default locale, not the activity's configuration, as getTimezone and
     * getCountry do.
     */
    public static String getLanguage(Activity activity) {
        return Locale.getDefault().getLanguage();
    }

    public static String getTimezone(Activity activity) {
        return TimeZone.getDefault().getID();
    }

    public static String getCountry(Activity activity) {
        return Locale.getDefault().getCountry();
    }

    public static String getConnection(Activity activity) {
        try {
            NetworkInfo info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // Gives the active network's type name, such as WIFI or MOBILE, and "none" when there
            // is no active network, it is not connected, or the lookup throws.
            return info != null && info.isConnected() ? info.getTypeName() : "none";
        } catch (Exception e) {
            return "none";
        }
    }

    public static String getOrientation(Activity activity) {
        // Any orientation other than landscape, including an undefined one, is reported as
        // portrait.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
    }

    public static String getRootStatus(Activity activity) {
        // "1" when a su binary exists at either of the two fixed paths, otherwise "0".
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists() ? "1" : "0";
    }

    public static String getInstallSource(Activity activity) {
        String source = activity.getPackageManager().getInstallerPackageName(activity.getPackageName());
        // A null installer name, as for an app not installed through a store, becomes an empty
        // string.
        return source != null ? source : "";
    }

    public static JSONObject getDeviceJson(Activity activity) {
        JSONObject json = new JSONObject();
        try {
            json.put("brand", Build.BRAND).put("device", Build.DEVICE).put("product", Build.PRODUCT).put("hardware", Build.HARDWARE);
        } catch (Exception ignored) {
        }
        return json;
    }

    public static String getBatteryLevel(Activity activity) {
        // Registering a null receiver does not listen; it returns the last sticky battery
        // broadcast, or null.
        Intent battery = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // A missing broadcast or a scale of zero or less gives "unknown", which also keeps the
        // division below from dividing by zero.
        if (battery == null || battery.getIntExtra(BatteryManager.EXTRA_SCALE, 0) <= 0) {
            return "unknown";
        }
        // Integer percentage, truncated: level 37 on a scale of 50 gives 37 * 100 / 50 = 74; the
        // fallback 100 is never used because the scale was checked above.
        return String.valueOf(battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    public static String getStorageInfo(Activity activity) {
        try {
            // Free bytes on the filesystem holding the app's files directory, as a decimal string;
            // any failure gives "unknown".
            StatFs stat = new StatFs(activity.getFilesDir().getAbsolutePath());
            return String.valueOf(stat.getAvailableBytes());
        } catch (Exception e) {
            return "unknown";
        }
    }

    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    public static String getBootTime() {
        // Wall-clock time at boot in epoch milliseconds: if now is 5,000,000 and the device has
        // been up 1,200,000 ms, the result is "3800000"; the value shifts if the clock is changed.
        return String.valueOf(System.currentTimeMillis() - SystemClock.elapsedRealtime());
    }

    public static String getFontScale() {
        return String.valueOf(Resources.getSystem().getConfiguration().fontScale);
    }

    public static String getBuildId() {
        return Build.ID;
    }

    public static boolean isTablet(Activity activity) {
        // The masked size class counts as a tablet when it is large or extra large; small and
        // normal screens do not.
        return (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getIntPreference(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void setIntPreference(Context context, String key, int value) {
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // following getIntPreference already sees the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    /**
     * The register call's body: the session's settings and device facts.
     */
    public static JSONObject buildDeviceParams(SurveyParams params) {
        // Values come from SurveyParams as already gathered; this method reads no device state
        // itself.
        JSONObject json = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a null position or other null field
            // leaves that key out; an exception midway returns only the keys put before it.
            json.put("api_key", params.appKey).put("device_id", params.deviceId).put("sdk_version", params.sdkVersion)
                    .put("os_version", params.osVersion).put("manufacturer", params.manufacturer).put("model", params.model)
                    .put("platform", params.platform).put("dpi", params.dpi).put("advertising_id", params.advertisingId)
                    .put("carrier", params.carrier).put("network_type", params.networkType).put("package", params.packageName)
                    .put("app_version", params.appVersion).put("language", params.language).put("timezone", params.timezone)
                    .put("country", params.country).put("connection", params.connection).put("orientation", params.orientation)
                    .put("rooted", params.rootStatus).put("install_source", params.installSource).put("device_info", params.deviceJson)
                    .put("battery", params.batteryLevel).put("storage", params.storageInfo).put("screen_width", params.getScreenWidth())
                    .put("screen_height", params.getScreenHeight()).put("boot_time", params.bootTime).put("font_scale", params.fontScale)
                    .put("build_id", params.buildId).put("tablet", params.tablet).put("survey_service", params.surveyService)
                    .put("referrer", params.referrer)
                    .put("position", params.position != null ? params.position.name() : null);
        } catch (Exception ignored) {
        }
        return json;
    }

    /**
     * Turns a register reply into the survey it offers, or null when the text is no survey.
     */
    public static AdItem parseSurvey(String text, SurveyParams params, Callbacks.ConfigListener configListener,
                                     Callbacks.WebViewListener cacheListener, Activity activity, boolean closable) {
        try {
            // Text that is not a JSON object throws and ends in the catch, which returns null, as
            // for any other failure.
            JSONObject json = new JSONObject(text);
            // content is the only required field; the other fields use opt readers with fallbacks,
            // such as 100 for the width and height percentages and "#55000000" for the background
            // color.
            if (!json.has("content")) {
                return null;
            }
            JSONArray assets = json.optJSONArray("assets");
            // Assets are passed on as their JSON array text, or null when the reply has none; the
            // position comes from the session's params, not from the reply.
            return new AdItem(json.optString("response_type"), json.optString("s_id"), json.optInt("intrusion"),
                    json.getString("content"), json.optBoolean("custom_indicator"), json.optString("indicator_image_left"),
                    json.optString("indicator_image_right"), json.optInt("width_percentage", 100),
                    json.optInt("height_percentage", 100), params.position, configListener, json.optString("mobile_data", "{}"),
                    assets != null ? assets.toString() : null, cacheListener, activity,
                    json.optString("background_color", "#55000000"), json.optBoolean("has_accepted_terms"), closable,
                    json.optInt("survey_price"), json.optString("indicatorRight"), json.optBoolean("short_survey"));
        } catch (Exception e) {
            return null;
        }
    }

    public static int dpToPx(int dp, Context context) {
        // Rounded to the nearest pixel: 3 dp at density 1.5 is 4.5, which Math.round makes 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float dpToPxFloat(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static void runOnUiThread(Activity activity, Runnable runnable, int delay) {
        // A null activity drops the runnable; otherwise it is posted to the main looper even with
        // a delay of 0, so it never runs inline.
        if (activity != null) {
            runDelayed(activity, runnable, delay);
        }
    }

    public static void runDelayed(Context context, Runnable runnable, int delay) {
        // A new Handler is made on each call; the delay is in milliseconds.
        new Handler(context.getMainLooper()).postDelayed(runnable, delay);
    }

    /**
     * Lets the window shrink for the keyboard, so the survey's text fields stay in view.
     */
    public static void prepareWindow(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
