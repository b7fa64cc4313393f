package app.example;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs offer events to the API on a background thread.
 */
public final class EventLogger extends NetworkTask {

    /**
     * Listener handed to the log event task; it declares no callbacks.
     */
    public interface EventListener {
    }

    /**
     * Sends one event per OfferRequest. The result goes nowhere, because onPostExecute is empty
     * and EventListener declares no callbacks.
     */
    public final class LogEventTask extends AsyncTask<OfferRequest, Void, LogEventTask.LogEventResult> {

        /**
         * EventListener
         */
        private EventListener listener;

        /**
         * The API request URL. Used for error reporting.
         */
        private String requestUrl;

        /**
         * The Offer ID
         */
        private String offerId;

        /**
         * The API response. Used for error reporting.
         */
        private String response;

        /**
         * Constructor
         * @param listener EventListener
         */
        public LogEventTask(EventListener listener) {
            this.listener = listener;
        }

        /**
         * Asynchronous network request executed on a new background thread
         *
         * @param params the parameters of the task. The offer request to log
         * @return the result of the request
         */
        protected final LogEventTask.LogEventResult doInBackground(OfferRequest... params) {
            LogEventTask.LogEventResult returnValue;
            try {
                OfferRequest request = params[0];

                Uri.Builder builder = new Uri.Builder();
                // The base url carries no query string. HttpRequest sends the params, and they are
                // appended to requestUrl only for reporting.
                requestUrl = builder.scheme("https")
                                    .authority("www.rewards-api.example")
                                    .appendPath("api")
                                    .appendPath("log_event")
                                    .build()
                                    .toString();
                // Kept as a string so the JSONException handler can pass it on.
                offerId = String.valueOf(request.offerId);

                HttpRequest httpRequest = new HttpRequest(requestUrl, "UTF-8");

                httpRequest.addHeader("User-Agent", "RewardsAndroidSdk");
                httpRequest.addParam("offer_id", Long.toString(request.offerId));
                httpRequest.addParam("app_id", request.appId);
                httpRequest.addParam("pub_id", request.pubId);
                httpRequest.addParam("pub_user_id", request.userId);
                httpRequest.addParam("event_name", request.eventName);

                // Include the params in the url used for error reporting
                requestUrl += httpRequest.queryBuilder.toString();
                List<String> responseArrayList = httpRequest.send();
                // An empty response list counts as success, with an empty value.
                if (responseArrayList.size() > 0) {
                    response = responseArrayList.get(0);
                    JSONObject responseJson = new JSONObject(responseArrayList.get(0));
                    String errorText = responseJson.optString("error_desc");
                    // A non-empty error_desc comes back as the value, not as an ApiException, so
                    // error stays null. This early return skips returnValue.
                    if (!TextUtils.isEmpty(errorText)) {
                        return new LogEventResult(errorText);
                    }
                }
                // An empty string marks success. value otherwise holds the error description.
                returnValue = new LogEventResult("");
            } catch (UnknownHostException e) {
                returnValue = new LogEventResult(ErrorFactory.create(1005,
                        "Connection failed. Please check your internet connection.", ApiErrorType.ERROR));
            } catch (SocketTimeoutException e) {
                returnValue = new LogEventResult(ErrorFactory.create(1006,
                        "Connection closed due to timeout. Please check your internet connection.", ApiErrorType.ERROR));
            } catch (JSONException e) {
                // Parse failures are passed on tagged as REWARDED_VIDEO, with the url including
                // its params, the raw response and the offer id.
                WallLauncher.getInstance().logError(WallType.REWARDED_VIDEO,
                                requestUrl,
                                response,
                                offerId);
                returnValue = new LogEventResult(
                        ErrorFactory.create(1007,
                                             "The request did not succeed, unable to parse the response",
                                             ApiErrorType.ERROR));
            } catch (Exception e) {
                // Any other exception becomes the generic 1000 error.
                Logger.d(e.getMessage());
                String message = "Sorry, something went wrong. We've been notified about this issue and we'll take a look at it shortly.";
                returnValue = new LogEventResult(ErrorFactory.create(1000, message, ApiErrorType.ERROR));
            }
            return returnValue;
        }

        /**
         * Called when the task is completed; does nothing
         */
        protected final void onPostExecute(LogEventTask.LogEventResult result) {

        }

        /**
         * Class that contains the value/status of the result of a log event request
         */
        final class LogEventResult {

            /**
             * The error value
             */
            private ApiException error;

            /**
             * The result value
             */
            private String value;

            /**
             * Constructor
             * @param exception ApiException
             */
            public LogEventResult(ApiException exception) {
                error = exception;
            }

            /**
             * Constructor
             * @param value the error description, or empty
             */
            public LogEventResult(String value) {
                this.value = value;
            }
        }
    }
}
