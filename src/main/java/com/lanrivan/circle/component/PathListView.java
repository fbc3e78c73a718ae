/*
 * Drives a pull-to-refresh feed list of Behavior items. findview binds the views and listeners,
 * then initPathAdpater turns the behaviors into row maps plus a timeline list that shares the same
 * indexes; appendData and deleteItem keep the two lists aligned. While the user scrolls, a
 * floating clock panel fades in, follows the scroll-bar panel and shows the time of the item at
 * that position with animated hands, then fades out one second after scrolling stops. Tapping a
 * row either hides the reply box or launches the reply screen. The static showComment and the
 * reply button together drive inline commenting. findview must run before most other methods,
 * because they use the views it stores.
 */
package com.lanrivan.circle.component;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.handmark.pulltorefresh.library.ExtendedListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExtendListView;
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
import com.lanrivan.circle.util.LogUtil;
import com.lanrivan.circle.util.NumberUtil;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.util.TypeIconUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Act listView
 * 
 *
 */
public class PathListView  implements ExtendedListView.OnPositionChangedListener, AdapterView.OnItemClickListener,View.OnClickListener{
    /**
     * Static, as are the reply box and comment field below, so the static showComment can reach
     * them; whichever instance last ran findview owns them.
     */
    public static ExtendedListView dataListView;
    private static  RelativeLayout reply_ll_input = null;
    private static  EditText commentMsg = null;
    private Button replyBtn = null; 
    /**
     * Row index chosen by showComment; the reply button later uses it directly as an index into
     * data. Stays -1 until showComment runs.
     */
    private static int position = -1;
    private Context context = null;
    private Animation clockIn; // 展示
    private Animation clockOut; // 隐藏
    public PullToRefreshExtendListView pullToRefreshView;
    private FrameLayout clockLayout; // 显示
    private TextView clock_digital_time; // 显示时间digital_textView
    private TextView clock_digital_week;
    private ImageView hourView; // 显示时针
    private ImageView minView; // 显示分针
    /**
     * Smallest behavior id seen across every batch passed through formatListMap; -1 means no item
     * has been seen yet.
     */
    private Long minBehaId = -1L;
    /**
     * True from the start of a fade-in until the fade-out finishes, so repeated touch-scrolls do
     * not restart the fade-in.
     */
    private boolean isPlayed = false;
    private Handler animHandler = new Handler();
    /**
     * Posted 1000 ms after scrolling goes idle; a new touch-scroll removes it, so the clock stays
     * up while the user keeps scrolling.
     */
    private Runnable runAnimOut = new Runnable() {
        @Override
        public void run() {
            clockLayout.startAnimation(clockOut);
        }
    };
    private Runnable runAnimIn = new Runnable() {
        @Override
        public void run() {
            clockLayout.startAnimation(clockIn);
        }
    };
    
    List<PathTimeLine> mTimeLineList;
    /**
     * The list read by onPositionChanged and changed by appendData and deleteItem; after
     * initPathAdpater it is the same list object as mTimeLineList.
     */
    List<PathTimeLine> pathTimeLineList;
    
    /**
     * Row maps fed to PathAdapter; entry i describes the same behavior as pathTimeLineList entry
     * i.
     */
    public ArrayList<HashMap<String, Object>> data;
    
