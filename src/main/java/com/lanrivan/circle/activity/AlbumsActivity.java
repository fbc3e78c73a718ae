/*
 * Shows the current circle's photo albums as a list, topped by a header that counts every photo in
 * the circle and shows up to three thumbnails. Loading runs through the handler in a fixed order.
 * init fetches all circle photos and posts message 275, whose handling builds the header and then
 * requests the albums. Each album result posts message 272, which binds a new adapter to the list.
 * photoList and albumList are written by network callbacks and read when the handler processes
 * these messages. A menu action creates a new album and appends it to the bound list.
 */
package com.lanrivan.circle.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.adapter.AlbumsAdapter;
import com.lanrivan.circle.api2.ImageDownloader;
import com.lanrivan.circle.api2.PhotoAPI;
import com.lanrivan.circle.bean.NetPhoto;
import com.lanrivan.circle.bean.PhotoAlbum;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.util.UserOperationUtil;

import java.util.ArrayList;
import java.util.List;

public class AlbumsActivity extends BaseActivity {

	/**
	 * Set in init before the photo request is sent, so it is ready when message 275 inflates the
	 * header.
	 */
	LayoutInflater inflater;

	private AlbumsAdapter albumAdapter;
	/**
	 * After message 272 is handled this is the list the adapter was built over, so appending to it
	 * and notifying the adapter shows a newly created album.
	 */
	private ArrayList<PhotoAlbum> albumList;

	@ViewInject(R.id.pic_list)
	ListView pictureList;

	Dialog add_albumsDialog;
	Context context;
	ArrayList<NetPhoto> photoList;
	private long circleId;

