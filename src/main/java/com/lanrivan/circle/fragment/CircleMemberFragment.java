/*
 * Shows the members of one circle in a pull-to-refresh list, with a header row for the circle and
 * a footer row that opens the invite screen. onCreateView reads the circle id from the arguments,
 * loads the circle from Data, fills the header and builds the rows through initListView, which
 * relies on initList. initList turns each CircleMember into a map whose keys feed MemberAdapter. A
 * pull-down asks Data to reload members, and the list is rebuilt when a CircleChanged event of
 * type 4 arrives for this circle. Long-press delete goes through CircleAPI, then edits the cached
 * member list and saves it locally.
 */
package com.lanrivan.circle.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.activity.CircleManageActivity;
import com.lanrivan.circle.activity.InviteMemberActivity;
import com.lanrivan.circle.activity.MainActivity;
import com.lanrivan.circle.adapter.MemberAdapter;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.CircleAPI;
import com.lanrivan.circle.api2.ImageDownloader;
import com.lanrivan.circle.bean.Circle;
import com.lanrivan.circle.bean.CircleMember;
import com.lanrivan.circle.bean.Invite;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.datacontrol.UnreadCount;
import com.lanrivan.circle.event.CircleChanged;
import com.lanrivan.circle.event.DataLoadFail;
import com.lanrivan.circle.service.WeatherListener;
import com.lanrivan.circle.util.AndroidUtil;
import com.lanrivan.circle.util.DataOperationUtil;
import com.lanrivan.circle.util.DateUtil;
import com.lanrivan.circle.util.IMUtil;
import com.lanrivan.circle.util.JsonUtil;
import com.lanrivan.circle.util.LogUtil;
import com.lanrivan.circle.util.NumberUtil;
import com.lanrivan.circle.util.StringUtil;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.util.TypeIconUtil;
import com.lanrivan.circle.util.UserOperationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnRefreshListener2 so that the PullToRefreshListView calls onPullDownToRefresh and
 * onPullUpToRefresh on this fragment.
 */
