/*
 * Routes the result of a survey fetch for one offer. On success it opens the question screen or an
 * external URL. On error it shows the message on the current survey wall, if one is open.
 */
package app.example;

import android.app.Activity;
import android.net.Uri;
import android.webkit.URLUtil;

import com.offertoro.sdk.ui.activity.surveys.QuestionsActivity;
import com.offertoro.sdk.ui.activity.surveys.SurveyWallActivity;

/**
 * Survey fetch result handler. A question list takes precedence over a redirect URL. Unlike
 * WallLauncher.sendAnswers, opening the URL does not finish the activity.
 */
public final class SurveyRequestCallback implements SurveyFetcher.SurveyCallback {

    final WallLauncher launcher;
    final Activity activity;
    final String offerId;

    public SurveyRequestCallback(WallLauncher launcher, Activity activity, String offerId) {
        this.launcher = launcher;
        this.activity = activity;
        this.offerId = offerId;
    }

    @Override
    public void onError(ApiException exception) {
        // When no survey wall is current, the error is not shown anywhere.
        if(SurveyWallActivity.current() != null) {
            SurveyWallActivity.current().showError(exception.getMessage());
        }
        new StringBuilder("error ").append(exception.getMessage());
    }

    @Override
    public void onSuccess(SurveyFetcher.SurveyResult result) {
        if (result.questionsList != null) {
            QuestionsActivity.start(activity, result.questionsList, offerId);
            // When the caller is itself a question screen, finishing it replaces it with the new
            // one instead of stacking a second one.
            if (activity instanceof QuestionsActivity) activity.finish();
        } else if (result.redirectUrl != null && URLUtil.isValidUrl(result.redirectUrl)) {
            if (SurveyWallActivity.current() != null) SurveyWallActivity.current().leftForBrowser = true;
            ActivityUtils.openUrl(activity, Uri.parse(result.redirectUrl));
        }
    }
}
