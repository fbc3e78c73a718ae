// Stand-in for Umeng socialize (com.umeng.socialize.weixin.controller): adds WeChat as a sign-in platform (sign-in itself fails, see UMSocialService).
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void setRefreshTokenAvailable(boolean available) {
	}

	public void addToSocialSDK() {
	}
}
