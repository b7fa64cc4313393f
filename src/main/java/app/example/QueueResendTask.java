/*
 * Resends survey data saved as JSON files in a queue directory under the app cache directory, on a
 * background thread. For each file it reads the whole contents, takes the serverUrl field out of
 * the object and starts a RegisterTask that posts the remaining data, passing the file's name
 * along. A file that fails to read or parse is deleted. A shared-preference counter is incremented
 * on each pass that finds files and reset to 0 when the directory is empty. When nothing was
 * resent, onPostExecute tells the close listener.
 */
package app.example;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * A task that resends the queued surveys.
 */
public final class QueueResendTask extends QueueTask {

    private SurveyParams survey;
    private Callbacks.QueueListener callback;
    private WeakReference<Activity> activityRef;
    private Callbacks.CloseListener listener = null;
    private String queueDir = null;

    public QueueResendTask(SurveyParams survey, Callbacks.QueueListener callback, final Callbacks.CloseListener listener, Activity activity) {
        this.survey = survey;
        this.callback = callback;
        this.activityRef = new WeakReference<>(activity);
        this.listener = listener;

        // The queue path is computed only if the activity is still reachable at construction;
        // otherwise queueDir stays null and resendQueued returns false.
        if (getActivity() != null) {
            try {
                queueDir = activity.getApplicationContext().getCacheDir().getAbsolutePath() + "/pollfish_queue";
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
     * Resends every queued survey response.
     *
     * @return {@code true} if queued files were found.
     */
    private Boolean resendQueued() {
        // The activity is held weakly; once it has been collected the task reports no queue and
        // the close listener fires.
        if (getActivity() == null) {
            return false;
        }
        try {
            if (queueDir != null) {
                File dir = new File(queueDir);
                if (dir.exists()) {
                    File[] files = dir.listFiles();
                    if (files != null) {
                        if (files.length > 0) {
                            // Counts the passes that found queued files, for example a stored 2
                            // becomes 3 before any file is sent.
                            int qCounter = DeviceUtil.getIntPreference(getActivity(), "pollfish_pref_queue") + 1;
                            DeviceUtil.setIntPreference(getActivity(), "pollfish_pref_queue", qCounter);
                            for (File file : files) {
                                try {
                                    // Checked again for each file because the activity can be
                                    // collected during the loop; a file skipped here is neither
                                    // sent nor deleted.
                                    if (getActivity() != null) {
                                        final FileInputStream fis = new FileInputStream(file.getAbsolutePath());
                                        // The buffer is sized from available(), filled by one read
                                        // call and decoded as UTF-8 before parsing.
                                        byte[] buffer = new byte[fis.available()];
                                        fis.read(buffer);
                                        fis.close();
                                        final JSONObject answersQueued = new JSONObject(new String(buffer, "UTF-8"));
                                        final String serverUrl = answersQueued.getString("serverUrl");
                                        // A missing serverUrl makes getString throw, which reaches
                                        // the catch below and deletes the file.
                                        if (serverUrl != null) {
                                            // Removed so that only the saved data, not the target
                                            // address, is posted.
                                            answersQueued.remove("serverUrl");

                                            // trigger another request, based on the post passed data
                                            new RegisterTask(survey, serverUrl, -1, null, answersQueued, callback, getActivity(), false, file.getName(), null, null, null, -1, null).execute();
                                        }
                                    }
                                } catch (Exception e) {
                                    // in case of any exception (eg on params serialization),
                                    // just delete the serialized data file
                                    try {
                                        // Any failure for this file, including bad JSON, discards
                                        // the file so it is not retried on later passes.
                                        File presentFile = new File(file.getAbsolutePath());
                                        if (presentFile.exists()) {
                                            presentFile.delete();
                                        }
                                    } catch (Exception ex) {
                                        // not handled
                                    }
                                }
                            }
                            // True whenever the directory held files, even if every one of them
                            // failed and was deleted.
                            return true;
                        } else {
                            // An existing but empty directory resets the pass counter to 0.
                            DeviceUtil.setIntPreference(getActivity(), "pollfish_pref_queue", 0);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // not handled
        }
        // Reached when the path is null, the directory is missing, listFiles returns null, the
        // directory is empty, or an outer exception occurred.
        return false;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // if no queue, notify the close listener
        if (listener != null) {
            // The result is the Boolean from resendQueued, so the listener is called only when no
            // files were found; after a resend it is not called here.
            if (!(Boolean) result) {
                listener.onClosed();
            }
        }
        super.onPostExecute(result);
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        return resendQueued();
    }
}
