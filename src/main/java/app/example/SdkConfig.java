/*
 * Builds the survey-list URL from the SurveysConfig singleton and checks that the configuration
 * values are set. buildSurveysUrl calls validateConfig first, so a missing key, app id or user id
 * surfaces as a CONFIGURATION ApiException instead of an incomplete URL.
 */
package app.example;

import android.net.Uri;
import android.text.TextUtils;

public final class SdkConfig {

    public static String buildSurveysUrl(String offerId) throws ApiException {
        SurveysConfig config = SurveysConfig.getInstance();
        String secretKey = config.secretKey;
        String appId = config.appId;
        String userId = config.userId;
        // Validation comes before building, so no URL is returned for an incomplete configuration.
        SdkConfig.validateConfig(secretKey, appId, userId);
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .authority("www.rewardhub.example")
                .appendPath("surveys_api")
                .appendPath("v1")
                .appendPath("get_surveys")
                .appendQueryParameter("secretkey", secretKey)
                .appendQueryParameter("USER_ID", userId)
                .appendQueryParameter("appid", appId);

        // The marker "key_empty" means no offer filter, and any other value adds an offerid
        // parameter. A null offerId throws NullPointerException here.
        if (!offerId.equals("key_empty")) {
            builder.appendQueryParameter("offerid", String.valueOf(offerId));
        }
        return builder.build().toString();
    }

    /**
     * The checks run in a fixed order: key, then app id, then user id. When several values are
     * missing, only the first is reported, so 1002 wins over 1001, which wins over 1003.
     * TextUtils.isEmpty treats null and empty alike.
     */
    public static void validateConfig(String secretKey, String appId, String userId) throws ApiException {
        if (TextUtils.isEmpty(secretKey)) {
            throw ErrorFactory.create(1002, "RewardHub SDK - Secret key wasn't set.\nPlease call following method using your module settings: \n.getInstance().configInit(YOUR_APP_ID, YOUR_SECRET_KEY, YOUR_PUB_ID, YOUR_USER_ID)", ApiErrorType.CONFIGURATION);
        }
        if (TextUtils.isEmpty(appId)) {
            throw ErrorFactory.create(1001, "RewardHub SDK - App id wasn't set.\nPlease call following method using your module settings: \n.getInstance().configInit(YOUR_APP_ID, YOUR_SECRET_KEY, YOUR_PUB_ID, YOUR_USER_ID)", ApiErrorType.CONFIGURATION);
        }
        if (TextUtils.isEmpty(userId)) {
            throw ErrorFactory.create(1003, "RewardHub SDK - User id wasn't set.\nPlease call following method using your module settings: \n.getInstance().configInit(YOUR_APP_ID, YOUR_SECRET_KEY, YOUR_PUB_ID, YOUR_USER_ID)", ApiErrorType.CONFIGURATION);
        }
    }
}
