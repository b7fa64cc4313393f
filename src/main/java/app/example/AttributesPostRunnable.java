/*
 * Sends the stored attributes to the attributes endpoint from the view's queue after
 * AttributesTimerTask has seen a referrer. The send happens only while the weakly held activity is
 * still alive and tracking is on.
 */
package app.example;

import android.app.Activity;

import java.lang.ref.WeakReference;

final class AttributesPostRunnable implements Runnable {
    final AttributesTimerTask timerTask;
    WeakReference activityRef;

    AttributesPostRunnable(final AttributesTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        // activityRef is read without a null check, so it must be assigned before the runnable
        // runs; AttributesTimerTask assigns it right after construction.
        if (activityRef.get() != null && !timerTask.sender.surveyView.trackingDisabled) {
            new RegisterTask(timerTask.sender.surveyView.surveyConfig, SurveyView.serverUrl + "/v2/device/set/attributes", SurveyView.projectId, SurveyView.apiKey, timerTask.sender.attributes, timerTask.sender.surveyView.surveyCallback, (Activity) activityRef.get(), false, null, null, null, null, timerTask.sender.surveyView.sessionId, null).executeTask();
        }
    }
}
