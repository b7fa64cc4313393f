/*
 * Gets panel content into the web view by calling SurveyView.loadContent, which returns null until
 * the content provider has parameters. On a null first result it polls every 500 ms from a Timer
 * thread. Polling stops when content arrives or when the contentRetries counter on the view passes
 * 100.
 */
package app.example;

import java.util.Timer;
import java.util.TimerTask;

public final class ContentLoader implements Runnable {
    final SurveyView surveyView;

    public ContentLoader(final SurveyView surveyView) {
        this.surveyView = surveyView;
    }

    @Override
    public void run() {
        try {
            // A non-null first result means the content was already handed over, so no timer is
            // started; exceptions here are swallowed.
            if (surveyView.loadContent() == null) {
                Timer timer;
                (timer = new Timer()).schedule(new TimerTask() {
                             @Override
                             public void run() {
                                 // contentRetries lives on SurveyView, so any other loader polling
                                 // at the same time advances the same counter; it is reset to 0
                                 // whenever a timer stops.
                                 surveyView.contentRetries++;
                                 try {
                                     // The first timer run is immediate and repeats the call just
                                     // made; the limit is reached on run 101, about 100 × 500 =
                                     // 50,000 ms after scheduling.
                                     if (surveyView.loadContent() != null || surveyView.contentRetries > 100) {
                                         timer.cancel();
                                         surveyView.contentRetries = 0;
                                     }
                                 } catch (final Exception ignored) {
                                     // An exception from loadContent, for example when the view
                                     // was built without a content provider, ends polling instead
                                     // of retrying.
                                     timer.cancel();
                                     surveyView.contentRetries = 0;
                                 }
                             }
                         }, 0, 500);
            }
        } catch (final Exception ignored) {
        }
    }
}
