/*
 * Downloads the parent's videoUrl into ad_video.mp4 inside the parent's cacheDir on a background
 * thread. On success it hands the file's absolute path to parent.onDownloadFinished; any caught
 * exception instead reports failure to the same method.
 */
package app.example;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

final class CachedVideoDownloader implements Runnable{
	
	final CacheVideoListener parent;
	
	CachedVideoDownloader(CacheVideoListener parent){	
		this.parent = parent;
	}

	@Override
	public final void run() {
		try{					
			URL url = new URL(parent.videoUrl);
			URLConnection ucon = url.openConnection();
			// The connect and read timeouts are 7 seconds each. A timeout reaches the
			// SocketTimeoutException handler and is reported as a failed download.
			ucon.setConnectTimeout(7000);
			ucon.setReadTimeout(7000);
			ucon.connect();
			Logger.logDebug("Content-length: " + ucon.getContentLength()); 
			InputStream is = ucon.getInputStream();

			
			File file = new File(parent.cacheDir, "ad_video.mp4");
			try {
				try {
					// Any earlier file of the same name is removed before writing, and a deletion
					// error is ignored.
					if (file.exists())
						file.delete();
				} catch (Exception e) {
					new StringBuilder("error in file deletion: ").append(e.getMessage());
					Logger.init();
				}
				FileOutputStream outputStream = new FileOutputStream(file);
				try {
					// Read bytes to the Buffer until there is nothing more to read(-1).
					byte[] buffer = new byte[1024];
					int len1 = 0;
					// read returns -1 at end of stream, which ends the loop; each chunk is at most
					// 1024 bytes.
					while ((len1 = is.read(buffer)) > 0) {
						outputStream.write(buffer, 0, len1);
					}
				} finally {
					// The nested finally blocks close both streams even when a write fails, then
					// let the exception reach the catches below.
					outputStream.close();
				}
			} finally {
				is.close();
			}

			//This is the last statement which gets called after the file download is complete. 
			parent.onDownloadFinished(false, file.getAbsolutePath());
			return;

		}catch(SocketTimeoutException e){
			Logger.logWarning("SocketTimeoutException Thrown: " + e.getMessage());
		}catch(MalformedURLException e){
			Logger.logWarning("MalformedURLException Thrown: " + e.getMessage());
		}catch(IOException e){
			Logger.logWarning("IOException Thrown: " + e.getMessage());
		}catch(Exception e){
			Logger.logWarning("Exception Thrown: " + e.getMessage());
		}
		// Reached after any caught exception, so the parent is told the download failed.
		parent.onDownloadFinished(true, null);

	}

}
