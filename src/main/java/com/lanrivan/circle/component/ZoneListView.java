/*
 * Drives a pull-to-refresh feed by turning Behavior records into the row maps that PathAdapter
 * renders. It then edits those rows in place for deletions, server refreshes and new comments. Row
 * maps live in data and the matching records in pathTimeLineList; initPathAdpater replaces both,
 * and appendData grows them, so it needs an earlier initPathAdpater call. findview must run first,
 * because the list, reply panel and input are stored in static fields that the static showComment
 * also uses; the last instance to call findview owns them. Date headers depend on the order rows
 * are formatted in, through positionTime.
 */
package com.lanrivan.circle.component;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.RelativeLayout;

import com.amap.api.maps.model.LatLng;
import com.handmark.pulltorefresh.library.ExtendedListView;
import com.handmark.pulltorefresh.library.ImageListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshImageListView;
import com.lanrivan.circle.R;
import com.lanrivan.circle.activity.BaseActivity;
import com.lanrivan.circle.adapter.PathAdapter;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.ImageDownloader;
import com.lanrivan.circle.api2.NewsAPI;
import com.lanrivan.circle.bean.Behavior;
import com.lanrivan.circle.bean.Comment;
import com.lanrivan.circle.bean.User;
import com.lanrivan.circle.component.comment.CommentBtnClickListener;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.event.ComentSucessed;
import com.lanrivan.circle.event.UpdateItem;
import com.lanrivan.circle.util.DateUtil;
import com.lanrivan.circle.util.LogUtil;
import com.lanrivan.circle.util.NumberUtil;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.util.TypeIconUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unused")
public class ZoneListView implements ExtendedListView.OnPositionChangedListener, View.OnClickListener
{
    public static ImageListView dataListView;
    public PullToRefreshImageListView pullToRefreshView;
    private Button replyBtn = null;
    private static RelativeLayout reply_ll_input = null;
    /**
     * Data index chosen by showComment and read when the reply button is pressed; shared by all
     * instances.
     */
    private static int position = -1;
    private static EditText commentMsg = null;

    public ArrayList<HashMap<String, Object>> data;
    List<PathTimeLine> mTimeLineList;

    public List<PathTimeLine> pathTimeLineList;
    private Context context = null;

    /**
     * Smallest behavior id formatted so far; -1 means none yet.
     */
    private Long minBehaId = -1L;
    /**
     * Time of the last item seen by conversionTime, used to decide whether the next item starts a
     * new day.
     */
    private Long positionTime = System.currentTimeMillis();
    private float[] lastTime = new float[]
    { 0, 0 };

    public ZoneListView()
    {

    }

    /**
     * Position saved by saveFirstVisableListViewItem and used once by the next restore.
     */
    public int FirstVisableListViewItemIndex=0;
    public ImageListView findview(Context context, View view)
    {
	replyBtn = (Button) view.findViewById(R.id.button_reply);
	replyBtn.setOnClickListener(this);
	commentMsg = (EditText) view.findViewById(R.id.editText1);
	reply_ll_input = (RelativeLayout) view.findViewById(R.id.reply_ll_input);
	pullToRefreshView = (PullToRefreshImageListView) view.findViewById(R.id.notice_list);
	// Only a pull at the end of the list reaches the listener given to setReFreashListener.
	pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	dataListView = pullToRefreshView.getRefreshableView();
	dataListView.setOnPositionChangedListener(this);
	// A 0, transparent, cache colour hint avoids a solid fill behind rows while scrolling.
	dataListView.setCacheColorHint(0);
	this.context = context;
	return dataListView;
    }

    public void setReFreashListener(PullToRefreshBase.OnRefreshListener2<ImageListView> onRefreshListener2)
    {
	pullToRefreshView.setOnRefreshListener(onRefreshListener2);
    }

    public void setReFreshHeadListener(ImageListView.OnRefreshListener refresh)
    {
	dataListView.setOnRefreshListener(refresh);
    }

    public void setTimeLineList(List<PathTimeLine> list)
    {
	pathTimeLineList = list;
    }


    @Override
    public void onPositionChanged(ExtendedListView listView, int position, View scrollBarPanel)
    {

    }

    @Override
    public void onScollPositionChanged(View scrollBarPanel, int position)
    {

    }

    public void appendData(List<Behavior> mNewsList)
    {
	// New rows go at the end of the current data and pathTimeLineList.
	formatListMap(mNewsList, pathTimeLineList, data);
	noticeDataChanged();

    }

