// Stand-in for the AMap SDK (com.amap.api.location.AMapLocation): a fix with address and error code.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	String address, city, errorInfo = "success";
	int errorCode;

	public AMapLocation(String provider) {
		super(provider);
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	/** 0 for a fix. */
	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}
}
