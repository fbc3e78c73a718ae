/*
 * Acts only as a launcher: after inflating its layout and injecting views, onCreate starts the
 * in-app web view with a fixed page address.
 */
package com.lanrivan.circle.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivan.circle.R;
import com.lanrivan.circle.adapter.WheregoingAdapter;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class WheregoingActivity extends BaseActivity {
	
	private final String site = "http://api.union.meituan.com/data/api?category=周边游";
	private ListView listView;
	private WheregoingAdapter adapter;
	public InputStream is;
	public List<HashMap<String, String>> data = null;
	private Handler handler = new Handler();
	
	@ViewInject(R.id.notice_list)
	PullToRefreshListView pullToRefreshView;

	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wheregoing);
		ViewUtils.inject(this);
		// The screen only forwards to the web view. The URL goes in the "URL" extra of the
		// com.lanrivan.circle.webview action.
		String goodsUrl="http://x.union.meituan.com/wapwall?type=102&source=YOUR_MEITUAN_SOURCE_ID&callback=1";
		
		// The intent is resolved by action instead of by class, so whichever activity declares
		// this action in an intent filter receives it.
		Intent mIntent =new Intent("com.lanrivan.circle.webview");
		mIntent.putExtra("URL", goodsUrl);
		// This activity does not finish itself, so it stays in the back stack under the web view.
		startActivity(mIntent);
		
	}
}
