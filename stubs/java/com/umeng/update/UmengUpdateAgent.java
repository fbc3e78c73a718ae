// Stand-in for Umeng update (com.umeng.update): there is no newer build to offer, so a check answers "no update" (status 1).
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static UmengUpdateListener listener;

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(Context context) {
		final UmengUpdateListener target = listener;
		if (target != null) {
			new Handler(Looper.getMainLooper()).post(() -> target.onUpdateReturned(1, null));
		}
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
