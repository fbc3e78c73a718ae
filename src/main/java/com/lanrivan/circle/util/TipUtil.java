/*
 * Shows short toasts from any thread. Off the main thread, the call reposts itself to the main
 * looper. The int overload shows the number itself when it is not a string resource.
 */
package com.lanrivan.circle.util;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lanrivan.circle.App;

/** 短提示（Toast），可在任意线程调用 */
public class TipUtil {

	public static void show(final String msg) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					show(msg);
				}
			});
			return;
		}
		Toast.makeText(App.applicationContext, msg, Toast.LENGTH_SHORT).show();
	}

	/** 显示字符串资源；不是资源 id 的数字（如错误码）直接显示数字 */
	public static void show(int resId) {
		String msg;
		try {
			msg = App.applicationContext.getString(resId);
		} catch (Resources.NotFoundException e) {
			msg = String.valueOf(resId);
		}
		show(msg);
	}
}
