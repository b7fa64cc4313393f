package app.example;

/**
 * Blocks taps on the view and the panel button while the page loads. panelButton exists only once
 * the panel has been shown.
 */
final class LoadingListener implements SurveyChromeClient.LoadingCallback {
    final SurveyView surveyView;

    LoadingListener(final SurveyView surveyView) {
        this.surveyView = surveyView;
    }

    @Override
    public void setLoading(final boolean val) {
        if (val) {
            surveyView.setEnabled(false);
        } else {
            surveyView.setEnabled(true);
        }
        if (surveyView.panelButton != null) {
            surveyView.panelButton.setEnabled(!val);
        }
    }
}
