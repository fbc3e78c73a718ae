package com.lanrivan.circle.component.imageupload;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrivan.circle.App;
import com.lanrivan.circle.event.TakePicSucess;
import com.lanrivan.circle.util.DeviceUtil;
import com.lanrivan.circle.util.TipUtil;
import com.lidroid.xutils.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 选图弹窗：底部弹出“拍照 / 从相册选择 / 取消”。
 * 选好的图片存成本地JPEG，记为最近一张（getLastPickImage），然后发出 TakePicSucess(路径, requestCode)。
 * 拍照和选图的结果由一个不显示的Fragment接收，调用方不用转发onActivityResult。
 */
public class SelectPicPopupWindow extends PopupWindow {

	private static final int MAX_SIZE = 1280;
	private static Bitmap lastPickImage;

	private SelectPicPopupWindow(final FragmentActivity activity, final String fileName, final int requestCode) {
		super(activity);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		addItem(layout, "拍照", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				PickFragment.start(activity, fileName, requestCode, true);
			}
		});
		addItem(layout, "从相册选择", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				PickFragment.start(activity, fileName, requestCode, false);
			}
		});
		addItem(layout, "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	private static void addItem(LinearLayout layout, String text, View.OnClickListener listener) {
		TextView item = new TextView(layout.getContext());
		item.setText(text);
		item.setTextSize(16);
		item.setTextColor(Color.BLACK);
		item.setGravity(Gravity.CENTER);
		item.setMinHeight(DeviceUtil.dip2px(48));
		item.setOnClickListener(listener);
		layout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** activity须是FragmentActivity；fileName为空时用当前时间命名 */
	public static void pickImage(Activity activity, String fileName, int requestCode) {
		new SelectPicPopupWindow((FragmentActivity) activity, fileName, requestCode)
				.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	public static Bitmap getLastPickImage() {
		return lastPickImage;
	}

	/** 存成JPEG，返回文件路径；失败时返回null */
	public static String savaPhotoToLocal(Bitmap bitmap) {
		return save(bitmap, null);
	}

	private static String save(Bitmap bitmap, String fileName) {
		if (fileName == null || fileName.length() == 0) {
			fileName = System.currentTimeMillis() + ".jpg";
		}
		File file = new File(App.applicationContext.getCacheDir(), fileName);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			LogUtils.e("保存图片失败", e);
			return null;
		}
	}

	/** 读相册图片，边长缩到MAX_SIZE以内 */
	private static Bitmap decode(Uri uri) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (InputStream in = App.applicationContext.getContentResolver().openInputStream(uri)) {
			BitmapFactory.decodeStream(in, null, options);
		}
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		try (InputStream in = App.applicationContext.getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in, null, options);
		}
	}

	/** 不显示界面的Fragment：启动相机或相册，收到结果后保存并发出事件，再移除自己 */
	public static class PickFragment extends Fragment {

		private static final int CODE_CAMERA = 1;
		private static final int CODE_GALLERY = 2;

		static void start(FragmentActivity activity, String fileName, int requestCode, boolean camera) {
			Bundle args = new Bundle();
			args.putString("fileName", fileName);
			args.putInt("requestCode", requestCode);
			args.putBoolean("camera", camera);
			PickFragment fragment = new PickFragment();
			fragment.setArguments(args);
			activity.getSupportFragmentManager().beginTransaction().add(fragment, "select_pic").commitAllowingStateLoss();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (savedInstanceState != null) {
				return;
			}
			boolean camera = getArguments().getBoolean("camera");
			Intent intent;
			if (camera) {
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			} else {
				intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			}
			try {
				startActivityForResult(intent, camera ? CODE_CAMERA : CODE_GALLERY);
			} catch (ActivityNotFoundException e) {
				TipUtil.show(camera ? "没有可用的相机" : "没有可用的相册");
				remove();
			}
		}

		@Override
		public void onActivityResult(int code, int resultCode, Intent data) {
			super.onActivityResult(code, resultCode, data);
			if (resultCode == Activity.RESULT_OK && data != null) {
				try {
					Bitmap bitmap = code == CODE_CAMERA ? (Bitmap) data.getExtras().get("data") : decode(data.getData());
					String path = bitmap == null ? null : save(bitmap, getArguments().getString("fileName"));
					if (path != null) {
						lastPickImage = bitmap;
						EventBus.getDefault().post(new TakePicSucess(path, getArguments().getInt("requestCode")));
					} else {
						TipUtil.show("读取图片失败");
					}
				} catch (IOException e) {
					LogUtils.e("读取图片失败", e);
					TipUtil.show("读取图片失败");
				}
			}
			remove();
		}

		private void remove() {
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}
}
