/*
 * Shows the news feed of the current circle as a list of HashMap rows kept in data, which toRow
 * builds and IntimacyCircleAdapter renders. Pulling down calls loadNews(0), which replaces the
 * rows with the newest page and reloads the unread-reply banner. Pulling up passes minId, the id
 * of the oldest row shown, and appends the older page. Taps open the detail screen, long presses
 * open the reply screen, and EventBus events (registered by BaseFragment) reload the list, patch
 * one row in place, or remove one.
 */
package com.lanrivan.circle.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrivan.circle.R;
import com.lanrivan.circle.activity.IntimacyDetailActivity;
import com.lanrivan.circle.adapter.IntimacyCircleAdapter;
import com.lanrivan.circle.adapter.ReplyAdapter;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.ImageDownloader;
import com.lanrivan.circle.api2.NewsAPI;
import com.lanrivan.circle.bean.Attitude;
import com.lanrivan.circle.bean.Behavior;
import com.lanrivan.circle.bean.CommentReply;
import com.lanrivan.circle.bean.Location;
import com.lanrivan.circle.bean.News;
import com.lanrivan.circle.bean.User;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.event.BackIntimacyTop;
import com.lanrivan.circle.event.CircleBehaviorDeleted;
import com.lanrivan.circle.event.NewsComment;
import com.lanrivan.circle.event.PhotoSucessed;
import com.lanrivan.circle.util.DateUtil;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.util.TypeIconUtil;
import com.lanrivan.circle.util.UserOperationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 亲密圈：当前圈子的动态（IntimacyCircleAdapter），下拉刷新、上拉加载更早的。
 * 点一条看详情，长按评论；顶部是别人对我的动态的新评论和表态数，点开看是哪些。
 */
