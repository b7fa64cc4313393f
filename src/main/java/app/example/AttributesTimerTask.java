/*
 * Polls surveyConfig.referrer on behalf of AttributesSender. Once the referrer is set, it stops
 * its own timer and posts an AttributesPostRunnable on the view with a 2000 ms delay; without a
 * referrer it gives up after its fifteenth run.
 */
package app.example;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Polls for a referrer every 500 ms. Each task counts its own tries, so two timers polling at once
 * keep separate budgets.
 */
final class AttributesTimerTask extends TimerTask {
    final Timer timer;
    final AttributesSender sender;
    int retries;

    AttributesTimerTask(final AttributesSender sender, final Timer timer) {
        super();
        this.sender = sender;
        this.timer = timer;
    }

    @Override
    public void run() {
        // retries is raised before the check, so the first run sees 1.
        retries++;
        try {
            if (sender.surveyView.surveyConfig.referrer == null) {
                // The fifteenth run (retries 15) cancels; with the 200 ms start and 500 ms period
                // that is about 200 + 14 × 500 = 7200 ms after scheduling, and no request is ever
                // sent.
                if (retries > 14) {
                    timer.cancel();
                    retries = 0;
                }
            } else {
                timer.cancel();
                retries = 0;
                if (sender.surveyView.surveyConfig.referrer != null) {
                    AttributesPostRunnable postRunnable = new AttributesPostRunnable(this);
                    // The activity is captured weakly at posting time; if it has been collected
                    // when the runnable fires two seconds later, nothing is sent.
                    postRunnable.activityRef = new WeakReference<>(sender.surveyView.getCurrentPollfishActivity());
                    sender.surveyView.postDelayed(postRunnable, 2000);
                }
            }
        } catch (final Exception ignored) {
            // Any failure, such as a null surveyConfig, stops polling for good instead of
            // retrying.
            timer.cancel();
            retries = 0;
        }
    }
}
