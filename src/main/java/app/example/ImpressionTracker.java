package app.example;

import android.net.Uri;
import android.os.AsyncTask;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

/**
 * Sends an impression request on a background thread. Nothing in this class reads the response.
 */
public final class ImpressionTracker {
    /**
     * Ad Type
     */
    WallType adType;

    /**
     * Registers an impression for the given wall type
     * @param offerId value sent as the offer_id parameter, left out when null
     * @param type Offer wall type
     */
    public final void registerImpression(String offerId, WallType type) {
        // Kept in a field because the task reads adType when it passes on a parse failure.
        adType = type;
        try {
            final ImpressionListener listener = new ImpressionListener() {};

            OfferWallConfig offerWallConfig = OfferWallConfig.getInstance();
            RewardedVideoConfig rewardedVideoConfig = RewardedVideoConfig.getInstance();
            String secretKey;
            String appId;
            String userId;
            // Any other type, including null, falls through to SurveysConfig.
            if (adType == WallType.REWARDED_VIDEO) {
                secretKey = rewardedVideoConfig.secretKey;
                appId = rewardedVideoConfig.appId;
                userId = rewardedVideoConfig.userId;
            } else if (adType == WallType.OFFER_WALL) {
                secretKey = offerWallConfig.secretKey;
                appId = offerWallConfig.appId;
                userId = offerWallConfig.userId;
            } else if (adType == WallType.NON_INCENT_WALL) {
                NonIncentWallConfig nonIncentConfig = NonIncentWallConfig.getInstance();
                secretKey = nonIncentConfig.secretKey;
                appId = nonIncentConfig.appId;
                userId = nonIncentConfig.userId;
            } else {
                SurveysConfig surveyConfig = SurveysConfig.getInstance();
                secretKey = surveyConfig.secretKey;
                appId = surveyConfig.appId;
                userId = surveyConfig.userId;
            }

            // If this throws ApiException, the catch below stops the method and no request is
            // sent.
            SdkConfig.validateConfig(secretKey, appId, userId);

            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                   .authority("www.rewards-api.example")
                   .appendPath("api")
                   .appendPath("register_impression")
                   .appendQueryParameter("USER_ID", userId)
                   .appendQueryParameter("secretkey", secretKey)
                   .appendQueryParameter("appid", appId);

            if (offerId != null) {
                builder.appendQueryParameter("offer_id", offerId);
            }

            String url = builder.build().toString();
            adType = type;
            // AsyncTask.execute must be called on the main thread. A new task is created per call
            // because an AsyncTask can run only once.
            new ImpressionTracker.ImpressionTask(listener).execute(url);

        } catch (ApiException error) {
            error.printStackTrace();
        }
    }

    /**
     * Listener handed to the impression task; it declares no callbacks.
     */
    public interface ImpressionListener {
    }

    /**
     * AsyncTask subclass that sends the impression request on a background thread.
     */
    final class ImpressionTask extends AsyncTask<String, Void, String> {

        /**
         *  The listener handed to this task
         */
        private ImpressionTracker.ImpressionListener listener;

        /**
         * The API request URL. Used for error reporting.
         */
        private String requestUrl;

        /**
         * The API response. Used for error reporting.
         */
        private String response;

        /**
         * Constructor
         * @param callback the listener
         */
        ImpressionTask(ImpressionTracker.ImpressionListener callback) {
            listener = callback;
        }

        /**
         * Asynchronous network request executed on a new background thread
         *
         * @param params the parameters of the task. The request url
         * @return the API response, or "error" on failure
         */
        protected final String doInBackground(String... params) {
            String returnValue;
            try {
                // keeps the checked exception handlers below valid
                if (false) {
                    throw (JSONException) null;
                }
                if (false) {
                    throw (ApiException) null;
                }
                // These fields are read only by the JSONException handler.
                requestUrl = params[0];
                final String responseString = NetworkTask.fetchUrl(requestUrl);
                response = responseString;
                new StringBuilder().append("responseJson: ").append(responseString);
                returnValue = responseString;
            } catch (UnknownHostException|SocketTimeoutException e) {
                // Every failure collapses to the string "error", so no detail survives.
                returnValue = "error";
            } catch (JSONException e) {
                // adType belongs to the outer tracker, so the wall type passed here is the one set
                // by the latest registerImpression call.
                WallLauncher.getInstance().logError(adType, requestUrl, response);
                returnValue = "error";
            } catch (ApiException e) {
                returnValue = "error";
            } catch (Exception e) {
                Logger.d(e.getMessage());
                returnValue = "error";
            }
            return returnValue;
        }

        /**
         * Called when the task is completed
         * @param resultCode the API response, or "error"
         */
        protected final void onPostExecute(String resultCode) {
            resultCode.equals("error");
        }
    }
}
