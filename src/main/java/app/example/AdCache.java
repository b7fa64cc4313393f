package app.example;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.sdk.ads.AdActivity;

/**
 * The app's entry to the ad SDK. init runs the setup check; the constructor ties the app's
 * listener to the SDK and, with auto load on, requests an ad; the request stores the ad here and
 * show opens it in AdActivity. The stored ad is kept in a preferences file until it is shown.
 */
public final class AdCache {

    private static final String FILE = "ad_cache";
    private static final String CONFIG = "config", PATH = "path", TYPE = "type", FLAG = "smartwall_ready";

    private static Context context;
    private static ProgressReporter reporter;

    public static void init(Context appContext, boolean cacheAds) {
        prepare(appContext);
        AdEvents.setEnabled(cacheAds);
        new SetupCheckTask(context, new ResultCallback<Boolean>() {
            @Override
            public void start() {
            }

            @Override
            public void onResult(boolean failed, Boolean passed) {
                Logger.logInfo("Ad SDK setup check passed: " + passed);
            }
        }, reporter()).execute();
    }

    public AdCache(Activity activity, AdEventListener listener) {
        prepare(activity);
        reporter().listener = listener;
        if (AdEvents.isAutoLoad()) {
            new AdRequestHandler(activity, this, reporter).start();
        }
    }

    private static ProgressReporter reporter() {
        if (reporter == null) {
            reporter = new ProgressReporter();
        }
        return reporter;
    }

    static void prepare(Context anyContext) {
        context = anyContext.getApplicationContext();
        Prefs.init(context);
    }

    private static SharedPreferences store() {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** Keeps the ad's config and its file path or address; false when there is nothing to keep. */
    static boolean storeAd(String config, String pathOrUrl) {
        if (context == null || pathOrUrl == null || pathOrUrl.isEmpty()) {
            return false;
        }
        return store().edit().putString(CONFIG, config).putString(PATH, pathOrUrl)
                .putString(TYPE, AdEvents.AdEvent.cached.name()).commit();
    }

    static void saveAdType(AdEvents.AdEvent type, String config) {
        store().edit().putString(TYPE, type.name()).putString(CONFIG, config).commit();
    }

    /** Marks the stored ad as the smartwall, which the app shows on its fallback. */
    static void setFlag(boolean smartwallReady) {
        store().edit().putBoolean(FLAG, smartwallReady).commit();
    }

    static void clear() {
        if (context != null) {
            store().edit().clear().commit();
        }
    }

    /**
     * Opens the stored ad. With nothing stored (or no smartwall for a smartwall show) it only logs:
     * the app calls show from its error callback, so reporting an error here would loop.
     */
    public void show(AdEvents.AdEvent event, Activity from) {
        String path = context == null ? null : store().getString(PATH, null);
        if (path == null || (event == AdEvents.AdEvent.smartwall && !store().getBoolean(FLAG, false))) {
            Logger.logInfo("No " + event + " ad stored to show");
            return;
        }
        Intent intent = new Intent(from, AdActivity.class);
        intent.setData(Uri.parse(path));
        AdScripts.putListener(reporter().id, reporter);
        intent.putExtra(AdActivity.EXTRA_LISTENER, reporter.id);
        from.startActivity(intent);
        clear();
    }
}