    public void noticeDataChanged()
    {
	// When headers or footers exist, getAdapter returns a HeaderViewListAdapter wrapper. In that
	// case the wrapped adapter is notified.
	if (dataListView.getAdapter() instanceof BaseAdapter)
	{
	    ((BaseAdapter) dataListView.getAdapter()).notifyDataSetChanged();
	}
	else if (dataListView.getAdapter() instanceof HeaderViewListAdapter
		&& ((HeaderViewListAdapter) dataListView.getAdapter()).getWrappedAdapter() instanceof BaseAdapter)
	{
	    ((BaseAdapter) ((HeaderViewListAdapter) dataListView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
	}
	// Also ends the refresh indicator, so appendData, deleteItem and updateItem callers need not.
	pullToRefreshView.onRefreshComplete();
    }

    public PathAdapter initPathAdpater(List<Behavior> mNewsList){
	// Replaces data and the timeline list and resets positionTime, but minBehaId is not reset.
	positionTime = System.currentTimeMillis();
	mTimeLineList = new ArrayList<PathTimeLine>();
	data = new ArrayList<HashMap<String, Object>>();
	formatListMap(mNewsList, mTimeLineList, data);
	LogUtil.i(this, "formatListMap data.size:" + data.size());
	setTimeLineList(mTimeLineList);
	// The from keys bind by index to the to view ids, e.g. "name" to the author name view; each
	// key is one formatListMap writes.
	PathAdapter mSimpleAdapter = new PathAdapter(context, data, R.layout.mixed_feed_activity_item,

		new String[]
			{ "avatar", "name", "type", "context", "image", "attitudesSize", "address", "create_time" }, new int[]
			{ R.id.mixed_feed_author_photo_overlay, R.id.mixed_feed_authorname, R.id.moment_bigdot, R.id.context, R.id.imageView1,
				R.id.comment_button_text, R.id.address, R.id.tv_time }
	, new CommentBtnClickListener());
	dataListView.setAdapter(mSimpleAdapter);
	pullToRefreshView.onRefreshComplete();
	// Restores any saved scroll position once the new adapter is set.
	resumeListViewAtFirstVisableListViewItem();
	return mSimpleAdapter;
    }
    /**
     * Same as the other overload, but the caller supplies the row layout and key-to-view mapping;
     * mNewsList must not be null, since its size is logged first.
     */
    public PathAdapter initPathAdpater(List<Behavior> mNewsList,int layoutId, String[] from,int[] to)
    {
	LogUtil.i(this, "initPathAdpater list.size:" + mNewsList.size());
	positionTime = System.currentTimeMillis();
	mTimeLineList = new ArrayList<PathTimeLine>();
	data = new ArrayList<HashMap<String, Object>>();
	formatListMap(mNewsList, mTimeLineList, data);
	LogUtil.i(this, "formatListMap data.size:" + data.size());

	setTimeLineList(mTimeLineList);

	PathAdapter mSimpleAdapter = new PathAdapter(context, data, layoutId,
		from,
		to
	, new CommentBtnClickListener());
	dataListView.setAdapter(mSimpleAdapter);
	pullToRefreshView.onRefreshComplete();
	resumeListViewAtFirstVisableListViewItem();
	return mSimpleAdapter;
    }

    /**
     * Adds one map and one record per item and tracks the smallest id: ids 50, 42, 47 leave
     * minBehaId at 42. An exception stops the loop but keeps the rows already added; a null list
     * adds nothing.
     */
    private void formatListMap(List<Behavior> mNewsList, List<PathTimeLine> mTimeLineList, ArrayList<HashMap<String, Object>> data_return)
    {

	if (mNewsList != null)
	{
	    try
	    {
		for (int i = 0; i < mNewsList.size(); i++)
		{
		    if (minBehaId < 0L)
		    {
			minBehaId = mNewsList.get(i).getId();
		    }
		    if (minBehaId > mNewsList.get(i).getId())
		    {
			minBehaId = mNewsList.get(i).getId();
		    }
		    HashMap<String, Object> ha = formatListMap(mNewsList.get(i));
		    // The Behavior itself is the timeline entry, keeping both lists index-aligned.
		    mTimeLineList.add(mNewsList.get(i));

		    data_return.add(ha);

		}
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }

	}
    }

    /**
     * Builds the row map that PathAdapter renders; openComment, deleteItem and updateItem read its
     * "beha_id", "address", "latitude" and "longitude" keys.
     */
    private HashMap<String, Object> formatListMap(Behavior behavior)
    {

	HashMap<String, Object> ha = new HashMap<String, Object>();
	User user = Data.getUser(behavior.getUserId());
	if (user != null)
	{
	    // A locally known user's display name wins over the nickname stored with the record.
	    ha.put("name", user.getShowName());
	}
	else
	{
	    ha.put("name", behavior.getUserNickname());
	}

	ha.put("beha_id", behavior.getId());
	ha.put("userId", behavior.getUserId());
	ha.put("attitudes", behavior.getAttitudes());
	// An empty string, not 0, when there are no attitudes, so the count view shows nothing.
	ha.put("attitudesSize", behavior.getAttitudes() != null && behavior.getAttitudes().size() != 0 ? behavior.getAttitudes().size() : "");
	ha.put("avatar", ImageDownloader.getSquareUrl(behavior.getUserAvatar()));
	ha.put("avatarId", behavior.getUserAvatar());
	// Types 6000 to 7004 show "title: content"; type 6003 is then overwritten to show the title
	// alone.
	ha.put("context", isBelongList(behavior.getType()) ? behavior.getTitle() + ": " + behavior.getContent() : behavior.getContent());
	if (behavior.getType().equals(6003))
	{
	    ha.put("context", behavior.getTitle());
	}
	DateUtil dateUtil = new DateUtil();
	ha.put("create_time", dateUtil.getTimeString(DateUtil.SimpleDateFormat__HHMM, behavior.getCreateTime().getTime()));
	// This call moves positionTime, so formatting order decides which rows get a date header.
	String create_date = conversionTime(behavior.getCreateTime().getTime());
	ha.put("create_date", create_date);
	if (behavior.getType() == 3)
	{
	    // Type 3 takes its icon from the subtype instead of the type.
	    ha.put("type", TypeIconUtil.getIconBySubType(behavior.getSubtype()));
	}
	else
	{
	    ha.put("type", TypeIconUtil.getIconByType(behavior.getType()));
	}

	if (behavior.getPictures() != null && behavior.getPictures().size() > 0)
	{
	    ha.put("image", ImageDownloader.getThumbUrl(behavior.getPictures().get(0)));
	    ha.put("image_big", ImageDownloader.getPictureUrl(behavior.getPictures().get(0)));
	}
	else
	{
	    // Without pictures the slot gets a transparent drawable id and no "image_big" key is
	    // written.
	    ha.put("image", R.drawable.transparent);
	}
	ha.put("comment", behavior.getComments());
	ha.put("address", behavior.getAddress());
	ha.put("latitude", behavior.getLatitude());
	ha.put("longitude", behavior.getLongitude());

	return ha;

    }

    private boolean isBelongList(int type)
    {
	if (type >= 6000 && type <= 7004)
	{
	    return true;
	}

	return false;
    }

    public Long getMinBehaId()
    {
	return minBehaId;
    }

    private void openComment(int position)
    {
	Intent intent = new Intent("com.lanrivan.circle.ReplyComment");
	// List positions count header views, so with one header, position 3 is data index 2.
	int i = position - dataListView.getHeaderViewsCount();
	try
	{
	    intent.putExtra("BEHAVIORID", (Long) data.get(i).get("beha_id"));
	    intent.putExtra("address", (String) data.get(i).get("address"));
	    if (data.get(i).get("latitude") != null && data.get(i).get("longitude") != null)
	    {
		LatLng latLng = new LatLng((Double) data.get(i).get("latitude"), (Double) data.get(i).get("longitude"));

		// Coordinates of exactly (0, 0) count as no location and are sent as a null extra.
		if (latLng.equals(new LatLng(0.0, 0.0)))
		{
		    latLng = null;
		}
		intent.putExtra("latlng", latLng);
	    }

	    intent.putExtra("behavior", data.get(i));

	    Long target = -1L;
	    intent.putExtra("TARGETID", target);
	    context.startActivity(intent);
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	}

    }


    public void saveFirstVisableListViewItem()
    {
	if (dataListView != null)
	{
	    FirstVisableListViewItemIndex = dataListView.getFirstVisiblePosition();
	    LogUtil.e(this, "saveFirstVisableListViewItem:" + FirstVisableListViewItemIndex);
	    LogUtil.e(this, "saveFirstVisableListViewItem:" + dataListView.getScrollY());

	}

    }
    public void resumeListViewAtFirstVisableListViewItem()
    {
	if (dataListView != null)
	{
	    dataListView.setSelection(FirstVisableListViewItemIndex);
	    if(FirstVisableListViewItemIndex>dataListView.getCount())
	    {
	    }

	    LogUtil.e(this, "resumeListViewAtFirstVisableListViewItem:" + FirstVisableListViewItemIndex);

	}
	// Reset after use, so only the first restore after a save jumps back; later ones go to the
	// top.
	FirstVisableListViewItemIndex =0;

    }



    public void deleteItem(int id)
    {
	if (data != null)
	{
	    // Only the first row whose "beha_id" equals id is removed, with a single notify.
	    for (int i = 0; i < data.size(); i++)
	    {
		Long getid = (Long) data.get(i).get("beha_id");
		if (getid != null && id == getid)
		{
		    data.remove(i);
		    noticeDataChanged();
		    return;
		}
	    }
	}
	return;
    }

    public void updateItem(final Long newsId)
    {
	NewsAPI.getNews(newsId, new Callback<Behavior>()
	{
	    @Override
	    public void onSuccess(Behavior behavior)
	    {
		int indexInArrayList = 0;
		LogUtil.i(this, "updateItem:news_id:" + String.valueOf(newsId));

		try
		{
		    for (HashMap<String, Object> map : data)
		    {
			Long nesId = NumberUtil.toLong(map.get("beha_id"));
			
			if (newsId.equals(nesId))
			{
			    // Replaces the row at its index, keeping its place; reformatting also recomputes
			    // its date header against the current positionTime and moves it.
			    data.set(indexInArrayList, formatListMap(behavior));
			    // new Handler() binds to the looper of the thread running onSuccess, and posting
			    // defers the notify until after this callback returns.
			    new Handler().post(new Runnable()
			    {

				@Override
				public void run()
				{
				    noticeDataChanged();
				}
			    });
			    LogUtil.i(this, "update:" + indexInArrayList);

			    // Stops at the first match; with no match nothing changes.
			    return;
			}
			indexInArrayList++;
		    }

		}
		catch (Exception e)
		{
		    e.printStackTrace();
		}

	    }

	    @Override
	    public void onFailure(String code, String message)
	    {
		super.onFailure(code, message);
	    }
	});
    }

    /**
     * Uses the static views set by findview; the position is kept for sendComment, which indexes
     * data with it directly, with no header offset.
     */
    public static void showComment(int position)
    {
	
	ZoneListView.position = position;
	dataListView.setSelection(position);
	reply_ll_input.setVisibility(View.VISIBLE);
	commentMsg.setText("");
	commentMsg.setFocusable(true);
	commentMsg.requestFocus();
	InputMethodManager imm = (InputMethodManager) commentMsg.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	// Toggles the soft keyboard so it opens for the focused input.
	imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onClick(View v)
    {
	if (v == replyBtn)
	{
	    sendComment(position);
	}

    }

    private void sendComment(int position)
    {
	final Long behaviorId = (Long) data.get(position).get("beha_id");
	final Long targetId = null;
	// behaviorId is unboxed here, so the row must carry a "beha_id"; empty input shows a tip and
	// leaves the panel open.
	if (behaviorId >= 0)
	{
	    if (TextUtils.isEmpty(commentMsg.getText()))
	    {

		TipUtil.show(context.getString(R.string.tip_notnull));
		commentMsg.requestFocus();
		return;
	    }
	    else
	    {
		NewsAPI.createNewsComment(behaviorId, targetId, commentMsg.getText().toString(), new Callback<Comment>()
		{
		    @Override
		    public void onSuccess(Comment data)
		    {
			((BaseActivity) context).hideSoft(commentMsg);
			// Announces the new comment and a refresh of this behavior's row on the default
			// EventBus.
			EventBus.getDefault().post(new ComentSucessed(behaviorId, targetId));
			EventBus.getDefault().post(new UpdateItem(behaviorId));
			reply_ll_input.setVisibility(View.GONE);

		    }

		    @Override
		    public void onFailure(String code, String message)
		    {
			// On failure the panel is hidden but the typed text stays in the field.
			reply_ll_input.setVisibility(View.GONE);
		    }
		});

	    }

	}
    }

    // Returns a date header only for the first item of a day other than today
    private String conversionTime(Long longTime)
    {
	// Example with positionTime reset to now: today, yesterday 18:00, yesterday 09:00 and two days
	// ago give "", a header, "" and a header; in unsorted order, yesterday, two days ago,
	// yesterday, all three get headers.
	String createTime = "";
	if (DateUtil.isSameDate(longTime, System.currentTimeMillis()))
	{
	    positionTime = longTime;
	}
	else
	{
	    if (!DateUtil.isSameDate(longTime, positionTime))
	    {
		positionTime = longTime;
		createTime = DateUtil.homePageTime(longTime);
	    }

	}

	return createTime;
    }

}
