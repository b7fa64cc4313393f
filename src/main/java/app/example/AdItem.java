/*
 * Holds one ad item's settings and, when a custom indicator is requested, downloads one indicator
 * image before telling the config listener that the item is ready. The constructor copies its
 * arguments and picks the left or right image URL from the indicator position. It counts that
 * download in pendingLoads and starts an ImageDownloadTask; with no custom indicator it calls
 * onConfig at once. Each task decodes the bitmap, stores it in leftImage or image, and lowers the
 * count under a shared lock, calling onConfig when the count reaches zero. The constructor then
 * walks the asset list in jsonData through cacheAssets and reports each cache file to the web view
 * listener.
 */
package app.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdItem {
		public AdItem(String responseType, String key, int type, String content, boolean customIndicator, String urlLeft, String urlRight, int width, int height,
					  IndicatorPosition position, Callbacks.ConfigListener configListener, String mobileData, String assets, Callbacks.WebViewListener cacheListener, final Activity activity, String backgroundColor, boolean hasAcceptedTerms, boolean closable, int surveyPrice, final String indicatorRight, final boolean shortSurvey) {

			this.responseType = responseType;
			this.type = type;
			this.key = key;
			this.content = content;
			this.customIndicator = customIndicator;
			this.leftUrl = urlLeft;
			this.imageUrl = urlRight;
			this.width = width;
			this.height = height;
			this.mobileData = mobileData;
			this.jsonData = assets;
			// The activity is held weakly, so getActivity can return null once the activity is
			// gone. cacheAssets then returns early without reporting anything.
			this.activityRef = new WeakReference<>(activity);
			this.hasAcceptedTerms = hasAcceptedTerms;
			this.closable = closable;
			this.surveyPrice = surveyPrice;
			this.extra = indicatorRight;
			this.shortSurvey = shortSurvey;
			// Each item counts only its own pending image downloads.
			pendingLoads = 0;
			anchor = position;
			listener = configListener;
			this.cacheListener = cacheListener;
			ready = false;
			this.backgroundColor = backgroundColor;

			// BOTTOM_LEFT, TOP_LEFT and MIDDLE_LEFT use leftUrl, and every other position uses
			// imageUrl. The count is raised before execute, so the task's own decrement brings it
			// back to zero.
			if(customIndicator){
				if(anchor == IndicatorPosition.BOTTOM_LEFT || anchor == IndicatorPosition.TOP_LEFT || anchor == IndicatorPosition.MIDDLE_LEFT){
					if(!leftUrl.equalsIgnoreCase("")){
						pendingLoads++;
						new ImageDownloadTask(leftUrl, this, listener).execute();
					}
				}else{
					if(!imageUrl.equalsIgnoreCase("")){
						pendingLoads++;
						new ImageDownloadTask(imageUrl, this, listener).execute();
					}
				}
			}else{
				// With no images to wait for, the item is reported straight away, before
				// cacheAssets has run.
				if(listener != null)
					listener.onConfig(this);
			}
			
			// Runs on the constructor's thread after any image download has been started, so the
			// two can overlap.
			cacheAssets();
		}
		
		public String responseType;
		public int type;
		public String key;
		public String content;
		public String mobileData;
		public boolean customIndicator;
		private String leftUrl;
		private String imageUrl;
		public boolean shortSurvey;
		public int width;
		public int height;
		public String extra;
		public String backgroundColor;
		public boolean hasAcceptedTerms;
		public Bitmap image;
		public Bitmap leftImage;
		private IndicatorPosition anchor;
		public boolean ready;
		private Callbacks.ConfigListener listener;
		private Callbacks.WebViewListener cacheListener;
		
		private boolean closable;
		private int surveyPrice;
		private String jsonData;
		private WeakReference activityRef;
		
	
	/**
	 * Downloads one image on the AsyncTask background thread. owner is the item passed to
	 * onConfig, while the bitmap is written into the enclosing AdItem's fields.
	 */
	public final class ImageDownloadTask extends AsyncTask{
		
		private String url;
		private AdItem owner = null;
		private Callbacks.ConfigListener callback;
		
		public ImageDownloadTask(String url, AdItem owner, Callbacks.ConfigListener callback){
			this.url = url;
			this.owner = owner;
			this.callback = callback;
		}

		private Void downloadBitmap(){
			Bitmap img = null;
	        try {
	            URL imageUrl = new URL(url);
	            InputStream in;
	            URLConnection ucon;
	            ucon = imageUrl.openConnection();
	            // Connect and read each give up after 5 seconds. A timeout lands in the outer
	            // catch and counts as a failed load.
	            ucon.setConnectTimeout(5000);
	            ucon.setReadTimeout(5000);
	            ucon.connect();
	            in = ucon.getInputStream();
	            BufferedInputStream buf = new BufferedInputStream(in, 8192);

	            try {
	            	// Decode errors, even OutOfMemoryError, leave img null.
	            	img = BitmapFactory.decodeStream(buf);
	            } catch (OutOfMemoryError e1) {            
	            } catch (Exception e2){
	            }  
	            
	            buf.close();
	            in.close();

	        } catch (Exception e) {
	        }
	        // A failed download or decode still counts as done: the item is reported without its
	        // image. The static lock makes the count change and the image update happen together
	        // across tasks.
	        synchronized (lock){
	            pendingLoads--;
	            if (img != null){
	                // Uses the same left-position test as the constructor, so the bitmap lands in
	                // the field that matches the URL that was chosen.
	                if(anchor == IndicatorPosition.BOTTOM_LEFT || anchor == IndicatorPosition.TOP_LEFT || anchor == IndicatorPosition.MIDDLE_LEFT)
	                	AdItem.this.leftImage = img;
	                else
	                	AdItem.this.image = img;
	            }
	        
	        	// onConfig fires only when the item's count returns to 0.
	        	if(pendingLoads == 0){
	        		if(callback != null)
	        			callback.onConfig(owner);
	        	}
	        }
			return null;
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			return downloadBitmap();
		}
		
		
	}
	
	/**
	 * jsonData must be a JSON array of objects with cache_path, url_path and file_type. onResize
	 * gets the entry count, and each entry then gets onFailure if its file is absent or onOpen if
	 * it exists. onClose ends the walk. Blank input gives only onClose, and a parse or path error
	 * gives onResize(0) then onClose.
	 */
	private void cacheAssets(){
		if(jsonData == null || jsonData.trim().equalsIgnoreCase("")){
			if(cacheListener != null)
				cacheListener.onClose();
			return;
		}
		
		if(getActivity() == null)
			return;
		
		try {
			
			JSONArray jArray = new JSONArray(jsonData);
			
			if(cacheListener != null)
				cacheListener.onResize(jArray.length());
			
			for(int i=0; i<jArray.length(); i++){
				
				JSONObject json = jArray.getJSONObject(i);			
				String cachePath = json.getString("cache_path");
				String urlPath = json.getString("url_path");
				int fileType = json.getInt("file_type");
				
				// For example "./img/a.png" becomes "/img/a.png", so it can be appended directly
				// to the cache root below.
				if(cachePath.startsWith("./"))
					cachePath = cachePath.replaceFirst("./", "/");
									
				CacheEntry cacheEntry = new CacheEntry(cachePath, "", "", urlPath, fileType);
				
				File file = new File(getActivity().getApplicationContext().getCacheDir().getAbsolutePath() + "/pollfish_cache" + cacheEntry.cachePath);
				File cacheBase = new File(getActivity().getApplicationContext().getCacheDir().getAbsolutePath() + "/pollfish_cache");
				// A path such as "/../x" resolves outside the cache root and throws. The catch
				// below then reports onResize(0), and the remaining entries are skipped.
				if(!isWithin(cacheBase, file))
					throw new IOException("Invalid cache path: " + cacheEntry.cachePath);
				
				//file don't exist
				if(!file.exists()){
					// Parent folders are created for a missing file, so a later download can write
					// there; the listener is told through onFailure.
					File parent = file.getParentFile();
					if(parent != null){
						if(!parent.exists()){
							parent.mkdirs();
							parent.isDirectory();
						}
					}
					
					cacheListener.onFailure(cacheEntry);
									
				} else {
					cacheListener.onOpen();
				}
				
				
				
			}
			
		} catch (Exception e){
			if(cacheListener != null)
				cacheListener.onResize(0);
		}
		
		if(cacheListener != null)
			cacheListener.onClose();
	}
	
	/**
	 * Returns null when there is no reference or the activity has been collected.
	 */
	private Activity getActivity(){
	     return (activityRef != null)?(Activity)activityRef.get():null;
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. Appending the separator
	 * stops base "/c/base" from matching "/c/base2/x", and the base itself does not count as
	 * within.
	 */
	private static boolean isWithin(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(basePath + File.separator);
	}
	
	/**
	 * Static, so the download tasks of every AdItem synchronize on the same object.
	 */
	private static String lock = "";
	/**
	 * Downloads still running for this item; onConfig fires when it returns to zero.
	 */
	private int pendingLoads = 0;

}
