/*
 * Shrinks bitmaps by re-encoding them as JPEG at falling quality until they fit a byte budget,
 * either in memory or in a file. It also formats byte counts for the size logs.
 */
package com.lanrivan.circle.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class BitmapUtils {

	public static Bitmap compressImage(Bitmap image) {
		final int ImageSize = 40 * 1024;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		LogUtil.i("imgcompress", "亲密区域图片压缩先大小 :" + formetFileSize(baos.toByteArray().length));
		int option = 100;
		// Qualities tried are 100, 100, 90 … 0, stopping once the bytes reach 40 KB or less; below
		// that the last, quality 0 output is kept.
		while (!(baos.toByteArray().length <= ImageSize) && option >= 0) {
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, option, baos);
			option -= 10;
		}
		LogUtil.i("imgcompress", "亲密区域图片压缩后大小 :" + formetFileSize(baos.toByteArray().length));
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		// The returned bitmap is decoded from the final compressed bytes, not the input.
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
		try {
			baos.close();
			isBm.close();
		} catch (IOException e) {
			 e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 *
	 * @param picFile 存储用户上传图片的文件对象
	 * @param fos 压缩图片的信息返回到此 fos
	 */
	public static boolean compressImage(Bitmap image, File picFile,
			FileOutputStream fos) {
		// This method closes fos. isSave reflects only compresses inside the loop, so it is false
		// when the first write is already at most 30 KB.
		final int ImageSize = 30 * 1024;
		boolean isSave = false;
		image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		LogUtil.i("imgcompress", "亲密区域图片压缩先大小 :" + formetFileSize(picFile.length()));
		int option = 100;
		try {
			while (picFile.length() > ImageSize && option > 0) {
				// Truncating to 0 empties the file and resets the write position, so each pass
				// overwrites rather than appends.
				fos.getChannel().truncate(0);
				isSave = image.compress(Bitmap.CompressFormat.JPEG, option, fos);
				// Quality falls by 5 from 100, so the last attempt is at quality 5.
				option -= 5;
			}
			LogUtil.i("imgcompress", "亲密区域图片压缩后大小 :" + formetFileSize(picFile.length()));
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isSave;
	}

	/**
	 * 转换文件大小
	 */
	public static String formetFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS == 0) {
			return "0B";
		}
		// Binary units with two decimals, e.g. 1536 gives "1.50KB".
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "GB";
		}
		return fileSizeString;
	}
}
