// Stand-in for the AMap SDK (com.amap.api.services.geocoder.GeocodeSearch): reverse geocoding from the device's setting.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

/**
 * Names a point with the address setting (system property amap.address) when it lies within the query radius
 * (1 km when none) of the set position (amap.latitude, amap.longitude); any other point is named by its
 * coordinates. The answer is posted to the main looper with code 0.
 */
public class GeocodeSearch {
	public static final String AMAP = "autonavi";

	private final Handler main = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(addressOf(query)));
		main.post(() -> {
			if (listener != null) listener.onRegeocodeSearched(result, 0);
		});
	}

	private static String addressOf(RegeocodeQuery query) {
		double lat = query.point.getLatitude(), lon = query.point.getLongitude();
		String address = System.getProperty("amap.address");
		String setLat = System.getProperty("amap.latitude"), setLon = System.getProperty("amap.longitude");
		if (address != null && setLat != null && setLon != null) {
			float[] d = new float[1];
			android.location.Location.distanceBetween(lat, lon, Double.parseDouble(setLat), Double.parseDouble(setLon), d);
			if (d[0] <= (query.radius > 0 ? query.radius : 1000)) return address;
		}
		return String.format(Locale.US, "%s%.5f, %s%.5f", lat >= 0 ? "北纬" : "南纬", Math.abs(lat), lon >= 0 ? "东经" : "西经", Math.abs(lon));
	}

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}
}
