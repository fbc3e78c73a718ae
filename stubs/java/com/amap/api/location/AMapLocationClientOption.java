// Stand-in for the AMap SDK (com.amap.api.location.AMapLocationClientOption): how often and how to locate.
package com.amap.api.location;

public class AMapLocationClientOption {
	long interval = 2000;
	AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;

	public AMapLocationClientOption setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		this.mode = mode;
		return this;
	}

	public enum AMapLocationMode {
		Hight_Accuracy
	}
}
