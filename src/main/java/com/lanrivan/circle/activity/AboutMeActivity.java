/*
 * Loads a fixed web page into a JavaScript-enabled WebView and keeps that view in a static field,
 * so openURL can load another address into the open screen.
 */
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
	@Override
	protected void onDestroy() {
		// Clears the static reference only if it still points at this screen's view, so a newer
		// screen that has already replaced it keeps working.
		if (webView == findViewById(R.id.wv_aboutme)) {
			webView = null;
		}
		super.onDestroy();
	}
	@SuppressLint("SetJavaScriptEnabled")
	public static void openURL(String url){
		// Does nothing when no page screen is open.
		if (webView == null) {
			return;
		}
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
	}
}
