package app.example;

import android.os.AsyncTask;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests a status from the API and reports success or the error to a StatusCallback.
 */
public final class StatusFetcher extends NetworkTask {

    /**
     * Called on the main thread. onSuccess receives no data; the status string stays inside the
     * result.
     */
    public interface StatusCallback {
        void onError(ApiException exception);
        void onSuccess();
    }

    public final class StatusTask extends AsyncTask<String, Void, StatusTask.StatusTaskResult> {

        /**
         * Callback reference
         */
        private StatusFetcher.StatusCallback listener;

        /**
         * string that represents the request url, which is used for error reporting
         */
        private String requestUrl;

        /**
         * string that represents the API response, which is used for error reporting
         */
        private String response;

        /**
         * Constructs a StatusTask
         * @param callback the callback
         */
        public StatusTask(StatusFetcher.StatusCallback callback) {
            listener = callback;
        }

        /**
         * Asynchronous network request executed on a new background thread
         *
         * @param params the parameters of the task. URL to the API
         * @return StatusTaskResult instance containing the Status or the error
         */
        protected final StatusTask.StatusTaskResult doInBackground(String... params) {
            StatusTask.StatusTaskResult returnValue;
            try {
                // Kept in fields so the JSONException handler can pass the url and raw body on.
                requestUrl = params[0];
                final String responseString = fetchUrl(requestUrl);
                response = responseString;

                JSONObject results = new JSONObject(responseString);
                String status;
                // Only the exact, case-sensitive "Success" counts. Any other status, or none, is
                // an error. getString("error_desc") throws when that key is missing, so such a
                // response ends as the 1007 message rather than 1008.
                if( results.has("status") &&
                        results.getString("status").equals("Success")) {
                    status = results.getString("status");
                    returnValue = new StatusTask.StatusTaskResult(status);
                } else {
                    /* Throw error */
                    throw new ApiException(1008,
                                           results.getString("error_desc"),
                                           ApiErrorType.ERROR);
                }
            } catch (UnknownHostException e) {
                returnValue = new StatusTask.StatusTaskResult(
                        ErrorFactory.create(1005, "Connection failed. Please check your internet connection.", ApiErrorType.ERROR)
                );
            } catch (SocketTimeoutException e) {
                returnValue = new StatusTask.StatusTaskResult(
                        ErrorFactory.create(1006, "Connection closed due to timeout. Please check your internet connection.", ApiErrorType.ERROR)
                );
            } catch (JSONException e) {
                WallLauncher.getInstance().logError(WallType.SURVEYS,
                                                             requestUrl,
                                                             response);
                // Every JSONException, whether from bad JSON or a missing key, is shown with this
                // fixed text instead of the parser's message.
                returnValue = new StatusTask.StatusTaskResult(
                        ErrorFactory.create(1007, "Sorry, there are no offers for your location at the moment, try again later", ApiErrorType.ERROR)
                );
            } catch (ApiException e) {
                returnValue = new StatusTask.StatusTaskResult(e);
            } catch (Exception e) {
                Logger.d(e.getMessage());
                String message = "Sorry, something went wrong. We've been notified about this issue and we'll take a look at it shortly.";
                returnValue = new StatusTask.StatusTaskResult(
                        ErrorFactory.create(1000, message, ApiErrorType.ERROR)
                );
            }
            return returnValue;
        }

        /**
         * Passes the task result to its listener after the task is completed
         * @param result the StatusTaskResult
         */
        protected final void onPostExecute(StatusTask.StatusTaskResult result) {
            // A null error means the status constructor was used.
            if (result.error == null) {
                listener.onSuccess();
            } else {
                listener.onError(result.error);
            }
        }

        /**
         * Class that returns the status or the error to the onPostExecute()
         */
        final class StatusTaskResult {
            ApiException error;
            private String status;

            /**
             * Constructor
             * @param e the ApiException
             */
            public StatusTaskResult(ApiException e) {
                error = e;
            }

            /**
             * Constructor
             * @param status status
             */
            public StatusTaskResult(String status) {
                this.status = status;
            }
        }
    }

}
