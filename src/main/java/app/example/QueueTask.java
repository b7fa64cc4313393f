package app.example;

import android.os.AsyncTask;

/**
 * Base of the survey SDK's background tasks: executeTask runs the task on the shared thread pool,
 * so one slow request does not hold up the others.
 */
public abstract class QueueTask extends AsyncTask<Object, Object, Object> {

    public void executeTask(Void... params) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) params);
    }
}
