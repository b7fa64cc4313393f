/*
 * Sends a diagnostic record of a failed request to the server. logError stores the failing URL,
 * response body, offer id and placement on this object and starts an ErrorLogTask, which copies
 * them when it is built. The task takes the key, app id and user id from whichever config
 * singleton matches the placement. It posts the three recorded strings as multipart form fields
 * and reads a status field from the first reply line. Because the outer fields are shared by every
 * call, the copy taken at construction is what keeps one report's values from leaking into
 * another's.
 */
package app.example;

import android.net.Uri;
import android.os.AsyncTask;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import org.json.JSONException;

public final class ErrorLogReport extends NetworkTask {
    WallType placement;
    public String requestUrl;
    public String offerId;
    public String response;

    /**
     * The arguments are stored on this instance; each task takes its own copy when it is made.
     */
    public final ErrorLogTask logError(WallType placement, String requestUrl, String response,String offerId, ErrorLogListener listener) {
        this.offerId = offerId;
        this.requestUrl = requestUrl;
        this.response = response;
        this.placement = placement;
        // Must come after the four assignments, because the task's field initializers read them
        // during construction. Creating it earlier would capture the previous call's values.
        ErrorLogTask errorLogTask = new ErrorLogTask(listener);
        // execute runs doInBackground on a background thread and onPostExecute on the main thread.
        // The returned task lets the caller track or cancel it.
        errorLogTask.execute();

        return errorLogTask;
    }

    public final class ErrorLogTask extends AsyncTask<Void, Void, ErrorLogReport.ErrorLogTask.ErrorLogResult> {
        private ErrorLogListener listener;
        private final WallType placement = ErrorLogReport.this.placement;
        private final String requestUrl = ErrorLogReport.this.requestUrl, response = ErrorLogReport.this.response, offerId = ErrorLogReport.this.offerId;

        public ErrorLogTask(ErrorLogListener listener) {
            this.listener = listener;
        }

        private ErrorLogResult sendErrorLog() {
            try {
                WallType placement = ErrorLogTask.this.placement;
                // Each credential stays empty when placement is null or matches none of the four
                // branches, and is then sent that way.
                String secretKey = "";
                String appId = "";
                String userId = "";
                OfferWallConfig offerWallConfig = OfferWallConfig.getInstance();
                RewardedVideoConfig rewardedVideoConfig = RewardedVideoConfig.getInstance();
                NonIncentWallConfig nonIncentWallConfig = NonIncentWallConfig.getInstance();
                SurveysConfig surveysConfig = SurveysConfig.getInstance();
                if (placement == WallType.OFFER_WALL) {
                    secretKey = offerWallConfig.secretKey;
                    appId = offerWallConfig.appId;
                    userId = offerWallConfig.userId;
                } else if (placement == WallType.REWARDED_VIDEO) {
                    secretKey = rewardedVideoConfig.secretKey;
                    appId = rewardedVideoConfig.appId;
                    userId = rewardedVideoConfig.userId;
                } else if (placement == WallType.NON_INCENT_WALL) {
                    secretKey = nonIncentWallConfig.secretKey;
                    appId = nonIncentWallConfig.appId;
                    userId = nonIncentWallConfig.userId;
                } else if (placement == WallType.SURVEYS) {
                    secretKey = surveysConfig.secretKey;
                    appId = surveysConfig.appId;
                    userId = surveysConfig.userId;
                }
                // The credentials go in as query parameters. Uri.Builder percent-encodes each
                // value.
                Uri.Builder builder = new Uri.Builder();
                builder.scheme("https")
                        .authority("www.rewardhub.example")
                        .appendPath("surveys_api")
                        .appendPath("v1")
                        .appendPath("log_error")
                        .appendQueryParameter("secretkey", secretKey)
                        .appendQueryParameter("USER_ID", userId)
                        .appendQueryParameter("appid", appId);
                // This local shadows the copied requestUrl field. The field holds the failing
                // request being reported, and that is what goes into the form, hence the explicit
                // ErrorLogTask.this qualifiers below.
                String requestUrl = builder.build().toString();
                MultipartRequest multipartRequest = new MultipartRequest(requestUrl, "UTF-8");
                multipartRequest.addField("request", ErrorLogTask.this.requestUrl);
                multipartRequest.addField("response", ErrorLogTask.this.response);
                multipartRequest.addField("offer_id", ErrorLogTask.this.offerId);
                new StringBuilder(" request = ").append(ErrorLogTask.this.requestUrl);
                new StringBuilder(" response = ").append(ErrorLogTask.this.response);
                // Only the first line of the reply is parsed for status.
                List<String> response = multipartRequest.readLines();
                if (response.size() > 0) {
                    JsonUtils parser = new JsonUtils();
                    String status = parser.getJsonString(response.get(0), "status");
                    return new ErrorLogResult(status);
                } else {
                    // An empty reply becomes a plain Exception with a null message. The generic
                    // handler then turns it into code 1010 with the default text.
                    throw new Exception();
                }
            } catch (UnknownHostException e) {
                return new ErrorLogResult(ErrorFactory.create(1005, "Connection failed. Please check your internet connection.", ApiErrorType.ERROR));
            } catch (java.net.SocketTimeoutException e) {
                return new ErrorLogResult(ErrorFactory.create(1006, "Connection closed due to timeout. Please check your internet connection.", ApiErrorType.ERROR));
            } catch (JSONException e) {
                // No logError call is made on this path, so an unparseable reply to a log request
                // does not start another log request from here.
                return new ErrorLogResult(ErrorFactory.create(1007, "The request did not succeed, unable to parse the response", ApiErrorType.ERROR));
            } catch (Exception e) {
                Logger.d(e.getMessage());
                // The exception's own message is passed on when present, so code 1010 can carry
                // text from the network layer. Only a null message falls back to the default
                // sentence.
                String message = e.getMessage();
                if (message == null) {
                    message = "Sorry, something went wrong. We've been notified about this issue and we'll take a look at it shortly.";
                }
                return new ErrorLogResult(ErrorFactory.create(1010, message, ApiErrorType.ERROR));
            }
        }

        @Override
        protected ErrorLogResult doInBackground(Void... params) {
            return sendErrorLog();
        }

        @Override
        protected void onPostExecute(ErrorLogResult result) {
            // Runs on the main thread. Only the error branch reaches the listener, whose interface
            // has no success callback.
            if (result.error == null) {
                if ("success".equals(result.status)) {
                }
            } else {
                listener.onError(result.error);
            }
        }

        /**
         * Carries either the server's status string or an error. The status constructor leaves
         * error null, which onPostExecute treats as success.
         */
        final class ErrorLogResult {
            ApiException error;
            String status;

            public ErrorLogResult(String status) {
                this.status = status;
            }

            public ErrorLogResult(ApiException error) {
                this.error = error;
            }
        }
    }

    public interface ErrorLogListener {
        void onError(ApiException e);
    }
}