public class IntimacyCircleFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * FROM and TO pair up by index: each row key in FROM is bound to the view id at the same
	 * position in TO, so the two arrays must keep the same length and order.
	 */
	private static final String[] FROM = { "img_avatar", "tv_name", "tv_time", "img_flag", "tv_distance", "img_bg" };
	private static final int[] TO = { R.id.img_avatar, R.id.tv_name, R.id.tv_time, R.id.img_flag, R.id.tv_distance,
			R.id.img_bg };

	private PullToRefreshListView pullToRefreshView;
	private TextView tvUnread;
	private IntimacyCircleAdapter adapter;
	/**
	 * Shared by reference with the adapter, so every change below must be followed by
	 * adapter.notifyDataSetChanged(). Click positions index straight into this list.
	 */
	private final ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private List<CommentReply> replies;
	private Long circleId;
	/** 已显示的最早一条动态的id，上拉时取比它更早的 */
	private Long minId = 0L;

	public static Fragment newInstance() {
		return new IntimacyCircleFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_intimacy_circle, container, false);
		tvUnread = (TextView) view.findViewById(R.id.tv_unread);
		tvUnread.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showReplies();
			}
		});
		pullToRefreshView = (PullToRefreshListView) view.findViewById(R.id.notice_list);
		pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshView.setOnRefreshListener(this);
		ListView listView = pullToRefreshView.getRefreshableView();
		adapter = new IntimacyCircleAdapter(getActivity(), listView, data, FROM, TO);
		adapter.setListView(listView);
		// 照片动态把缩略图放进 img_bg；没有照片时保留按类型设的插图
		adapter.setViewBinder(new IntimacyCircleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object value, String text) {
				// Only img_bg gets special handling. A row without pictures has no img_bg value,
				// so returning true stops binding and the view keeps whatever it already shows.
				// When a value is present, the view is made visible and false hands it on to
				// normal binding.
				if (view.getId() != R.id.img_bg) {
					return false;
				}
				if (value == null) {
					return true;
				}
				view.setVisibility(View.VISIBLE);
				return false;
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		// The first page is requested as soon as the view exists, so the list fills without a pull
		// gesture.
		loadNews(0L);
		return view;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadNews(0L);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadNews(minId);
	}

	/** before 为0时取最新的一页，替换已有的 */
	private void loadNews(final Long before) {
		// The circle id is read again on every load, so switching circles takes effect on the next
		// refresh; loadReplies and showReplies reuse this value.
		circleId = Data.getCurrentCircleId();
		NewsAPI.circleNews(circleId, before, new Callback<List<News>>() {
			@Override
			public void onSuccess(List<News> list) {
				// The pull indicator is stopped before the isLive check, so it stops even when the
				// result is discarded.
				pullToRefreshView.onRefreshComplete();
				if (!isLive()) {
					return;
				}
				// A before value of 0 means a fresh first page, so old rows are cleared; any other
				// value appends older rows below the existing ones.
				if (before == 0) {
					data.clear();
				}
				for (News news : list) {
					data.add(toRow(news));
					// The last id seen becomes minId, which assumes the server returns newest
					// first. For example, ids 120 down to 101 leave minId at 101, and the next
					// pull-up asks for rows before 101. An empty page leaves minId unchanged.
					minId = news.getId();
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String code, String message) {
				pullToRefreshView.onRefreshComplete();
				TipUtil.show(message);
			}
		});
		// Unread replies are reloaded only on a first-page load, not when paging older items.
		if (before == 0) {
			loadReplies();
		}
	}

	/** 别人对我的动态的未读评论和表态 */
	private void loadReplies() {
		NewsAPI.getUnreadComments(circleId, new Callback<List<CommentReply>>() {
			@Override
			public void onSuccess(List<CommentReply> list) {
				if (!isLive()) {
					return;
				}
				replies = list;
				// The banner stays hidden when the list is empty, so showReplies can only be
				// reached after a non-empty replies list has been stored.
				tvUnread.setText(list.size() + "条新消息");
				tvUnread.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
			}
		});
	}

	private void showReplies() {
		new AlertDialog.Builder(getActivity()).setTitle("新消息")
				.setAdapter(new ReplyAdapter(getActivity(), R.layout.item_reply_comment, replies), null)
				.setPositiveButton("确定", null).show();
		// The replies are marked read on the server as soon as the dialog opens, and the banner is
		// hidden locally without waiting for a response.
		NewsAPI.setCommentRead(circleId);
		tvUnread.setVisibility(View.GONE);
	}

	/** 动态 → IntimacyCircleAdapter 的一行（键见该适配器与 IntimacyDetailActivity） */
	private HashMap<String, Object> toRow(Behavior news) {
		HashMap<String, Object> row = new HashMap<String, Object>();
		// The row's "type" is the adapter's type code from rowType, and the type icon is picked
		// from that same code.
		int type = rowType(news);
		row.put("type", type);
		row.put("news_id", news.getId());
		row.put("img_flag", TypeIconUtil.getIconByType(type));
		row.put("tv_title", news.getTitle());
		row.put("tv_content", news.getContent() == null ? "" : news.getContent());
		row.put("tv_location", news.getAddress());
		row.put("btn_location", "查看位置");
		row.put("str_latitude", news.getLatitude());
		row.put("str_longitude", news.getLongitude());
		row.put("tv_distance", distance(news));
		User user = Data.getUser(news.getUserId());
		// A name known locally through Data.getUser takes priority over the nickname sent with the
		// news item.
		row.put("tv_name", user != null ? user.getShowName() : news.getUserNickname());
		row.put("img_avatar", ImageDownloader.getSquareUrl(news.getUserAvatar()));
		row.put("tv_time", DateUtil.getStandardDate(news.getCreateTime()));
		// Only the first picture is used as the thumbnail. Rows without pictures get no img_bg key
		// at all, which the ViewBinder relies on.
		if (news.getPictures() != null && news.getPictures().size() > 0) {
			row.put("img_bg", ImageDownloader.getThumbUrl(news.getPictures().get(0)));
		}
		ArrayList<HashMap<String, Object>> liked = new ArrayList<HashMap<String, Object>>();
		boolean mine = false;
		if (news.getAttitudes() != null) {
			for (Attitude attitude : news.getAttitudes()) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("user_id", attitude.getUserId());
				item.put("attitude", UserOperationUtil.getAtitudeType(attitude.getAttitude()));
				item.put("img_avatar", ImageDownloader.getSquareUrl(attitude.getUserAvatar()));
				item.put("tv_name", attitude.getUserNickname());
				liked.add(item);
				// cb_commented becomes true if any attitude was made by the current user. For
				// example, three attitudes with one of them mine give true.
				mine |= attitude.getUserId().equals(Data.getMyInfo().getId());
			}
		}
		row.put("list_comments", liked);
		row.put("cb_commented", mine);
		return row;
	}

	/** 动态类型 → 适配器的类型：2 照片、3 带标签的签到（子类型4001..4008）、4 签到、5 求助、8 低电量 */
	private static int rowType(Behavior news) {
		Integer subtype = news.getSubtype();
		switch (news.getType()) {
		case 2:
			return 2001;
		case 3:
			// Only subtypes 4001 to 4008 are shifted down by 1000, so 4005 gives 3005. A missing
			// or out-of-range subtype such as 5000 falls back to 3001.
			return subtype != null && subtype >= 4001 && subtype <= 4008 ? subtype - 1000 : 3001;
		case 4:
			return 3001;
		case 5:
			return 4001;
		case 8:
			return 4002;
		default:
			// Unknown types pass through unchanged; a type of 7 stays 7.
			return news.getType();
		}
	}

	private static String distance(Behavior news) {
		Location me = Data.getMyLocation();
		// "Unknown" is returned when either side lacks a position.
		if (me == null || me.getLatitude() == null || news.getLatitude() == null || news.getLongitude() == null) {
			return "未知";
		}
		float meters = AMapUtils.calculateLineDistance(new LatLng(me.getLatitude(), me.getLongitude()),
				new LatLng(news.getLatitude(), news.getLongitude()));
		// Below 1000 metres the value is truncated to whole metres, so 999.6 gives "999米".
		// Otherwise it is shown in kilometres with one decimal, so 1500 gives "1.5公里".
		return meters < 1000 ? (int) meters + "米" : String.format("%.1f公里", meters / 1000);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The ListView's position counts its header views, so they are subtracted to index data.
		// With one header, position 1 is row 0.
		position -= ((ListView) parent).getHeaderViewsCount();
		Intent intent = new Intent(getActivity(), IntimacyDetailActivity.class);
		// The row map goes along with its index, so a later NewsComment event can update this same
		// row by position.
		intent.putExtra("news", data.get(position));
		intent.putExtra("position", position);
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The same header correction as onItemClick maps the pressed item to its row.
		HashMap<String, Object> row = data.get(position - ((ListView) parent).getHeaderViewsCount());
		Intent intent = new Intent("com.lanrivan.circle.ReplyComment");
		intent.putExtra("BEHAVIORID", (Long) row.get("news_id"));
		intent.putExtra("behavior", row);
		intent.putExtra("address", (String) row.get("tv_location"));
		intent.putExtra("TARGETID", -1);
		startActivity(intent);
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}

	public void onEventMainThread(BackIntimacyTop event) {
		if (event.isRefresh()) {
			loadNews(0L);
		}
		// The list always scrolls to the top; a reload happens only when the event asks for it.
		pullToRefreshView.getRefreshableView().setSelection(0);
	}

	/** 详情里表了态：更新那一行 */
	public void onEventMainThread(NewsComment event) {
		// The position came from an earlier click, so it is bounds-checked against the current
		// list; a reload may have shrunk it since then.
		if (event.getPosition() >= 0 && event.getPosition() < data.size()) {
			data.get(event.getPosition()).put("list_comments", event.getLikedData());
			data.get(event.getPosition()).put("cb_commented", true);
			adapter.notifyDataSetChanged();
		}
	}

	public void onEventMainThread(PhotoSucessed event) {
		loadNews(0L);
	}

	public void onEventMainThread(CircleBehaviorDeleted event) {
		for (int i = 0; i < data.size(); i++) {
			// news_id holds the boxed Long from toRow, and only the first matching row is removed
			// before returning.
			if (data.get(i).get("news_id").equals(event.getBehaviorId())) {
				data.remove(i);
				adapter.notifyDataSetChanged();
				return;
			}
		}
	}
}
