package app.example;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Polls for a referrer every 500 ms. panelRetries is shared with the view and reset on every way
 * out.
 */
final class AttributesTimerTask extends TimerTask {
    final Timer timer;
    final AttributesSender sender;

    AttributesTimerTask(final AttributesSender sender, final Timer timer) {
        super();
        this.sender = sender;
        this.timer = timer;
    }

    @Override
    public void run() {
        sender.surveyView.panelRetries++;
        try {
            if (sender.surveyView.surveyConfig.referrer == null) {
                // The counter rises before the check, so polling gives up on the 15th run, about
                // 200 + 14 × 500 = 7200 ms after scheduling, and sends nothing.
                if (sender.surveyView.panelRetries > 14) {
                    timer.cancel();
                    sender.surveyView.panelRetries = 0;
                }
            } else {
                // Once a referrer appears, polling stops and the send is posted to the view's
                // queue 2000 ms later.
                timer.cancel();
                sender.surveyView.panelRetries = 0;
                if (sender.surveyView.surveyConfig.referrer != null) {
                    AttributesPostRunnable postRunnable = new AttributesPostRunnable(this);
                    Activity activity = sender.surveyView.getCurrentPollfishActivity();
                    postRunnable.activityRef = new WeakReference<>(activity);
                    sender.surveyView.postDelayed(postRunnable, ((long) 2000));
                }
            }
        } catch (final Exception ignored) {
            timer.cancel();
            sender.surveyView.panelRetries = 0;
        }
    }
}
