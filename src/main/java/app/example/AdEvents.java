package app.example;

/**
 * The ad SDK's settings, set by the app before AdCache.init: account (app id), publisher key,
 * test mode, auto load and refresh interval.
 */
public final class AdEvents {

    /** What is ready to show: a smartwall ad or another cached ad. */
    public enum AdEvent {smartwall, cached}

    private static int appId;
    private static String publisherKey;
    private static boolean testMode;
    private static boolean autoLoad;
    private static int refreshInterval;
    private static boolean enabled;

    private AdEvents() {
    }

    public static void setAppId(int id) {
        appId = id;
    }

    public static void setPublisherKey(String key) {
        publisherKey = key;
    }

    public static void setTestMode(boolean test) {
        testMode = test;
    }

    public static void setAutoLoad(boolean load) {
        autoLoad = load;
    }

    public static void setRefreshInterval(int seconds) {
        refreshInterval = seconds;
    }

    static void setEnabled(boolean cacheAds) {
        enabled = cacheAds;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    /** In test mode the setup check also shows its findings in a dialog. */
    static boolean isDebugMode() {
        return testMode;
    }

    static boolean isAutoLoad() {
        return autoLoad;
    }

    /** The banner's placement; the app names none, so the server picks one. */
    static String getPlacementId() {
        return null;
    }

    /** True when ads are cached for a later show (AdCache.init's second argument). */
    static boolean isEnabled() {
        return enabled;
    }

    static int getAccountId() {
        return appId;
    }

    static String getApiKey() {
        return publisherKey;
    }
}
