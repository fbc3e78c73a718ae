/*
 * Downloads a single URL on its own thread into a temporary ".download" file and renames it to
 * savePath when complete. The two size fields are volatile so a handler on another thread can read
 * progress. Any IO failure, including a non-200 status or a failed rename, deletes the temp file
 * and sends MSG_FAILED.
 */
package com.lanrivan.circle.util;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个文件到 savePath。下载中不断给 handler 发消息，下载完并写好文件后再发最后一条，
 * 这时 getDownloadedSize() == getFileSize()；失败时发一条 MSG_FAILED。只用一个连接，threadNum 仅为兼容调用者。
 */
public class DownloadTask extends Thread {

	private static final int MSG_PROGRESS = 1;
	/** 下载失败时发给 handler 的消息 */
	public static final int MSG_FAILED = 2;

	private final String downloadUrl;
	private final String savePath;
	private final Handler handler;
	/**
	 * Stays at 1 until a positive Content-Length arrives. Without a length, total reaches at least
	 * 1 after the first read, so no progress messages are sent until the final one.
	 */
	private volatile int fileSize = 1;
	private volatile int downloadedSize = 0;

	public DownloadTask(String downloadUrl, int threadNum, String savePath, Handler handler) {
		this.downloadUrl = downloadUrl;
		this.savePath = savePath;
		this.handler = handler;
	}

	@Override
	public void run() {
		File temp = new File(savePath + ".download");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			int code = conn.getResponseCode();
			// Any status other than 200 is treated as a failure and goes to the catch block below.
			if (code != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				throw new IOException("HTTP " + code);
			}
			int length = conn.getContentLength();
			if (length > 0) {
				fileSize = length;
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(temp);
			int total = 0;
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					total += n;
					// 文件写完之前，进度保持在100%以下
					if (total < fileSize) {
						downloadedSize = total;
						handler.sendEmptyMessage(MSG_PROGRESS);
					}
				}
			} finally {
				// The streams and connection are closed even if a read fails; the IOException then
				// reaches the outer catch.
				out.close();
				in.close();
				conn.disconnect();
			}
			// Writing to a temp file and renaming means savePath only ever holds a complete
			// download.
			if (!temp.renameTo(new File(savePath))) {
				throw new IOException("rename failed: " + savePath);
			}
			// 只留最后一条消息，完成只被处理一次
			handler.removeMessages(MSG_PROGRESS);
			// fileSize is set to the bytes actually received, so the sizes match even when there
			// was no Content-Length or it was wrong.
			fileSize = total;
			downloadedSize = total;
			handler.sendEmptyMessage(MSG_PROGRESS);
		} catch (IOException e) {
			LogUtil.e("DownloadTask", "download failed: " + downloadUrl + " " + e);
			temp.delete();
			handler.sendEmptyMessage(MSG_FAILED);
		}
	}

	public int getDownloadedSize() {
		return downloadedSize;
	}

	public int getFileSize() {
		return fileSize;
	}
}
