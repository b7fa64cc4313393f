/*
 * The download runs in doInBackground and writes into a ".part" file, which is renamed to its
 * final name only once every byte has arrived. onPostExecute then tells the WebViewListener the
 * result: onMessage with the cache path on success, then onOpen in every case.
 */
package app.example;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URLConnection;
import java.net.URL;

/**
 * Downloads one asset of the survey page into the page's cache folder. Once it is there the page
 * uses the cached copy (onMessage drops the URL fallback); either way the job counts as done.
 */
public final class CacheTask extends QueueTask {
    private final CacheEntry entry;
    /**
     * The weak reference means a pending download does not keep the activity alive; once the
     * activity is gone the task returns false.
     */
    private final WeakReference<Activity> activityRef;
    private final Callbacks.WebViewListener listener;

    public CacheTask(CacheEntry entry, Activity activity, Callbacks.WebViewListener listener) {
        this.entry = entry;
        this.activityRef = new WeakReference<>(activity);
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        Activity activity = activityRef.get();
        // With no activity or an empty URL nothing is fetched, and the listener still gets onOpen.
        if (activity == null || entry.url == null || entry.url.length() == 0) {
            return false;
        }
        // For example, cachePath "/logo.png" becomes <cacheDir>/pollfish_cache/logo.png; cachePath
        // must begin with "/" to land inside the folder.
        File file = new File(activity.getApplicationContext().getCacheDir().getAbsolutePath() + "/pollfish_cache" + entry.cachePath);
        // Writing to a side file keeps a broken download from ever sitting under the final name.
        File partial = new File(file.getPath() + ".part");
        try {
            file.getParentFile().mkdirs();
            URLConnection connection = new URL(entry.url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(partial);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            // The result is whether the rename worked, so a failed rename also counts as a failed
            // download.
            return partial.renameTo(file);
        } catch (Exception e) {
            // On any exception the partial file is removed.
            partial.delete();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if ((Boolean) result) {
            listener.onMessage(entry.cachePath);
        }
        listener.onOpen();
    }
}
