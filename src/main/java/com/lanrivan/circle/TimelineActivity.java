package com.lanrivan.circle;

import android.os.Bundle;

import com.handmark.pulltorefresh.library.ExtendedListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lanrivan.circle.activity.BaseActivity;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.NewsAPI;
import com.lanrivan.circle.bean.Behavior;
import com.lanrivan.circle.bean.News;
import com.lanrivan.circle.component.PathListView;
import com.lanrivan.circle.event.CircleBehaviorDeleted;
import com.lanrivan.circle.event.UpdateItem;
import com.lanrivan.circle.util.TipUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间轴：我所有圈子的动态（PathListView），下拉刷新、上拉加载更早的。
 */
public class TimelineActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ExtendedListView> {

	private PathListView pathListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timeline);
		setShowBack(true);
		pathListView = new PathListView();
		pathListView.findview(this, findViewById(android.R.id.content));
		pathListView.setReFreashListener(this);
		loadLatest();
	}

	private void loadLatest() {
		NewsAPI.allLatestNews(0L, new Callback<List<Behavior>>() {
			@Override
			public void onSuccess(List<Behavior> list) {
				pathListView.initPathAdpater(list);
			}

			@Override
			public void onFailure(String code, String message) {
				pathListView.pullToRefreshView.onRefreshComplete();
				TipUtil.show(message);
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ExtendedListView> refreshView) {
		loadLatest();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ExtendedListView> refreshView) {
		NewsAPI.allHistoryNews(pathListView.getMinBehaId(), new Callback<List<News>>() {
			@Override
			public void onSuccess(List<News> list) {
				pathListView.appendData(new ArrayList<Behavior>(list));
			}

			@Override
			public void onFailure(String code, String message) {
				pathListView.pullToRefreshView.onRefreshComplete();
				TipUtil.show(message);
			}
		});
	}

	public void onEventMainThread(UpdateItem event) {
		pathListView.updateItem(event.newsId);
	}

	public void onEventMainThread(CircleBehaviorDeleted event) {
		pathListView.deleteItem(event.getBehaviorId().intValue());
	}
}
