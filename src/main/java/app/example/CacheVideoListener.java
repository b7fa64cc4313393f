/*
 * Receives a video ad instruction from AdRequestHandler, empties an aps_video folder under the
 * app's files directory, and starts CachedVideoDownloader on its own thread. The downloader
 * reports back through onDownloadFinished. onResult enters that method directly, which
 * AdRequestHandler uses when the instruction is already a local file. On success the ad is stored
 * in the handler's AdCache or opened in AdActivity, and on failure NETWORK is reported.
 */
package app.example;

import android.content.Intent;
import android.net.Uri;

import com.sdk.ads.AdActivity;

import java.io.File;

final class CacheVideoListener implements ResultCallback {
	
	final AdRequestHandler outer;

	/**
	 * configText is the full response stored with the ad. videoUrl is the instruction, which the
	 * downloader opens as its URL.
	 */
	final String configText, videoUrl;
	
	/**
	 * Stays empty until start creates the folder, and remains empty if mkdirs fails.
	 */
	String cacheDir;
	
	final boolean smartwall;
		
	CacheVideoListener(AdRequestHandler caller, String response, boolean storeAd, String instruction){
		outer = caller;
		configText = response;
		smartwall = storeAd;
		videoUrl = instruction;
		cacheDir = "";
	}

	/**
	 * Read by decodeString, and individual entries are also used as its arguments, so each byte
	 * affects several strings.
	 */
	private static final byte[] table =
            {20, 80, -56, 126, 30, 1, -28, 4, -10, -12, -75, 58, -4, -75, 75, -20, -9, -5, -3, 6, -24, -8, -61, -10, 3, -6, -22, 2, -16, 6, -28, 11, -6, -28, -5, -4};

    private static int seed = 162;

	// Decodes an embedded string from table.
	private static String decodeString(int i, int i2, int i3) {
        // The first byte is i * 5 + 73, the length is 20 - i2, and reading starts at index i3 + 4.
        // Each later byte is the previous one plus the table byte plus 7. The result is not
        // interned here, so callers intern it.
        byte[] data = table;
        int value = i * 5 + 73;
        int length = 20 - i2;
        int index = i3 + 4;
        byte[] bArr = new byte[length];
        int last = length - 1;
        int pos;
        if (data == null) {
            pos = 0;
            value = last + value + 7;
            index++;
        } else {
            pos = 0;
        }
        while (true) {
            bArr[pos] = (byte) value;
            if (pos == last) {
                return new String(bArr, 0);
            }
            pos++;
            value = data[index] + value + 7;
            index++;
        }
    }
	
	@Override
	public final void start(){
		try {
			File mainDir = outer.context.getFilesDir();
		    File videoCache = new File(mainDir, "aps_video");
		    
		    // An existing folder is renamed to its path plus the current millisecond time and
		    // deleted recursively, then the folder is made again. Each download therefore starts
		    // with an empty folder.
		    if (videoCache.exists() && videoCache.isDirectory()) {
				File newName = new File(videoCache.getAbsolutePath()+System.currentTimeMillis());
				boolean renameSuccess = videoCache.renameTo(newName);
				new StringBuilder("File renamed: ").append(renameSuccess);
				Logger.init();
				AdScripts.deleteRecursive(newName);
				videoCache.mkdirs();
				cacheDir = videoCache.getAbsolutePath();
			} else {
				if(videoCache.mkdirs())
					cacheDir = videoCache.getAbsolutePath();
			}
		    
		    // The download runs on its own thread; start returns as soon as it starts.
		    Thread downloadThread = new Thread(new CachedVideoDownloader(this), "dwn_video");
		    downloadThread.start();
		    return;
		    
		} catch (Exception e) {
			Logger.logWarning("Exception Thrown: " + e.getMessage()); 
		} catch(Throwable t) { 
			Logger.logWarning("Throwable: " + t.getMessage());
		}
		
		// Reached only when setup threw. The failure is handled the same way as a failed download.
		onDownloadFinished(true, null);
		
	}
	
	/**
	 * failed is true when the download failed; when it is false, cachePath holds the
	 * downloaded file.
	 */
	public final void onDownloadFinished(boolean failed, String cachePath) {
		Logger.init();
		try{
			
			if(failed){
				Logger.logInfo("Unable to download video");
				outer.listener.report(AdEventListener.ErrorCode.NETWORK, decodeString(table[5] - 1, table[5] - 1, table[5] - 1).intern());
			} else {
				// Mirrors the non-video branch of handleConfig, but stores the local file path in
				// place of the remote URL.
				if(AdEvents.isEnabled()){
					boolean stored = outer.adCache.storeAd(configText, cachePath);
					if(stored){
						if(smartwall){
							outer.adCache.saveAdType(AdEvents.AdEvent.smartwall, configText);
							outer.listener.report(AdEvents.AdEvent.smartwall);
							outer.adCache.setFlag(true);
						} else{
							 outer.listener.report(AdEvents.AdEvent.cached);
						}
					}else {
						 outer.listener.report(AdEventListener.ErrorCode.INTERNAL, "Failed to cache Video ad");
					}
				} else {	
					// Opens the ad at once, using the downloaded file path as the intent data.
					Intent i = new Intent(outer.context, AdActivity.class);
					i.setAction(decodeString(-table[16], -table[16] + 4, (-table[16] + 4) << 1).intern());
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					AdScripts.putListener(outer.listener.id, outer.listener);
					i.putExtra(decodeString(table[19] + 1, -table[9], table[0] - 1).intern(), outer.listener.id);
					i.setData(Uri.parse(cachePath));
					outer.context.startActivity(i);
					outer.adCache.clear();
				}
			}
			
		} catch (Exception e) {
			// Errors here report INTERNAL, using the same decoded message as the failed-download
			// case.
			Logger.logError("Error occurred while download video", e);
			outer.listener.report(AdEventListener.ErrorCode.INTERNAL, decodeString(table[5] - 1, table[5] - 1, table[5] - 1).intern());
		}
	}

	@Override
	public final void onResult(boolean failed, Object object) {
		onDownloadFinished(failed, (String)object);
	}


}
