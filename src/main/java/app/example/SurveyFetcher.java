package app.example;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Fetches survey questions or a redirect url from the API.
 */
public final class SurveyFetcher extends NetworkTask {

    /**
     * Offer id sent along with error reports
     */
    public String offerId;

    /**
     * Both methods are called from onPostExecute, so they run on the main thread.
     */
    public interface SurveyCallback {
        void onSuccess(SurveyFetcher.SurveyResult result);
        void onError(ApiException exception);
    }

    /**
     * An inner, non-static class, so it needs a SurveyFetcher instance and reads that instance's
     * offerId when passing on parse failures.
     */
    public final class SurveyTask extends AsyncTask<String, Void, SurveyTask.SurveyTaskResult> {

        /**
         * Callback reference
         */
        private SurveyFetcher.SurveyCallback listener;

        /**
         * String that represents the request url, which is used for error reporting
         */
        private String requestUrl;

        /**
         * String that represents the API response, which is used for error reporting
         */
        private String response;

        /**
         * Constructs a SurveyTask with callback
         * @param callback the callback
         */
        public SurveyTask(SurveyFetcher.SurveyCallback callback) {
            listener = callback;
        }

        /**
         * Asynchronous network request executed on a new background thread
         *
         * @param params the parameters of the task. URL to the API
         * @return a SurveyTaskResult instance containing the error or the SurveyResult
         */
        protected final SurveyTask.SurveyTaskResult doInBackground(String... params) {
            SurveyTask.SurveyTaskResult returnValue;
            try {
                // The url and response are stored before parsing so the JSONException handler can
                // pass them on.
                requestUrl = params[0];
                final String responseString = fetchUrl(requestUrl);
                response = responseString;

                SurveyParser parser = new SurveyParser();

                JSONObject results = new JSONObject(responseString);
                // Stays null for a redirect response, so questionsList is null there.
                // SurveyParser.parseResponse sets an empty list in that case instead.
                ArrayList<SurveyQuestion> questionList = null;
                SurveyFetcher.SurveyResult surveyResult = new SurveyFetcher.SurveyResult();

                // A "surveys" key on its own is not accepted here and falls through to the error
                // path.
                if (results.has("questions") || results.has("redirect_url")) {
                    if (results.has("questions")) {
                        questionList = new ArrayList<>();
                        JSONTokener t = new JSONTokener(results.getString("questions"));
                        Object value = t.nextValue();
                        if (value instanceof JSONObject) {
                            parser.parseQuestion(questionList, results.getJSONObject("questions"));
                        } else if (value instanceof JSONArray) {
                            parser.parseQuestions(questionList, results.getJSONArray("questions"));
                        }
                    } else if (results.has("redirect_url")) {
                        surveyResult.redirectUrl = results.getString("redirect_url");
                    }

                    surveyResult.questionsList = questionList;
                    returnValue = new SurveyTask.SurveyTaskResult(surveyResult);
                } else {
                    /* Throw error */
                    String errorDesc = results.optString("error_desc");
                    // An error object with a message is enough for 1010; no status check is made.
                    // A non-object "error" value makes getJSONObject throw, which ends as the 1007
                    // result.
                    if (results.has("error") && results.getJSONObject("error").has("message")) {
                        String errorText = results.getJSONObject("error").getString("message");
                        throw new ApiException(1010,
                                               errorText,
                                               ApiErrorType.ERROR);
                    } else if( !TextUtils.isEmpty(errorDesc) ){
                        throw new ApiException(1008,
                                               errorDesc,
                                               ApiErrorType.ERROR);
                    } else {
                        throw new JSONException("Invalid JSON response");
                    }
                }
            } catch (UnknownHostException e) {
                returnValue = new SurveyTask.SurveyTaskResult(
                        ErrorFactory.create(1005, "Connection failed. Please check your internet connection.", ApiErrorType.ERROR)
                );
            } catch (SocketTimeoutException e) {
                returnValue = new SurveyTask.SurveyTaskResult(
                        ErrorFactory.create(1006, "Connection closed due to timeout. Please check your internet connection.", ApiErrorType.ERROR)
                );
            } catch (JSONException e) {
                // Any parse failure, from malformed JSON or a missing key, hands the url, raw
                // response and offerId to WallLauncher before the 1007 error is returned.
                WallLauncher.getInstance().logError(WallType.SURVEYS,
                                                                    requestUrl,
                                                                    response,
                                                                    offerId);
                returnValue = new SurveyTask.SurveyTaskResult(
                        ErrorFactory.create(1007, e.getMessage(), ApiErrorType.ERROR)
                );
            } catch (ApiException e) {
                // ApiExceptions thrown above reach the listener unchanged.
                returnValue = new SurveyTask.SurveyTaskResult(e);
            } catch (Exception e) {
                Logger.d(e.getMessage());
                String message = "Sorry, something went wrong. We've been notified about this issue and we'll take a look at it shortly.";
                returnValue = new SurveyTask.SurveyTaskResult(
                        ErrorFactory.create(1000, message, ApiErrorType.ERROR)
                );
            }
            // Every path assigns returnValue, so onPostExecute never receives null.
            return returnValue;
        }

        /**
         * Passes the task result to its listener after the task is completed
         * @param result the SurveyTaskResult with the SurveyResult or the error
         */
        protected final void onPostExecute(SurveyTask.SurveyTaskResult result) {
            // A null error means the success constructor was used, so surveyResult is set.
            if (result.error == null) {
                listener.onSuccess(result.surveyResult);
            } else {
                listener.onError(result.error);
            }
        }

        /**
         * Class that returns the error or the SurveyResult to the onPostExecute()
         */
        final class SurveyTaskResult {
            ApiException error;
            SurveyFetcher.SurveyResult surveyResult;

            /**
             * Constructor
             * @param result the SurveyResult instance
             */
            public SurveyTaskResult(SurveyFetcher.SurveyResult result) {
                surveyResult = result;
            }

            /**
             * Constructor
             * @param e the ApiException
             */
            public SurveyTaskResult(ApiException e) {
                error = e;
            }
        }
    }

    /**
     * POJO class that contains the parts of a survey which
     * contain items to form UI Views
     */
    public static final class SurveyResult {
        /**
         * Each result sets at most one of these two fields.
         */
        public String redirectUrl;
        public ArrayList<SurveyQuestion> questionsList;
    }

}
