// Stand-in for xUtils 2 (com.lidroid.xutils): the image-loading settings (expiry and timeouts for the downloader).
package com.lidroid.xutils.bitmap;

import android.content.Context;

public class BitmapGlobalConfig {

	private static final BitmapGlobalConfig instance = new BitmapGlobalConfig();

	private final long defaultCacheExpiry = 30L * 24 * 60 * 60 * 1000;
	private int defaultConnectTimeout = 15000;
	private final int defaultReadTimeout = 15000;

	/** One set of settings: there is no disk cache, so no cache path to tell sets apart (the app passes null). */
	public static BitmapGlobalConfig getInstance(Context context, String diskCachePath) {
		return instance;
	}

	public long getDefaultCacheExpiry() {
		return defaultCacheExpiry;
	}

	public int getDefaultConnectTimeout() {
		return defaultConnectTimeout;
	}

	public void setDefaultConnectTimeout(int defaultConnectTimeout) {
		this.defaultConnectTimeout = defaultConnectTimeout;
	}

	public int getDefaultReadTimeout() {
		return defaultReadTimeout;
	}
}
