/*
 * Shows the user's notifications in a pull-to-refresh list that loads from the notification API in
 * pages. Pulling down reloads the newest page and rebinds the adapter. Pulling up requests the
 * page after the id of the last loaded item and appends it. Refreshes, and page loads that return
 * items, also cancel the system notifications. finish() always posts CircleCreateCancel on the
 * event bus, and back() and onBackPressed() use intent extras and the cached circle list to choose
 * between reporting RESULT_OK and opening the main screen.
 */
package com.lanrivan.circle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivan.circle.R;
import com.lanrivan.circle.adapter.NoticeAdapter;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.NotificationAPI;
import com.lanrivan.circle.bean.Notification;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.event.CircleCreateCancel;
import com.lanrivan.circle.event.DataLoadFail;
import com.lanrivan.circle.umeng.MyUmengMessageHandler;
import com.lanrivan.circle.util.IntentOperationUtil;
import com.lanrivan.circle.util.LogUtil;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.util.UserOperationUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ShowNoticeActivity extends BaseActivity {

	public PullToRefreshListView listView;
	/**
	 * This is the shared backing list: the adapter reads it, refresh replaces its contents, paging
	 * appends to it and deleteItem removes from it.
	 */
	private List<Notification> notices = new ArrayList<Notification>();
	private NoticeAdapter adapter;
	/**
	 * Set from the "uncircle" extra. When it is true and no circles are cached, back() finishes
	 * without a result.
	 */
	private boolean uncircle = false;

	@ViewInject(R.id.view_default)
    View viewDefault;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("通知");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_noticelist);
		ViewUtils.inject(this);
		// Hidden by either callback of the first loadLatestData call.
		showLoadingDialog();
		

		listView = (PullToRefreshListView) findViewById(R.id.notice_list);

		adapter = new NoticeAdapter(ShowNoticeActivity.this, notices, this);

		// BOTH enables the pull-down (refresh) and pull-up (next page) gestures, which the
		// OnRefreshListener2 below routes to the two load methods.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setAdapter(adapter);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadLatestData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMoreData();
			}
		});

		uncircle = getIntent().getBooleanExtra("uncircle", false);

		loadLatestData();

	}

	public void loadLatestData() {
		// A null id asks for the newest page, while loadMoreData passes the last item's id
		// instead.
		NotificationAPI.getNotice3(null, new Callback<List<Notification>>() {

			@Override
			public void onSuccess(List<Notification> data) {
				notices.clear();
				notices.addAll(data);
				// A new adapter is bound instead of notifying the old one, but it wraps the same
				// notices list.
				adapter = new NoticeAdapter(ShowNoticeActivity.this, notices, ShowNoticeActivity.this);
				listView.setAdapter(adapter);
				listView.onRefreshComplete();
                // The empty-state view is shown for an empty load and hidden again for a non-empty one.
                if (data == null || data.size() <= 0) {
                    viewDefault.setVisibility(View.VISIBLE);
                } else {
                    viewDefault.setVisibility(View.GONE);
                }
                
				MyUmengMessageHandler.cancelSystemNotification(getApplicationContext());
				// The loading dialog opened in onCreate is hidden whether the load succeeds or fails.
				hideLoadingDialog();
			}

			@Override
			public void onFailure(String code, String message) {
				TipUtil.show("加载失败");
				hideLoadingDialog();
				listView.onRefreshComplete();
			}
		});
	}

	private void loadMoreData() {
		// With nothing loaded there is no last id to page from, so no request is made.
		if (notices != null && notices.size() > 0) {
			// For example, with 20 notices loaded, the id of notices.get(19) marks where the next
			// page starts.
			NotificationAPI.getNotice3(notices.get(notices.size() - 1).getId(), new Callback<List<Notification>>() {

				@Override
				public void onSuccess(List<Notification> data) {
					// An empty page leaves the list unchanged but still ends the refresh indicator
					// below.
					if (data != null && data.size() > 0) {
						notices.addAll(data);
						adapter.notifyDataSetChanged();
						
						MyUmengMessageHandler.cancelSystemNotification(getApplicationContext());
					}
					listView.onRefreshComplete();
				}

				@Override
				public void onFailure(String code, String message) {
					TipUtil.show("加载失败");
					listView.onRefreshComplete();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}


	public void back(View view) {
		// Both branches finish, but only the second reports RESULT_OK to the caller.
		if (uncircle && Data.getCircles().size() == 0) {
			finish();
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Posted after super.finish(), so every exit path notifies subscribers such as
		// UncircledActivity, which makes its create button visible again.
		EventBus.getDefault().post(new CircleCreateCancel());
	}

	/**
	 * Removes by adapter position, which must be in 0..size-1, and then binds a new adapter over
	 * the same list.
	 */
	public void deleteItem(int position) {
		notices.remove(position);
		adapter = new NoticeAdapter(this, notices, this);
		listView.setAdapter(adapter);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// This runs after super.onBackPressed() has already finished the activity, so the starts
		// below open a screen in its place.
		boolean fromNotification = getIntent().getBooleanExtra("fromNotification", false);
		if (fromNotification) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}

		boolean fromUnCircleActivity = getIntent().getBooleanExtra("fromUnCircleActivity", false);
		if (fromUnCircleActivity) {
			// The main screen opens here only when at least one circle is cached.
			if (null != Data.getCircles() && Data.getCircles().size() > 0) {
				IntentOperationUtil.startMainActivity(this);
			}
		}
	}
	
	
	/**
	 * Hides the shared progress indicator when a DataLoadFail event is delivered on the main
	 * thread.
	 */
	public void onEventMainThread(DataLoadFail event) {
		LogUtil.e(this, "DataLoadFail");
		UserOperationUtil.showProgress(this, View.GONE);	
	}
}
