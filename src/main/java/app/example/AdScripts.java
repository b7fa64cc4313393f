package app.example;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ad SDK's shared pieces: the MRAID script once fetched, the listeners that AdActivity looks
 * up by key, the features sent to the ad server, and file clean-up.
 */
public final class AdScripts {

    private static volatile String mraidScript;
    private static final Map<String, AdEventListener> listeners = new ConcurrentHashMap<>();

    private AdScripts() {
    }

    public static String getMraidScript() {
        return mraidScript;
    }

    static void setMraidScript(String script) {
        mraidScript = script;
    }

    /** The MRAID script's address: the mraid setting in Prefs, else the given default. */
    static String getUrl(String defaultUrl) {
        return Prefs.getUrl(Prefs.Endpoint.mraid, defaultUrl);
    }

    public static void putListener(String key, AdEventListener listener) {
        listeners.put(key, listener);
    }

    public static AdEventListener getListener(String key) {
        return key == null ? null : listeners.get(key);
    }

    /** What this device can do with an ad, sent as the request's "supports" value. */
    static Object getSupports(Context context) {
        JSONObject supports = new JSONObject();
        try {
            boolean phone = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
            supports.put("sms", phone);
            supports.put("tel", phone);
            supports.put("inlineVideo", true);
        } catch (Exception e) {
            Logger.ignore();
        }
        return supports.toString();
    }

    static void deleteRecursive(File fileOrDirectory) {
        File[] children = fileOrDirectory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }
}
