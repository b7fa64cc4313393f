/*
 * Turns survey API JSON into model objects. parseResponse reads one of three payload kinds
 * (questions, a survey offer list, or a redirect url), or throws an ApiException or JSONException
 * for error payloads. Question payloads go through parseQuestion or parseQuestions, which append
 * SurveyQuestion entries to a list the caller supplies and then map numeric answer types to
 * QuestionType values. Survey lists go through parseSurveys into OfferRecord entries. The parser
 * keeps no fields, so all data passes through parameters and the list arguments.
 */
package app.example;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class SurveyParser {

    /**
     * Appends one OfferRecord per array entry, in array order. A missing offer_desc, offer_id,
     * offer_name or payout key makes getString throw a JSONException, which ends the loop; entries
     * added before that point stay in surveyList.
     */
    private static void parseSurveys(ArrayList<OfferRecord> surveyList,
                                     String defaultIcon,
                                     JSONArray surveysArray) throws JSONException {
        for (int i = 0; i < surveysArray.length(); i++) {
            JSONObject surveyObject = surveysArray.getJSONObject(i);

            String description = surveyObject.getString("offer_desc");
            String id = surveyObject.getString("offer_id");
            String name = surveyObject.getString("offer_name");
            String payout = surveyObject.getString("payout");
            // Entries without a custom icon reuse the last icon seen, starting with the default one
            String icon;
            if (surveyObject.has("offer_custom_icon")) {
                icon = surveyObject.getString("offer_custom_icon");
                defaultIcon = icon;
            } else {
                icon = defaultIcon;
            }

            surveyList.add(new OfferRecord(description,
                                           id,
                                           name,
                                           payout,
                                           icon));
        }
    }

    /**
     * Sets each question's type from its numeric answerType by comparing it with the enum values.
     * A code that matches none of the four leaves that question's type as it was.
     */
    private static void resolveAnswerTypes(ArrayList<SurveyQuestion> questionList) {
        for (int i = 0; i < questionList.size(); i++) {
            SurveyQuestion question = questionList.get(i);

            if (question.answerType == QuestionType.NUMERIC.value) {
                question.type = QuestionType.NUMERIC;
            } else if (question.answerType == QuestionType.MULTI_PUNCH.value) {
                question.type = QuestionType.MULTI_PUNCH;
            } else if (question.answerType == QuestionType.SINGLE_PUNCH.value) {
                question.type = QuestionType.SINGLE_PUNCH;
            } else if (question.answerType == QuestionType.TEXT.value) {
                question.type = QuestionType.TEXT;
            }
        }
    }

    /**
     * Each array element must be an object with questionId, questionText and an int answerType, or
     * a JSONException aborts the parse. The answer key is optional; without it the shorter
     * SurveyQuestion constructor is used.
     */
    public void parseQuestions(ArrayList<SurveyQuestion> questionList,
                               JSONArray questionsArray) throws JSONException {
        for (int i = 0; i < questionsArray.length(); i++) {
            JSONObject questionObject = questionsArray.getJSONObject(i);

            String id = questionObject.getString("questionId");
            String text = questionObject.getString("questionText");
            int answerType = questionObject.getInt("answerType");

            if (questionObject.has("answer")) {
                JSONArray answerArray = questionObject.getJSONArray("answer");

                ArrayList<Answer> answerList = new ArrayList<Answer>();
                for (int j = 0; j < answerArray.length(); j++) {
                    JSONObject answerObject = answerArray.getJSONObject(j);

                    String answerId = answerObject.getString("answerId");
                    String answerText = answerObject.getString("answerText");
                    answerList.add(new Answer(answerId, answerText));
                }
                questionList.add(new SurveyQuestion(id, text, answerType, answerList));
            } else {
                questionList.add(new SurveyQuestion(id, text, answerType));
            }

            // This pass covers the whole list, including entries already in it before this call,
            // so every question is resolved again on each iteration. Setting the same type again
            // leaves it unchanged, so the final types are the same.
            resolveAnswerTypes(questionList);
        }
    }

    /**
     * Single-object form of parseQuestions. It applies the same key rules, appends exactly one
     * SurveyQuestion, and then resolves the types of the whole list.
     */
    public void parseQuestion(ArrayList<SurveyQuestion> questionList,
                              JSONObject questionObject) throws JSONException {
        String id = questionObject.getString("questionId");
        String text = questionObject.getString("questionText");
        int answerType = questionObject.getInt("answerType");

        if (questionObject.has("answer")) {
            JSONArray answerArray = questionObject.getJSONArray("answer");

            ArrayList<Answer> answerList = new ArrayList<Answer>();
            for (int j = 0; j < answerArray.length(); j++) {
                JSONObject answerObject = answerArray.getJSONObject(j);

                String answerId = answerObject.getString("answerId");
                String answerText = answerObject.getString("answerText");
                answerList.add(new Answer(answerId, answerText));
            }
            questionList.add(new SurveyQuestion(id, text, answerType, answerList));
        } else {
            questionList.add(new SurveyQuestion(id, text, answerType));
        }

        resolveAnswerTypes(questionList);
    }

    /**
     * Returns SurveyData on success. Error payloads are thrown instead of returned, so a caller
     * only receives well-formed data.
     */
    public final SurveyData parseResponse(String response) throws ApiException, JSONException {
        SurveyData surveyData;

        JSONObject results = new JSONObject(response);
        ArrayList<SurveyQuestion> questionList = new ArrayList<SurveyQuestion>();
        // Stays null unless the surveys branch runs, so surveys is null for question and redirect
        // responses.
        OfferBalance surveys = null;
        surveyData = new SurveyData();

        // Only one key is read, in the order questions, surveys, redirect_url. For example, a
        // response holding both questions and redirect_url fills questions and never sets
        // redirectUrl.
        if (results.has("questions") || results.has("surveys") || results.has("redirect_url")) {
            if (results.has("questions")) {
                if (results.has("intro")) {
                    JSONObject introObject = results.getJSONObject("intro");
                    String entryText = introObject.getString("entry_text");
                    String entryTitle = introObject.getString("entry_title");
                    String entryBody = introObject.getString("entry_body");
                    String entryFooter = introObject.getString("entry_footer");

                    surveyData.intro = new Credentials(entryText,
                                                               entryTitle,
                                                               entryBody,
                                                               entryFooter);
                }

                // getString gives the text form of the value, and tokenizing it tells whether it
                // is an object or an array. Any other kind, such as a plain string, adds no
                // questions, so questions ends up as an empty list.
                JSONTokener t = new JSONTokener(results.getString("questions"));
                Object value = t.nextValue();
                if (value instanceof JSONObject) {
                    parseQuestion(questionList, results.getJSONObject("questions"));
                } else if (value instanceof JSONArray) {
                    parseQuestions(questionList, results.getJSONArray("questions"));
                }
            } else if (results.has("surveys")) {
                ArrayList<OfferRecord> surveyList = new ArrayList<OfferRecord>();
                JSONArray surveysArray = results.getJSONArray("surveys");

                // currency and default_icon are required whenever surveys is present; a missing
                // one throws a JSONException.
                String currency = results.getString("currency");
                String defaultIcon = results.getString("default_icon");

                parseSurveys(surveyList, defaultIcon, surveysArray);
                // defaultIcon still holds the default_icon value here, not the last custom icon seen
                // inside parseSurveys.
                surveys = new OfferBalance(surveyList, currency, defaultIcon);
            } else if (results.has("redirect_url")) {
                surveyData.redirectUrl = results.getString("redirect_url");
            }

            // On the surveys and redirect paths this is still the empty list created above, not
            // null.
            surveyData.questions = questionList;
            surveyData.surveys = surveys;
        } else {
            /* Throw error */
            String errorDesc = results.optString("error_desc");
            boolean hasStatus = results.has("status");
            boolean hasError = results.has("error");
            // Error code 1010 needs both keys and a status equal to the string Success. The error
            // value must be an object with a message, or getJSONObject and getString throw a
            // JSONException instead.
            if (hasStatus && hasError && results.get("status").equals("Success")) {
                String errorText = results.getJSONObject("error").getString("message");
                throw new ApiException(1010,
                                       errorText,
                                       ApiErrorType.ERROR);
            } else if (!TextUtils.isEmpty(errorDesc)){
                // optString yields an empty string when error_desc is absent, so this branch runs
                // only for a non-empty description.
                throw new ApiException(1008,
                                       errorDesc,
                                       ApiErrorType.ERROR);
            } else {
                // Reached when the payload has none of the data keys and no usable error fields,
                // such as an empty object.
                throw new JSONException("Invalid JSON response");
            }
        }
        return surveyData;
    }
}
