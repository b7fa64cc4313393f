package app.example;

import android.app.Activity;

/**
 * The caller's part of the in-app survey SDK: builds a SurveyManager for an activity, with the
 * survey server at baseUrl (the stand-in server's origin in the tests), and starts its session.
 */
final class SurveyExample {
    private SurveyExample() {
    }

    static SurveyManager start(Activity activity, String baseUrl, boolean standalone, Callbacks.ErrorListener onViewReady) {
        SurveyManager manager = new SurveyManager(activity, "example-app", false, IndicatorPosition.MIDDLE_RIGHT, 0, true,
                onViewReady, null, null, null, null, null, null, baseUrl, 7, null, "example-device", 3, standalone,
                false, new ParamMap());
        manager.surveyConfig = new SurveyParams(activity, "example-app", true, IndicatorPosition.MIDDLE_RIGHT, 10, false);
        // the store's install-referrer string; the SDK holds attributes back until it has one
        manager.surveyConfig.referrer = "utm_source=google-play&utm_medium=organic";
        manager.createSurveyView();
        manager.resultListener.onResult(new ConfigEntry("survey", true));
        return manager;
    }
}
