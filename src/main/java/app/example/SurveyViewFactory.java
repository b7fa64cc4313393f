/*
 * Holds every argument a survey overlay needs and, on build, turns them into one SurveyView
 * attached full-size over a parent view. The constructor only copies values into final fields, so
 * a factory can be made once and build called later. Each build call makes and attaches a new
 * view. When no container was given, the parent is looked up at build time, so the activity's
 * content view must exist by then.
 */
package app.example;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Builds the survey overlay for a session and puts it over the given container (or the
 * activity's content). A standalone session has no server, so it tracks nothing; a session whose
 * config turned auto-show off keeps the panel hidden.
 */
public final class SurveyViewFactory {
    private final Activity activity;
    private final SurveyParams params;
    private final boolean debugMode;
    private final Callbacks.QueueListener queueListener;
    private final Callbacks.WebViewListener contentProvider;
    private final SurveyCompletedListener surveyCompletedListener;
    private final PanelOpenedListener showListener;
    private final PanelClosedListener closeListener;
    private final SurveyResetListener surveyResetListener;
    private final String host;
    private final int sessionId;
    private final String deviceId;
    private final ViewGroup container;
    private final int segment;
    private final boolean standalone;

    public SurveyViewFactory(Activity activity, IndicatorPosition position, int indicatorPadding, SurveyParams params,
                             boolean debugMode, Callbacks.QueueListener queueListener,
                             Callbacks.WebViewListener contentProvider, SurveyCompletedListener surveyCompletedListener,
                             PanelOpenedListener showListener, PanelClosedListener closeListener,
                             SurveyResetListener surveyResetListener, String host, int sessionId,
                             String deviceId, ViewGroup container, int segment, boolean standalone, boolean showAlerts) {
        this.activity = activity;
        this.params = params;
        this.debugMode = debugMode;
        this.queueListener = queueListener;
        this.contentProvider = contentProvider;
        this.surveyCompletedListener = surveyCompletedListener;
        this.showListener = showListener;
        this.closeListener = closeListener;
        this.surveyResetListener = surveyResetListener;
        this.host = host;
        this.sessionId = sessionId;
        this.deviceId = deviceId;
        this.container = container;
        this.segment = segment;
        this.standalone = standalone;
    }

    public SurveyView build() {
        // autoShow is a nullable Boolean, and only an explicit false hides the panel. For example,
        // autoShow null or true gives hide false.
        boolean hide = params.autoShow != null && !params.autoShow;
        // The activity fills the first two SurveyView arguments.
        SurveyView view = new SurveyView(activity, activity, params, hide, queueListener, contentProvider, surveyCompletedListener,
                showListener, closeListener, surveyResetListener, host, sessionId, deviceId, segment, debugMode, standalone,
                params.sandbox);
        // android.R.id.content is the frame that holds the activity's layout, so without a
        // container the overlay spans the whole content area.
        ViewGroup parent = container != null ? container : (ViewGroup) activity.findViewById(android.R.id.content);
        // MATCH_PARENT both ways makes the view fill the parent, and adding it last draws it over
        // the parent's earlier children.
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }
}
