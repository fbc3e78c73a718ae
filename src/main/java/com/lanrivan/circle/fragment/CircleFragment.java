package com.lanrivan.circle.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.capricorn.ArcMenu;
import com.daimajia.androidanimations.library.Techniques;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.activity.HistoryMapActivity;
import com.lanrivan.circle.activity.InviteMemberActivity;
import com.lanrivan.circle.activity.MainActivity;
import com.lanrivan.circle.api2.CircleAPI;
import com.lanrivan.circle.bean.Circle;
import com.lanrivan.circle.bean.CircleMember;
import com.lanrivan.circle.bean.User;
import com.lanrivan.circle.component.imageupload.SelectPicPopupWindow;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.datacontrol.UnreadCount;
import com.lanrivan.circle.event.BackIntimacyTop;
import com.lanrivan.circle.event.BackMapCamera;
import com.lanrivan.circle.event.TakePicSucess;
import com.lanrivan.circle.event.UnreadCountChanged;
import com.lanrivan.circle.im.event.ResetMsg;
import com.lanrivan.circle.util.DataOperationUtil;
import com.lanrivan.circle.util.DeviceUtil;
import com.lanrivan.circle.util.IMUtil;
import com.lanrivan.circle.util.StringUtil;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.util.UserOperationUtil;
import com.lanrivan.circle.view.BadgeView;

import de.greenrobot.event.EventBus;

