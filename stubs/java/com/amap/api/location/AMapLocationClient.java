// Stand-in for the AMap SDK (com.amap.api.location.AMapLocationClient): fixes from a setting, posted to the main looper.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The position is the device's setting, read from system properties at each fix: amap.latitude, amap.longitude,
 * amap.address, amap.city and (optional) amap.accuracy in metres. Without latitude and longitude the fix carries
 * error code 12, as on a device that has no position.
 */
public class AMapLocationClient {
	private final Handler main = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;
	private boolean started;

	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			if (!started) return;
			if (listener != null) listener.onLocationChanged(locate());
			main.postDelayed(this, option.interval);
		}
	};

	public AMapLocationClient(Context context) {
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	/** Posts a fix now, then one every interval until onDestroy. */
	public void startLocation() {
		if (started) return;
		started = true;
		main.post(fix);
	}

	public void onDestroy() {
		started = false;
		main.removeCallbacks(fix);
		listener = null;
	}

	private static AMapLocation locate() {
		AMapLocation loc = new AMapLocation("lbs");
		loc.setTime(System.currentTimeMillis());
		String lat = System.getProperty("amap.latitude"), lon = System.getProperty("amap.longitude");
		if (lat == null || lon == null) {
			loc.errorCode = 12;
			loc.errorInfo = "定位失败，无法获取当前位置";
			return loc;
		}
		loc.setLatitude(Double.parseDouble(lat));
		loc.setLongitude(Double.parseDouble(lon));
		String acc = System.getProperty("amap.accuracy");
		if (acc != null) loc.setAccuracy(Float.parseFloat(acc));
		loc.address = System.getProperty("amap.address");
		loc.city = System.getProperty("amap.city");
		return loc;
	}
}
