/*
 * Works in four steps. The constructor turns each declared field of the two resource classes into
 * a CacheEntry, and onPreExecute reports how many there are. doInBackground makes sure the cache
 * folder exists. onPostExecute starts one ResourceCacheTask per entry on the shared thread pool
 * and then calls onClose.
 */
package app.example;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Caches the resources bundled for the survey page (the raw files of AppResources.Ids and the
 * images of AppResources.Drawables) into the page's cache folder, one ResourceCacheTask each.
 * Raw files are cached under their resource name, images as name.png.
 */
public final class ConfigLoadTask extends QueueTask {
    private final Callbacks.WebViewListener listener;
    private final WeakReference<Activity> activityRef;
    private final List<CacheEntry> entries = new ArrayList<>();

    public ConfigLoadTask(Callbacks.WebViewListener listener, Activity activity) {
        this.listener = listener;
        this.activityRef = new WeakReference<>(activity);
        // getDeclaredFields gives every declared field in no fixed order. For example, a field
        // named intro becomes cachePath "/intro" with type 0.
        for (Field field : AppResources.Ids.class.getDeclaredFields()) {
            entries.add(new CacheEntry("/" + field.getName(), field.getName(), field.getName(), null, 0));
        }
        for (Field field : AppResources.Drawables.class.getDeclaredFields()) {
            // For example, a field named logo becomes cachePath "/logo.png" with type 1.
            String file = field.getName() + ".png";
            entries.add(new CacheEntry("/" + file, field.getName(), file, null, 1));
        }
    }

    @Override
    protected void onPreExecute() {
        // The count is the number of raw entries plus the number of image entries.
        listener.onProgress(entries.size());
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return false;
        }
        File dir = new File(activity.getApplicationContext().getCacheDir(), "pollfish_cache");
        // mkdirs returns false when the folder already exists, so isDirectory turns that case into
        // success.
        return dir.mkdirs() || dir.isDirectory();
    }

    @Override
    protected void onPostExecute(Object result) {
        Activity activity = activityRef.get();
        // Tasks start only when the activity is still alive and the folder is ready; onClose is
        // called either way.
        if (activity != null && (Boolean) result) {
            for (CacheEntry entry : entries) {
                new ResourceCacheTask(entry, listener, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        listener.onClose();
    }
}
