/*
 * Lists device photo albums for picking pictures to upload. getView inflates item_albums only when
 * no row can be reused, caches its views in a ViewHolder, then fills name, count and up to three
 * thumbnails. Thumbnails load asynchronously through one BitmapCacheActivity instance and land via
 * callback only if the slot still expects the same image. Clicking a row starts the choose-picture
 * activity with that album's images, the target album id and the photoAlbum taken from the hosting
 * activity's intent.
 */
package com.lanrivan.circle.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivan.circle.R;
import com.lanrivan.circle.activity.BitmapCacheActivity;
import com.lanrivan.circle.activity.ChoosePictureActivity;
import com.lanrivan.circle.bean.ImageAlbum;
import com.lanrivan.circle.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机里的相册列表（用item_albums布局）：相册名、张数和前三张缩略图。
 * 点一个相册打开选图界面，带上这个相册的图片和要上传到的网络相册（album_id，以及本界面收到的photoAlbum）。
 */
public class LocationAlbumsAdapter extends BaseAdapter {

	private Context context;
	private List<ImageAlbum> albums;
	/**
	 * Network album id, passed on unchanged to every album opened from this list.
	 */
	private long albumId;
	private LayoutInflater inflater;
	private BitmapCacheActivity cache = new BitmapCacheActivity();

	public LocationAlbumsAdapter(Context context, List<ImageAlbum> albums, long albumId) {
		this.context = context;
		this.albums = albums;
		this.albumId = albumId;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_albums, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.albums_name);
			holder.num = (TextView) convertView.findViewById(R.id.albums_pic_num);
			holder.pics = new ImageView[] { (ImageView) convertView.findViewById(R.id.pic_1),
					(ImageView) convertView.findViewById(R.id.pic_2), (ImageView) convertView.findViewById(R.id.pic_3) };
			// The add-picture slot of the shared layout has no use in this list, so it is hidden.
			convertView.findViewById(R.id.add_pic).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ImageAlbum album = albums.get(position);
		holder.name.setText(album.albumName + " | ");
		holder.num.setText(album.count + "张");
		for (int i = 0; i < holder.pics.length; i++) {
			ImageView pic = holder.pics[i];
			// Reset first, so a recycled row never shows the previous album's thumbnail while the
			// new one loads.
			pic.setImageResource(R.drawable.empty_photo);
			if (i < album.imageList.size()) {
				ImageItem item = album.imageList.get(i);
				pic.setVisibility(View.VISIBLE);
				// The tag records which image this slot now expects; the callback compares against
				// it.
				pic.setTag(item.imagePath);
				cache.displayBmp(pic, item.thumbnailPath, item.imagePath, callback);
			} else {
				pic.setTag(null);
				// With no image, slot 0 keeps the placeholder while slots 1 and 2 become invisible
				// but keep their space; e.g. a 2-image album shows slots 0 and 1 and hides slot 2.
				pic.setVisibility(i == 0 ? View.VISIBLE : View.INVISIBLE);
			}
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.lanrivan.circle.choose_picture");
				intent.putExtra("album_id", albumId);
				// Casts context to Activity, so the adapter must be built with an Activity
				// context.
				intent.putExtra("photoAlbum", ((Activity) context).getIntent().getSerializableExtra("photoAlbum"));
				// Copies into an ArrayList, which is Serializable, so the list can travel as an
				// extra.
				intent.putExtra(ChoosePictureActivity.EXTRA_IMAGE_LIST, new ArrayList<ImageItem>(album.imageList));
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/** 行被复用后，晚到的缩略图不再显示 */
	private BitmapCacheActivity.ImageCallback callback = new BitmapCacheActivity.ImageCallback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
			// Compares the first extra param with the view's current tag; a late result for a slot
			// that has since been bound to another image is dropped.
			if (bitmap != null && params[0] != null && params[0].equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}
	};

	static class ViewHolder {
		TextView name;
		TextView num;
		ImageView[] pics;
	}
}
