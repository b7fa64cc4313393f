package app.example;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.pollfish.main.PollFish;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

/**
 * Provides caching of UI resources and files that will be used by the app.
 * The caching is performed internally by reading the resources and generating and maintaining
 * corresponding files in the application's cache directory.
 */
public final class ResourceCacheTask extends AsyncTask<Object, Object, Object> {
	private CacheEntry entry;
	private Callbacks.WebViewListener listener;
	/**
	 * Held weakly so a running task does not keep a finished activity in memory.
	 */
	private WeakReference activityRef;
	private String cachePath, cacheFileName;
	
	private Activity getActivity() {
		return activityRef != null ? (Activity) activityRef.get() : null;
	}

	/**
	 * Creates a new instance of <code>ResourceCacheTask</code> for caching the specified resource
	 * @param entry The resource that will be cached during this task
	 * @param listener The listener to notify for the result of the caching
	 * @param activity The activity where the entry (file or image) is supposed to be loaded
	 */
	public ResourceCacheTask(CacheEntry entry, Callbacks.WebViewListener listener, Activity activity) {
		this.entry = entry;
		this.listener = listener;
		this.activityRef = new WeakReference(activity);
		// The entry's path starts with "/", so "/keep" gives "<cacheDir>/pollfish_cache/keep", and
		// that one file stands for the entry.
		cachePath = activity.getApplicationContext().getCacheDir().getAbsolutePath() + "/pollfish_cache" + entry.cachePath;
		try {
			// Keeps only the last path segment, such as "keep".
			cacheFileName = cachePath.substring(cachePath.lastIndexOf("/") + 1, cachePath.length());
		} catch (Exception ignore) {}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean success = (Boolean) result;
		// null (the activity was collected) counts as not cached.
		if (success != null && success)
			listener.onOpen();
		else
			listener.onFailure(entry);
		
		super.onPostExecute(result);
	}
	
	/**
	 * A resource on the class path is preferred. The app resource id is used only when that lookup
	 * finds nothing. Returns null if decoding fails.
	 */
	private static Bitmap loadBitmap(Context context, String resName, int resId, boolean nativeResourceAccess) {
		Bitmap bm = null;
		URL url = PollFish.class.getClassLoader().getResource(resName);
		BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = true;
		if (url == null)
			bm = BitmapFactory.decodeResource(context.getResources(), resId, opts);
		else
			try {
				InputStream in = url.openStream();
				try {
					bm = BitmapFactory.decodeStream(in, null, opts);
				} finally {
					in.close();
				}
			} catch (Exception ignore) {}
		return bm;
	}
	
	private boolean saveResourceToFile(Context context, String resName, int resId, File sink) {
		InputStream is = PollFish.class.getClassLoader().getResourceAsStream(resName);
		boolean copied;
		if (is == null)
			copied = copyStreamToFile(context.getResources().openRawResource(resId), sink);
		else
			try {
				copied = copyStreamToFile(is, sink);
			} catch (Exception e) {
				try {
					if (sink.exists())
						sink.delete();
				} catch (Exception ignore) {}
				copied = false;
			}
		return copied;
	}
	
	private boolean saveBitmap(Bitmap bm, String filePath) {
		boolean success = false;
		try {
			// A null bitmap, meaning decoding failed, leaves success false and nothing is written.
			if (bm != null)
				success = writeBitmapToFile(bm, filePath);
			if (success)
				return true;
			else
				return false;
		} catch (Exception e) {
			return false;
		}
	}
	
	private static boolean copyStreamToFile(InputStream stream, File sink) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(sink);
			byte[] buffer = new byte[256];
			int len;
			while ((len = stream.read(buffer)) != -1)
				fos.write(buffer, 0, len);
			fos.close();
			return sink.exists();
		} catch (Exception e) {
			try {
				if (sink.exists())
					sink.delete();
				return false;
			} catch (Exception e1) {
				return false;
			}
		} finally {
			try {
				stream.close();
			} catch (Exception ignore) {}
			try {
				if (fos != null)
					fos.close();
			} catch (Exception ignore) {}
		}
	}
	
	private static boolean writeBitmapToFile(Bitmap source, String sinkPath) {
		File f = new File(sinkPath);
		try {
			FileOutputStream fos = new FileOutputStream(f);
		    // PNG is lossless, so the quality value 100 has no effect on the output.
		    boolean compressed = source.compress(Bitmap.CompressFormat.PNG, 100, fos);
		    fos.flush();
		    fos.close();
		    // A failed compress falls through, so the broken file is deleted below.
		    if (compressed)
		    	return true;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (Exception e) {}
		try {
			if (f.exists())
				f.delete();
			return false;
		} catch (Exception e1) {
			return false;
		}
	}
	
	/**
	 * Returns true if the cache file exists or was written, and false on any failure. Returns
	 * null, not false, when the activity has already been collected.
	 */
	private Boolean ensureCacheFile() {
		boolean mappingSuccess = false;
		int resId = -1;
		
		if (entry == null) {
			return false;
		} else if (getActivity() == null) {
			return null;
		}
		
		try {
			// First, look up the resource id by name in the app's package
			if (entry.type == 0)
				resId = getActivity().getResources().getIdentifier(entry.resourceName, "raw", getActivity().getPackageName());
			else
				resId = getActivity().getResources().getIdentifier(entry.resourceName, "drawable", getActivity().getPackageName());
			// getIdentifier returns 0 rather than throwing for an unknown name, so this flag is
			// set even when nothing was found. The field fallback runs only if the lookup threw.
			mappingSuccess = true;
		} catch (Exception ignore) {}

		try {
			// If the field is missing, resId stays -1 and the method continues, relying on a class
			// path resource.
			if (!mappingSuccess)
				// Fallback if the lookup above threw: read the id from the resource classes by field name
				if (entry.type == 0)
					resId = AppResources.Ids.class.getDeclaredField(entry.resourceName).getInt(null);
				else
					resId = AppResources.Drawables.class.getDeclaredField(entry.resourceName).getInt(null);
		} catch (NoSuchFieldException ignore) {
		} catch (IllegalArgumentException | IllegalAccessException e) {
			return false;
		} catch (Exception e) {
			return false;
		}
		
		try {
			File fCache = new File(cachePath);
			// An existing file counts as cached without checking its content. This is why every
			// failed write below deletes the partial file.
			if (!fCache.exists())
				if (entry.type == 0)
					return saveResourceToFile(getActivity(), entry.fileName, resId, fCache);
				else {
					//load bitmap. a resource bundled on the class path is preferred
					//over the app resource
					Bitmap source = loadBitmap(getActivity(), entry.fileName, resId, true);
					//save bitmap to cache file
					return saveBitmap(source, cachePath);
				}
			else
				// no point to retrieve resource or load bitmap if cache file is already generated
				return true;
		} catch (IllegalArgumentException e) {
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected final Object doInBackground(Object... param) {
		return ensureCacheFile();
	}	
}
