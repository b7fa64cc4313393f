/*
 * Carries out SurveyController calls for a SurveyView. These calls show the indicator or panel
 * once the page has loaded, close or hide it, mark the panel ready, open links in another
 * activity, and build strings for the caller. View changes are scheduled through
 * DeviceUtil.runDelayed with delay 0 and are skipped once the activity is gone. Server calls go
 * through RegisterTask with the static serverUrl, projectId and apiKey, are skipped when
 * trackingDisabled is set, and most failures are swallowed.
 */
package app.example;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

final class SurveyViewListener implements SurveyController {
    final SurveyView surveyView;

    SurveyViewListener(final SurveyView surveyView) {
        this.surveyView = surveyView;
    }

    @Override
    public void open() {
        // Marked as loaded first, even when shouldHide then resets the view instead of showing
        // anything.
        surveyView.webViewLoaded = true;
        try {
            if (!SurveyView.shouldHide) {
                Runnable r = new Runnable() {
                    public void run() {
                        surveyView.onIndicatorClicked();
                    }
                };
                if (surveyView.getCurrentPollfishActivity() != null) {
                    DeviceUtil.runDelayed(surveyView.getCurrentPollfishActivity().getApplicationContext(), r, 0);
                }
            } else {
                Runnable r = new Runnable() {
                    public void run() {
                        surveyView.resetView(true);
                    }
                };
                if (surveyView.getCurrentPollfishActivity() != null) {
                    DeviceUtil.runDelayed(surveyView.getCurrentPollfishActivity(), r, 0);
                }
            }
        } catch (final Exception ignored) {
        }
    }

