/*
 * Resolves a picked-image Uri to a file path in three steps. File Uris return their path directly.
 * Document Uris from the external-storage and media providers are mapped through their document
 * id. Anything else is queried for the MediaStore DATA column, and null means no path was found.
 */
package com.lanrivan.circle.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/** 把选图返回的 Uri（含 KitKat 以后的文档 Uri）转成文件路径 */
public class PictureHelper {

	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// These document ids have the form type:rest, and split[1] is the part after the first
			// colon; for example, "image:42" yields "42".
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			}
			if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?",
						new String[] { split[1] });
			}
		}
		return getDataColumn(context, uri, null, null);
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, selection, args, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Only the first row is read; the finally block closes the cursor even if getString
			// throws.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
