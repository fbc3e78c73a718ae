// Stand-in for the Mobvoi (Ticwear) wearable API (com.mobvoi.android): a call's status code (0 is success).
package com.mobvoi.android.common.api;

public class Status {

	public static final Status SUCCESS = new Status(0);

	private final int statusCode;

	private Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public boolean isSuccess() {
		return statusCode <= 0;
	}

	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public String toString() {
		return "Status{statusCode=" + statusCode + "}";
	}
}