public class CircleMemberFragment extends BaseFragment implements 
PullToRefreshBase.OnRefreshListener2<ListView>
{
    private ListView listView;
    private View view;
    @ViewInject(R.id.container)
    FrameLayout container; 
    /**
     * Starts at -1, which means no circle. onCreateView fills the header and list only when the
     * argument is 0 or more, and the invite screen receives this value as CIRCLE_ID.
     */
    Long cricleId = -1l;
    /**
     * Set in onCreateView from Data. The click, delete, event and refresh handlers dereference it,
     * so they assume onCreateView found a circle.
     */
    private Circle circle;
    private Bundle bundle;
    @ViewInject(R.id.item_circle_head)
    View item_circle_head;
    /** 内圈成员*/
    List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    @ViewInject(R.id.notice_list)
    PullToRefreshListView pullTorefresh;
    
    public static Fragment newInstance() {
        return new CircleMemberFragment();
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	view = inflater.inflate(R.layout.fragment_circle_member, container, false);    	
        ViewUtils.inject(this, view);
        
        // The inner ListView receives the adapter, footer and listeners. The handlers below treat
        // its positions as one above the index in list.
        listView = pullTorefresh.getRefreshableView();
    	pullTorefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    	pullTorefresh.setOnRefreshListener(this);

    	View foot = LayoutInflater.from(getActivity()).inflate(R.layout.item_circle_manage_foot, null);
		// The footer is added as not selectable, so it cannot be chosen as a list item and only
		// its own click listener below reacts to taps.
		listView.addFooterView(foot,null,false);
       	listView.setFooterDividersEnabled(false);
		LinearLayout footLinear = (LinearLayout) foot.findViewById(R.id.item_circle_foot);
		footLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPickPopuWindow();
			}
		});
		
    	item_circle_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.setClass(getActivity(), CircleManageActivity.class);
				getActivity().startActivity(mIntent);
			}
		});
    	
    	listView.setSelector(R.color.transparent);
    	listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Subtracting one maps a ListView position to a list index, so position 1 reads
				// the first member's map. The Long cast matches the user id that initList stores
				// under "user_id".
				final String user_id = Long.toString((Long)list.get(position-1).get("user_id"));
				final String t_user_id=(String)list.get(position-1).get("t_user_id");
				/**
				 * 点击头像进入聊天界面
				 * */
				View ll=view.findViewById(R.id.img);
				// This avatar listener is installed only while the row click is handled, so it
				// affects later taps on that row's avatar. The row click itself opens the member's
				// home page further down.
				ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(
							View v) {
						IMUtil
								.openSingleChat(
										getActivity(),
										Data
												.getUser(circle.getId(), NumberUtil
														.toLong(user_id)));
						/**
						 * 清空该成员的未读消息数
						 */
						setMemberUnMsgCount(
								t_user_id, true);
						/**
						 * 更新圈子成员的总未读消息数
						 */
						int memberCount = UnreadCount
								.getCircleMemberMsgCount();
						// A negative total skips updating the badge. The cast assumes the host
						// activity is MainActivity.
						if (memberCount >= 0) {
							((MainActivity) getActivity())
									.getCircleFragment()
									.setMemberUnMsgCount(memberCount);
						}
					}
				});
				/**
				 * 打开该成员的主页
				 * */
				
				UserOperationUtil.openFriendHome(Long.parseLong(user_id),getActivity());
				
			}
		});
    	
    	this.bundle = getArguments();
    	// Falls back to -1 when the argument is absent. The arguments bundle itself must not be
    	// null.
    	this.cricleId = bundle.getLong("CIRCLE_ID", -1);
		criclename  = bundle.getString("CIRCLE_NAME");
		if (cricleId>=0) {
			circle = Data.getCircle(cricleId);
			// If the circle is not cached, the view is returned with an empty header and no
			// adapter. mSimpleAdapter then stays null, which onResume checks for.
			if (null==circle)	return view;
			circleNameView = (TextView)item_circle_head.findViewById(R.id.textView1);
			TextView circleTimeView = (TextView)item_circle_head.findViewById(R.id.textView2);
			ImageView circleAvatarView = (ImageView)item_circle_head.findViewById(R.id.textView3);
			circleNameView.setText(circle.getName());
			circleMangerAvatar = (ImageView)item_circle_head.findViewById(R.id.img_manager);
			// The owner's avatar is looked up through Data by the circle id and the owner id.
			App.bitmapUtils.display(circleMangerAvatar, ImageDownloader.getSquareUrl(Data.getUser(circle.getId(), circle.getOwnerId()).getAvatar()));
			
			//设置圈主信息
			String ownerName="";
			// Scans every member and keeps the nickname of the last one whose id equals the owner
			// id. If none matches, the date line starts with the bare " 创建于" text.
			if (circle.getMembers()!=null) {
				for (CircleMember member : circle.getMembers()) {
					if (member.getUser().getId()!=null&&member.getUser().getId().equals(circle.getOwnerId())) {
						ownerName = member.getUser().getNickname();
					}
				}
			}
			
			
			circleTimeView.setText(ownerName+" 创建于"+DateUtil.getTimeString(DateUtil.SimpleDateFormat__YYYYMMDD, circle.getCreateTime()));
			circleNameView.setText(circle.getName());
			// Types 1, 2 and 3 each get their own icon. Any other value falls back to the same
			// icon as type 1.
			switch (circle.getType()) {
			case 1:
				circleAvatarView.setImageResource(R.drawable.ic_circle_home);
				break;
			case 2:
				circleAvatarView.setImageResource(R.drawable.ic_circle_two);
				break;
			case 3:
				circleAvatarView.setImageResource(R.drawable.ic_circle_friend);
				break;

			default:
				circleAvatarView.setImageResource(R.drawable.ic_circle_home);
			}

        	initListView(circle.getMembers());
		}
        return view;
    }
    
    
    
    /**
	 * 点击时的长按菜单
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	/**
	 * 操作时的长按菜单
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// Only menu item id 0, which deletes a member, is handled here. Every other id goes
		// straight to the superclass.
		if (item.getItemId() != 0) {
			return super.onContextItemSelected(item);
		}
		// Compares primitive long values so that two equal Long objects count as the same id. Only
		// the owner gets past this check.
		if (circle.getOwnerId().longValue()!=Data.getMyInfo().getId().longValue()) {
			Toast.makeText(getActivity(), "您不是圈主，不能删除圈子成员", Toast.LENGTH_SHORT).show();
			return super.onContextItemSelected(item);
		}
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int position = info.position;
		// Applies the same minus-one offset as the row click, so the adapter row matches the list
		// index.
		Map<String,Object> obj = (Map<String,Object>) mSimpleAdapter.getItem(position-1);  
		
		final Long user_id = NumberUtil.toLong(obj.get("user_id"));
		// Only the owner reaches this line, so this check stops the owner from removing themself.
		if (user_id.equals(circle.getOwnerId())) {
			Toast.makeText(getActivity(), "不能删除自己", Toast.LENGTH_SHORT).show();
			return super.onContextItemSelected(item);
		}
		// The delete request is asynchronous. Everything in onSuccess runs only after the server
		// accepts the removal.
		CircleAPI.delCircleMember(circle.getId(), user_id, new Callback<Void>() {

			@Override
			public void onSuccess(Void data) {
				synchronized(circle) 
        		{
					// Removes only the first member whose user id matches, then stops. It locks on
					// circle while it edits the shared member list and saves the circles locally.
					for(int i =0;i<circle.getMembers().size();i++)
					{
						LogUtils.d("userId:"+String.valueOf(user_id));
						if(circle.getMembers().get(i).getUser().getId().equals(user_id))
						{
							// 成员删除成功
							circle.getMembers().remove(i);
							break;
						}
					}
            		DataOperationUtil.setCirclesToLocal();
        		}
				// With the flag set to true, the rows are rebuilt from the trimmed member list on
				// the existing adapter.
				initListView(circle.getMembers(), true);
				mSimpleAdapter.notifyDataSetChanged();
				Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(String code, String message) {
				TipUtil.show(message);
			}
		});
        LogUtils.d("position:"+position+",data:"+JsonUtil.toJson(obj));
		switch (item.getItemId()) {
        case 0:// 删除
            mSimpleAdapter.getCount();
            break;
    	default:
            return super.onContextItemSelected(item);
		}
		return super.onContextItemSelected(item);
	}
	
    @Override
    public void onStart(){
      super.onStart();
    }
    
    public void onEventMainThread(CircleChanged event) {
    	LogUtils.d("CircleChangedType:"+event.getChangeType());
        // Type 4 for this circle ends the pull spinner, rebuilds the rows and reloads the owner
        // avatar. Type 3 only re-reads the circle name from Data.
        if(event.getChangeType() == 4 && event.getCircleId().equals(circle.getId())) 
        {
        	pullTorefresh.onRefreshComplete();
        	LogUtils.d("member count: " + circle.getMembers().size());
        	// 刷新列表
        	initListView(circle.getMembers(),true);
            mSimpleAdapter.notifyDataSetChanged();
            App.bitmapUtils.display(circleMangerAvatar, ImageDownloader.getSquareUrl(Data.getUser(circle.getId(), circle.getOwnerId()).getAvatar()));
        }
        else if (event.getChangeType()==3&&null!=event.getCircleId()&&event.getCircleId().equals(circle.getId())) {
			circleNameView.setText(Data.getCircle(event.getCircleId()).getName());
		}
    }

    public void refreshCircleMember()
    {
    	Long circleId = circle.getId();
		// Nothing is returned from this call. The pull spinner is ended only by the CircleChanged
		// type 4 handler or the DataLoadFail handler.
		Data.refreshMembers(circleId);
    }
    
    /**
     * Builds the adapter the first time. The key array and the view id array are paired by index,
     * so "avatar" goes to R.id.img and "unMsgCount" goes to R.id.red_point. A null member list
     * only shows a tip and leaves the adapter as it was.
     */
    private void initListView(final List<CircleMember> mMemberList) 
    {
    	if(mMemberList == null) 
    	{
    		TipUtil.show(R.string.tip_invater);
    	}
    	else
    	{
    		list = initList(mMemberList);

	        // 创建适配器将数据绑定到item显示控件上
	        mSimpleAdapter = new MemberAdapter(
	        		getActivity(),
	        		list, 
	        		R.layout.item_list_member, 
	        		new String[] {"avatar","name", "type","context","states","unMsgCount","weather","battery","network","address"},
	                new int[] {R.id.img, R.id.text,R.id.view1,R.id.textView2,R.id.textView1,R.id.red_point
	        			,R.id.weather,R.id.battery,R.id.network,R.id.tv_address});
	        
	        // 实现列表的显示
	        listView.setAdapter(mSimpleAdapter);
	        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	        listView.setItemChecked(0, true);
	        // Registering the ListView is what makes a long press open the context menu that
	        // onContextItemSelected handles.
	        registerForContextMenu(listView);
    	}
	}
    
    /**
     * The refresh variant needs the adapter already created by the one-argument version. When the
     * flag is false, it does nothing.
     */
    private void initListView(final List<CircleMember> mMemberList,boolean flag) 
    {
    	if(mMemberList == null) 
    	{
    		TipUtil.show(R.string.tip_invater);
    	}
    	else if(flag)
    	{
    		list = initList(mMemberList);

	        mSimpleAdapter.notifyDataSetChanged();
    	}
	}
    
    /**
     * 打开邀请成员界面
     */
	private void showPickPopuWindow(){   
		// Passes this fragment's circle id so the invite screen knows which circle to invite into.
		Intent mIntent = new Intent();
		mIntent.setClass(getActivity(), InviteMemberActivity.class);
		mIntent.putExtra("CIRCLE_ID",cricleId);
		getActivity().startActivity(mIntent); 
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Handles only RESULT_OK with request code 1. If data or its Uri is null, the return skips
		// the superclass call. The break after the invite leaves both switches, so the superclass
		// call still runs in that case.
		String contactName = "";
		String phoneNumber = "";
		switch (resultCode)
		{
		case Activity.RESULT_OK:
			switch (requestCode)
			{
			case 1: // 获取电话号码
				if (data != null)
				{
					Uri uri = data.getData();// 获取联系人的Uri
					if (uri != null)
					{
						Cursor cursor = this.getActivity().getContentResolver().query(uri, null, null, null,	null);// 查询联系人
						if (cursor.moveToFirst())
						{
							contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));// 获取联系人姓名
							String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));// 是否有电话号码
							String raw_contactID = cursor
									.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));// 获取联系人ID
							// A HAS_PHONE_NUMBER value of "1" becomes "true", so parseBoolean is
							// true only in that case.
							if (hasPhone.equalsIgnoreCase("1"))
								hasPhone = "true";
							else
								hasPhone = "false";
							if (Boolean.parseBoolean(hasPhone))
							{
								Cursor phones = this.getActivity().getContentResolver()
										.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = ?", new String[] { raw_contactID }, null);
								// Each phone row overwrites phoneNumber, so a contact with several
								// numbers is invited with the last one read.
								while (phones.moveToNext())
								{
									phoneNumber = phones
											.getString(phones
													.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								}
								phones.close();
							}
						}
						cursor.close();
						LogUtil.i(this, ("联系人：" + contactName + "--" + phoneNumber));
						List<String> mobiles = new ArrayList<String>();
						mobiles.add(phoneNumber);
						CircleAPI.inviteCircleMember(cricleId, mobiles, new Callback<List<Invite>>() 
						{
							@Override
							public void onSuccess(List<Invite> data) 
							{
								TipUtil.show(R.string.tip_invater_friend);
							}

							@Override
							public void onFailure(String code, String message) 
							{
								TipUtil.show(message);
							}
						});
						break;
					}
				}
				return;
			default:
				break;
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onResume() {
    	super.onResume();
		// umeng
		MobclickAgent.onPageStart(this.getClass().getSimpleName()); 
		// The adapter is null when onCreateView returned early. Otherwise the rows are redrawn
		// each time the fragment becomes visible.
		if(mSimpleAdapter!=null)
			mSimpleAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// umeng
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	/**
	 * 更新指定成员的未读消息数，resetUnReadMsg为true时清零
	 */
	public void setMemberUnMsgCount(String t_UserId,boolean resetUnReadMsg) {
		// Scans every row and acts on those whose "t_user_id" equals the argument, which must not
		// be null. A reset clears the chat conversation's count and stores 0. Otherwise the
		// conversation's current count is copied, and rows with no conversation are left
		// unchanged.
		for (HashMap<String, Object> map : list) {
			String mapId = (String) map.get("t_user_id");
			if (t_UserId.equals(mapId)) {
				EMConversation conversation = EMChatManager.getInstance().getConversation(
						t_UserId);
				if (conversation != null
						&& conversation.getUnreadMsgCount() >= 0) {
					if (resetUnReadMsg) {
						conversation.resetUnsetMsgCount();
						map.put("unMsgCount", 0);						
					}
					else {
						map.put("unMsgCount", conversation.getUnreadMsgCount());
					}
					mSimpleAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	ImageView circleMangerAvatar;
	TextView circleNameView;
	String criclename;
	MemberAdapter mSimpleAdapter;

	/**
	 * Builds one map per member. A non-null alias replaces the nickname, and an avatar is stored
	 * only when its id is above 0. Rows without a chat conversation get no "unMsgCount" key.
	 */
	private List<HashMap<String, Object>> initList(final List<CircleMember> mMemberList) {
		list.clear();
		for(int i =0;i<mMemberList.size();i++){
			HashMap<String, Object> ha = new HashMap<String, Object>();
			ha.put("name", mMemberList.get(i).getUser().getNickname());
			if (mMemberList.get(i).getUser().getAlias()!=null) {
				ha.put("name", mMemberList.get(i).getUser().getAlias());
			}
			Long avatar = mMemberList.get(i).getUser().getAvatar();
			if(null!=avatar&&avatar > 0)
				ha.put("avatar", ImageDownloader.getSquareUrl(avatar));

			if(null!=mMemberList.get(i).getBehavior()&&null!=mMemberList.get(i).getBehavior().getContent())
				ha.put("context", mMemberList.get(i).getBehavior().getContent());
			else ha.put("context", "");
			if(null!=mMemberList.get(i).getStatus())
			{
				if(null!=mMemberList.get(i).getStatus().getWeatherSUB())
				{
					// A temperature string of 36 or more replaces the weather icon with the red
					// sunny one. For example, "36" switches the icon while "35" keeps the normal
					// one.
					ha.put("weather", WeatherListener.getWeatherRESS(mMemberList.get(i).getStatus().getWeatherSUB()));
					
					String temperature=mMemberList.get(i).getStatus().getTemperature();
					if(StringUtil.isNotEmpty(temperature)&&Integer.parseInt(temperature) >=36)
						ha.put("weather", R.drawable.ic_red_sunny_s);
					
					
				}
				else
					ha.put("weather", null);
				
				if(null!=mMemberList.get(i).getStatus().getBattery())
				{
					// A charging value of 1 always shows the charging icon. Otherwise a battery
					// below 20 shows the low icon, so 19 shows it and 20 shows nothing.
					if(null != mMemberList.get(i).getStatus().getCharging() && mMemberList.get(i).getStatus().getCharging() == 1)
						ha.put("battery", R.drawable.ic_chongd);
					else
					{
						if(mMemberList.get(i).getStatus().getBattery() < 20)
							ha.put("battery", R.drawable.ic_mdian);
						else
							ha.put("battery", null);
					}
				}
				else ha.put("battery", null);
				
				if(null!=mMemberList.get(i).getStatus().getNetwork())
				{
					if(mMemberList.get(i).getStatus().isWIFI())
					{
						// The elapsed milliseconds are divided by 60000 using whole numbers. So
						// 299999 ms gives 4 and shows the wifi icon, while 300000 ms gives 5 and
						// hides it.
						if((System.currentTimeMillis() - mMemberList.get(i).getStatus().getNetworkTime().getTime()) / (1000*60) < 5)
							ha.put("network", R.drawable.ic_wifi);
						else ha.put("network", null);
					}
					else ha.put("network", null);
					
				}
				else
					ha.put("network", null);
				
				if(null!=mMemberList.get(i).getStatus().getSpeed() )
				{
				}
			}
			
			if(null!=mMemberList.get(i).getLocation())
			{
				if(StringUtil.isNotEmpty(mMemberList.get(i).getLocation().getAddress()))
				{
					ha.put("address", mMemberList.get(i).getLocation().getAddress());
				}
				else ha.put("address", "未获取到地址信息");
			}
			else ha.put("address", "未获取到地址信息");
			
			ha.put("type", TypeIconUtil.getIconByType(mMemberList.get(i).getType()));
			ha.put("user_id", mMemberList.get(i).getUser().getId());
			ha.put("uid", String.valueOf(mMemberList.get(i).getUser().getId()));
			ha.put("tel", mMemberList.get(i).getUser().getPhone());
			ha.put("t_user_id", mMemberList.get(i).getUser().getThirdUsername());
			ha.put("user_info", mMemberList.get(i).getUser());

			EMConversation conversation = EMChatManager.getInstance().getConversation(
					mMemberList.get(i).getUser().getThirdUsername());
			if (conversation != null&&conversation.getUnreadMsgCount()>=0) {
				ha.put("unMsgCount",
						conversation.getUnreadMsgCount());
			}		
			try {
				// 距离超过1000米展示Km，否则展示m
				String lineDisString = "未获取到位置信息";
				if (Data.getMyLocation() != null && mMemberList.get(i).getLocation() != null) {
					float distince = AMapUtils.calculateLineDistance(Data.getMyLocation().getLatLng(),mMemberList.get(i).getLocation().getLatLng());
					// For distances of 1000 m or more, 1234.5 m gives round(123.45) = 123, which
					// becomes "1.23 Km". Shorter distances keep two decimals in metres, so 456.789
					// gives 45679 / 100 = "456.79 m".
					if (distince >= 1000) {
						lineDisString = (Math.round(distince/10)/100.0f)+" Km";
					}else{
						lineDisString = (Math.round(distince*100)/100.0f)+" m";
					}
				}
				// Index 0 is always labelled as self. This relies on the current user being first
				// in the member list.
				if (i==0) {
					ha.put("states","自己");
				}else{
					ha.put("states",lineDisString+" | "+DateUtil.getStandardDate(mMemberList.get(i).getLocation().getLastTime()));
				}
			} catch (Exception e) {
				ha.put("states","");
			}
			list.add(ha);
		}
		return list;
	}
	/**
	 * Ends the pull spinner and hides the progress indicator when loading fails. The null check
	 * covers events that arrive before the view is created.
	 */
	public void onEventMainThread(DataLoadFail event) 
	{
		LogUtil.e(this, "DataLoadFail");
		if (pullTorefresh!=null) {
			pullTorefresh.onRefreshComplete();
		}
		UserOperationUtil.showProgress(getActivity(), View.GONE);
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// With no network, the spinner ends at once and no member reload is requested.
		if (AndroidUtil.checkNetwork() == false) 
        {
			System.out.println("=======没有网络======");
			pullTorefresh.onRefreshComplete();
        }
        else 
        {
        	refreshCircleMember();
        }
	}
	/**
	 * Left empty because the list is set to PULL_FROM_START, so only the pull-down gesture is
	 * enabled.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}
	
}
