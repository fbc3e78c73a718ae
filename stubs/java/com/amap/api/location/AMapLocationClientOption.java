// Stand-in for the AMap SDK (com.amap.api.location.AMapLocationClientOption): how often and how to locate.
package com.amap.api.location;

public class AMapLocationClientOption {
	long interval = 2000;

	public AMapLocationClientOption setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	/** Fixes come from the device's setting whatever the mode. */
	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		return this;
	}

	public enum AMapLocationMode {
		Hight_Accuracy
	}
}
