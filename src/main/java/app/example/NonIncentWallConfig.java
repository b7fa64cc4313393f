package app.example;

/**
 * The credentials of one wall, set by the app with configInit before OfferSdk.initSdks.
 */
public final class NonIncentWallConfig {
    private static NonIncentWallConfig instance;
    public String appId;
    public String secretKey;
    public String userId;

    public static NonIncentWallConfig getInstance() {
        if (instance == null) instance = new NonIncentWallConfig();
        return instance;
    }

    public void configInit(String appId, String secretKey, String userId) {
        this.appId = appId;
        this.secretKey = secretKey;
        this.userId = userId;
    }
}
