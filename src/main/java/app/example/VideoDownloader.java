/*
 * Downloads a VAST video file for a banner and hands the saved path to BannerAd.showVideo. start
 * prepares a directory under the app's files folder, then copies the URL's contents into a file
 * there on a background thread. finish either posts playback to the banner's handler or, on any
 * failure, allows refresh again and asks for a new ad. onResult goes straight to finish, which
 * handleVast uses for videos that are already local.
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

final class VideoDownloader implements ResultCallback
{
    final BannerAd bannerAd;
    final String url;
    /**
     * Directory for the saved file. It stays empty if the directory cannot be made.
     */
    String videoPath;

    VideoDownloader(final BannerAd bannerAd, final String url) {
        super();
        this.bannerAd = bannerAd;
        this.url = url;
        this.videoPath = "";
    }

    @Override
    public final void start() {
        try {
            final File filesDir = this.bannerAd.getContext().getFilesDir();
            // Inline banners reuse one directory and give each file a new timestamped name.
            // Non-inline banners rename the old directory with a timestamp suffix, delete it
            // recursively and recreate it, so only the newest video is kept.
            if (this.bannerAd.isInline) {
                final File file = new File(filesDir, "apinline_video");
                if (file.exists() && file.isDirectory()) {
                    this.videoPath = file.getAbsolutePath();
                } else if (file.mkdirs()) {
                    this.videoPath = file.getAbsolutePath();
                }
            } else {
                final File file = new File(filesDir, "ap_video");
                if (file.exists() && file.isDirectory()) {
                    // Renaming first moves the old directory aside, so it can be deleted while a
                    // fresh directory of the same name is made.
                    final File renamed = new File(file.getAbsolutePath() + System.currentTimeMillis());
                    new StringBuilder("File renamed: ").append(file.renameTo(renamed));
                    SilentLogger.init();
                    AdScripts.deleteRecursive(renamed);
                    file.mkdirs();
                    this.videoPath = file.getAbsolutePath();
                } else if (file.mkdirs()) {
                    this.videoPath = file.getAbsolutePath();
                }
            }
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        final URLConnection connection = new URL(VideoDownloader.this.url).openConnection();
                        // Connect and read timeouts of 7 s each bound a stalled download before
                        // finish reports failure.
                        connection.setConnectTimeout(7000);
                        connection.setReadTimeout(7000);
                        connection.connect();
                        SilentLogger.logDebug("Content-length: " + connection.getContentLength());
                        final InputStream inputStream = connection.getInputStream();
                        try {
                            // Non-inline banners overwrite ad_video.mp4 each time. Inline ones
                            // write the current milliseconds followed by video.mp4, so earlier
                            // files are not replaced.
                            File file = new File(VideoDownloader.this.videoPath, "ad_video.mp4");
                            if (VideoDownloader.this.bannerAd.isInline) {
                                file = new File(VideoDownloader.this.videoPath, "" + System.currentTimeMillis() + "video.mp4");
                            }
                            try {
                                // A failed delete is only logged, and FileOutputStream then
                                // truncates the existing file anyway.
                                if (file.exists()) {
                                    file.delete();
                                }
                            } catch (Exception ex) {
                                new StringBuilder("error in file deletion: ").append(ex.getMessage());
                                SilentLogger.init();
                            }
                            final FileOutputStream fileOutputStream = new FileOutputStream(file);
                            try {
                                final byte[] buffer = new byte[1024];
                                while (true) {
                                    // Copies up to 1024 bytes at a time as they arrive. read
                                    // returns -1 at the end of the stream, which ends the loop.
                                    final int read = inputStream.read(buffer);
                                    if (read > 0) {
                                        fileOutputStream.write(buffer, 0, read);
                                        continue;
                                    }
                                    fileOutputStream.close();
                                    inputStream.close();
                                    // The streams are closed before finish so the player sees a
                                    // complete file. The finally blocks close them again if the
                                    // copy throws.
                                    VideoDownloader.this.finish(false, file.getAbsolutePath());
                                    return;
                                }
                            } finally {
                                fileOutputStream.close();
                            }
                        } finally {
                            inputStream.close();
                        }
                    } catch (SocketTimeoutException ex) {
                        SilentLogger.logWarning("SocketTimeoutException Thrown: " + ex.getMessage());
                    } catch (MalformedURLException ex) {
                        SilentLogger.logWarning("MalformedURLException Thrown: " + ex.getMessage());
                    } catch (IOException ex) {
                        SilentLogger.logWarning("IOException Thrown: " + ex.getMessage());
                    } catch (Exception ex) {
                        SilentLogger.logWarning("Exception Thrown: " + ex.getMessage());
                    }
                    // Reached only after an exception, since the success path returns above.
                    VideoDownloader.this.finish(true, null);
                }
            }, "abs_dwn_video").start();
            return;
        } catch (Exception ex) {
            SilentLogger.logWarning("Exception Thrown: " + ex.getMessage());
        } catch (Throwable t) {
            SilentLogger.logWarning("Throwable: " + t.getMessage());
        }
        // Reached when preparing the directory or starting the thread fails.
        this.finish(true, null);
    }

    /**
     * On failure, refresh is allowed again and getAd is called from the current thread. If less
     * than an interval has passed since the last response, getAd returns early and a later timer
     * tick loads instead. On success, showVideo is posted to the banner's handler so the view work
     * runs on that handler's thread.
     */
    public final void finish(final boolean failed, final String path) {
        if (failed) {
            SilentLogger.logVerbose("Not able to download video");
            this.bannerAd.canRefresh = true;
            this.bannerAd.getAd();
        } else {
            SilentLogger.init();
            try {
                this.bannerAd.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        BannerAd.showVideo(VideoDownloader.this.bannerAd, path);
                    }
                });
            } catch (Exception ex) {
                SilentLogger.logWarningWithError("Error occurred while download video", ex);
                this.bannerAd.canRefresh = true;
            }
        }
    }

    @Override
    public final void onResult(final boolean failed, final Object result) {
        // The result is the file path. handleVast calls this with success for videos that are
        // already local.
        this.finish(failed, (String) result);
    }
}
