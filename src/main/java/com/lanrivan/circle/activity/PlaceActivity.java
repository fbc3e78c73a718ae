/*
 * Lists the places of the circle whose id comes in the "CIRCLE_ID" extra. Each onResume runs init,
 * which fetches the places through PlaceAPI.getPlaces and posts message 0x0110 so that mHandler
 * builds a new PlaceAdapter over list. A pull-down refresh instead refills the existing list and
 * notifies the adapter, falling back to the handler when no list exists yet. Touch scrolling shows
 * or hides the add button, and the options menu toggles the adapter's delete mode. An intro
 * overlay appears until the user confirms it once.
 */
package com.lanrivan.circle.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshYScrollListView;
import com.handmark.pulltorefresh.library.YScrollListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivan.circle.R;
import com.lanrivan.circle.adapter.PlaceAdapter;
import com.lanrivan.circle.api2.PlaceAPI;
import com.lanrivan.circle.bean.Place;
import com.lanrivan.circle.event.CircleChanged;
import com.lanrivan.circle.util.DataOperationUtil;
import com.lanrivan.circle.util.TipUtil;

import java.util.List;

/**
 * 圈子-地点 页面
 */
public class PlaceActivity extends BaseActivity {

	@ViewInject(R.id.view_default)
	View viewDefault;
	@ViewInject(R.id.add_place)
	View add_place;
	@ViewInject(R.id.listView1)
	public PullToRefreshYScrollListView pullToRefreshYScrollListView;
	public PlaceAdapter adapter;
	public List<Place> list;
	private Context context;
	/**
	 * scrollFlag is true only during a touch-driven scroll, so flings and idle states never change
	 * the add button.
	 */
	private boolean scrollFlag = false;// 标记是否刚开始滚动
	/**
	 * Holds the first visible row recorded at the last visibility change of the add button.
	 */
	private int lastVisibleItemPosition = 0;
	private ListView listView1;
	private long circle_id = 0;
	private View liear;