    @Override
    public void openUrl(final String url) {
        String uri = url;
        if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
            uri = "http://" + uri;
        }
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
            // A missing activity, or no app to handle the intent, throws and is ignored.
            surveyView.getCurrentPollfishActivity().startActivity(intent);
        } catch (final Exception ignored) {
        }
    }

    @Override
    public void setParam(final String url, final String param) {
        // url is a path appended to serverUrl; a null or empty param sends nothing.
        if (param != null && param.length() > 0) {
            if (!surveyView.trackingDisabled) {
                new RegisterTask(surveyView.surveyConfig, SurveyView.serverUrl + url, SurveyView.projectId, SurveyView.apiKey, null, surveyView.surveyCallback, surveyView.getCurrentPollfishActivity(), false, null, null, param, null, surveyView.sessionId, null).executeTask();
            }
        }
    }

    @Override
    public void setVisible(final boolean set) {
        if (surveyView.surveyConfig != null) {
            surveyView.surveyConfig.sandbox = set;
        }
    }

    @Override
    public void close() {
        // Closes with animation and a hidden report, but only if the panel is still open when the
        // task runs.
        Runnable r = new Runnable() {
            public void run() {
                try {
                    surveyView.hidePanel(true, true);
                } catch (final Exception ignored) {
                }
            }
        };
        if (surveyView.getCurrentPollfishActivity() != null) {
            DeviceUtil.runDelayed(surveyView.getCurrentPollfishActivity().getApplicationContext(), r, 0);
        }
    }

    @Override
    public void hide() {
        try {
            if (surveyView.getCurrentPollfishActivity() != null && surveyView.getCurrentPollfishActivity() instanceof SurveyCompletedListener) {
                surveyView.getCurrentPollfishActivity();
            }
            // ready stops showIndicator and showPanel from touching the views for this panel; a
            // null panelObj throws and is ignored.
            surveyView.panelObj.ready = true;
        } catch (final Exception ignored) {
        }
    }

    @Override
    public void show() {
        new QueueWipeTask(surveyView.getCurrentPollfishActivity()).execute();
    }

    @Override
    public String getState() {
        // Returns "{}" when no panel has arrived.
        if (surveyView.panelObj != null) {
            return surveyView.panelObj.mobileData;
        }
        return "{}";
    }

    @Override
    public void reset() {
        try {
            if (surveyView.getCurrentPollfishActivity() != null && surveyView.getCurrentPollfishActivity() instanceof SurveyResetListener) {
                surveyView.getCurrentPollfishActivity();
            }
            surveyView.panelObj.ready = true;
        } catch (final Exception ignored) {
        }
    }

    @Override
    public String getUrl() {
        String url = "{}";
        if (surveyView.surveyConfig != null) {
            // Any right-side position gives "1" and every other position "0"; for example
            // MIDDLE_RIGHT gives "1".
            boolean alignRight = surveyView.surveyConfig.position == IndicatorPosition.TOP_RIGHT || surveyView.surveyConfig.position == IndicatorPosition.BOTTOM_RIGHT || surveyView.surveyConfig.position == IndicatorPosition.MIDDLE_RIGHT;
            boolean hasAccepted = surveyView.panelObj != null && surveyView.panelObj.hasAcceptedTerms;
            // Built by hand: values are inserted as they are, sdk_ver is fixed at "16", and
            // hasaccepted is the string "true" or "false".
            StringBuilder json = new StringBuilder("{");
            json.append("\"version\": \"").append(surveyView.surveyConfig.advertisingId).append("\"").append(", ");
            json.append("\"language\": \"").append(surveyView.surveyConfig.carrier).append("\"").append(", ");
            json.append("\"host\": \"").append(SurveyView.serverUrl).append("\"").append(", ");
            json.append("\"position\" : ").append("\"").append(alignRight ? "1" : "0").append("\"").append(", ");
            json.append("\"sdk_ver\" : ").append("\"").append("16").append("\"").append(", ");
            json.append("\"hasaccepted\" : ").append("\"").append(hasAccepted).append("\"");
            json.append("}");
            return json.toString();
        }
        return url;
    }

    @Override
    public void destroy() {
        try {
            // Marks the panel ready first, so hidePanel will not bring the indicator back, and
            // then closes without a hidden report because shouldSave is false.
            surveyView.panelObj.ready = true;
        } catch (final Exception ignored) {
        }
        Runnable r = new Runnable() {
            public void run() {
                try {
                    surveyView.hidePanel(true, false);
                } catch (final Exception ignored) {
                }
            }
        };
        if (surveyView.getCurrentPollfishActivity() != null) {
            DeviceUtil.runDelayed(surveyView.getCurrentPollfishActivity().getApplicationContext(), r, 0);
        }
    }

    @Override
    public void track(final String param, final String action, final String sync) {
        JSONObject json;
        try {
            // action must be JSON object text; if it does not parse, nothing is sent.
            json = new JSONObject(action);
            boolean flag = false;
            if (sync != null) {
                try {
                    // Boolean.valueOf is true only for "true" in any letter case, so "yes" or "1"
                    // gives false, as does a null sync; the result becomes RegisterTask's eighth
                    // argument.
                    flag = Boolean.valueOf(sync);
                } catch (Exception ignored) {
                }
            }
            if (!surveyView.trackingDisabled) {
                new RegisterTask(surveyView.surveyConfig, SurveyView.serverUrl + param, SurveyView.projectId, SurveyView.apiKey, json, surveyView.surveyCallback, surveyView.getCurrentPollfishActivity(), flag, null, null, null, null, surveyView.sessionId, null).executeTask();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void report(final String param, final String error, final String errorMessage) {
        // Returns when both values are null or empty.
        if ((error == null || error.length() <= 0) && (errorMessage == null || errorMessage.length() <= 0)) {
            return;
        }
        if (!surveyView.trackingDisabled) {
            // Each value is sent only if it is longer than one character. Error "E" with
            // errorMessage "bad" sends null and "bad", and error "E" alone passes the check above
            // yet sends both as null.
            new RegisterTask(surveyView.surveyConfig, SurveyView.serverUrl + param, SurveyView.projectId, SurveyView.apiKey, null, surveyView.surveyCallback, surveyView.getCurrentPollfishActivity(), false, null, null, error != null && error.length() > 1 ? error : null, errorMessage != null && errorMessage.length() > 1 ? errorMessage : null, surveyView.sessionId, null).executeTask();
        }
    }
}
