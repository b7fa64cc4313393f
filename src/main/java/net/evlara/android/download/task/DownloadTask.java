/*
 * Downloads a URL into a local file with an HTTP GET and reports percentage progress through an
 * Android Handler. A non-zero starting offset resumes the download with a Range header. Bytes are
 * written at that offset, and downloadedBytes and totalBytes are kept current so getProgress can
 * compute the percentage. download returns an int status rather than throwing.
 */
package net.evlara.android.download.task;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

import net.evlara.android.report.HttpHelper;

public class DownloadTask {
	private Context context;
	private String url;
	private long downloadedBytes = 0;
	private long totalBytes = 0;
	/**
	 * The read loop runs only while this is true; download sets it true at the start and false in
	 * its finally block.
	 */
	private boolean running = true;
	private File targetFile;

	public DownloadTask(Context context, String url, File targetFile) {
		this(context, url, targetFile, 0);
	}
	
	public DownloadTask(Context context, String url, File targetFile, long downloadedBytes) {
		this.context = context.getApplicationContext();
		this.url = url;
		// A negative offset is ignored, so the download starts from byte 0.
		if (downloadedBytes >= 0) {
			this.downloadedBytes = downloadedBytes;
		}
		this.targetFile = targetFile;
	}

	public int getProgress() {
		if (totalBytes > 0) {
			// Multiplies before dividing so integer math keeps precision, e.g. 512000 of 1024000
			// bytes gives 50; returns 0 until totalBytes is known.
			return (int) (downloadedBytes * 100 / totalBytes);
		}
		return 0;
	}

	/**
	 * 下载文件, 通过handler发送进度
	 *
	 * @return 0成功, -1服务器响应异常, -2参数为空, -3下载未完成, -4出错
	 */
	public int download(Handler handler)
	{
		HttpURLConnection connection = null;
		RandomAccessFile output = null;

		try {
			if (url == null) {
				return -2;
			}

			if (targetFile == null) {
				return -2;
			}

			running = true;

			// 开始下载
			connection = HttpHelper.openConnection(context, url);
			if (connection == null) {
				throw new NullPointerException("connection is null");
			}
			connection.setRequestMethod("GET");

			if (downloadedBytes > 0) {
				// 设定连接的起始下载位置
				connection.setRequestProperty("RANGE", String.format("bytes=%d-", downloadedBytes));
			}

			int code = connection.getResponseCode();
			if (code >= 200 && code < 300) {
				// 连接成功
				InputStream input = connection.getInputStream();
				if (input == null) {
					throw new NullPointerException("InputStream is null");
				}

				// if connect by posit, clear the last
				if(code == HttpURLConnection.HTTP_OK && downloadedBytes > 0) {
					targetFile.delete();
					downloadedBytes = 0;
				}
				long length = connection.getContentLength();
				if (downloadedBytes == 0) {
					try {
						// On a fresh start, an existing file longer than the new content is
						// deleted so no old tail is left after the written bytes.
						if (targetFile.exists() && targetFile.isFile() && targetFile
								.length() > length) {
							targetFile.delete();
						}
					} catch (Throwable e) {
					}
				}
				output = new RandomAccessFile(targetFile, "rw");
				output.seek(downloadedBytes);

		        // 统计完成的下载块的总数
				// 更新消息条
				int count = 0;
				// The content length covers only the bytes still to come, so the total adds the
				// offset already on disk.
				totalBytes = downloadedBytes + length;
				byte[] bytes = new byte[2048];
				int offset = 0;
				while (running && (count = input.read(bytes)) > 0) {
					if (handler != null) {
						// 1次读2k，50次更新1次
						if (offset > 50) {
							offset = 0;
							handler.sendEmptyMessage(getProgress());
						}
						offset += 1;
					}
					output.write(bytes, 0, count);
					downloadedBytes += count;
				}
				// 下载完成
				if (totalBytes == downloadedBytes) {
					// 最后再更新一次进度条
					if (handler != null) {
						handler.sendEmptyMessage(getProgress());
					}
					return 0;
				} else {
					return -3;
				}
			} else {
				return -1;
			}
		} catch (Throwable e) {
			return -4;
		} finally {
			running = false;
			if(output != null){
				try {
					output.close();
				} catch (Throwable e2) {
				}
			}
			System.currentTimeMillis();
			if (connection != null) {
				try {
					connection.disconnect();
				} catch (Throwable e) {
				}
			}
		}
	}

}