public class CircleFragment extends BaseZoneFragment implements
		View.OnClickListener {
	private static final int[] ITEM_DRAWABLES = { R.drawable.bt_sign_in,
			R.drawable.bt_take_picture, R.drawable.bt_position };
	private final int CHECKIN = 0;
	private final int CAMERA = 1;
	private final int POSITION = 2;
	private int index = 0;
	private final int ANIMTIME = 100;
	@ViewInject(R.id.button2)
	ImageButton btnIntimacyCircle;
	@ViewInject(R.id.button6)
	View inveteMember;
	@ViewInject(R.id.button4)
	ImageButton btn_chat;
	@ViewInject(R.id.btn_history)
	View btn_history;
	@ViewInject(R.id.btn_my_history)
	View btn_my_history;
	@ViewInject(R.id.button1)
	ImageButton btn_map;
	@ViewInject(R.id.layout_circlemap_intro)
	View layout_intro;
	@ViewInject(R.id.fragment_container)
	FrameLayout fragment_container;
	@ViewInject(R.id.circlemap_arrows)
	View circlemap_arrows;
	@ViewInject(R.id.linearLayout1_ref)
	View linearLayout1_ref;
	@ViewInject(R.id.point_intimacy_red)
	View pointIntimacyRed;

	@ViewInject(R.id.button7)
	ArcMenu arcMenu;
	@ViewInject(R.id.phone)
	View call;
	@ViewInject(R.id.message)
	View msg_tomember;
	Handler handler = new Handler();
	@ViewInject(R.id.cancel)
	View btnCancel;
	@ViewInject(R.id.circlemap_pop_cloud)
	View circlemap_cloud;
	@ViewInject(R.id.btn_cancel)
	View btnCancelSelf;
	@ViewInject(R.id.btn_mark)
	View btnMark;
	@ViewInject(R.id.ll_myself)
	LinearLayout ll_myself;
	@ViewInject(R.id.ll_member_action)
	LinearLayout ll_member_action;
	private BadgeView memberBadge;
	private BadgeView chatBadge;
	private BadgeView privateChatBadge;
	@ViewInject(R.id.red_point)
	TextView lineTimeRedPoint;
	private BadgeView lineTimeBadge;
	private static CircleFragment fragment;

	public CircleFragment() {
		Log.d("GZB", "circleF CircleFragment");
	}

	public static CircleFragment newInstance() {
		if (fragment == null) {
			fragment = new CircleFragment();
		}

		return fragment;
	}

	/*
	 * 该页fragment 
	 */
	private CircleMapFragment circleMapFragment;
	private CircleMemberFragment circleManageFragment;
	private CircleChatFragment circleChatFragment;
	private IntimacyCircleFragment intimacyCircleFragment;
	private Circle mCircle;
	private CircleMember currentCircleMember;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("GZB", "circleF onCreate");
		super.onCreate(savedInstanceState);

	}
	private ViewGroup controlLayout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("GZB", "circleF onCreateView");
		view = inflater.inflate(R.layout.fragment_circle, container, false);
		ViewUtils.inject(this, view);
		// 初始化
		init(view, new onShuoShuoCreated() {
			@Override
			public void onSuccess(String result) {
				UserOperationUtil.onCreateDialog(getActivity(), "提示", result, "确定").show();
			};
			@Override
			public void onFailure(Throwable t,int errorNo, String strMsg) {
				TipUtil.show("切换圈子失败");
			};
		});
		layout_intro.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				DataOperationUtil.setInviteMemberToLocal(true);
				layout_intro.setVisibility(View.GONE);
				return true;
			}
		});

		mCircle = Data.getCurrentCircle();
		if (mCircle == null) {
			return view;
		}
		setTitle(Data.getCurrentCircle().getName() + "");
		showCircleMapFragment();
		
		int memberCount = UnreadCount.getCircleMemberMsgCount();
		setMemberUnMsgCount(memberCount);
		chatBadge = new BadgeView(getActivity(), btn_chat);
		chatBadge.setIsWeight(true);
		chatBadge.show();
		chatBadge.applyLayoutParamsForButton();
		chatBadge.setBadgePosition(2); // 位置
		chatBadge.setVisibility(View.INVISIBLE); // 隐藏
		
		int chatCount = 0;
		if(Data.getCurrentCircle().getThirdGroupId() != null){
			EMConversation conversation = EMChatManager.getInstance()
					.getConversation(
							Data.getCurrentCircle().getThirdGroupId());
			if(conversation != null){
				
				if(Data.getCurrentCircle().getMembers().size() <= 2){
					chatCount = conversation.getUnreadMsgCount();
				}else{
					chatCount = conversation.getUnreadMsgCount() + memberCount;
				}
			}
		}
		
		setChatUnMsgCount(chatCount);
		privateChatBadge = new BadgeView(getActivity(), msg_tomember);
		privateChatBadge.setIsWeight(true);
		privateChatBadge.show();
		privateChatBadge.applyLayoutParamsForButton();
		privateChatBadge.setVisibility(View.INVISIBLE); // 隐藏
		if (UnreadCount.getNewsCount(Data.getCurrentCircleId()) > 0) {
			pointIntimacyRed.setVisibility(View.VISIBLE);
		}
		initArcMenu(arcMenu, ITEM_DRAWABLES);
		arcMenu.setContext(getActivity());
		controlLayout = (FrameLayout) arcMenu.findViewById(R.id.control_layout);

		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		if(controlLayout != null){
			arcMenuAnim(true);
		}
		if(btn_history != null && !btn_history.isEnabled()){
    		UserOperationUtil.setEnabled(btn_history, true);
    	}
    	if(btn_my_history != null && !btn_my_history.isEnabled()){
    		UserOperationUtil.setEnabled(btn_my_history, true);
    	}
	}
	@Override
	public void onDestroy() {
		if (circleMapFragment != null) {
			circleMapFragment = null;
		}
		if (circleChatFragment != null) {
			circleChatFragment = null;
		}
		if (intimacyCircleFragment != null) {
			intimacyCircleFragment = null;
		}

		super.onDestroy();
	}
	private void arcMenuAnim(boolean state){
		if(state){
			Techniques.FadeIn.getAnimator().animate(controlLayout);
			Techniques.ZoomIn.getAnimator().animate(controlLayout);
		}else{
			Techniques.FadeOut.getAnimator().animate(controlLayout);
			Techniques.ZoomOut.getAnimator().animate(controlLayout);
		}
		
	}
	@OnClick({ R.id.button6, R.id.button4, R.id.button1, R.id.button2, 2131428008 })
	public void onClick(View v) {
		if (v == inveteMember) {
			Intent mIntent = new Intent();
			mIntent.setClass(getActivity(), InviteMemberActivity.class);
			mIntent.putExtra("CIRCLE_ID", mCircle.getId());
			getActivity().startActivity(mIntent);
		} else if (v == btn_chat) {
			if(Data.getCurrentCircle()!=null&& Data.getCurrentCircle().getMembers()!=null
					&& Data.getCurrentCircle().getMembers().size() <= 2){
				setChatUnMsgCount(0);
				User userInfo = new User();
				userInfo.setThirdUsername(Data.getCurrentCircle()
						.getThirdGroupId());
				// 使用EventBus进行各页面间通信
				de.greenrobot.event.EventBus.getDefault().post(new ResetMsg(userInfo));
				IMUtil.openGroupChat(getActivity(), Data.getCurrentCircle());
			}else{
				if (circleChatFragment == null || !circleChatFragment.isVisible()) {
					hideFragment(circleManageFragment);
					hideFragment(intimacyCircleFragment);
					hideFragment(circleMapFragment);
					showCircleChatFragment();
				}
				if(circleChatFragment!=null){
					if(circleChatFragment.isVisible()){
						circleChatFragment.showSelectOrChat(true);
					}
				}
			}
		} else if (v == btn_map) {
			if (circleMapFragment == null || !circleMapFragment.isVisible()) {
				hideFragment(circleManageFragment);
				hideFragment(intimacyCircleFragment);
				hideFragment(circleChatFragment);
				showCircleMapFragment();
			}
		} else if (v == btnIntimacyCircle) {
			type = "2";
			// 通过EventBus进行回传刷信息
			if (intimacyCircleFragment != null&& intimacyCircleFragment.isVisible()) {
				EventBus.getDefault().post(new BackIntimacyTop(false));
			}
			if(UnreadCount.getNewsCount(Data.getCurrentCircleId()) > 0){
				if(pointIntimacyRed.isShown()){
					EventBus.getDefault().post(new BackIntimacyTop(true));
				}
				UnreadCount.setNewsCount(Data.getCurrentCircleId(), 0);
				pointIntimacyRed.setVisibility(View.GONE);
			}
			hideFragment(circleMapFragment);
			hideFragment(circleManageFragment);
			hideFragment(circleChatFragment);
			showCircleDiscoveryFragment();
		}
		if(v != inveteMember && !(v == btn_chat &&Data.getCurrentCircle().getMembers().size() <= 2)){
			clearBtnColor((ImageView) v);
		}

	}

	public void onEvent(BackMapCamera event) {
		hideFragment(circleManageFragment);
		hideFragment(intimacyCircleFragment);
		hideFragment(circleChatFragment);
		showCircleMapFragment();
		clearBtnColor(btn_map);
	}

	@OnClick({ R.id.phone, R.id.message, R.id.cancel, R.id.btn_cancel, R.id.btn_history, R.id.btn_mark, R.id.btn_my_history })
	public void onActionClick(View v) {
		if (v == call) {
			if(!currentCircleMember.getUser().getId().equals(Data.getMyInfo().getId())){
				System.out.println("call tel");
				Intent mIntent = new Intent(Intent.ACTION_DIAL);
				mIntent.setData(Uri.parse("tel:" + currentCircleMember.getUser().getPhone()));
				getActivity().startActivity(mIntent);}
		} else if (v == msg_tomember) {
			if(currentCircleMember==null||currentCircleMember.getUser()==null){
				return;
			}
			if(!currentCircleMember.getUser().getId().equals(Data.getMyInfo().getId())){
				setPrivateChatUnMsgCount(0);
				de.greenrobot.event.EventBus.getDefault().post(
						new ResetMsg(currentCircleMember.getUser()));
				IMUtil.openSingleChat(getActivity(), currentCircleMember.getUser());
			}

		} else if (v == btnCancel || v == btnCancelSelf) {
			unSelectMember();
			if (circleMapFragment != null) {
				circleMapFragment.unSelectMember();
			}
		}else if(v == btn_history || v == btn_my_history){
			UserOperationUtil.setEnabled(v, false);
			Intent intent=new Intent();
			intent.setClass(getActivity(), HistoryMapActivity.class);
			if(currentCircleMember != null && currentCircleMember.getUser() != null){
				intent.putExtra("member_id", currentCircleMember.getUser().getId());
			}
			getActivity().startActivity(intent);
		}else if(v == btnMark){
			type = "4";
			createShuoShuo(mCircle.getId() + "", "签到", type, "");
		}

	}

	private void clearBtnColor(ImageView v) {
		btn_map.setImageResource(R.drawable.btn_temp_map_f);
		btnIntimacyCircle.setImageResource(R.drawable.btn_lovecircle_f);
		btn_chat.setImageResource(R.drawable.btn_message_f);
		if (v == btn_map) {
			btn_map.setImageResource(R.drawable.btn_temp_map_s);
		} else if (v == btnIntimacyCircle) {
			btnIntimacyCircle.setImageResource(R.drawable.btn_lovecircle_s);
		} else if (v == btn_chat) {
			btn_chat.setImageResource(R.drawable.btn_message_s);
		}
	}

	private void hideFragment(Fragment fragment) {
		if (fragment != null) {
			if(fragment==circleChatFragment){
				App.setGroupRoom(null);
			}
			FragmentManager fragmentManager = getChildFragmentManager();
			fragmentManager.beginTransaction().hide(fragment)
					.commitAllowingStateLoss();
		}
	}

	private void removeFragment(Fragment fragment) {
		if (fragment != null) {
			if (fragment == circleChatFragment) {
				App.setGroupRoom(null);
			}
			getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
		}
	}

	private void showCircleDiscoveryFragment() {
		getActionBar().show();

		this.setTitle(Data.getCurrentCircle().getName() + "");
		if (circleMapFragment != null) {
			circleMapFragment.onPauseTime = System.currentTimeMillis();// 记录时间点
			circleMapFragment.stopUpHander();
		}
		if (intimacyCircleFragment == null) {
			intimacyCircleFragment = (IntimacyCircleFragment) IntimacyCircleFragment
					.newInstance();// 新建圈子发现tabfragment
			getChildFragmentManager().beginTransaction()
					.add(R.id.fragment_container, intimacyCircleFragment)
					.commitAllowingStateLoss();
		} else {
			if (!intimacyCircleFragment.isVisible()) {
				getChildFragmentManager().beginTransaction()
						.show(intimacyCircleFragment).commitAllowingStateLoss();
			}
		}
		setFragmentHeight(true);
		((MainActivity) getActivity()).setHelpButtonVisible(true);
		((MainActivity) getActivity()).setNavigationHeight(true);
	}

	String type = "2";

	private void showCircleChatFragment() {
		getActionBar().show();

		this.setTitle(Data.getCurrentCircle().getName() + "");

		if(!StringUtil.isEmpty(mCircle.getThirdGroupId()))
		{
			intoGroupChat();
		}
		else
		{
			showProgress(true);
			getGroupIdHandler.postDelayed(groupIdRunnable, 5000);
		}

	}

	/**
	 * 群ID未就绪时轮询获取，取到后进入群聊
	 */
	Handler getGroupIdHandler = new Handler();
	Runnable groupIdRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if(StringUtil.isEmpty(mCircle.getThirdGroupId()))
			{
				CircleAPI.getCircleThirdIdOnce(mCircle.getId());
				mCircle = Data.getCurrentCircle();
				//如果还是没有ID，延时3秒后再次发请求
				getGroupIdHandler.postDelayed(groupIdRunnable, 3000);
			}
			
			if(!StringUtil.isEmpty(mCircle.getThirdGroupId()))
			{
				getGroupIdHandler.removeCallbacks(groupIdRunnable);
				
				showProgress(false);
				intoGroupChat();
			}
		}
	};

	private void showCircleMemberFragment() {
		getActionBar().show();

		Bundle bundle = new Bundle();
		bundle.putLong("CIRCLE_ID", mCircle.getId());
		bundle.putString("CIRCLE_NAME", mCircle.getName());
		bundle.putBoolean("gotopick", true);
		if (circleManageFragment == null) {
			circleManageFragment = (CircleMemberFragment) CircleMemberFragment.newInstance();
			circleManageFragment.setArguments(bundle);
			getChildFragmentManager().beginTransaction()
					.add(R.id.fragment_container, circleManageFragment)
					.commitAllowingStateLoss();
		} else {
			if (!circleManageFragment.isVisible()) {
				getChildFragmentManager().beginTransaction()
				.show(circleManageFragment).commitAllowingStateLoss();
			}
		}
		if (!isFragmentMove) {
			isFragmentMove = true;
			setFragmentHeight(true);
		}
		if (circleMapFragment != null) {
			circleMapFragment.onPauseTime = System.currentTimeMillis();// 记录时间点
			circleMapFragment.stopUpHander();
		}
	}

	private void showCircleMapFragment() {
		this.setTitle(Data.getCurrentCircle().getName() + "");
		if (circleMapFragment == null) {
			circleMapFragment = new CircleMapFragment(mCircle);
			getChildFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, circleMapFragment)
					.commitAllowingStateLoss();
		} else {
			if (!circleMapFragment.isVisible()) {
				getChildFragmentManager().beginTransaction()
						.show(circleMapFragment).commitAllowingStateLoss();
				setFragmentHeight(false);
				if(circleMapFragment.getCurrentCircleMember() != null)
				{
					((MainActivity) getActivity()).setNavigationHeight(false);
				}
				
				circleMapFragment.startUpHander();
				
			}
		}

		if (circleMapFragment.getCurrentCircleMember() != null) {
			getActionBar().hide();
		}
		((MainActivity) getActivity()).setHelpButtonVisible(true);
	}

	public void refreshMemberPlace() {
		if (circleMapFragment != null && mCircle != null && mCircle.getPlaces()!=null && isLive()) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					circleMapFragment.refreshPlaces(mCircle.getPlaces());//延迟0.5秒刷新
				}
			}, 500);

		}
	}

	/*
	 * 选图片
	 */
	public final int RequestCode_SelectPic = 0;

	public void onEvent(TakePicSucess mTakePicSucess) {
		if (mTakePicSucess.getRequestCode() == RequestCode_SelectPic) {
			Bitmap bmp = SelectPicPopupWindow.getLastPickImage();

			if (bmp != null) {
				createShuoShuoWithImage(mCircle.getId() + "", "", type, "",mTakePicSucess.getPath());
				
				bmp.recycle();
			}
		}
	}

	Runnable run = new Runnable() {

		@Override
		public void run() {
			switch (index) {
			case CHECKIN: {
				Circle mCircle = Data.getCurrentCircle();
				String gourpId = mCircle.getId() + "";
				circleId = gourpId;
				Intent intent = new Intent("com.lanrivan.circle.checkin");
				intent.putExtra("CIRCLE_ID", circleId);
				getActivity().startActivity(intent);
				break;
			}
			case CAMERA:
				type = "2";
				String path_imageWaitUpload=System.currentTimeMillis()
						+ ".jpg";
				SelectPicPopupWindow.pickImage(getActivity(),
						path_imageWaitUpload, RequestCode_SelectPic);
				break;
			case POSITION:
				type = "4";
				createShuoShuo(mCircle.getId() + "", "签到", type, "");

				arcMenuAnim(true);
				break;

			default:
				break;
			}

		}
	};

	private void initArcMenu(ArcMenu menu, int[] itemDrawables) {
		final int itemCount = itemDrawables.length;
		for (int i = 0; i < itemCount; i++) {
			ImageView item = new ImageView(getActivity());
			item.setImageResource(itemDrawables[i]);
			item.setLayoutParams(new FrameLayout.LayoutParams(10, 10));
			final int position = i;
			menu.addItem(item, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					index = position;
					if (arcMenu.mArcLayout.isExpanded()) {
						handler.postDelayed(run, ANIMTIME);
						arcMenu.arcMenuClose(1);
						arcMenuAnim(false);
					}
				}
			});
		}
	}

	public double getscreenCenterPixels() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		double screenWidth = dm.widthPixels * dm.density / 2;
		return screenWidth;
	}

	public CircleMapFragment getCircleMapFragment() {
		return circleMapFragment;
	}

	public CircleMemberFragment getCircleManageFragment() {
		return circleManageFragment;
	}

	public IntimacyCircleFragment getIntimacyCircleFragment() {
		return intimacyCircleFragment;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		circleChatFragment.onActivityResult(requestCode, resultCode, data);
	}

	public void onSelectMember(View v) {
		CircleMember mtempCircleMember = (CircleMember) v.getTag();
		//自己的
		if(mtempCircleMember.getUser().getId().equals(Data.getMyInfo().getId())){
			ll_member_action.setVisibility(View.GONE);
			currentCircleMember = mtempCircleMember;
			final Animation slide = AnimationUtils.loadAnimation(
				getActivity().getApplicationContext(), R.anim.memberaction_slide_up);
			ll_myself.clearAnimation();
			ll_myself.startAnimation(slide);
			slide.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					ll_myself.setVisibility(View.VISIBLE);
				}
			});
			
		}
		//别人的
		else {
			ll_myself.setVisibility(View.GONE);
			currentCircleMember = mtempCircleMember;
			EMConversation conversation = EMChatManager.getInstance()
					.getConversation(mtempCircleMember.getUser().getThirdUsername());
			if(conversation!=null&&conversation.getUnreadMsgCount()>=0){
				setPrivateChatUnMsgCount(conversation.getUnreadMsgCount());
			}
			final Animation slide = AnimationUtils.loadAnimation(
					getActivity().getApplicationContext(), R.anim.memberaction_slide_up);
			ll_member_action.clearAnimation();
			ll_member_action.startAnimation(slide);
			slide.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					ll_member_action.setVisibility(View.VISIBLE);
				}
			});
		
	}
	}

	public void unSelectMember() {
		//自己的关
		if(ll_myself.getVisibility() == View.VISIBLE){
			ll_member_action.setVisibility(View.GONE);
			final Animation slide = AnimationUtils.loadAnimation(
					getActivity().getApplicationContext(), R.anim.memberaction_slide_down);
			ll_myself.clearAnimation();
			ll_myself.startAnimation(slide);
			slide.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					ll_myself.setVisibility(View.INVISIBLE);
				}
			});
			
		}
		//别人的
		else{
			ll_myself.setVisibility(View.GONE);
			final Animation slide = AnimationUtils.loadAnimation(
					getActivity().getApplicationContext(), R.anim.memberaction_slide_down);
			ll_member_action.clearAnimation();
			ll_member_action.startAnimation(slide);
			slide.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					ll_member_action.setVisibility(View.INVISIBLE);
				}
			});
		}
		currentCircleMember = null;
	}

	public void setLineTimeCount(int val){
		if(lineTimeBadge !=null){
			if(val==0){
				lineTimeBadge.setVisibility(View.INVISIBLE);
			}else if(val>0){
				lineTimeRedPoint.setVisibility(View.INVISIBLE);
				lineTimeBadge.setVisibility(View.VISIBLE);
				if(val>9){
					lineTimeBadge.setText("9+");
				}else{
					lineTimeBadge.setText(val+"");
				}
			}
		}
	}
	
	public void setMemberUnMsgCount(int val){
		if(memberBadge!=null){
			if(val>0){
				memberBadge.setVisibility(View.VISIBLE);
			}
			if(val==0){
				memberBadge.setText("");
				memberBadge.setVisibility(View.INVISIBLE);
			}else if(val>9){
				memberBadge.setText("9+");
			}else{
				memberBadge.setText(val+"");
			}
		}
	}
	
	public void setChatUnMsgCount(int val){
		if(chatBadge!=null){
			if(val>0){
				chatBadge.setVisibility(View.VISIBLE);
			}
			if(val==0){
				chatBadge.setText("");
				chatBadge.setVisibility(View.INVISIBLE);
			}else if(val>9){
				chatBadge.setText("9+");
			}else{
				chatBadge.setText(val+"");
			}
		}
		
	}
	
	public void setPrivateChatUnMsgCount(int val){
		if(privateChatBadge!=null){
			if(val>0){
				privateChatBadge.setVisibility(View.VISIBLE);
			}
			if(val==0){
				privateChatBadge.setText("");
				privateChatBadge.setVisibility(View.INVISIBLE);
			}else if(val>9){
				privateChatBadge.setText("9+");
			}else{
				privateChatBadge.setText(val+"");
			}
		}
	}

	public void setLineTimePoint(int val) {
		lineTimeBadge.setVisibility(View.INVISIBLE);
		if (val <= 0) {
			lineTimeRedPoint.setVisibility(View.INVISIBLE);
		} else {
			lineTimeRedPoint.setVisibility(View.VISIBLE);
		}
	}

	public void initIntro() {

		Pixels pixels = getMarkerSize();

		circlemap_arrows
				.setX((float) (linearLayout1_ref.getX()
						+ pixels.getWidth() + DeviceUtil.dip2px(32) * 2 / 3));
		circlemap_arrows.setY((float) (linearLayout1_ref.getY()
				- pixels.getHeight() - DeviceUtil.dip2px(32)));

		circlemap_cloud.setY((float) (circlemap_arrows.getY() - DeviceUtil.dip2px(53)));
		layout_intro.setVisibility(View.VISIBLE);
	}

	public class Pixels {
		private int width = 0;
		private int height = 0;

		public Pixels(int w, int h) {
			setWidth(w);
			setHeight(h);
		}

		public int getWidth() {
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public int getHeight() {
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
		}

	}

	public Pixels getMarkerSize() {
		double phoneWidth = DeviceUtil.getPhoneWidhtPx();
		double phoneHeight = DeviceUtil.getPhoneHeightPx();
		phoneWidth = phoneWidth < phoneHeight ? phoneWidth : phoneHeight;
		int markerBigWidth = (int) (phoneWidth / 5.7);
		int markerBigHeight = markerBigWidth + DeviceUtil.dip2px(25);
		return new Pixels(markerBigWidth, markerBigHeight);
	}

	public void setBottomButtonVisibility(boolean flag) {
		if (linearLayout1_ref != null) {
			if (flag) {
				if (linearLayout1_ref != null
						&& linearLayout1_ref.getVisibility() != View.VISIBLE) {
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) fragment_container
							.getLayoutParams();
					lp.bottomMargin = (int) getResources().getDimension(
							R.dimen.h_menu);
					fragment_container.setLayoutParams(lp);

					linearLayout1_ref.setVisibility(View.VISIBLE);

					Animation animationUp = AnimationUtils.loadAnimation(
							getActivity(), R.anim.marker_up);
					animationUp.setFillAfter(true);
					animationUp.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							linearLayout1_ref.clearAnimation();
							linearLayout1_ref.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});

					linearLayout1_ref.clearAnimation();
				}
			} else {
				if (linearLayout1_ref.getVisibility() != View.GONE) {
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) fragment_container
							.getLayoutParams();
					lp.bottomMargin = 0;
					fragment_container.setLayoutParams(lp);

					linearLayout1_ref.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 进入圈子聊天群
	 */
	private void intoGroupChat()
	{
		Bundle bundle = new Bundle();
		bundle.putInt("chatType", 2);
		bundle.putString("chatTo", mCircle.getThirdGroupId());
		bundle.putString("chatTitle", mCircle.getName());
		bundle.putLong("gid", Data.getCurrentCircleId());
		
		if (circleMapFragment != null) {
			circleMapFragment.onPauseTime = System.currentTimeMillis();// 记录时间点
			circleMapFragment.stopUpHander();
		}
		
		if(circleChatFragment == null)
		{
			circleChatFragment = (CircleChatFragment) CircleChatFragment
					.newInstance();
			circleChatFragment.setArguments(bundle);
			getChildFragmentManager().beginTransaction()
					.add(R.id.fragment_container, circleChatFragment).commitAllowingStateLoss();
		}
		else
		{
			if (!circleChatFragment.isVisible()) {
				circleChatFragment.showSelectOrChat(true);
				getChildFragmentManager().beginTransaction()
						.show(circleChatFragment).commitAllowingStateLoss();
			}
		}
		
		setFragmentHeight(true);
		((MainActivity) getActivity()).setNavigationHeight(true);
		((MainActivity) getActivity()).setHelpButtonVisible(false);
		
	}
	
	/**
	 * 显示加载进度
	 * @param show
	 */
	private void showProgress(boolean show)
	{
		if(show)
		{
			TextView tvLoadingText = (TextView) view.findViewById(R.id.loading).findViewById(R.id.loading_text);
			tvLoadingText.setVisibility(View.VISIBLE);
			tvLoadingText.setText(getString(R.string.waiting_chat));
			view.findViewById(R.id.loading).setVisibility(View.VISIBLE);
		}
		else
		{
			view.findViewById(R.id.loading).setVisibility(View.GONE);
		}
	}

	public void setFragmentHeight(boolean flag) {
		if (circleMapFragment != null) {
			circleMapFragment.setTopButtonVisibility(!flag);
		}
		if (fragment_container.getLayoutParams() == null) {
			Log.d("GZB", " fragment_container lp == null");
		}

	}

	private boolean isFragmentMove = false;

	public boolean isFragmentMove() {
		return isFragmentMove;
	}

	public void setIsFragmentMove(boolean isFragmentMove) {
		this.isFragmentMove = isFragmentMove;
	}

	public CircleChatFragment getCircleChatFragment() {
		return circleChatFragment;
	}

	public FrameLayout getFragment_container() {
		return fragment_container;
	}

	public void onEvent(UnreadCountChanged event) {
		// 刷新红点
		if (event.isUnreadNewsChanged()
				&& UnreadCount.getNewsCount(Data.getCurrentCircleId()) > 0) {
			pointIntimacyRed.setVisibility(View.VISIBLE);
		} else if (event.isUnreadNewsChanged()
				&& UnreadCount.getNewsCount(Data.getCurrentCircleId()) == 0) {
			pointIntimacyRed.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置成员,群聊未读取数
	 */
	public void setunReadMsg(){
		int memberCount = UnreadCount.getCircleMemberMsgCount();
		setMemberUnMsgCount(memberCount);
		int chatCount = 0;
		if(Data.getCurrentCircle().getThirdGroupId() != null){
			EMConversation conversation = EMChatManager.getInstance()
					.getConversation(
							Data.getCurrentCircle().getThirdGroupId());
			if(conversation != null){
				
				if(Data.getCurrentCircle().getMembers().size() <= 2){
					chatCount = conversation.getUnreadMsgCount();
				}else{
					chatCount = conversation.getUnreadMsgCount() + memberCount;
				}
			}
		}
		setChatUnMsgCount(chatCount);
	}
	
	public void circleToSwitch() {
		// 聊天和亲密圈是按圈子建的：换了圈子就重建
		mCircle = Data.getCurrentCircle();
		removeFragment(circleChatFragment);
		circleChatFragment = null;
		removeFragment(intimacyCircleFragment);
		intimacyCircleFragment = null;
		setunReadMsg();
		if(circleMapFragment != null && !circleMapFragment.isVisible()){
			hideFragment(intimacyCircleFragment);
			hideFragment(circleChatFragment);
			clearBtnColor(btn_map);
			showCircleMapFragment();
		}
	}


}
