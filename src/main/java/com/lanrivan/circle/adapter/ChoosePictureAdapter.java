/*
 * Feeds a picture grid in one of two modes fixed at construction. With isShow true it shows server
 * photos by id, read-only, and each opens a viewer with the whole id list; otherwise it shows
 * local ImageItem entries that can be selected, up to 20 at once. Local thumbnails load through
 * BitmapCacheActivity with a callback that sets the bitmap only if the ImageView's tag still
 * matches the requested path. Selection counts are reported to the hosting ChoosePictureActivity,
 * which context must be.
 */
package com.lanrivan.circle.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.activity.BitmapCacheActivity;
import com.lanrivan.circle.activity.ChoosePictureActivity;
import com.lanrivan.circle.api2.ImageDownloader;
import com.lanrivan.circle.api2.PhotoAPI;
import com.lanrivan.circle.bean.ImageItem;
import com.lanrivan.circle.bean.PhotoAlbum;
import com.lanrivan.circle.util.TipUtil;

import java.io.Serializable;
import java.util.List;

public class ChoosePictureAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private List<ImageItem> pictureList;
	private List<Long> photoList;
	private PhotoAlbum photoAlbum;
	/**
	 * Selects which list is used; each constructor fills only one list, so getCount and getItem
	 * read the one matching this flag.
	 */
	boolean isShow = false;
	BitmapCacheActivity cache;
	
	public ChoosePictureAdapter(Context context, List<ImageItem> list, PhotoAlbum album) {

		this.context = context;
		this.pictureList = list;
		
		mInflater = LayoutInflater.from(context);
		
		// Created directly as a bitmap cache helper, not started as an activity.
		cache = new BitmapCacheActivity();
		photoAlbum = album;
	}
	
	public ChoosePictureAdapter(Context context, List<Long> list, PhotoAlbum album, boolean isShow) {

		this.context = context;
		this.photoList = list;
		this.isShow = isShow;
		
		mInflater = LayoutInflater.from(context);
		
		cache = new BitmapCacheActivity();
		photoAlbum = album;
	}
	
	@Override
	public int getCount() {
		return isShow ? photoList.size(): pictureList.size();
	}

	@Override
	public Object getItem(int position) {
		return isShow ? photoList.get(position) : pictureList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_choose_picture, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.isselected = (ImageView) convertView.findViewById(R.id.isselected);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Reset to the unchosen icon first because the view may be recycled from a selected item.
		holder.isselected.setImageResource(R.drawable.ic_unchoose);
		if (isShow) {
			
			// The selection marker is hidden in show mode, where nothing can be selected.
			holder.isselected.setVisibility(View.INVISIBLE);
			final Long item = photoList.get(position);
			App.bitmapUtils.display(holder.image, ImageDownloader.getThumbUrl(item));
			holder.image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent("com.lanrivan.circle.picture");

					intent.putExtra("image", item);
					intent.putExtra("index", position);
					intent.putExtra("isShow", true);
					// The full id list and index are passed so the viewer can page through all
					// photos.
					intent.putExtra("photoList", (Serializable) photoList);
					context.startActivity(intent);
				}
			});
		}else {
			final ImageItem item = pictureList.get(position);
			holder.image.setImageResource(R.drawable.empty_photo);
			
			if (item.isSelected) {
				holder.isselected.setImageResource(R.drawable.ic_choose);
			}
			// The tag is set before loading; the callback compares it with the loaded path to
			// detect reuse.
			holder.image.setTag(item.imagePath);
			cache.displayBmp(holder.image, item.thumbnailPath, item.imagePath, callback);
			holder.image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent("com.lanrivan.circle.picture");
					
					intent.putExtra("picPath", item.imagePath);
					// photoAlbum must be non-null in the selection mode.
					intent.putExtra("album_id", photoAlbum.getId());
					intent.putExtra("image", item);
					intent.putExtra("picList", (Serializable) pictureList);
					intent.putExtra("index", position);
					
					context.startActivity(intent);
				}
			});
			
			holder.isselected.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					// deselecting is always allowed; selecting only while fewer than 20 are chosen
					if (item.isSelected || PhotoAPI.getSelectNum(pictureList) < 20) {
						
						//切换选中和未选中的状态
						item.isSelected = !item.isSelected;
						
						// After the toggle, the icon is updated and the whole list is recounted
						// and sent to the activity; a context that is not ChoosePictureActivity
						// makes the cast throw.
						if (item.isSelected) {
							holder.isselected.setImageResource(R.drawable.ic_choose);
						}else {
							holder.isselected.setImageResource(R.drawable.ic_unchoose);
						}

						((ChoosePictureActivity)context).updateNumber(PhotoAPI.getSelectNum(pictureList));
					}else {
						// Reached only when tapping an unselected item while 20 are already
						// chosen; the count stays 20.
						TipUtil.show("一次上传照片只能为20张，请分多次上传。");
					}
				}
			});
		}
		return convertView;
	}
	
	static class ViewHolder {
		ImageView image;
		ImageView isselected;
	}
	
	BitmapCacheActivity.ImageCallback callback = new BitmapCacheActivity.ImageCallback() {

		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
			
			// Null views or bitmaps are only logged.
			if (imageView != null && bitmap != null) {
				
				String url = (String) params[0];
				// A mismatch means the view was reused for another picture before this load
				// finished, so the stale bitmap is dropped.
				if (url != null && url.equals((String)imageView.getTag())) {
					
					imageView.setImageBitmap(bitmap);
				}else {
					Log.e("IM", "callback, bmp not match");
				}
			}else {
				Log.e("IM", "callback, bmp null");
			}
		}
	};
}
