/*
 * Binds a list of PhotoAlbum objects to rows showing the album name, its photo count and up to
 * three thumbnails. Tapping a row's picture area starts the picture-choosing screen for that album
 * through an implicit Intent action, and the add button starts the local-albums screen with the
 * album and its id. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.lanrivan.circle.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.api2.ImageDownloader;
import com.lanrivan.circle.bean.PhotoAlbum;
import com.lanrivan.circle.util.TipUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumsAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Held by reference as given, so changes the caller makes appear after notifyDataSetChanged.
	 */
	private ArrayList<PhotoAlbum> albumList;
	
	public AlbumsAdapter(Context context, ArrayList<PhotoAlbum> albums) {
		
		this.context = context;
		this.albumList = albums;
		
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return albumList.size();
	}

	@Override
	public Object getItem(int position) {
		return albumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Views are inflated and looked up once per new row; recycled rows take the holder back
		// from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_albums, null);
			holder = new ViewHolder();
			holder.layout = (LinearLayout) convertView.findViewById(R.id.layout_pic);
			holder.albumName = (TextView) convertView.findViewById(R.id.albums_name);
			holder.album_pic_num = (TextView) convertView.findViewById(R.id.albums_pic_num);
			holder.add_pic = (ImageButton) convertView.findViewById(R.id.add_pic);
			holder.pic_1 = (ImageView) convertView.findViewById(R.id.pic_1);
			holder.pic_2 = (ImageView) convertView.findViewById(R.id.pic_2);
			holder.pic_3 = (ImageView) convertView.findViewById(R.id.pic_3);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Reset first because a recycled row may still show another album's pictures; for an album
		// with two photos pic_1 and pic_2 are filled and pic_3 stays invisible.
		holder.pic_1.setImageResource(R.drawable.empty_photo);
		holder.pic_2.setImageResource(R.drawable.empty_photo);
		holder.pic_3.setImageResource(R.drawable.empty_photo);
		
		holder.pic_2.setVisibility(View.INVISIBLE);
		holder.pic_3.setVisibility(View.INVISIBLE);
		
		// " | " separates the name from the photo count shown next to it.
		holder.albumName.setText(albumList.get(position).getName() + " | ");
		holder.album_pic_num.setText(albumList.get(position).getPhotoNum() + "张");
		
		List<Long> picList = albumList.get(position).getPhotos();
		
		if (picList != null && picList.size() > 0) {
			
			long imageId_1 = picList.get(0);
			String path1 = ImageDownloader.getPictureUrl(imageId_1);
			// The tag stores the full picture URL while the view displays the thumbnail URL.
			holder.pic_1.setTag(path1);
			App.bitmapUtils.display(holder.pic_1, ImageDownloader.getThumbUrl(imageId_1));
		}
		
		if (picList != null && picList.size() > 1) {
			
			long imageId_2 = picList.get(1);
			String path2 = ImageDownloader.getPictureUrl(imageId_2);
			holder.pic_2.setVisibility(View.VISIBLE);
			holder.pic_2.setTag(path2);
			App.bitmapUtils.display(holder.pic_2, ImageDownloader.getThumbUrl(imageId_2));
		}

		if (picList != null && picList.size() > 2) {
			
			long imageId_3 = picList.get(2);
			String path3 = ImageDownloader.getPictureUrl(imageId_3);
			holder.pic_3.setVisibility(View.VISIBLE);
			holder.pic_3.setTag(path3);
			App.bitmapUtils.display(holder.pic_3, ImageDownloader.getThumbUrl(imageId_3));
		}
		
		// Listeners are recreated on every bind so they capture this row's current position.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.lanrivan.circle.choose_picture");
				intent.putExtra("isShow", true);
				// PhotoAlbum must implement Serializable for this cast to succeed.
				intent.putExtra("photoAlbum", (Serializable) albumList.get(position));
				context.startActivity(intent);
				TipUtil.show(albumList.get(position).getName());
			}
		});
		
		holder.add_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent("com.lanrivan.circle.location_albums");
				intent.putExtra("photoAlbum", (Serializable) albumList.get(position));
				intent.putExtra("album_id", albumList.get(position).getId());
				context.startActivity(intent);
				
			}
		});
		return convertView;
	}
	
	static class ViewHolder {
		LinearLayout layout;
		TextView albumName;
		TextView album_pic_num;
		ImageButton add_pic;
		ImageView pic_1;
		ImageView pic_2;
		ImageView pic_3;
	}
	/**
	 * Overwritten on each getView call and used only within that call.
	 */
	private ViewHolder holder;
}
