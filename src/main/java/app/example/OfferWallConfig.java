package app.example;

/**
 * The credentials of one wall, set by the app with configInit before OfferSdk.initSdks.
 */
public final class OfferWallConfig {
    private static OfferWallConfig instance;
    public String appId;
    public String secretKey;
    public String userId;

    public static OfferWallConfig getInstance() {
        if (instance == null) instance = new OfferWallConfig();
        return instance;
    }

    public void configInit(String appId, String secretKey, String userId) {
        this.appId = appId;
        this.secretKey = secretKey;
        this.userId = userId;
    }

    public boolean isInitialized() {
        return appId != null && secretKey != null && userId != null;
    }
}
