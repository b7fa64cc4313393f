package app.example;

/**
 * Blocks taps on the view and the panel button while the page loads. panelButton must already
 * exist when this is called.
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
            surveyView.panelButton.setEnabled(false);
        } else {
            surveyView.setEnabled(true);
            surveyView.panelButton.setEnabled(true);
        }
    }
}
