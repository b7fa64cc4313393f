/*
 * Submits survey answers. SurveyAnswerTask serializes a list of Question objects into a JSON
 * object string by hand and validates the SurveysConfig credentials. It posts the string as the
 * data field and parses the first reply line into SurveyData for a SurveyAnswerListener. The outer
 * offerId is read both when the request is built and when a JSON failure is logged, so it must be
 * set before execute. Every failure is wrapped in an error result, and a configuration problem
 * ends in the generic handler as code 1010.
 */
package app.example;

import android.net.Uri;
import android.os.AsyncTask;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SurveyAnswerReport extends NetworkTask {
    public String offerId;

    public final class SurveyAnswerTask extends AsyncTask<List<Question>, Void, SurveyAnswerReport.SurveyAnswerTask.SurveyAnswerResult> {
        private SurveyAnswerListener listener;
        private String response;
        private String requestUrl;

        public SurveyAnswerTask(SurveyAnswerListener listener) {
            this.listener = listener;
        }

        private SurveyAnswerResult submitAnswers(List<Question>... params) {
            try {
                // Only the first list is used.
                List<Question> answers = params[0];

                // Answers as a JSON object: question id -> list of values
                String answersJson = "{";
                // Trace: a multi-punch question 7 with options 2 and 5, followed by a text
                // question 9 answered yes, builds {"7":["2","5"], "9":["yes"]}.
                for (int i = 0; i < answers.size(); i++) {
                    Question answer = answers.get(i);
                    if (answer.type == QuestionType.MULTI_PUNCH) {
                        String values = "";
                        // A comma follows every option except the last, so an empty options list
                        // gives [].
                        for (int j = 0; j < answer.options.size(); j++) {
                            String value = JSONObject.quote(String.valueOf(answer.options.get(j)));
                            if (j + 1 != answer.options.size()) {
                                value += ",";
                            }
                            values += value;
                        }
                        answersJson += JSONObject.quote(String.valueOf(answer.questionId)) + ":[" + values + "]";
                    } else {
                        answersJson += JSONObject.quote(String.valueOf(answer.questionId)) + ":[" + JSONObject.quote(String.valueOf(answer.text)) + "]";
                    }

                    if (i + 1 == answers.size()) {
                        answersJson += "}";
                    } else {
                        answersJson += ", ";
                    }
                }
                // The loop adds the closing brace only after the last element, so an empty list
                // needs this line to produce {}.
                if (answers.isEmpty()) answersJson += "}";

                String offerId = SurveyAnswerReport.this.offerId;
                SurveysConfig config = SurveysConfig.getInstance();
                String secretKey = config.secretKey;
                String appId = config.appId;
                String userId = config.userId;

                SdkConfig.validateConfig(secretKey, appId, userId);

                Uri.Builder builder = new Uri.Builder();
                builder.scheme("https")
                        .authority("www.rewardhub.example")
                        .appendPath("surveys_api")
                        .appendPath("v1")
                        .appendPath("set_answers")
                        .appendQueryParameter("secretkey", secretKey)
                        .appendQueryParameter("USER_ID", userId)
                        .appendQueryParameter("appid", appId);
                // offer_id is added only for a non-empty offerId. A null offerId throws here and
                // is reported through the generic handler.
                if (!offerId.isEmpty()) {
                    builder.appendQueryParameter("offer_id", offerId);
                }
                String requestUrl = builder.build().toString();
                this.requestUrl = requestUrl + answersJson;

                MultipartRequest multipartRequest = new MultipartRequest(requestUrl, "UTF-8");

                multipartRequest.addField("data", answersJson);
                // The logged URL becomes the bare endpoint followed by the text of the form
                // parameters. The request itself uses the bare URL.
                this.requestUrl = requestUrl + multipartRequest.params.toString();

                List<String> response = multipartRequest.readLines();
                // An empty reply becomes a bare Exception, whose null message is replaced by the
                // default text under code 1010.
                if (response.size() > 0) {
                    this.response = response.get(0);
                    // The response field is set before parsing so a JSONException logs the exact
                    // line that failed.
                    SurveyData data = new SurveyParser().parseResponse(response.get(0));
                    return new SurveyAnswerResult(data);
                } else {
                    throw new Exception();
                }
            } catch (java.net.UnknownHostException e) {
                return new SurveyAnswerResult(ErrorFactory.create(1005, "Connection failed. Please check your internet connection.", ApiErrorType.ERROR));
            } catch (SocketTimeoutException e) {
                return new SurveyAnswerResult(ErrorFactory.create(1006, "Connection closed due to timeout. Please check your internet connection.", ApiErrorType.ERROR));
            } catch (JSONException e) {
                // offerId here is the outer field, because the local declared inside the try block
                // is out of scope in the catch.
                WallLauncher.getInstance().logError(WallType.SURVEYS, this.requestUrl, this.response, offerId);

                return new SurveyAnswerResult(ErrorFactory.create(1007, "The request did not succeed, unable to parse the response", ApiErrorType.ERROR));
            } catch (Exception e) {
                Logger.d(e.getMessage());
                // validateConfig failures arrive here too, since this method has no separate
                // ApiException handler.
                String message = e.getMessage();
                if (message == null) {
                    message = "Sorry, something went wrong. We've been notified about this issue and we'll take a look at it shortly.";
                }
                return new SurveyAnswerResult(ErrorFactory.create(1010, message, ApiErrorType.ERROR));
            }
        }

        @Override
        protected SurveyAnswerResult doInBackground(List<Question>... params) {
            return submitAnswers(params);
        }

        @Override
        protected void onPostExecute(SurveyAnswerResult result) {
            if (result.error == null) {
                listener.onAnswers(result.reply);
            } else {
                listener.onError(result.error);
            }
        }

        final class SurveyAnswerResult {
            ApiException error;
            SurveyData reply;

            public SurveyAnswerResult(SurveyData reply) {
                this.reply = reply;
            }

            public SurveyAnswerResult(ApiException error) {
                this.error = error;
            }
        }
    }

    public interface SurveyAnswerListener {
        void onAnswers(SurveyData surveyData);

        void onError(ApiException e);
    }
}