	/**
	 * Created while the activity is constructed, so it handles messages on the main thread's
	 * looper. Callbacks send it 272 (albums ready) and 275 (photos ready) instead of touching
	 * views themselves.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 更新相册
			if (msg.what == 272) {
				if (albumList.size() >= 0) {
					// A new adapter is built each time because every album callback points
					// albumList at a different list.
					albumAdapter = new AlbumsAdapter(context, albumList);
					pictureList.setAdapter(albumAdapter);
				}
			} else if (msg.what == 275) {
				View head = inflater.inflate(R.layout.item_albums_manage_head,
						null);
				// The header is not selectable. Each 275 message adds another header, and in this
				// class that message is sent once per photo fetch in init.
				pictureList.addHeaderView(head, null, false);
				pictureList.setHeaderDividersEnabled(false);
				TextView all_pic_num = (TextView) head
						.findViewById(R.id.all_pic_num);
				ImageView pic_1 = (ImageView) head.findViewById(R.id.main_pic);
				ImageView pic_2 = (ImageView) head.findViewById(R.id.pic_1);
				ImageView pic_3 = (ImageView) head.findViewById(R.id.pic_2);
				// All three slots start on the placeholder, and the second and third stay hidden
				// unless enough photos exist. For example, with two photos main_pic and pic_1 are
				// filled and pic_2 stays invisible.
				pic_1.setImageResource(R.drawable.empty_photo);
				pic_2.setImageResource(R.drawable.empty_photo);
				pic_3.setImageResource(R.drawable.empty_photo);

				pic_2.setVisibility(View.INVISIBLE);
				pic_3.setVisibility(View.INVISIBLE);

				if (photoList != null && photoList.size() > 0) {
					all_pic_num.setText(String.valueOf(photoList.size())); // 全部照片数量
					NetPhoto imageId1 = photoList.get(0);
					String path = ImageDownloader.getPictureUrl(imageId1
							.getId());
					// The tag keeps the full-size picture URL, while the view itself loads only
					// the thumbnail URL.
					pic_1.setTag(path);
					App.bitmapUtils.display(pic_1,
							ImageDownloader.getThumbUrl(imageId1.getId()));
				}
				if (photoList != null && photoList.size() > 1) {
					NetPhoto imageId2 = photoList.get(1);
					String path = ImageDownloader.getPictureUrl(imageId2
							.getId());
					pic_2.setVisibility(View.VISIBLE);
					pic_2.setTag(path);
					App.bitmapUtils.display(pic_2,
							ImageDownloader.getThumbUrl(imageId2.getId()));
				}
				if (photoList != null && photoList.size() > 2) {
					NetPhoto imageId3 = photoList.get(2);
					String path = ImageDownloader.getPictureUrl(imageId3
							.getId());
					pic_3.setVisibility(View.VISIBLE);
					pic_3.setTag(path);
					App.bitmapUtils.display(pic_3,
							ImageDownloader.getThumbUrl(imageId3.getId()));
				}
				// 添加相册列表
				albumList = new ArrayList<PhotoAlbum>();
				// Album loading starts only after the header is built. Each successful request
				// below replaces albumList and posts 272, and only the second request reports a
				// failure to the user.
				PhotoAPI.getAlbums(circleId,
						new com.lanrivan.circle.api2.Callback<List<PhotoAlbum>>() {

							@Override
							public void onSuccess(List<PhotoAlbum> data) {
								albumList = (ArrayList<PhotoAlbum>) data;
								Message msg = new Message();
								msg.what = 272;
								handler.sendMessage(msg);
							}

							@Override
							public void onFailure(String code, String message) {
								super.onFailure(code, message);
							}
						});
				PhotoAPI.getAlbums(circleId,
						new com.lanrivan.circle.api2.Callback<List<PhotoAlbum>>() {

							@Override
							public void onSuccess(List<PhotoAlbum> data) {
								albumList = (ArrayList<PhotoAlbum>) data;
								Message msg = new Message();
								msg.what = 272;
								handler.sendMessage(msg);
							}

							@Override
							public void onFailure(String code, String message) {
								TipUtil.show("获取圈子相册信息失败！"
										+ message);
							}
						});
			}

		}
	};

		@SuppressLint("NewApi")
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_albums);
			ViewUtils.inject(this);
			setTitle(getResources().getString(R.string.title_activity_albums));
			context = this;
			init();
		}

		@Override
		protected void onResume() {
			super.onResume();
		}

		/**
		 * With no current circle (id 0) nothing is requested, so the list never gets a header or
		 * an adapter.
		 */
		private void init() {
			circleId = Data.getCurrentCircleId();
			if (circleId != 0) {
				inflater = LayoutInflater.from(this);
				PhotoAPI.getCirclePhotos(circleId,
						new com.lanrivan.circle.api2.Callback<List<NetPhoto>>() {

							@Override
							public void onSuccess(List<NetPhoto> data) {
								// The cast expects the API to return an ArrayList. 275 is posted
								// for any non-null result, even an empty one; in that case the
								// header shows only placeholders and its count text is never set.
								photoList = (ArrayList<NetPhoto>) data;
								if (photoList != null && photoList.size() >= 0) {
									Message msg = new Message();
									msg.what = 275;
									handler.sendMessage(msg);
								}
							}

							@Override
							public void onFailure(String code, String message) {
								TipUtil.show("获取圈子所有照片信息失败！"
										+ message);
							}
						});
			}
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			getMenuInflater().inflate(R.menu.albums, menu);
			return super.onCreateOptionsMenu(menu);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case R.id.add_albums:
				add_albumsDialog =
						UserOperationUtil
						.onCreateEditDialog(
								this, "创建相册",
								"不一样的活动，不一样的相册",
								"确定",
								new View.OnClickListener() {

									@Override
									public void onClick(View view) {
										// The album name is read from UserOperationUtil.editText
										// when the button is clicked. The dialog is dismissed
										// right after the request is sent, without waiting for its
										// result.
										PhotoAPI
										.createAlbum(
												circleId,
												UserOperationUtil.editText
												.getText()
												.toString(),
												new com.lanrivan.circle.api2.Callback<PhotoAlbum>() {

													@Override
													public void onSuccess(
															PhotoAlbum data) {
														TipUtil.show("创建成功");
														// 获取从服务器返回的相册信息并添加到相册列表中
														if (data != null && albumAdapter != null) {
															albumList.add(data);
														}
														if (albumAdapter != null) {
															albumAdapter
																	.notifyDataSetChanged();
														}
													}

													@Override
													public void onFailure(
															String code,
															String message) {
														TipUtil.show("创建失败！"
																+ message);
													}
												});
										add_albumsDialog.dismiss();
									}
								}, "取消");

				break;

			default:

				break;
			}
			return super.onOptionsItemSelected(item);
		}

}
