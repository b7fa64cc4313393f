package app.example;

/**
 * The credentials of one wall, set by the app with configInit before OfferSdk.initSdks.
 */
public final class SurveysConfig {
    private static SurveysConfig instance;
    public String appId;
    public String secretKey;
    public String userId;

    public static SurveysConfig getInstance() {
        if (instance == null) instance = new SurveysConfig();
        return instance;
    }

    public void configInit(String appId, String secretKey, String userId) {
        this.appId = appId;
        this.secretKey = secretKey;
        this.userId = userId;
    }
}
