// Stand-in for xUtils 2 (com.lidroid.xutils): image-loading settings shared per cache path (expiry and timeouts for the downloader).
package com.lidroid.xutils.bitmap;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class BitmapGlobalConfig {

	private static final Map<String, BitmapGlobalConfig> configs = new HashMap<>();

	private long defaultCacheExpiry = 30L * 24 * 60 * 60 * 1000;
	private int defaultConnectTimeout = 15000;
	private int defaultReadTimeout = 15000;

	public static synchronized BitmapGlobalConfig getInstance(Context context, String diskCachePath) {
		return configs.computeIfAbsent(diskCachePath, k -> new BitmapGlobalConfig());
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
