/*
 * Static helpers for the system and the app. They cover network and location state, version and
 * push token, ActionBar height, tiled bitmaps and voice files. Voice files live in a voice folder
 * and are named after the current user's id, with a second recording kept under a _temp suffix.
 * getInputCollection merges that second file into the first, and getAmrDuration measures a file by
 * counting its frames.
 */
package com.lanrivan.circle.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.util.TypedValue;

import com.umeng.message.PushAgent;
import com.lanrivan.circle.App;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.im.uitls.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/** 系统相关的工具：网络、版本、推送 token、语音文件等 */
public class AndroidUtil {

	/** AMR 文件头 "#!AMR\n" 的长度 */
	private static final int AMR_HEADER = 6;
	/** AMR-NB 各帧类型的数据字节数（不含1字节帧头），每帧20ms */
	private static final int[] AMR_FRAME_BYTES = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};

	public static boolean checkNetwork() {
		return CommonUtils.isNetWorkConnected(App.applicationContext);
	}

	/** 把 src 横向平铺到 width 宽 */
	public static Bitmap createRepeater(int width, Bitmap src) {
		Bitmap bitmap = Bitmap.createBitmap(width, src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Copies are drawn at x = 0, w, 2w and so on, and the last one is clipped by the bitmap
		// edge. A width of 100 with a 30-pixel source draws at 0, 30, 60 and 90.
		for (int x = 0; x < width; x += src.getWidth()) {
			canvas.drawBitmap(src, x, 0, null);
		}
		return bitmap;
	}

	/** 语音文件夹（末尾不带 /），不存在时创建 */
	public static String getAMRFilePath() {
		File dir = App.applicationContext.getExternalFilesDir("voice");
		// getExternalFilesDir returns null when external storage is unavailable, so the internal
		// files folder is used instead.
		if (dir == null) {
			dir = new File(App.applicationContext.getFilesDir(), "voice");
		}
		// mkdirs does nothing if the folder already exists, so calling this repeatedly is
		// harmless.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** 录了几段：<我的id>.amr 和 <我的id>_temp.amr 中存在的个数 */
	public static int getAMRFileCount() {
		// The result is 0, 1 or 2, depending on which of the two files exist.
		int count = 0;
		if (myVoiceFile("").exists()) {
			count++;
		}
		if (myVoiceFile("_temp").exists()) {
			count++;
		}
		return count;
	}

	/** 封装合并AMR文件为一个语音文件：把后录的一段（去掉文件头）接到前一段后面，再删掉它 */
	public static void getInputCollection() throws IOException {
		File temp = myVoiceFile("_temp");
		byte[] data = Files.readAllBytes(temp.toPath());
		// The stream is opened in append mode, so the earlier recording stays in place and the
		// second one's frames follow it.
		FileOutputStream out = new FileOutputStream(myVoiceFile(""), true);
		try {
			// Skipping the 6-byte header leaves only frames, so the merged file keeps a single
			// header. A temp file of 326 bytes appends 320.
			out.write(data, AMR_HEADER, Math.max(0, data.length - AMR_HEADER));
		} finally {
			out.close();
		}
		// The temp file is deleted only after the write succeeds; if writing throws, it stays on
		// disk.
		temp.delete();
	}

	private static File myVoiceFile(String suffix) {
		// Depends on Data.getMyInfo() being available, since the file name is built from the
		// current user's id.
		return new File(getAMRFilePath() + "/" + Data.getMyInfo().getId() + suffix + ".amr");
	}

	/** AMR 文件的时长（毫秒），按帧数计算 */
	public static long getAmrDuration(File file) throws IOException {
		byte[] data = Files.readAllBytes(file.toPath());
		long frames = 0;
		int pos = AMR_HEADER;
		while (pos < data.length) {
			// Each step skips one header byte plus the data size looked up from the frame type in
			// bits 3 to 6 of that header.
			pos += 1 + AMR_FRAME_BYTES[(data[pos] >> 3) & 0x0F];
			frames++;
		}
		// Every frame lasts 20 ms, so 50 frames give 1000 ms.
		return frames * 20;
	}

	/** ActionBar 高度（px） */
	public static int getActionBarHeight(Context context) {
		TypedValue tv = new TypedValue();
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
		}
		// 0 is returned when the theme does not define actionBarSize.
		return 0;
	}

	/** 推送（友盟）的设备 token */
	public static String getDeviceToken() {
		return PushAgent.getInstance(App.applicationContext).getRegistrationId();
	}

	public static String getVersionName() {
		try {
			return App.applicationContext.getPackageManager().getPackageInfo(App.applicationContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty string is returned if the app's own package cannot be found.
			return "";
		}
	}

	/** GPS 或网络定位是否打开 */
	public static boolean isLocationServiceOpen(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public static void saveToSharePreferences(String key, String value) {
		// commit writes synchronously and blocks until the value is stored.
		DataOperationUtil.getAppPref().edit().putString(key, value).commit();
	}
}
