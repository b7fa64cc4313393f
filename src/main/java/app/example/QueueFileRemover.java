package app.example;

import android.app.Activity;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * A task that removes a single cached survey from the queue.
 */
public final class QueueFileRemover extends QueueTask {

    private String fileName = "";
    private Callbacks.CloseListener listener = null;
    private String queueDir = null;
    /**
     * The weak reference keeps this task from holding the Activity alive while it runs in the
     * background.
     */
    private WeakReference<Activity> activityRef;

    /**
     * The queue directory is resolved once here. If the activity is already gone or the lookup
     * throws, queueDir stays null and the task does nothing.
     */
    public QueueFileRemover(String fileName, Activity activity, final Callbacks.CloseListener listener) {
        this.fileName = fileName;
        this.activityRef = new WeakReference<>(activity);
        this.listener = listener;

        if (getActivity() != null) {
            try {
                queueDir = getActivity().getApplicationContext().getCacheDir().getAbsolutePath() + "/pollfish_queue";
            } catch (Exception ignored) { }
        }
    }

    /**
     * Gets a weak reference holder of the application Activity.
     *
     * @return {@link Activity}
     */
    private Activity getActivity() {
        return (activityRef != null) ? activityRef.get() : null;
    }

    /**
     * Removes the queued file and notifies the listener once the queue is empty.
     *
     * @return Always {@code null}.
     */
    private Void removeQueuedFile() {
        try {
            if (queueDir != null) {
                final File dir = new File(queueDir);
                // listFiles returns null when the path is not a readable directory; in that case
                // nothing is deleted and the listener is not called.
                if (dir.exists() && dir.listFiles() != null) {
                    final File file = new File(queueDir + "/" + fileName);
                    if (file.exists()) {
                        // The delete result is ignored. If the delete fails, the directory stays
                        // non-empty and onClosed is not called.
                        file.delete();
                    }
                    final File[] files = dir.listFiles();
                    // Fires whenever the directory ends up empty, even if fileName was already
                    // absent. It runs on the background thread, not the UI thread.
                    if (files != null && listener != null && files.length == 0) {
                        listener.onClosed();
                    }
                }
            }
        } catch (Exception ignored) { }
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        return removeQueuedFile();
    }
}
