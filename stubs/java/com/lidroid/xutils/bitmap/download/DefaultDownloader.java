// Stand-in for xUtils 2 (com.lidroid.xutils): fetches an image from an http(s) URL or a local file path into a stream.
package com.lidroid.xutils.bitmap.download;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultDownloader {

	private long defaultExpiry;
	private int defaultConnectTimeout = 15000;
	private int defaultReadTimeout = 15000;

	/** Nothing here needs the context: images come from URLs and file paths. */
	public void setContext(Context context) {
	}

	public void setDefaultExpiry(long defaultExpiry) {
		this.defaultExpiry = defaultExpiry;
	}

	public void setDefaultConnectTimeout(int defaultConnectTimeout) {
		this.defaultConnectTimeout = defaultConnectTimeout;
	}

	public void setDefaultReadTimeout(int defaultReadTimeout) {
		this.defaultReadTimeout = defaultReadTimeout;
	}

	/** Copies the image to outputStream, reporting progress to task; returns the expiry time, or -1 on failure. */
	public long downloadToStream(String uri, OutputStream outputStream, BitmapUtils.BitmapLoadTask<?> task) {
		try {
			InputStream in;
			long total;
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
				conn.setConnectTimeout(defaultConnectTimeout);
				conn.setReadTimeout(defaultReadTimeout);
				if (conn.getResponseCode() >= 300) {
					LogUtils.e(uri + ": HTTP " + conn.getResponseCode());
					return -1;
				}
				in = conn.getInputStream();
				total = conn.getContentLengthLong();
			} else {
				File file = new File(uri);
				in = new FileInputStream(file);
				total = file.length();
			}
			try (InputStream input = in) {
				byte[] buffer = new byte[8192];
				long current = 0;
				for (int n; (n = input.read(buffer)) != -1;) {
					outputStream.write(buffer, 0, n);
					current += n;
					if (task != null && total > 0) {
						task.updateProgress(total, current);
					}
				}
			}
			return System.currentTimeMillis() + defaultExpiry;
		} catch (IOException e) {
			LogUtils.e("下载图片失败: " + uri, e);
			return -1;
		}
	}
}
