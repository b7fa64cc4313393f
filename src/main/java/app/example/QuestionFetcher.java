package app.example;

import android.os.AsyncTask;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

/**
 * Fetches and parses survey data from the API.
 */
public final class QuestionFetcher extends NetworkTask {

    /**
     * Called from onPostExecute, so both methods run on the main thread.
     */
    public interface QuestionCallback {
        void onSuccess(SurveyData result);
        void onError(ApiException exception);
    }

    public final class QuestionTask extends AsyncTask<String, Void, QuestionTask.QuestionTaskResult> {

        /**
         * Callback reference
         */
        private QuestionFetcher.QuestionCallback listener;

        /**
         * string that represents the request url, which is used for error reporting
         */
        private String requestUrl;

        /**
         * string that represents the API response, which is used for error reporting
         */
        private String response;

        /**
         * Constructs a QuestionTask with callback
         * @param callback the callback
         */
        public QuestionTask(QuestionCallback callback) {
            listener = callback;
        }

        /**
         * Asynchronous network request executed on a new background thread
         *
         * @param params the parameters of the task. URL to the API
         */
        protected final QuestionTask.QuestionTaskResult doInBackground(String... params) {
            QuestionTask.QuestionTaskResult returnValue;
            try {
                // Kept in fields so the JSONException handler can pass the url and raw body on.
                requestUrl = params[0];
                final String responseString = fetchUrl(requestUrl);
                response = responseString;

                SurveyParser parser = new SurveyParser();
                // parseResponse throws ApiException for error responses and JSONException for
                // unparseable or incomplete ones. Each has its own catch below.
                SurveyData returnData = parser.parseResponse(responseString);

                returnValue = new QuestionTask.QuestionTaskResult(returnData);
            } catch (UnknownHostException e) {
                returnValue = new QuestionTask.QuestionTaskResult(
                        ErrorFactory.create(1005, "Connection failed. Please check your internet connection.", ApiErrorType.ERROR)
                );
            } catch (SocketTimeoutException e) {
                returnValue = new QuestionTask.QuestionTaskResult(
                        ErrorFactory.create(1006, "Connection closed due to timeout. Please check your internet connection.", ApiErrorType.ERROR)
                );
            } catch (JSONException e) {
                // No offer id is passed here, unlike in SurveyFetcher.
                WallLauncher.getInstance().logError(WallType.SURVEYS,
                                                             requestUrl,
                                                             response);
                // The JSONException message goes to the listener unchanged.
                returnValue = new QuestionTask.QuestionTaskResult(
                        ErrorFactory.create(1007, e.getMessage(), ApiErrorType.ERROR)
                );
            } catch (ApiException e) {
                returnValue = new QuestionTask.QuestionTaskResult(e);
            } catch (Exception e) {
                // Anything else, such as a runtime failure while parsing, becomes the generic 1000
                // error.
                Logger.d(e.getMessage());
                String message = "Sorry, something went wrong. We've been notified about this issue and we'll take a look at it shortly.";
                returnValue = new QuestionTask.QuestionTaskResult(
                        ErrorFactory.create(1000, message, ApiErrorType.ERROR)
                );
            }
            return returnValue;
        }

        /**
         * Passes the task result to its listener after the task is completed
         * @param result the QuestionTaskResult with the SurveyData or the error
         */
        protected final void onPostExecute(QuestionTask.QuestionTaskResult result) {
            // result is never null, because every path in doInBackground assigns one.
            if (result.error == null) {
                listener.onSuccess(result.questionResult);
            } else {
                listener.onError(result.error);
            }
        }

        /**
         * Class that returns the error or the SurveyData to the onPostExecute()
         */
        final class QuestionTaskResult {
            ApiException error;
            SurveyData questionResult;

            /**
             * Constructor
             * @param result the SurveyData instance
             */
            public QuestionTaskResult(SurveyData result) {
                questionResult = result;
            }


            /**
             * Constructor
             * @param e the ApiException
             */
            public QuestionTaskResult(ApiException e) {
                error = e;
            }
        }
    }

}
