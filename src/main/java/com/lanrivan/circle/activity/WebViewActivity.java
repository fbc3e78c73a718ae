package com.lanrivan.circle.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

import com.lanrivan.circle.R;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.MarkerAPI;
import com.lidroid.xutils.util.LogUtils;

/**
 * 网页：extra "URL" 为地址，"title" 为标题；"boxid" 给出时为地图上的宝箱，在服务器上打开它。
 */
public class WebViewActivity extends BaseActivity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			setTitle(title);
		}
		WebView webView = (WebView) findViewById(R.id.wv_page);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getIntent().getStringExtra("URL"));

		if (getIntent().hasExtra("boxid")) {
			Long boxid = (Long) getIntent().getSerializableExtra("boxid");
			MarkerAPI.openBox(boxid, new Callback<Object>() {
				@Override
				public void onSuccess(Object data) {
					LogUtils.d("box opened");
				}
			});
		}
	}
}
