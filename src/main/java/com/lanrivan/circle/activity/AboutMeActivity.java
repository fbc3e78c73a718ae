package com.lanrivan.circle.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

import com.lanrivan.circle.R;

public class AboutMeActivity extends BaseActivity {

	private static final String URL = "http://www.circle.example";

	private static WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.about_us);
		setContentView(R.layout.activity_aboutme);
		webView = (WebView) findViewById(R.id.wv_aboutme);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(URL);
		
	}
	@SuppressLint("SetJavaScriptEnabled")
	public static void openURL(String url){
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
	}
}
