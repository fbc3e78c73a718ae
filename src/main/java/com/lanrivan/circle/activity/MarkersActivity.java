/*
 * Lists the current circle's markers in a pull-to-refresh list and reloads them on every onResume.
 * The first query fills markerList and markersHashMap, which is keyed by id. Message 0x0110 on
 * handler then builds the adapter and the item click handler. Pulling down re-queries all markers
 * and replaces the list, while pulling up queries from lastMarkerTime and appends. A MarkerMore
 * event from a row records the chosen marker and opens layout_more, whose delete and back-to-map
 * buttons act on that marker.
 */
package com.lanrivan.circle.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanrivan.circle.R;
import com.lanrivan.circle.adapter.MarkersAdapter;
import com.lanrivan.circle.api2.MarkerAPI;
import com.lanrivan.circle.bean.Marker;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.event.MarkerBackMap;
import com.lanrivan.circle.event.MarkerDelete;
import com.lanrivan.circle.event.MarkerMore;
import com.lanrivan.circle.util.IntentOperationUtil;
import com.lanrivan.circle.util.TipUtil;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 标记点列表界面
 */
public class MarkersActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2{
	
	@ViewInject(R.id.cancel)
	View cancel;
	@ViewInject(R.id.marker_backmap)
	View marker_backmap;
	@ViewInject(R.id.marker_delete)
	View marker_delete;
	
	@ViewInject(R.id.add_markers)
	View add_markers;
	@ViewInject(R.id.listView1)
	public PullToRefreshListView pullToRefreshListView;
	@ViewInject(R.id.view_default)
	View viewDefault;
	@ViewInject(R.id.layout_more)
	View layout_more;
	private Context context;
	private MarkersAdapter markersAdapter;
	//记录上次滚动时的位置，确定向上移动或者向下移动
    private boolean scrollFlag = false;// 标记是否滑动
    /**
     * First visible row at the last touch-scroll callback, compared to tell scroll direction.
     */
    private int lastVisibleItemPosition = 0;// 标记上次滑动位置
    private List<Marker> markerList;
    private HashMap<Long, Marker> markersHashMap;
    private Marker marker;
    /**
     * 0 means no marker has been chosen, and delete is skipped.
     */
    private long marker_id = 0;
    /**
     * Creation time in ms of the last list item, used as the date for the pull-up query.
     */
    private long lastMarkerTime = 0l;

