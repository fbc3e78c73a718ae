/*
 * Reads screen metrics, converts dp and px, reads the phone number and captures the window into
 * bitmaps. Metrics come from the application's resources when App has a context, and from system
 * resources otherwise. The two bitmap methods work together: takeScreenShot captures the window,
 * and toConformBitmap draws a second bitmap centred on top of it.
 */
package com.lanrivan.circle.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;

import com.lanrivan.circle.App;

/** 屏幕尺寸、单位换算、截屏等设备相关的工具。不需要 Activity（静态初始化时也会调用） */
public class DeviceUtil {

	private static DisplayMetrics metrics() {
		// Resources.getSystem() is used when App.applicationContext is not set yet, for example
		// during static initialisation.
		Resources res = App.applicationContext != null ? App.applicationContext.getResources() : Resources.getSystem();
		return res.getDisplayMetrics();
	}

	public static int dip2px(float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
		// 4.5 + 0.5 = 5.
		return (int) (dp * metrics().density + 0.5f);
	}

	public static int px2dip(float px) {
		return (int) (px / metrics().density + 0.5f);
	}

	public static int getPhoneWidhtPx() {
		return metrics().widthPixels;
	}

	public static int getPhoneHeightPx() {
		return metrics().heightPixels;
	}

	/** 本机号码，取不到时为 null 或 "" */
	public static String getLocalPhoneNum() {
		TelephonyManager tm = (TelephonyManager) App.applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// A missing phone-state permission raises SecurityException, which is logged and
			// turned into null.
			return tm.getLine1Number();
		} catch (SecurityException e) {
			LogUtil.e("DeviceUtil", "no permission to read the phone number");
			return null;
		}
	}

	/** 当前窗口的截图；窗口还没有大小时返回 null */
	public static Bitmap takeScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// Bitmap.createBitmap throws on a zero width or height, so an unlaid-out window returns
		// null instead.
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** 把地图截图画进窗口截图里。地图位置没有传进来，按地图在窗口中间（上有日期栏，下有时间轴）画 */
	public static Bitmap toConformBitmap(Bitmap screen, Bitmap map) {
		Bitmap result = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(screen, 0, 0, null);
		if (map != null) {
			// The map is centred. With a 1080×1920 screen and a 1080×1200 map, it is drawn at x 0,
			// y 360. A null map returns a plain copy of the screen.
			canvas.drawBitmap(map, (screen.getWidth() - map.getWidth()) / 2f, (screen.getHeight() - map.getHeight()) / 2f, null);
		}
		return result;
	}
}