    public ExtendedListView findview(Context context,View view) {
    	replyBtn = (Button)view.findViewById(R.id.button_reply);
    	replyBtn.setOnClickListener(this);
    	commentMsg = (EditText)view.findViewById(R.id.editText1);
    	reply_ll_input = (RelativeLayout)view.findViewById(R.id.reply_ll_input);
        pullToRefreshView = (PullToRefreshExtendListView)view.findViewById(R.id.notice_list);
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        dataListView = pullToRefreshView.getRefreshableView();
        dataListView.setOnPositionChangedListener(this);
        dataListView.setOnItemClickListener(this);
        dataListView.setCacheColorHint(0);
        dataListView.setScrollingCacheEnabled(false);
        dataListView.setOnScrollListener(new AbsListView.OnScrollListener() {
   		 public void onScrollStateChanged(AbsListView view, int scrollState) {
 			     // A touch-scroll hides the keyboard and the reply box and cancels any pending
 			     // fade-out. It starts the fade-in only when none is already playing.
 			     if (scrollState ==AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
                     ((BaseActivity)PathListView.this.context).hideSoft(commentMsg);
                     reply_ll_input.setVisibility(View.GONE);
   				    animHandler.removeCallbacks(runAnimOut);

   				    if (!isPlayed) {
   				     isPlayed = true;
                     animHandler.post(runAnimIn);
                     }
                     
 			     } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
   			    	animHandler.postDelayed(runAnimOut, 1000);
   			    }
             }

             @Override
             public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
             }
   	 });

        clockLayout = (FrameLayout) view.findViewById(R.id.clock);
        
        // Starts hidden; the fade-in's start callback makes the panel visible.
        clockLayout.setVisibility(View.INVISIBLE);
        clock_digital_time = (TextView) view.findViewById(R.id.clock_digital_time);
        clock_digital_week = (TextView) view.findViewById(R.id.clock_digital_week);
        //分针
        minView = (ImageView) view.findViewById(R.id.clock_face_minute);
        //时针
        hourView = (ImageView) view.findViewById(R.id.clock_face_hour);
        this.context = context;

        clockIn = AnimationUtils.loadAnimation(context, R.anim.in_animation);
        clockIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            	clockLayout.setVisibility(View.VISIBLE);
            }
        }); // end anim

        clockOut = AnimationUtils.loadAnimation(context, R.anim.out_animation);
        clockOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            	// The end of the fade-out hides the panel and clears isPlayed, so the next
            	// touch-scroll can fade it in again.
            	clockLayout.setVisibility(View.INVISIBLE);
                isPlayed = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            	clockLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        return dataListView;
    }
    public void setReFreashListener(PullToRefreshBase.OnRefreshListener2<ExtendedListView> listrefreshListener){
    	pullToRefreshView.setOnRefreshListener(listrefreshListener);
    }
    

    public void setTimeLineList(List<PathTimeLine> list) {
        pathTimeLineList = list;
    }

    
    
    /**
     * 此监听器对应adapter的时间滑动监听器
     */
	@Override
	public void onPositionChanged(ExtendedListView view, int position, View mScrollBarPanel) {
		// Turns a list position into a data index by removing header rows, but only when the
		// position is above 0. Example: with one header, position 3 becomes 2, while position 0
		// stays 0.
		if(position>0 ){
			position-=view.getHeaderViewsCount();
		}
	    Calendar calendar = Calendar.getInstance();
	    // Positions outside the timeline list, or null entries, leave the clock showing its
	    // previous time.
	    if(pathTimeLineList!= null && pathTimeLineList.size() > position && position >= 0){
	    if(pathTimeLineList.get(position)!=null){
            long time = pathTimeLineList.get(position).getTime();
    		
        // 毫秒
        calendar.setTimeInMillis(time);
        // 月份从0开始 需要加1
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        String tmpstr = null;
        // Only minutes are zero-padded: 9:05 shows as "9: 05", and 14:30 as "14: 30".
        if (min < 10) {
            tmpstr = hour + ": 0" + min;
        } else {
            tmpstr = hour + ": " + min;
        }
        clock_digital_time.setText(tmpstr);
        
        // Year, month and day are all compared. Yesterday is computed by the calendar, so it
        // crosses month and year boundaries.
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        if(calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                month == today.get(Calendar.MONTH) + 1 &&
                day == today.get(Calendar.DAY_OF_MONTH)){
            clock_digital_week.setText(" 今天");
        }else if(calendar.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) &&
                month == yesterday.get(Calendar.MONTH) + 1 &&
                day == yesterday.get(Calendar.DAY_OF_MONTH)){
            clock_digital_week.setText(" 昨天");
        }else{
            // Dates other than today or yesterday show as month and day, e.g. 3月7日.
            clock_digital_week.setText(month + "月" + day + "日");
        }
       
        
        // Index 0 holds the minute-hand rotation and index 1 the hour-hand rotation.
        RotateAnimation[] tmp = computeAni(min, hour);
        minView.startAnimation(tmp[0]);
        hourView.setImageResource(R.drawable.clock_hour_rotatable);
        hourView.startAnimation(tmp[1]);
	    }
	  }
	}

	@Override
	public void onScollPositionChanged(View mScrollBarPanel, int top) {
		// Moves the clock panel down to the scroll-bar panel's top offset; the cast requires the
		// panel's layout params to be MarginLayoutParams.
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) clockLayout.getLayoutParams();
		layoutParams.setMargins(0, top, 0, 0);
		clockLayout.setLayoutParams(layoutParams);
	}
	
	
	 /**
	  * Last angles of the minute and hour hands, in degrees, starting at 0. Each new rotation
	  * starts from here, so the hands sweep from their previous time instead of jumping.
	  */
	 private float[] lastTime = { 0, 0 }; // 需要记录每次的起始时间
    /**
     * Builds both hand rotations around each view's centre, from the stored angles to the new
     * ones, over 800 ms. Fill-after keeps each hand at its final angle, and the stored angles are
     * then updated for the next call.
     */
    private RotateAnimation[] computeAni(int min, int hour) {
        RotateAnimation rtnAni[] = new RotateAnimation[2];
        
        // 通过时间，算出分钟和小时的角度
        float[] timef = computMinAndHour(min, hour);

        // 分钟的动画
        RotateAnimation ra = new RotateAnimation(lastTime[0], timef[0],
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        ra.setFillAfter(true);
        ra.setFillBefore(true);
        ra.setDuration(800);
        rtnAni[0] = ra;

        lastTime[0] = timef[0]; // 更新最后一次起始角度

        // 小时的动画
        RotateAnimation ra2 = new RotateAnimation(lastTime[1], timef[1],
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        ra2.setFillAfter(true);
        ra2.setFillBefore(true);
        ra2.setDuration(800);
        rtnAni[1] = ra2;
        lastTime[1] = timef[1];
        return rtnAni;
    }

    /**
     * 计算起始角度
     * @param currentMinute
     * @param currentHour
     * @return 分针和时针的角度
     */
    private float[] computMinAndHour(int currentMinute, int currentHour) {
        // 6 degrees per minute and 30 per hour; minutes do not move the hour hand. Example: 14:30
        // gives 180 and 420, and 420 rests where 60 would.
        float minuteRadian = currentMinute * 6;
        float hourRadian = currentHour * 30;
        float rtn[] = { minuteRadian, hourRadian };
        return rtn;
    }

    /**
     * Appends to the existing data and pathTimeLineList, so initPathAdpater must have created them
     * first.
     */
    public void appendData(List<Behavior> mNewsList) {
    	formatListMap(mNewsList,pathTimeLineList,data);
    	noticeDataChanged();
	}
    public void noticeDataChanged(){
        // A plain BaseAdapter is told its data changed. When the list wraps the adapter in a
        // HeaderViewListAdapter, the rows are redrawn instead. Either way the pull-to-refresh
        // spinner is then stopped.
        if(dataListView.getAdapter() instanceof BaseAdapter) {
	    	((BaseAdapter)dataListView.getAdapter()).notifyDataSetChanged();
      } else if(dataListView.getAdapter() instanceof HeaderViewListAdapter){
          dataListView.invalidateViews();  
	    }
        pullToRefreshView.onRefreshComplete();
    }
	/**
	 * Builds fresh row and timeline lists, installs a new adapter and restores the saved scroll
	 * position. The keys avatar, name, type, context, image, attitudesSize and address bind in
	 * order to the view ids listed.
	 */
	public PathAdapter initPathAdpater(List<Behavior> mNewsList) {
	    mTimeLineList = new ArrayList<PathTimeLine>();
        
		data = new ArrayList<HashMap<String, Object>>();
		formatListMap(mNewsList, mTimeLineList,data);
		LogUtil.i(this, "formatListMap data.size:" + data.size());
		 setTimeLineList(mTimeLineList);
		PathAdapter mSimpleAdapter = new PathAdapter(context,data,R.layout.mixed_feed_activity_item,new String[] { "avatar", "name",
                                                                 "type",
                                                                 "context",
                                                                 "image",
                                                                 "attitudesSize", "address"}, 
                                       new int[] { R.id.mixed_feed_author_photo_overlay,
                                               R.id.mixed_feed_authorname, 
                                                R.id.moment_bigdot,
		                                       R.id.context,R.id.imageView1 ,  R.id.comment_button_text, R.id.address },new CommentBtnClickListener());
		dataListView.setAdapter(mSimpleAdapter);
        pullToRefreshView.onRefreshComplete();
        resumeListViewAtFirstVisableListViewItem();
    return mSimpleAdapter;
    }
    /**
     * Same as the overload above, but the caller supplies the row layout and the key-to-view
     * mapping.
     */
    public PathAdapter initPathAdpater(List<Behavior> mNewsList,int resource, String from[], int []to) {
        LogUtil.i(this, "initPathAdpater list.size:" + mNewsList.size());
        mTimeLineList = new ArrayList<PathTimeLine>();
        data = new ArrayList<HashMap<String, Object>>();
        formatListMap(mNewsList, mTimeLineList,data);
        LogUtil.i(this, "formatListMap data.size:" + data.size());
         setTimeLineList(mTimeLineList);
        PathAdapter mSimpleAdapter = new PathAdapter(context,data,resource, from, to,new CommentBtnClickListener());
        dataListView.setAdapter(mSimpleAdapter);
    	pullToRefreshView.onRefreshComplete();
        resumeListViewAtFirstVisableListViewItem();
    return mSimpleAdapter;
    }
    /**
     * For each behavior, updates minBehaId and appends the behavior to the timeline list and its
     * row map to the output, so both lists grow in step. The list is refreshed after every item. A
     * null input adds nothing.
     */
    private void formatListMap(List<Behavior> mNewsList,
    		List<PathTimeLine> mTimeLineList,
    		ArrayList<HashMap<String,Object>> data_return) {
		if (mNewsList != null) {
			for (int i = 0; i < mNewsList.size(); i++) {
			    // The first item seen sets the minimum, and later lower ids replace it. Example:
			    // ids 50, 42, 47 leave 42.
			    if (minBehaId < 0) {
			        minBehaId = mNewsList.get(i).getId();
			    }
			    if (minBehaId > mNewsList.get(i).getId()) {
                    minBehaId = mNewsList.get(i).getId();
                }
				HashMap<String,Object> ha = formatListMap(mNewsList.get(i));
				// Compiles only because Behavior is a PathTimeLine; its getTime value positions
				// the clock.
				mTimeLineList.add(mNewsList.get(i));
				data_return.add(ha);
				noticeDataChanged();
			}
		}
	}

	/**
	 * Builds the row map whose keys PathAdapter, openComment, deleteItem and updateItem read. The
	 * name comes from the user held by Data when there is one, otherwise from the behavior's
	 * nickname.
	 */
	private HashMap<String, Object> formatListMap(Behavior behavior) {
		HashMap<String, Object> ha = new HashMap<String, Object>();

		User user = Data.getUser(behavior.getUserId());
		if(user !=null){
			ha.put("name", user.getShowName());
		}else{
			ha.put("name", behavior.getUserNickname());
		}
		ha.put("beha_id", behavior.getId());
		ha.put("userId", behavior.getUserId());
		ha.put("attitudes", behavior.getAttitudes());
		// Empty string when there are no attitudes, so the count text is blank; otherwise the
		// count, e.g. 3.
		ha.put("attitudesSize", (behavior.getAttitudes()!=null && behavior.getAttitudes().size()!=0)?behavior.getAttitudes().size():"");
		ha.put("avatar", ImageDownloader.getSquareUrl(behavior.getUserAvatar())); 
		ha.put("avatarId", behavior.getUserAvatar());
		ha.put("context", behavior.getContent());
		ha.put("create_time",behavior.getCreateTime());
	    // Type 3 picks its icon by subtype; other types pick theirs by type.
	    if (behavior.getType()==3) {
	    	ha.put("type", TypeIconUtil.getIconBySubType(behavior.getSubtype()));
	    } else {
	    	ha.put("type", TypeIconUtil.getIconByType(behavior.getType()));
	    }
		// Only the first picture is used. Without pictures, image holds a drawable resource id and
		// image_big is absent.
		if (behavior.getPictures()!=null&&behavior.getPictures().size()>0)
		{
			ha.put("image", ImageDownloader.getThumbUrl((Long) behavior.getPictures().get(0)));
			ha.put("image_big", ImageDownloader.getPictureUrl((Long) behavior.getPictures().get(0)));
		} else {
			ha.put("image", R.drawable.transparent);
		}
		ha.put("comment", behavior.getComments());
		ha.put("address", behavior.getAddress());
	        ha.put("latitude", behavior.getLatitude());
		ha.put("longitude", behavior.getLongitude());
		return ha;
	}
	
	public Long getMinBehaId(){
	    return this.minBehaId;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Tapping a row opens the reply screen only while the inline reply box is hidden;
			// otherwise the tap just closes the box and the keyboard.
			if(reply_ll_input.getVisibility() == View.GONE){
				openComment(position);			
			}else{
				reply_ll_input.setVisibility(View.GONE);
				((BaseActivity)context).hideSoft(commentMsg);
			}

	}
	  /**
	   * Scrolls to row p, shows an empty, focused reply box and toggles the soft keyboard. p is
	   * stored for the reply button.
	   */
	  public static void showComment(int p) {

        position = p;
        dataListView.setSelection(p);
        reply_ll_input.setVisibility(View.VISIBLE);
        commentMsg.setText("");
        commentMsg.setFocusable(true);
        commentMsg.requestFocus();
        final InputMethodManager imm = (InputMethodManager) commentMsg.getContext()
            .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
       
  }
	  
	// 发表评论
    private void sendComment( int position){
        // targetId stays null, so the comment is sent for the behavior itself. Empty text shows a
        // tip and refocuses the field without sending anything.
        Long behaviorId = (Long) data.get(position).get("beha_id");
        Long targetId = null;
        if (behaviorId >= 0) {
            if (TextUtils.isEmpty(commentMsg.getText())) {
                TipUtil.show(context.getString(R.string.tip_notnull));
                commentMsg.requestFocus();
            } else {
                NewsAPI.createNewsComment(behaviorId, targetId, commentMsg
                        .getText().toString(), new Callback<Comment>() {
                    @Override
                    public void onSuccess(Comment data) {
                        ((BaseActivity)context).hideSoft(commentMsg);
                        // On success, posts events carrying the behavior id for any subscribers,
                        // then hides the reply box.
                        EventBus.getDefault().post(new ComentSucessed(behaviorId,targetId)); 
                        EventBus.getDefault().post(new UpdateItem(behaviorId));
                        reply_ll_input.setVisibility(View.GONE);
                    }
                
                    @Override
                    public void onFailure(String code, String message) {
                        // On failure, hides the reply box and shows the server's message.
                        reply_ll_input.setVisibility(View.GONE);
                        TipUtil.show(message);
                    }
                });
            }
        }
    }
    private void openComment(int position) {
    	Intent intent = new Intent("com.lanrivan.circle.ReplyComment");
    	// Click positions count header rows, so they are removed first. A tap on a header gives a
    	// negative index, which throws and is caught below without starting anything.
    	position-= dataListView.getHeaderViewsCount();
		try {
			intent.putExtra("BEHAVIORID",(Long)data.get(position).get("beha_id"));
			intent.putExtra("address", (String)data.get(position).get("address"));
			// The latlng extra is added only when both coordinates are present. A (0,0) point is
			// sent as null.
			if ( data.get(position).get("latitude")!=null && data.get(position).get("longitude") != null) {
			LatLng la = new LatLng((Double) data.get(position).get("latitude"),(Double) data.get(position).get("longitude"));
			if ( la.equals(new LatLng(0.0,0.0)) ) {
			    la = null;
			} 
      		intent.putExtra("latlng", la);//lat, lng
      		}
			intent.putExtra("behavior", data.get(position));
			// -1 marks the reply as aimed at the behavior rather than at a comment.
			intent.putExtra("TARGETID", -1);
			context.startActivity(intent);
			System.out.println("pathListView click item id ="+position);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	/**
	 * 纪录滚轮位置
	 */
	 public int FirstVisableListViewItemIndex = 0;
	public void saveFirstVisableListViewItem() {
	if (dataListView!=null) {
		FirstVisableListViewItemIndex = dataListView.getFirstVisiblePosition(); 
		LogUtil.e(this,"saveFirstVisableListViewItem:"+FirstVisableListViewItemIndex);
		LogUtil.e(this,"saveFirstVisableListViewItem:"+dataListView.getScrollY());
	}
	}
    /**
     * Scrolls back to the saved index, then resets it to 0, so a later rebuild with nothing saved
     * starts at the top.
     */
    public void resumeListViewAtFirstVisableListViewItem() {
      if (dataListView!=null) {
          dataListView.setSelection(FirstVisableListViewItemIndex);
          if ((FirstVisableListViewItemIndex)>dataListView.getCount()) {
          }
          LogUtil.e(this,"resumeListViewAtFirstVisableListViewItem:"+(FirstVisableListViewItemIndex ));
      }
      FirstVisableListViewItemIndex = 0;
}
    /**
     * Searches linearly for the first row whose beha_id equals id and removes that index from both
     * lists, keeping them aligned. Nothing changes when data is null or no row matches.
     */
    public void deleteItem(int id) {
    	if(data!= null){
    		for (int i = 0; i < data.size(); i++) {
    		long getid = (Long) data.get(i).get("beha_id");
    	if (id == getid) {
			data.remove(i);
			pathTimeLineList.remove(i);
			noticeDataChanged();
			return;
			}
		}
    	}
	}
    
    /**
     * Fetches the behavior again asynchronously and replaces the first row map whose beha_id
     * matches. Only data changes; pathTimeLineList keeps its existing entry.
     */
    public void updateItem(Long newsId) {
        NewsAPI.getNews(newsId, new Callback<Behavior>() {
           @Override
            public void onSuccess(Behavior data_purchase) {
                    int indexInArrayList = 0;
                    LogUtil.i(this, "updateItem:news_id:"+String.valueOf(newsId));
                    try {
                    for (HashMap<String, Object> map : data) {
                        // Ids are compared through NumberUtil.toLong, so the stored value does not
                        // have to be a Long instance.
                        if (newsId.equals(NumberUtil.toLong(map.get("beha_id")))) {
                      data.set(indexInArrayList,formatListMap(data_purchase));
                        noticeDataChanged();
                        LogUtil.i(this, "update:" + String.valueOf(indexInArrayList));
                            return;
                        }
                        ++indexInArrayList;
                    }
                    } catch (Exception e) {
                      e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(String code, String message) {
                    super.onFailure(code, message);

                }
        });
    }
	@Override
	public void onClick(View v) {
		 // Only the reply button is handled; it sends the comment for the row that showComment
		 // chose.
		 if(v==replyBtn){
		    sendComment(position);
		 }
		
	}
	
	
	
 
}
