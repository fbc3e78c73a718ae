/*
 * Lists the user's circles with a type icon and name, and opens the management screen for the
 * circle that is tapped. getCircle rebuilds the shared row list from Data.getCircles. Both
 * onCreate and the CircleChanged handler call it and then wrap the new list in a fresh adapter,
 * because the old adapter still holds the previous list. Finishing the screen posts a
 * CircleCreateCancel event on the default EventBus.
 */
package com.lanrivan.circle.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivan.circle.R;
import com.lanrivan.circle.adapter.SimpleAdapter;
import com.lanrivan.circle.bean.Circle;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.event.CircleChanged;
import com.lanrivan.circle.event.CircleCreateCancel;
import com.lanrivan.circle.util.IntentOperationUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName: ChooseCircleActivity
 * @Description: 选择圈子管理
 */

public class ChooseCircleActivity extends BaseActivity {

	public PullToRefreshListView listView;
	SimpleAdapter adapter;
	Context context;

	@ViewInject(R.id.view_default)
	View viewDefault;

	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择圈子");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_choosecircle);
		ViewUtils.inject(this);
		context = this;
		listView = (PullToRefreshListView) findViewById(R.id.circle_list);
		// This must run before the adapter is created, since getCircle replaces the list field
		// that the adapter wraps.
		getCircle();
		adapter = new SimpleAdapter(this, list,
				R.layout.item_choose_circle, new String[] { "type", "name" },
				new int[] { R.id.img_circle_type, R.id.tx_circle_name });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Rows in the pull-to-refresh list are offset by one, so position 1 is the first
				// circle.
				Map<String, Object> map = (Map<String, Object>) adapter.getItem(position - 1);
				Long circle_id = (Long) map.get("circle_id");
				Log.d("GZB", "circle_id:" + circle_id + "circle Name:"
						+ map.get("name"));
				
				IntentOperationUtil.startCircleManage(context, circle_id);
				
			}
		});
	}

	public List<Map<String, Object>> getCircle() {
		// The field is reassigned rather than cleared, which is why callers build a new adapter
		// afterwards.
		list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		List<Circle> circleList = Data.getCircles();
		for (Circle circle : circleList) {
			map = new HashMap<String, Object>();
			map.put("circle_id", circle.getId());
			map.put("name", circle.getName());
			Log.d("GZB", "getCircle:Name:" + circle.getName() + ",circle_id"
					+ circle.getId());
			int resType = -1;
			if (circle.getType() != null) {
				// Types 2 and 3 get their own icons, and type 1 or any other value gets the home
				// icon. A null type leaves the row without a type entry, so no icon is bound. The
				// resource id is stored as a string for the adapter.
				switch (circle.getType()) {
				case 2: // 双人圈
					resType = R.drawable.ic_circle_two;
					break;
				case 3: // 好友圈
					resType = R.drawable.ic_circle_friend;
					break;
				case 1: // 家
				default:
					resType = R.drawable.ic_circle_home;
					break;
				}
				map.put("type", String.valueOf(resType));
			}
			list.add(map);
		}
		return list;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void finish() {
		super.finish();
		// The event is posted after the base finish runs, every time this screen finishes.
		EventBus.getDefault().post(new CircleCreateCancel());
	}

	/**
	 * Only change types 0 to 3 rebuild the list and adapter; any other value leaves the current
	 * rows in place.
	 */
	public void onEvent(CircleChanged event) {
		if (event.getChangeType() == 0
				|| event.getChangeType() == 1
				|| event.getChangeType() == 2
				|| event.getChangeType() == 3) {
			Log.d("GZB", "ZZZZ CircleChanged:" + event.getChangeType());
			getCircle();
			adapter = new SimpleAdapter(this, list,
					R.layout.item_choose_circle, new String[] { "type", "name" },
					new int[] { R.id.img_circle_type, R.id.tx_circle_name });
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Map<String, Object> map = (Map<String, Object>) adapter.getItem(position - 1);
					Long circle_id = (Long) map.get("circle_id");
					IntentOperationUtil.startCircleManage(
							context, circle_id);
				}
			});
		}
	}
}
