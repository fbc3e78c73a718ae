// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): WeChat is not installed here unless a test says so.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	private static volatile boolean wxAppInstalled;

	/** Test setting: whether WeChat counts as installed. */
	public static void setWXAppInstalled(boolean installed) {
		wxAppInstalled = installed;
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return () -> wxAppInstalled;
	}
}
