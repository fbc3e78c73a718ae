/*
 * Groups the device's images by media-store bucket into albums. A lazily created singleton caches
 * the grouping: the first getImagesBucketList call, or any call with refresh set, queries the
 * thumbnail table and then the image table and rebuilds the cache. Later calls return a new list
 * over the same cached album objects.
 */
package com.lanrivan.circle.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lanrivan.circle.App;
import com.lanrivan.circle.bean.ImageAlbum;
import com.lanrivan.circle.bean.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 本机相册：按文件夹（bucket）把媒体库里的图片分组 */
public class AlbumHelper {

	private static AlbumHelper instance;

	/**
	 * Insertion order is kept, and the image query is sorted newest first, so albums come out
	 * ordered by their most recently modified image.
	 */
	private final Map<String, ImageAlbum> buckets = new LinkedHashMap<String, ImageAlbum>();
	/**
	 * Set even when the query returns no cursor, so an empty result is cached until a refresh is
	 * requested.
	 */
	private boolean built = false;

	private AlbumHelper() {
	}

	/**
	 * synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/** 相册列表；refresh 为 true 或还没读过时重新读媒体库 */
	public List<ImageAlbum> getImagesBucketList(boolean refresh) {
		if (refresh || !built) {
			buildBuckets();
		}
		// A new list is returned each time, so callers can reorder it without touching the cache,
		// but the album objects inside are shared.
		return new ArrayList<ImageAlbum>(buckets.values());
	}

	private void buildBuckets() {
		buckets.clear();
		ContentResolver cr = App.applicationContext.getContentResolver();
		// Thumbnails are loaded first so each image can be matched to one by id while the images
		// are read.
		Map<String, String> thumbnails = getThumbnails(cr);
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// The column indexes 0 to 3 follow the projection order: id, path, bucket id and
				// bucket name.
				String bucketId = cursor.getString(2);
				ImageAlbum album = buckets.get(bucketId);
				if (album == null) {
					album = new ImageAlbum();
					// The album takes the bucket name of its first, newest image; later images
					// only add to its list and count.
					album.albumName = cursor.getString(3);
					album.imageList = new ArrayList<ImageItem>();
					buckets.put(bucketId, album);
				}
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.imagePath = cursor.getString(1);
				// An image without a thumbnail row gets a null thumbnailPath.
				item.thumbnailPath = thumbnails.get(item.imageId);
				album.imageList.add(item);
				album.count++;
			}
			cursor.close();
		}
		built = true;
	}

	/** 图片id → 缩略图路径 */
	private Map<String, String> getThumbnails(ContentResolver cr) {
		Map<String, String> thumbnails = new HashMap<String, String>();
		Cursor cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// If an image id appears more than once, the last row read wins.
				thumbnails.put(cursor.getString(0), cursor.getString(1));
			}
			cursor.close();
		}
		return thumbnails;
	}
}