	private long circleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_markers);
		ViewUtils.inject(this);
		context = this;
		
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);  
		pullToRefreshListView.setOnRefreshListener(this); 
		// Direction is tracked only while a finger drags the list; flings and idle clear the flag.
		pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    scrollFlag = false;  
                    break;  
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    scrollFlag = false;  
                    break;  
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    scrollFlag = true;  
                    break;  
             default:  
                  break;  
				}
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
	            if(scrollFlag){  
	                // Moving from first row 3 to 5 shows the add button, and going back to 2 hides
	                // it.
	                if(firstVisibleItem > lastVisibleItemPosition){  
	                    add_markers.setVisibility(View.VISIBLE);
	                }else if(firstVisibleItem < lastVisibleItemPosition){  
	                    add_markers.setVisibility(View.GONE);
	                }  
	                lastVisibleItemPosition = firstVisibleItem;  
	            }  
				
			}});
		marker_delete.setOnClickListener(this);
		cancel.setOnClickListener(this);
		
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		init();
	}
	
	private void init(){
		circleId = Data.getCurrentCircleId();
		
		// With no current circle, nothing is queried and the list keeps its old state.
		if(circleId > 0){
			MarkerAPI.query(circleId, null, new com.lanrivan.circle.api2.Callback<List<Marker>>(){
				@Override
				public void onSuccess(List<Marker> data) {
					
					super.onSuccess(data);
					markerList = data;
					
					if(markerList.size()<=0){
						viewDefault.setVisibility(View.VISIBLE);
					}
					else{
						viewDefault.setVisibility(View.GONE);
					}
					if(markerList.size() > 0){
						for(Marker mk : markerList){
							if(markersHashMap == null){
								markersHashMap = new HashMap<Long, Marker>();
							}
							// The map holds the same objects as the list, so a marker found by id
							// can be removed from markerList.
							markersHashMap.put(mk.getId(), mk);
							
						}
						// The last item's time becomes the cursor for the next pull-up page.
						lastMarkerTime = markerList.get(markerList.size()-1).getCreateTime().getTime();
						Message msg = new Message();
						msg.what = 0x0110;
						handler.sendMessage(msg);
					}
				
				}

				@Override
				public void onFailure(String code, String message) {
					super.onFailure(code, message);
				}
			
			});
		}
	
	}
	
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Each 0x0110 builds a new adapter over markerList.
			if(msg.what == 0x0110){
				markersAdapter = new MarkersAdapter(context, markerList);
				pullToRefreshListView.setAdapter(markersAdapter);
				
				pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position is shifted by one for the refresh header the library list adds,
						// so position 1 is markerList's first marker.
						Marker mk = markersAdapter.getItem(position-1);
						if(mk != null){
							IntentOperationUtil.startMarkerDetailActivity(context, mk);
						}
					}
				});
			}
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * Called by EventBus for MarkerMore posts; stores the marker and its id for the panel's
	 * buttons.
	 */
	public void onEvent(MarkerMore event){
		marker = event.getMarker();
		marker_id = event.getMarker().getId();
		layout_more.setVisibility(View.VISIBLE);
		layout_more.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				layout_more.setVisibility(View.GONE);
				return true;
			}});
	}
	
	

	@OnClick({R.id.cancel,R.id.add_markers,R.id.marker_delete,R.id.marker_backmap})
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.cancel:
				layout_more.setVisibility(View.GONE);
				break;
			case R.id.marker_delete:
				// On success, removes the map's object for marker_id from the list, refreshes the
				// adapter, updates the empty view and posts MarkerDelete.
				if(marker_id != 0){
					MarkerAPI.delete(marker_id, new com.lanrivan.circle.api2.Callback<Void>(){
						@Override
						public void onSuccess(Void data) {
							TipUtil.show("标记删除成功");
							layout_more.setVisibility(View.GONE);
							markerList.indexOf(marker);
							Log.d("GZB", "remove:"+markerList.remove(markersHashMap.get(marker_id)));
							markersAdapter.notifyDataSetChanged();
							if(markerList.size()<=0){
								viewDefault.setVisibility(View.VISIBLE);
							}
							else{
								viewDefault.setVisibility(View.GONE);
							}
							EventBus.getDefault().post(new MarkerDelete(marker));
							super.onSuccess(data);
						}

						@Override
						public void onFailure(String code, String message) {
							TipUtil.show("标记删除失败"+message);
							super.onFailure(code, message);
						}
					});
				}
				
				break;
			case R.id.marker_backmap:
				// An id of 0 or an unknown id gives null and shows the tip; the screen finishes
				// either way.
				Marker mk = markersHashMap.get(marker_id);
				if(mk != null && mk.getLatlng() != null){
					IntentOperationUtil.startMainActivity(MarkersActivity.this);
					EventBus.getDefault().post(new MarkerBackMap(mk));
				}
				else{
					TipUtil.show("该标记没有坐标！");
				}
				finish();
				
				break;
			case R.id.add_markers:
				IntentOperationUtil.startAddMarkerActivity(context);
				break;
		}
	}
	
	private void getDownLoad(){
		MarkerAPI.query(circleId, null, new com.lanrivan.circle.api2.Callback<List<Marker>>(){
			@Override
			public void onSuccess(List<Marker> data) {
				
				super.onSuccess(data);
				if(data.size() > 0){
					// Replaces the contents in place only when the result is non-empty; an empty
					// reply keeps the old list, and the map is never cleared.
					markerList.clear();
					markerList.addAll(data);
					for(Marker mk : markerList){
						if(markersHashMap == null){
							markersHashMap = new HashMap<Long, Marker>();
						}
						markersHashMap.put(mk.getId(), mk);
						
					}
					lastMarkerTime = markerList.get(markerList.size()-1).getCreateTime().getTime();
					markersAdapter = new MarkersAdapter(context, markerList);
					pullToRefreshListView.setAdapter(markersAdapter);
					viewDefault.setVisibility(View.GONE);
					pullToRefreshListView.onRefreshComplete();
				}else{
					pullToRefreshListView.onRefreshComplete();
				}
			
			}

			@Override
			public void onFailure(String code, String message) {
				pullToRefreshListView.onRefreshComplete();
				super.onFailure(code, message);
			}
		
		});
	}
	
	private void getUpLoad(){
		// The query starts from the last loaded marker's creation time.
		Date date = new Date(lastMarkerTime);
		MarkerAPI.query(circleId, date, new com.lanrivan.circle.api2.Callback<List<Marker>>(){
			@Override
			public void onSuccess(List<Marker> data) {
				
				super.onSuccess(data);
				if(data.size() > 0){
					markerList.addAll(data);
					for(Marker mk : data){
						if(markersHashMap == null){
							markersHashMap = new HashMap<Long, Marker>();
						}
						markersHashMap.put(mk.getId(), mk);
						
					}
					lastMarkerTime = markerList.get(markerList.size()-1).getCreateTime().getTime();
					// If the first load found nothing, no adapter exists yet, so the 0x0110 path
					// builds it.
					if(markersAdapter == null){
						handler.sendEmptyMessage(0x0110);
						viewDefault.setVisibility(View.GONE);
					}else{
						markersAdapter.notifyDataSetChanged();
					}
					
					pullToRefreshListView.onRefreshComplete();
				}else{
					pullToRefreshListView.onRefreshComplete();
				}
			
			
			}

			@Override
			public void onFailure(String code, String message) {
				pullToRefreshListView.onRefreshComplete();
				super.onFailure(code, message);
			}
		
		});
	}
	/**
	 * A pull from the top reloads the whole list.
	 */
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase refreshView) {
		//下拉刷新
		getDownLoad();
		
	}

	/**
	 * A pull from the bottom appends the next page.
	 */
	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase refreshView) {
		//上拉加载
		getUpLoad();
	}

	
}
