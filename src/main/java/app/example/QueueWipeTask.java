/*
 * Deletes the whole queue directory under the app cache on a background thread, including nested
 * directories. The path is captured at construction and only if the activity was still reachable
 * then. The result is true unless deletion threw, so a missing directory or null path also gives
 * true. The pre- and post-execute overrides only call through to AsyncTask.
 */
package app.example;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * A task that wipes out the cached queued surveys.
 */
public final class QueueWipeTask extends AsyncTask {

    private WeakReference<Activity> activityRef;
    private String queueDir = null;

    public QueueWipeTask(Activity activity) {
        this.activityRef = new WeakReference<>(activity);

        if (((activityRef != null) ? activityRef.get() : null) != null) {
            try {
                queueDir = activity.getApplicationContext().getCacheDir().getAbsolutePath() + "/pollfish_queue";
            } catch (Exception ignored) { }
        }
    }

    //recursive delete method
    private void deleteRecursive(File fileOrDirectory) {
        // Depth-first, so children are removed before their parent, since File.delete does not
        // remove a non-empty directory.
        if (fileOrDirectory.isDirectory()) {
            // If listFiles returns null the loop throws, and wipeQueue turns that into false.
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        // The boolean from delete is not checked, so a delete that returns false still ends with a
        // true result.
        fileOrDirectory.delete();
    }

    /**
     * Removes the cached surveys from storage.
     *
     * @return {@link Boolean} {@code false} if the deletion failed with an exception, else {@code true}.
     */
    private Boolean wipeQueue() {
        try {
            if (queueDir != null) {
                File dir = new File(queueDir);
                if (dir.exists()) {
                    deleteRecursive(dir);
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        return wipeQueue();
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute((Boolean) result);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }
}
