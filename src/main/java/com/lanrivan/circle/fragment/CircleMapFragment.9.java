package com.lanrivan.circle.fragment;

import android.annotation.SuppressLint;
import android.support.v7.app.ActionBar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivan.circle.R;
import com.lanrivan.circle.activity.MainActivity;
import com.lanrivan.circle.bean.CheckList;
import com.lanrivan.circle.bean.CircleMember;
import com.lanrivan.circle.bean.User;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.service.WeatherListener;
import com.lanrivan.circle.util.DateUtil;
import com.lanrivan.circle.util.IntentOperationUtil;
import com.lanrivan.circle.util.StringUtil;
import com.lanrivan.circle.view.ElasticHorScrView;

//地图
@SuppressLint("ValidFragment")
public class CircleMapFragment extends BaseFragment implements AMap.OnMarkerClickListener, AMap.OnMapClickListener, AMap.OnInfoWindowClickListener,
AMap.OnMarkerDragListener, AMap.OnMapLoadedListener, View.OnClickListener, AMap.InfoWindowAdapter , AMap.OnCameraChangeListener , GeocodeSearch.OnGeocodeSearchListener ,AMap.OnPOIClickListener {
	@ViewInject(R.id.hs_mebmer)
	ElasticHorScrView hs_mebmer;
	@ViewInject(R.id.check_net)
	View check;
	//用户信息顶部条
	@ViewInject(R.id.layout_topinfo)
	View layout_topinfo;
	@ViewInject(R.id.markerinfo)
	View markerinfo;
	@ViewInject(R.id.userinfo)
	View userinfo;
	@ViewInject(R.id.layout_my_btn)
	View layout_my_btn;
	@ViewInject(R.id.layout_member_btn)
	View layout_member_btn;
	//用户头像及基本信息视图
	@ViewInject(R.id.img_wifi)
	ImageView top_wifi;
	@ViewInject(R.id.tv_location)
	TextView top_location;
	@ViewInject(R.id.img_weather)
	ImageView top_weather;
	@ViewInject(R.id.tv_time)
	TextView top_time;
	@ViewInject(R.id.member_name)
	TextView member_name;
	@ViewInject(R.id.img_battery)
	ImageView top_battery;
	
	@ViewInject(R.id.btn_top_my_foot)
	View btn_top_my_foot;
	@ViewInject(R.id.btn_top_my_locatin_share)
	View btn_top_my_locatin_share;
	@ViewInject(R.id.btn_top_member_foot)
	View btn_top_member_foot;
	@ViewInject(R.id.btn_top_member_tel)
	View btn_top_member_tel;
	@ViewInject(R.id.btn_top_member_msg)
	View btn_top_member_msg;
	@ViewInject(R.id.btn_top_member_navi)
	View btn_top_member_navi;
	//坐标信息视图
	@ViewInject(R.id.marker_username_v)
	TextView marker_username_v;
	@ViewInject(R.id.marker_time_v)
	TextView marker_time_v;
	@ViewInject(R.id.marker_username)
	TextView marker_username;
	@ViewInject(R.id.marker_time)
	TextView marker_time;
	@ViewInject(R.id.marker_text)
	TextView marker_text;
	@ViewInject(R.id.layout_voice_download)
	View layout_voice_download;
	@ViewInject(R.id.voice_play)
	ImageView voice_play;
	@ViewInject(R.id.tx_voice_length_v)
	TextView time_length;
	@ViewInject(R.id.btn_navi)
	View btn_navi;
	@ViewInject(R.id.btn_detail)
	View btn_detail;
	@ViewInject(R.id.layout_marker_text)
	View layout_marker_text;
	@ViewInject(R.id.layout_marker_voice)
	View layout_marker_voice;

	private AMap aMap;
	// 放大级别
	private float zoomCurrent;
	private Marker currentCheckListMarker;
	private Marker currentMarkMap;
	private com.lanrivan.circle.bean.Marker currentMarkerMap;
	private com.lanrivan.circle.bean.Marker lastselectMarker;
	Long onRegeocodeSearched_memberId;
	private boolean isNavigationMove;
	private boolean isPaused;
	private boolean isNeedLoadDown;

	/**
	 * Falls back to zoom 13 when the map is not ready yet.
	 */
	private void getCurrentZoom(){
		if (aMap != null) {
			zoomCurrent = aMap.getCameraPosition().zoom;
		} else {
			zoomCurrent = 13f;
		}
	}
	
	/**
	 * 状态条信息
	 * @param view
	 * @param member
	 */
	private void showTabInfo(View view,CircleMember member){
		ActionBar actionBar = getActionBar();
		// getActionBar() must be non-null here. Every showTabInfo variant hides it while the info
		// bar is shown.
		actionBar.hide();
		if (check.getVisibility() == View.VISIBLE) {
			check.setVisibility(View.GONE);
		}
		// The fragment in R.id.container must be a CircleFragment, or this cast throws. A moved
		// panel is collapsed so it does not overlap the info bar.
		CircleFragment circleFragment = (CircleFragment) getActivity()
				.getSupportFragmentManager().findFragmentById(R.id.container);
		if (circleFragment.isFragmentMove()) {
			circleFragment.setIsFragmentMove(false);
			circleFragment.setFragmentHeight(false);
		}
		
		MainActivity mainActivity=(MainActivity) getActivity();
		// The flag keeps the navigation from being hidden again while it is already hidden.
		if(!isNavigationMove){
			isNavigationMove=true;
			mainActivity.setNavigationHeight(false);//隐藏导航
		}
		
		userinfo.setVisibility(View.VISIBLE);
		markerinfo.setVisibility(View.GONE);
		// The slide-in animation runs only when the bar goes from hidden to visible. setFillAfter
		// keeps its end state, and clearAnimation drops any animation still running.
		if (layout_topinfo.getVisibility() != View.VISIBLE) {
			layout_topinfo.setVisibility(View.VISIBLE);
			Animation animationDown = AnimationUtils.loadAnimation(getActivity(), R.anim.marker_up);
			animationDown.setFillAfter(true);
			layout_topinfo.clearAnimation();
			layout_topinfo.startAnimation(animationDown);
		}
		if(member!=null){
			member_name.setText(member.getUser().getShowName());
			if (member.getStatus() != null) {
				top_battery.setVisibility(View.VISIBLE);
				// Charging == 1 wins over the battery level. Otherwise 1 to 20 gets the low icon,
				// up to 50 the medium icon and anything above the full icon. A null battery hides
				// the icon.
				if (member.getStatus().getCharging() != null&& member.getStatus().getCharging() == 1) {
					top_battery.setImageResource(R.drawable.ic_chongd);
				}else if(member.getStatus().getBattery()!=null){
					 if(member.getStatus().getBattery() <= 20&&member.getStatus().getBattery()>0){
						 top_battery.setImageResource(R.drawable.ic_mdian);
					 }else if(member.getStatus().getBattery() <= 50){
						 top_battery.setImageResource(R.drawable.ic_bettery_medium);
					 }else{
						 top_battery.setImageResource(R.drawable.ic_bettery_full);
					 }
				}else{
					top_battery.setVisibility(View.GONE);
				}
				
				
				// The WiFi icon shows only if the member is on WiFi and the network time is under
				// 5 whole minutes old. Integer division makes 4 min 59 s count as 4. When isWIFI()
				// is true, getNetworkTime() must not be null.
				if (member.getStatus().isWIFI() && (System.currentTimeMillis() - member.getStatus().getNetworkTime().getTime()) / (1000 * 60) < 5) {
					top_wifi.setVisibility(View.VISIBLE);
				} else {
					top_wifi.setVisibility(View.GONE);
				}
				if (member.getStatus().getWeatherSUB() != null) {
					top_weather.setVisibility(View.VISIBLE);
					top_weather.setImageResource(WeatherListener.getWeatherRESS(member.getStatus().getWeatherSUB()));
				} else {
					top_weather.setVisibility(View.GONE);
				}
			} else {
				top_battery.setVisibility(View.GONE);
				top_wifi.setVisibility(View.GONE);
				top_weather.setVisibility(View.GONE);
			}
			top_location.setVisibility(View.VISIBLE);
			top_time.setVisibility(View.VISIBLE);
			btn_top_member_navi.setVisibility(View.VISIBLE);
			String distance="";
			//判断是否自己的位置
			if(!Data.getMyInfo().getId().equals(member.getUser().getId())){
				if(member!=null&&member.getLocation()!= null){
					if (member.getLocation().getAddress()!= null&&member.getLocation().getAddress().length() > 0) {
						top_location.setText(member.getLocation().getAddress());
					}else if(member.getLocation().getLatitude()!= null&&member.getLocation().getLongitude() != null) {
						Log.d("GZB", "getAddress");
						// The reverse geocode result comes back later. The member id is stored
						// before the request so the result can be matched to this member.
						onRegeocodeSearched_memberId=member.getUser().getId();
						getAddress(new LatLonPoint(member.getLocation().getLatitude(), member.getLocation().getLongitude()));
					}			
					String lastTime=DateUtil.getStandardDate(member.getLocation().getLastTime());
					float mapDistan=0.0f;
					// The distance is computed only when the user's own position is known.
					// Otherwise only the update time is shown.
					if(Data.getMyLocation()!= null&&Data.getMyLocation().getLatLng()!= null){
						try {
							mapDistan=AMapUtils.calculateLineDistance(Data.getMyLocation().getLatLng(), member.getLocation().getLatLng());
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						if (mapDistan >= 1000) {
							// Above 1 km the distance is shown in km with two decimals, e.g.
							// 1234.5 m gives round(123.45) = 123, so "1.23Km".
							distance = (Math.round(mapDistan / 10) / 100f) + "Km";
						} else {
							// Below 1 km it is meters with two decimals, e.g. 345.678 gives 34568
							// / 100f, so "345.68M". If the distance could not be computed,
							// mapDistan stays 0 and this shows "0.0M".
							distance = (Math.round(mapDistan * 100) / 100f)+ "M";// 相距*M
						}
						top_time.setText("最近更新时间 "+lastTime+" 距离你 "+distance);
					}else{
						top_time.setText("最近更新时间 "+lastTime);
					}
				}else{
					btn_top_member_navi.setVisibility(View.GONE);
					top_location.setText("暂无位置信息");
					top_time.setText("");
				}
				
				layout_member_btn.setVisibility(View.VISIBLE);
				layout_my_btn.setVisibility(View.GONE);
				//点击脚印，弹出脚印行动层
				btn_top_member_foot.setOnClickListener(this);
				btn_top_member_tel.setOnClickListener(this);
				btn_top_member_msg.setOnClickListener(this);
				btn_top_member_navi.setOnClickListener(this);
				final EMConversation conversation= EMChatManager.getInstance().getConversation(member.getUser().getThirdUsername());
				// getConversation must return non-null for the member's third-party username,
				// since its unread count is read directly.
				setChatUnMsgCount(conversation.getUnreadMsgCount());
				// The 24-hour check must run before the 2-hour one. Past 24 hours the time line
				// and navigation are hidden. The 2-hour branch keeps only the distance.
				if(isTooLongNoUpdate_24(member)){
					top_time.setVisibility(View.GONE);
					btn_top_member_navi.setVisibility(View.GONE);
					if(member.getLocation()!= null&&member.getLocation().getRecordTime()!= null){
						top_location.setText("他上一次在线是:"+DateUtil.getTimeString(DateUtil.SimpleDateFormat__YYYY_MM_DD, member.getLocation().getRecordTime())+"\n快提醒Ta上线");
					}else{
						btn_top_member_navi.setVisibility(View.GONE);
						top_location.setText("Ta没有历史位置信息:\n快提醒Ta上线");
					}
					final CircleMember circleMember=member;
					CharSequence spanText = top_location.getText();
					SpannableStringBuilder sp = new SpannableStringBuilder(spanText);
					CharacterStyle cs1 = new ForegroundColorSpan(getResources().getColor(R.color.color_ee684d));  
					UnderlineSpan cs2 = new UnderlineSpan();  
					ClickableSpan cs3 = new ClickableSpan() {
						
						@Override
						public void onClick(View widget) {
							IntentOperationUtil.startLocationIntro(getActivity(), circleMember);
							Log.d("GZB", "name:"+circleMember.getUser().getShowName());
						}
					};
					// The clickable, colored and underlined span covers only the last six
					// characters of the text set just above. The text ends with the reminder
					// phrase, so changing that wording changes which characters are clickable.
					sp.setSpan(cs3, spanText.length()-6, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					sp.setSpan(cs1, spanText.length()-6, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					sp.setSpan(cs2, spanText.length()-6, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					top_location.setText(sp);
					top_location.setMovementMethod(LinkMovementMethod.getInstance());
				}else if(isTooLongNoUpdate_2(member)){
					if(StringUtil.isNotEmpty(distance)){
						top_time.setText(" 距离你 "+distance);
					}
					if(member.getLocation()!= null&&member.getLocation().getRecordTime()!= null){
						top_location.setText("他上一次在线是:"+DateUtil.getTimeString(DateUtil.SimpleDateFormat__YYYY_MM_DD, member.getLocation().getRecordTime())+"\n快提醒Ta上线");
					}else{
						btn_top_member_navi.setVisibility(View.GONE);
						top_location.setText("Ta没有历史位置信息:\n快提醒Ta上线");
					}
					final CircleMember circleMember=member;
					CharSequence spanText = top_location.getText();
					SpannableStringBuilder sp = new SpannableStringBuilder(spanText);
					CharacterStyle cs1 = new ForegroundColorSpan(getResources().getColor(R.color.color_ee684d));  
					UnderlineSpan cs2 = new UnderlineSpan();  
					ClickableSpan cs3 = new ClickableSpan() {
						
						@Override
						public void onClick(View widget) {
							IntentOperationUtil.startLocationIntro(getActivity(), circleMember);
							Log.d("GZB", "name:"+circleMember.getUser().getShowName());
						}
					};
					sp.setSpan(cs3, spanText.length()-6, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					sp.setSpan(cs1, spanText.length()-6, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					sp.setSpan(cs2, spanText.length()-6, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					top_location.setText(sp);
					top_location.setMovementMethod(LinkMovementMethod.getInstance());
				}
			}else{
				// If the own location is null, the getLastTime() call below throws. The catch then
				// shows the update time as unknown.
				try {
					if(Data.getMyLocation()!= null){
						top_location.setText(Data.getMyLocation().getAddress());
					}
					Log.d("GZB", "time:"+Data.getMyLocation().getLastTime().getTime());
					String lastTime=DateUtil.getStandardDate(Data.getMyLocation().getLastTime());
					top_time.setText("最近更新时间 "+lastTime);
				} catch (Exception e) {
					e.printStackTrace();
					top_time.setText("最近更新时间 未知");
				}
				
				layout_member_btn.setVisibility(View.GONE);
				layout_my_btn.setVisibility(View.VISIBLE);
				btn_top_my_foot.setOnClickListener(this);
				btn_top_my_locatin_share.setOnClickListener(this);
			}
			ImageView map_stop = (ImageView) view.findViewById(R.id.map_stop);
		}
	}
	/**
	 * 地图上坐标信息
	 * @param marker
	 * @param markerMap
	 */
	private void showTabInfo(Marker marker,com.lanrivan.circle.bean.Marker markerMap) {
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		if (check.getVisibility() == View.VISIBLE) {
			check.setVisibility(View.GONE);
		}
		if(hs_mebmer.getVisibility()==View.VISIBLE){
			hs_mebmer.setVisibility(View.GONE);
		}
		CircleFragment circleFragment = (CircleFragment) getActivity()
				.getSupportFragmentManager().findFragmentById(R.id.container);
		if (circleFragment.isFragmentMove()) {
			circleFragment.setIsFragmentMove(false);
			circleFragment.setFragmentHeight(false);
		}
		
		//改变上一个选中的颜色
		if(this.currentMarkMap!=null&&this.currentMarkerMap!=null){
			selectMarkerbgcolorChange_Marker(currentMarkerMap, currentMarkMap, false);
		}
		
		MainActivity mainActivity=(MainActivity) getActivity();
		if(!isNavigationMove){
			isNavigationMove=true;
			mainActivity.setNavigationHeight(false);//隐藏导航
		}
		
		userinfo.setVisibility(View.GONE);
		markerinfo.setVisibility(View.VISIBLE);
		layout_voice_download.setVisibility(View.GONE);
		if (layout_topinfo.getVisibility() != View.VISIBLE) {
			layout_topinfo.setVisibility(View.VISIBLE);
			Animation animationDown = AnimationUtils.loadAnimation(getActivity(), R.anim.marker_up);
			animationDown.setFillAfter(true);
			layout_topinfo.clearAnimation();
			layout_topinfo.startAnimation(animationDown);
		}
		this.currentMarkMap=marker;
		this.currentMarkerMap=markerMap;
		//改变选中的颜色
		selectMarkerbgcolorChange_Marker(markerMap, marker, true);
		
		
		marker_username.setText(markerMap.getUserNickname());
		marker_time.setText(DateUtil.getTimeString(DateUtil.SimpleDateFormat__YYYYMMDDHHMM, markerMap.getCreateTime()));
		if(StringUtil.isNotEmpty(markerMap.getVoice())){
			layout_marker_text.setVisibility(View.GONE);
			layout_marker_voice.setVisibility(View.VISIBLE);  
			//点击新的layout_marker_voice，跳转到详情页
		    layout_marker_voice.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// This opens whatever lastselectMarker holds at touch time, not the markerMap
					// passed in here. Returning true consumes the touch.
					if(CircleMapFragment.this.lastselectMarker!=null)
						IntentOperationUtil.startMarkerDetailActivity(getActivity(), lastselectMarker);
					return true;
				}
		 });
			
	    	marker_username_v.setText(markerMap.getUserNickname());
			marker_time_v.setText(DateUtil.getTimeString(DateUtil.SimpleDateFormat__YYYYMMDDHHMM, markerMap.getCreateTime()));
			initVoicePlay(markerMap);
			time_length.setText(markerMap.getLength()+"″");
			// While the voice still needs downloading, its length is hidden. A tap downloads it
			// first, then toggles between play and pause based on isPaused.
			if (isNeedLoadDown) {
				time_length.setVisibility(View.GONE);
			} else {
				time_length.setVisibility(View.VISIBLE);
			}
			voice_play.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Log.d("GZB","markers_voice onClick");
					if (isNeedLoadDown) {
						Log.d("GZB","markers_voice downVoice");
						downLoadVoice();
					} else if (isPaused) {
						play();
					}else{
						pausePlay();
					}
				}
			});
		}
		
		// This is checked after the voice branch. If a marker has both voice and text, the text
		// layout is the one left visible.
		if(StringUtil.isNotEmpty(markerMap.getText())){
			layout_marker_text.setVisibility(View.VISIBLE);
			layout_marker_voice.setVisibility(View.GONE);
			marker_text.setText(markerMap.getText());
			layout_marker_text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(CircleMapFragment.this.lastselectMarker!=null)
						IntentOperationUtil.startMarkerDetailActivity(getActivity(), lastselectMarker);
				}
			});
			
		}
		btn_detail.setOnClickListener(this);
		btn_navi.setOnClickListener(this);
		// The camera centers on the marker over 500 ms, keeps the current zoom and resets tilt and
		// bearing to 0.
		aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(markerMap.getLatlng(), aMap.getCameraPosition().zoom, 0, 0)), 500, null);
	}
	/**
	 * 清单坐标信息
	 */
	private void showTabInfo(Marker marker,CheckList checkList) {
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		if (check.getVisibility() == View.VISIBLE) {
			check.setVisibility(View.GONE);
		}
		if(hs_mebmer.getVisibility()==View.VISIBLE){
			hs_mebmer.setVisibility(View.GONE);
		}
		CircleFragment circleFragment = (CircleFragment) getActivity()
				.getSupportFragmentManager().findFragmentById(R.id.container);
		if (circleFragment.isFragmentMove()) {
			circleFragment.setIsFragmentMove(false);
			circleFragment.setFragmentHeight(false);
		}
		
		MainActivity mainActivity=(MainActivity) getActivity();
		if(!isNavigationMove){
			isNavigationMove=true;
			mainActivity.setNavigationHeight(false);//隐藏导航
		}
		
		userinfo.setVisibility(View.GONE);
		markerinfo.setVisibility(View.VISIBLE);
		layout_voice_download.setVisibility(View.GONE);
		if (layout_topinfo.getVisibility() != View.VISIBLE) {
			layout_topinfo.setVisibility(View.VISIBLE);
			Animation animationDown = AnimationUtils.loadAnimation(getActivity(), R.anim.marker_up);
			animationDown.setFillAfter(true);
			layout_topinfo.clearAnimation();
			layout_topinfo.startAnimation(animationDown);
		}
		//改变上一个选中的颜色
		if(this.currentMarkMap!=null&&this.currentMarkerMap!=null){
			selectMarkerbgcolorChange_Marker(currentMarkerMap, currentMarkMap, false);
		}
		
		this.currentCheckListMarker=marker;
		//改变选中的颜色
		selectMarkerbgcolorChange_checkList(checkList, marker, true);
		
		
		String username="";
		// If the creator is unknown or has no display name, the username stays empty.
		User user=Data.getUser(checkList.getCreateUserId());
		if(user!=null&&StringUtil.isNotEmpty(user.getShowName())){
			username=user.getShowName();
		}else{
			Log.d("GZB", "userName:"+username+",id:"+checkList.getCreateUserId());
		}
		marker_username.setText(username);
		marker_time.setText(DateUtil.getTimeString(DateUtil.SimpleDateFormat__YYYYMMDDHHMM, checkList.getCreateTime()));
		// With empty content the text and voice layouts keep whatever visibility they had before.
		if(StringUtil.isNotEmpty(checkList.getContent())){
			layout_marker_text.setVisibility(View.VISIBLE);
			layout_marker_voice.setVisibility(View.GONE);
			marker_text.setText(checkList.getContent());
		}
		btn_detail.setOnClickListener(this);
		btn_navi.setOnClickListener(this);
		aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(checkList.getLatLng(), aMap.getCameraPosition().zoom, 0, 0)), 500, null);
	}


}
