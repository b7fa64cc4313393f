package app.example;

import android.app.Activity;

/**
 * Follows a fragment's lifecycle for its callback: the activity it is attached to and whether it
 * is started.
 */
public class LifecycleHelper {
    public final LifecycleCallback callback;
    public Activity activity;
    public boolean started;

    public LifecycleHelper(LifecycleCallback callback) {
        this.callback = callback;
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /**
     * Implemented by the owner that the helper follows.
     */
    public interface LifecycleCallback {
    }
}
