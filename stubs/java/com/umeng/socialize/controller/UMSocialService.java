// Stand-in for Umeng socialize (com.umeng.socialize.controller): the third-party sign-in service is not rebuilt, so signing in fails.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

public class UMSocialService {

	private static final int NOT_SIGNED_IN = -1;

	UMSocialService() {
	}

	/**
	 * Always ends in onError (code -1) after onStart, unlike Umeng, which runs the platform's own
	 * authorization.
	 */
	public void doOauthVerify(Context context, final SHARE_MEDIA media, final SocializeListeners.UMAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> {
			listener.onStart(media);
			listener.onError(new SocializeException(NOT_SIGNED_IN, "无法登录"), media);
		});
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA media, final SocializeListeners.UMDataListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> {
			listener.onStart();
			listener.onComplete(NOT_SIGNED_IN, null);
		});
	}
}