	@ViewInject(R.id.place_intro)
    View place_intro;
    @ViewInject(R.id.layout_place_intro)
    View layout_place_intro;
    @ViewInject(R.id.pop_close)
    ImageView pop_close;
    @ViewInject(R.id.pop_known)
    View pop_known;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place);
		ViewUtils.inject(this);
		context = this;
        
		listView1 = pullToRefreshYScrollListView.getRefreshableView();
		pullToRefreshYScrollListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        
		//设置listview滑动时显示或隐藏按钮
        pullToRefreshYScrollListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 0,静止状态
					scrollFlag = false;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 1,触屏滚动状态
					scrollFlag = true;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 2,惯性滑动状态
					scrollFlag = false;
					break;

				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: moving the first row from 2 to 4 shows the button and records 4, and
				// moving back to 1 hides it and records 1. An unchanged first row returns before
				// anything is recorded.
				if (scrollFlag) {
					if (firstVisibleItem > lastVisibleItemPosition) {// 向上滑动
						add_place.setVisibility(View.VISIBLE);
					} else if (firstVisibleItem < lastVisibleItemPosition) {
						add_place.setVisibility(View.GONE);
					} else {
						return;
					}
					lastVisibleItemPosition = firstVisibleItem;
				}

			}
        });
        pullToRefreshYScrollListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<YScrollListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<YScrollListView> refreshView) {
				// The circle id is re-read from the intent on each refresh. With id 0 no request
				// is made and onRefreshComplete is not called here.
				circle_id = getIntent().getLongExtra("CIRCLE_ID", 0);
				if (circle_id != 0) {
					PlaceAPI.getPlaces(circle_id, new com.lanrivan.circle.api2.Callback<List<Place>>() {
						@Override
						public void onSuccess(List<Place> data) {
							if (pullToRefreshYScrollListView != null) {
								pullToRefreshYScrollListView.onRefreshComplete();
							}
							// The existing list is refilled in place so the adapter keeps its
							// reference. Without a list yet, the adapter is built from this result.
							if (list == null) {
								list = data;
								mHandler.sendEmptyMessage(0x0110);
								return;
							}
							list.clear();
							if (data != null) {
								list.addAll(data);
							}
							if (adapter != null && listView1 != null) {
								adapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onFailure(String code, String message) {
							// The refresh is completed on failure as well, so the pull view
							// returns to rest.
							TipUtil.show(message);
							if (pullToRefreshYScrollListView != null) {
								pullToRefreshYScrollListView.onRefreshComplete();
							}
						}
					});
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<YScrollListView> refreshView) {
			}
        });
		LayoutInflater.from(this);
		
		// The intro overlay is shown unless the stored flag equals 1, which only pop_known writes.
		if (DataOperationUtil.getPlaceIntroFromLocal() != 1) {
			initIntro();
		}
	}

	@Override
	protected void onResume() {
		Log.d("IM", "place onResume");
		super.onResume();
		// Each return to the page leaves edit mode and resets the menu title before init reloads
		// the places.
		isEdit = false;
		if(placeMenu!=null){
		    placeMenu.findItem(R.id.action_settings).setTitle(getResources().getString(R.string.action_edit));
		}
		showProgress(true);
		init();
	}

	@Override
    protected void onDestroy() {
	    Log.d("IM", "place onDestroy");
        super.onDestroy();
    }
	
	public void init() {
		System.out.println("placeActivity init");
		// The add button allows at most three places: with exactly 3 listed it shows a tip,
		// otherwise it opens PlaceCreateActivity with the circle id. It does nothing until a list
		// has loaded.
		add_place.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list != null) {
					if (list.size() == 3) {
						TipUtil.show(R.string.place_create_tip);
					} else {
						Intent intent = new Intent(context, PlaceCreateActivity.class);
						if (circle_id != 0) {
							intent.putExtra("CIRCLE_ID", circle_id);
							startActivity(intent);
						}
					}
				}
			}
		});

		circle_id = getIntent().getLongExtra("CIRCLE_ID", 0);
		if (circle_id != 0) {
			PlaceAPI.getPlaces(circle_id, new com.lanrivan.circle.api2.Callback<List<Place>>() {
				@Override
				public void onSuccess(List<Place> data) {
					// The empty-state view shows only for a non-null empty result. A null result
					// hides it and is still stored in list.
					if(data!=null && data.size() <= 0){
						viewDefault.setVisibility(View.VISIBLE);
					}else{
						viewDefault.setVisibility(View.GONE);
					}
					// list is replaced here rather than refilled, and the handler then builds a
					// new adapter over it.
					list = data;
					Message msg = new Message();
					msg.what = 0x0110;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onFailure(String code, String message) {
					showProgress(false);
					TipUtil.show(message);
				}
			});
		}

	}

	/**
	 * mHandler is created while the activity is constructed, so its messages are handled on the
	 * thread that created it. Message 0x0110 hides the progress view, enables the back arrow, and
	 * attaches a new adapter and item click listener.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0x0110) {
				showProgress(false);
				// 设置BACK按钮返回图标
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				adapter = new PlaceAdapter(PlaceActivity.this, list);
				listView1.setAdapter(adapter);
				listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					    
						// 点击列表末尾时添加地点
                        if (position == listView1.getCount()) {
                            if (list.size() == 3) {
                                TipUtil.show(R.string.place_create_tip);
                            } else {
                                Intent intent = new Intent(context, PlaceCreateActivity.class);
                                if(circle_id != 0 ){
                                    intent.putExtra("CIRCLE_ID", circle_id);
                                    startActivity(intent);
                                }
                            }
                        }
					}
				});
				super.handleMessage(msg);
			}
		}
	};

	
	
	private boolean isEdit=false;
	private Menu placeMenu;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_userinfo, menu);
        // The menu is kept so that onResume can reset the edit item's title.
        placeMenu=menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                // The edit item flips between the edit and confirm titles, and each flip passes
                // the new state to setDelVisibility.
                isEdit = !isEdit;
                setDelVisibility(isEdit);
                if(isEdit){
                    item.setTitle(getResources().getString(R.string.action_sure));
                }else{
                    item.setTitle(getResources().getString(R.string.action_edit));
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }
    
    public boolean isDel=false;
    /**
     * Nothing changes unless rows and an adapter exist. While isDel is set, one call only clears
     * it and leaves the adapter's delete state as it was. Otherwise isShowDel is set and the
     * adapter is reattached so every row is redrawn with it.
     */
    private void setDelVisibility(boolean isShow) {
        if (listView1 != null && listView1.getCount() > 0 && adapter != null) {
            if (isDel) {
                isDel = !isDel;
            } else {
                adapter.isShowDel = isShow;
                listView1.setAdapter(adapter);
            }
        }
    }
    
	private void showProgress(boolean show) {
		if (show) {
			findViewById(R.id.loading).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.loading).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns the id last read from the intent, which stays 0 until init or a refresh has run.
	 */
	public long getCircle_id() {
        return circle_id;
    }
	
	
	/**
	 * Closing hides the overlay only for this visit, while pop_known also stores 1 so that
	 * onCreate skips the intro from then on.
	 */
	private void initIntro(){
        layout_place_intro.setVisibility(View.VISIBLE);
        pop_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_place_intro.setVisibility(View.GONE);
            }
        });
        pop_known.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataOperationUtil.setPlaceIntroToLocal(1);
                layout_place_intro.setVisibility(View.GONE);
            }
        });
    }
	
    /**
     * Only change type 5 is handled, and it toggles the empty-state view from the current list; a
     * null list hides it.
     */
    public void onEvent(CircleChanged event) {
        if(event.getChangeType() == 5){
            if(list != null && list.size() <= 0){
                viewDefault.setVisibility(View.VISIBLE);
            }else{
                viewDefault.setVisibility(View.GONE);
            }
        }
    }
}
