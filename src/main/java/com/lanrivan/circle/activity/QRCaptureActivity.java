package com.lanrivan.circle.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanrivan.circle.R;
import com.lanrivan.circle.util.LogUtil;
import com.lanrivan.circle.util.TipUtil;

import java.io.InputStream;

/**
 * 识别二维码：从用户选取的图片中解码二维码，把文字（手机号）放在 extra "result" 中返回。
 */
public class QRCaptureActivity extends BaseActivity {

	private static final int PICK_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_capture);
		setTitle("扫描二维码");
		setShowBack(true);
		findViewById(R.id.btn_pick_qr).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, PICK_IMAGE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		String text = decode(data.getData());
		if (text == null) {
			TipUtil.show("未识别到二维码，请重新选择");
			return;
		}
		Intent result = new Intent();
		result.putExtra("result", text);
		setResult(RESULT_OK, result);
		finish();
	}

	private String decode(Uri uri) {
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap == null) {
				return null;
			}
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (Exception e) {
			LogUtil.e(this, "二维码识别失败：" + e);
			return null;
		}
	}
}
