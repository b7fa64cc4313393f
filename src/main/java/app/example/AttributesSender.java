/*
 * Sends custom attributes, held as a JSON object, to the attributes endpoint. If the referrer is
 * already known the request goes out at once; otherwise a timer with an AttributesTimerTask waits
 * for the referrer. SurveyView.setAttributesMap posts this runnable on the view's queue.
 */
package app.example;

import java.util.Timer;

import org.json.JSONObject;

final class AttributesSender implements Runnable {
    final SurveyView surveyView;
    final JSONObject attributes;

    AttributesSender(final SurveyView surveyView, final JSONObject attributes) {
        this.surveyView = surveyView;
        this.attributes = attributes;
    }

    @Override
    public void run() {
        try {
            // A null referrer means it has not arrived yet: polling starts 200 ms after scheduling
            // and repeats every 500 ms, and each run checks the referrer again.
            if (surveyView.surveyConfig.referrer == null) {
                Timer timer = new Timer();
                timer.schedule(new AttributesTimerTask(this, timer), 200, 500);
            } else {
                if (!surveyView.trackingDisabled) {
                    // Sent directly from here with true as the eighth argument, where the delayed
                    // path in AttributesPostRunnable passes false; any exception drops the
                    // attributes silently.
                    new RegisterTask(surveyView.surveyConfig, SurveyView.serverUrl + "/v2/device/set/attributes", SurveyView.projectId, SurveyView.apiKey, attributes, surveyView.surveyCallback, surveyView.getCurrentPollfishActivity(), true, null, null, null, null, surveyView.sessionId, null).executeTask();
                }
            }
        } catch (final Exception ignored) {}
    }
}
