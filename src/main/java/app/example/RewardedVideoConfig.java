package app.example;

/**
 * The credentials of one wall, set by the app with configInit before OfferSdk.initSdks.
 */
public final class RewardedVideoConfig {
    private static RewardedVideoConfig instance;
    public String appId;
    public String secretKey;
    public String userId;

    public static RewardedVideoConfig getInstance() {
        if (instance == null) instance = new RewardedVideoConfig();
        return instance;
    }

    public void configInit(String appId, String secretKey, String userId) {
        this.appId = appId;
        this.secretKey = secretKey;
        this.userId = userId;
    }
}
