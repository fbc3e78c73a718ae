package com.lanrivan.circle.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.util.LongSparseArray;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanrivan.circle.R;
import com.lanrivan.circle.activity.HistoryMapActivity;
import com.lanrivan.circle.activity.InviteMemberActivity;
import com.lanrivan.circle.activity.MainActivity;
import com.lanrivan.circle.activity.NaviActivity;
import com.lanrivan.circle.activity.PlaceEditActivity;
import com.lanrivan.circle.api2.NewsAPI;
import com.lanrivan.circle.api2.NotificationAPI;
import com.lanrivan.circle.bean.Behavior;
import com.lanrivan.circle.bean.CheckList;
import com.lanrivan.circle.bean.CircleMember;
import com.lanrivan.circle.bean.Location;
import com.lanrivan.circle.bean.Place;
import com.lanrivan.circle.bean.User;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.im.event.ResetMsg;
import com.lanrivan.circle.util.AMapUtil;
import com.lanrivan.circle.util.AndroidUtil;
import com.lanrivan.circle.util.DataOperationUtil;
import com.lanrivan.circle.util.IMUtil;
import com.lanrivan.circle.util.IntentOperationUtil;
import com.lanrivan.circle.util.LogUtil;
import com.lanrivan.circle.util.SocialUtil;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.util.UserOperationUtil;
import com.lanrivan.circle.view.ElasticHorScrView;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Map screen of the current circle: members, places, check-ins and markers. Handles selection,
 * navigation, sharing and geocoding results.
 */
@SuppressLint("ValidFragment")
public class CircleMapFragment extends BaseFragment implements AMap.OnMarkerClickListener,
 AMap.OnMapClickListener, AMap.OnInfoWindowClickListener, AMap.OnMarkerDragListener, AMap.OnMapLoadedListener,
 View.OnClickListener, AMap.InfoWindowAdapter, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener
, AMap.OnPOIClickListener {

	private AMap aMap; //地图对象

	@ViewInject(R.id.tv_location)
	TextView top_location;          //地址信息
	
	@ViewInject(R.id.layout_topinfo_getup)
	View topinfo_getup;
	
	@ViewInject(R.id.layout_navi)
	View layout_navi;
	
	@ViewInject(R.id.markerinfo)
	View markerinfo;
	
	@ViewInject(R.id.btn_detail)
	View btn_detail;
	
	@ViewInject(R.id.btn_help)
	View btn_help;
	
	@ViewInject(R.id.marker_more_text)
	View marker_more_text;
	
	@ViewInject(R.id.marker_more_voice)
	View marker_more_voice;
	
	@ViewInject(R.id.btn_top_member_tel)
	View btn_top_member_tel;
	
	@ViewInject(R.id.btn_top_member_msg)
	View btn_top_member_msg;
	
	@ViewInject(R.id.btn_top_member_foot)
	View btn_top_member_foot;
	
	@ViewInject(R.id.btn_top_my_locatin_share)
	View btn_top_my_locatin_share;
	
	@ViewInject(R.id.btn_top_my_foot)
	View btn_top_my_foot;
	
	@ViewInject(R.id.btn_sign)
	View btn_sign;
	
	@ViewInject(R.id.btn_navi)
	View btn_navi;
	
	@ViewInject(R.id.btn_needPlace)
	View btn_needPlace;
	
	@ViewInject(R.id.layout_avatar)
	View layout_avatar;
	
	private HashMap<Long, View> horizontalViewHashMap;
	
	private float zoomCurrent;//当前地图的缩放级别
	/**
	 * Zoom saved before opening a detail screen.
	 */
	private float zoomBackMap;
	
	@ViewInject(R.id.hs_mebmer)
	ElasticHorScrView hs_mebmer;
	@ViewInject(R.id.button6)
	ImageView add_member;
	
	private com.lanrivan.circle.bean.Circle mCircle;

	/**
	 * Map markers keyed by user id.
	 */
	private LongSparseArray<Marker> markers;
	
	private boolean isUp = false;
	
	/**
	 * Set once the map centre has been shifted above the member strip.
	 */
	private boolean isSetPointToCenter = false;
	
	private boolean isPaused;
	
	private Location currentLocation;
	Marker currentShowingMark;
	private Location currentLocationTemp;
	//双击事件
	
	private long mCurTime = 0;
	
	private long mLastTime = 0;
	private Place currentPlace;
	private CheckList currentCheckList;
	private CircleMember currentCircleMember;
	private com.lanrivan.circle.bean.Marker currentMarkerMap;
	private Marker currentMarkMap;
	private com.lanrivan.circle.bean.Marker lastselectMarker;

	@Override
	@OnClick({2131428016, 2131428020, 2131428388, 2131428384, 2131428385, 2131428393, 2131428412, 2131428413,
			2131427550, 2131428019, 2131428394, 2131428382, 2131428414, 2131428405, 2131428411, 2131428022,
			2131428197, 2131428198, 2131428021, 2131428410, 2131428409, 2131428398, 2131428392, 2131428015})
	public void onClick(final View v) {
		switch(v.getId()){
			case R.id.markers_text:
			{   
				if (lastselectMarker != null) {
					// The zoom is saved before leaving the map so it can be restored on return.
					zoomBackMap = aMap.getCameraPosition().zoom; //back zoom
					IntentOperationUtil.startMarkerDetailActivity(getActivity(), lastselectMarker);
				}
			}
			break;
			case R.id.btn_mark:
				if (!DataOperationUtil.getMarkerFromLocal()) {
					((MainActivity)getActivity()).initIntro("circle_intro_marker");
					return;
				}
				IntentOperationUtil.startAddMarkerActivity(getActivity());
				
			break;
			case R.id.btn_needPlace:
				//显示我的需要自动到达的地方
				IntentOperationUtil.startPlace(getActivity());
			break;
			case R.id.btn_checkin: {
				UserOperationUtil.createCheckInDialog(getActivity()).show();
			}
			break;
			case R.id.btn_circle_setting: {
				//圈子设置
				IntentOperationUtil.startCircleManage(getActivity());
			}
			break;


			case R.id.showAllMember: {
				//显示全部成员并清除当前选中
				showAllMember(false);
				hideCurrentMarkInfoWindow();
				onMapFragmentOnClick();
				if(isUp) {
					unSelectMember();
				}
				if (!isPaused) {
					stopPlay();
				}
				
				
				// The highlight is reset only when both the map Marker and the bean marker are
				// held.
				if (currentMarkMap != null&&currentMarkerMap!=null) {
					selectMarkerbgcolorChange_Marker(currentMarkerMap, currentMarkMap, false);
					
				}
				
				
				// All selection state is cleared, so the navi and detail buttons find nothing
				// selected afterwards.
				currentPlace = null;
				currentCheckList = null;
				currentCircleMember = null;
				currentMarkerMap = null;
				currentMarkMap = null;
				lastselectMarker = null;

				
				layout_navi.setVisibility(View.GONE);
			}
			break;
			case R.id.layout_navi:
			{
				if (!AndroidUtil.isLocationServiceOpen(getActivity())) {
					TipUtil.show("导航失败，您没有开启Gps");
					// break leaves the switch, so navigation never starts without location
					// services.
					break;
				}
				Log.d("GZB","btn_circle_navi");
					Intent routeIntent = new Intent(getActivity(), NaviActivity.class);
				 
										 
					LatLng latLng =  null;
					
						// This button only navigates to the selected member (type 1). Other
						// targets go through btn_navi.
						if (currentCircleMember != null && currentCircleMember.getLocation() != null) {
							latLng =  currentCircleMember.getLocation().getLatLng();   
							routeIntent.putExtra("type",1);
							routeIntent.putExtra("id",currentCircleMember.getUser().getId());
						}
					
				
				if (latLng != null) {
					  routeIntent.putExtra("latitude",latLng.latitude);            
					  routeIntent.putExtra("longitude",latLng.longitude);      
					  routeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
						startActivity(routeIntent);
					 
				}else
					{
					TipUtil.show("位置信息不存在，无法导航！");
					Log.d("GZB",	  "latLng is null");}
			 }
			break;

			case R.id.btn_help:{
				if (!DataOperationUtil.getHelpFromLocal()) {
					((MainActivity)getActivity()).initIntro("circle_intro_help");
					return;
				}
				Intent mIntent = new Intent("com.lanrivan.circle.askHelp");
				startActivity(mIntent);
			}
			break;
			case R.id.btn_sign: {
				  //签到
				UserOperationUtil.createCheckInDialog(getActivity()).show();
			}
			break;
			
			case R.id.layout_topinfo_head://头像
			 {
				if (currentCircleMember != null) {
					UserOperationUtil.openFriendHome(currentCircleMember.getUser().getId(), getActivity());
				}
			}
			break;

			case R.id.btn_top_member_tel: {
				
				final User userInfo_tel = currentCircleMember.getUser();
				
						// No dial dialog is shown for the user's own entry.
						if (userInfo_tel.getId() == Data.getMyInfo().getId()) {
							return;
						}
					UserOperationUtil.onCreateDialog(getActivity(), "提示", "您确定要呼叫:" + userInfo_tel.getPhone() +"吗？", "确定", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent mIntent = new Intent(Intent.ACTION_DIAL);
								mIntent.setData(Uri.parse("tel:"+ userInfo_tel.getPhone()));
								getActivity().startActivity(mIntent);
							}
						}, "取消").show();
			}
			break;
			case R.id.btn_top_member_msg: {
				if(currentCircleMember != null) {
					User userInfo = currentCircleMember.getUser();
					// Chat is opened only for other users, compared by username. The unread badge
					// is reset to 0 before the chat opens.
					if(!(currentCircleMember.getUser().getUsername()
									.equals(Data.getMyInfo().getUsername()))){
						
						 
						 EventBus.getDefault().post(new ResetMsg(userInfo));
             
						 setChatUnMsgCount(0);
						 
						 IMUtil.openSingleChat(getActivity(), userInfo);
						 View view = horizontalViewHashMap.get(userInfo.getId());
					}
				}
			}
			break;
			case R.id.btn_top_member_foot: {
				//点击成员足迹按钮
				
				Intent intent_member_foot = new Intent();
				
				intent_member_foot.setClass(getActivity(),HistoryMapActivity.class);
				
				intent_member_foot.putExtra("member_id", currentCircleMember.getUser().getId());
				
				getActivity().startActivity(intent_member_foot);
				
				
			}
			break;

			case R.id.btn_top_my_locatin_share: {
				//点击分享按钮
				
				if (Data.getMyLocation() != null && Data.getMyLocation().getLongitude() != null && Data.getMyLocation().getLatitude() != null ) {
					SocialUtil.initSocial(getActivity());
						SocialUtil.configPlatforms_my_share();
						SocialUtil.setShareContent_my_share("http://m.amap.com/?q="+Data.getMyLocation().getLatitude()+","+Data.getMyLocation().getLongitude()+"&name=" + Data.getMyInfo().getShowName(), "亲密360", "我用亲密360分享了一个位置给你，点此查看");
						SocialUtil.openShareBoardNew();
				}else{
					TipUtil.show("不存在地理位置无法分享！");
				}
			}
			break;
			case R.id.btn_top_my_foot: {
				//点击足迹按钮
				
				Intent intent_my_foot = new Intent();
				
				intent_my_foot.setClass(getActivity(),HistoryMapActivity.class);
				
				intent_my_foot.putExtra("member_id", Data.getMyInfo().getId());
				
				getActivity().startActivity(intent_my_foot);
				
				
			}
			break;

			case R.id.markerinfo://标点简介
			case R.id.marker_more_voice://标点简介
			 {
				if(lastselectMarker != null){
 
				 //back zoom 
					zoomBackMap = aMap.getCameraPosition().zoom;
					
					IntentOperationUtil.startMarkerDetailActivity(getActivity(), lastselectMarker);
				}
			}
			break;
			 
			case R.id.btn_detail: {
				if(currentMarkMap != null&&currentMarkerMap!=null){
					
					//back zoom 
						zoomBackMap = aMap.getCameraPosition().zoom;
					
					IntentOperationUtil.startMarkerDetailActivity(getActivity(), lastselectMarker);
				

				} else if(currentPlace != null) {
                   
					Intent intent = new Intent(getActivity(), PlaceEditActivity.class);
					
					Place intentPlace = new Place();
				
					// The intent carries the object clonePlaceWithOutMarker returns, not
					// currentPlace itself.
					intentPlace = currentPlace.clonePlaceWithOutMarker(intentPlace,currentPlace);

				
					intent.putExtra("place", intentPlace);
					
					getActivity().startActivity(intent);
				} else if (currentCheckList != null) {
					IntentOperationUtil.startListActivity(getActivity());
				}
				
			 
			}

			break;
			case R.id.marker_more_text://查看标点
			 {
				if (lastselectMarker != null) {
					zoomBackMap = aMap.getCameraPosition().zoom; //back zoom
					IntentOperationUtil.startMarkerDetailActivity(getActivity(), lastselectMarker);
				}
				
			}
			 
			break;

			case R.id.btn_navi: {
				if (!AndroidUtil.isLocationServiceOpen(getActivity())) {
					TipUtil.show("导航失败，您没有开启Gps");
					break;
				}
				Log.d("GZB"+"","btn_circle_navi");
					Intent routeIntent_other = new Intent(getActivity(), NaviActivity.class);
				 
										 
					LatLng latLng_ohter =  null;
					
					//地点
					if (currentPlace != null) {
						latLng_ohter =  currentPlace.getLatlng();              
						// Later checks override earlier ones: a selected marker (type 2) wins over
						// a check-in (type 4), which wins over a place (type 3). The id extra is
						// overwritten the same way.
						routeIntent_other.putExtra("type", 3);
						routeIntent_other.putExtra("id",currentPlace.getId());//地点id
					}
					//签到
					if (currentCheckList != null) {
						latLng_ohter =  currentCheckList.getLatLng();              
						routeIntent_other.putExtra("type", 4);
						routeIntent_other.putExtra("id",currentCheckList.getId());//签到id
					}
					//标点
					if(currentMarkMap != null && currentMarkerMap!=null){
						   
						latLng_ohter =  currentMarkerMap.getLatlng();              
						routeIntent_other.putExtra("type", 2);
							routeIntent_other.putExtra("id",currentMarkerMap.getId());//标点id
							// Only the marker branch adds marker_type.
							routeIntent_other.putExtra("marker_type",currentMarkerMap.getType()); //marker type id
					}
					   
					
					
					if (latLng_ohter != null) {
					
						  routeIntent_other.putExtra("latitude",latLng_ohter.latitude);            
						  routeIntent_other.putExtra("longitude",latLng_ohter.longitude);      
						  routeIntent_other.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						
							startActivity(routeIntent_other);
						 
					}else
						{
						TipUtil.show("位置信息不存在，无法导航！");
						Log.d("GZB",	  "latLng is null");}
					
			}
			break;
			//头像
			case R.id.layout_avatar:{
				if(currentCircleMember != null) {
					UserOperationUtil.openFriendHome(currentCircleMember.getUser().getId(), getActivity());
				}
			}
			break;

			case R.id.btn_top_my_sign: {
			
				//点击签到
				
				List<Long> circleIdList = new ArrayList<Long>();
				
				// The check-in news is posted to the current circle only.
				circleIdList.add(Data.getCurrentCircleId());
				
				NewsAPI.createNews(circleIdList, 4, 0,  "签到", null, new com.lanrivan.circle.api2.Callback<Behavior>() {

					@Override
					public void onSuccess(Behavior data) {
						UserOperationUtil.onCreateDialog(CircleMapFragment.this.getActivity(), "提示", "签到成功！", "确定").show();
					}

					@Override
					public void onFailure(String code, String message) {
						TipUtil.show(message);
					}
				});
			}
			break;
			case R.id.layout_topinfo_getup: {
				//发送唤醒通知给用户
				NotificationAPI.sendToFriend(currentCircleMember.getUser().getId(), "您有一条新消息！", getResources().getString(R.string.app_name),Data.getMyInfo().getShowName()+getResources().getString(R.string.invite_longtime_nologin),new com.lanrivan.circle.api2.Callback<Void>() {

					@Override
					public void onSuccess(Void data) {
						// On success the wake-up button is hidden, so the reminder cannot be sent
						// again from this view until it is shown again.
						topinfo_getup.setVisibility(View.INVISIBLE);
						TipUtil.show("提醒已发送！");
					}
					@Override
					public void onFailure(String code, String message) {
						TipUtil.show(message);
					}

				});
			}
			break;

			
				// Views carrying this id are member avatars; their tag holds the CircleMember that
				// is cast below. Any other id listed in the annotation that has no case here is
				// ignored.
				case Integer.MAX_VALUE:
				//处理双击事件
				mLastTime = mCurTime;
				mCurTime = System.currentTimeMillis();
				// Two taps within 300 ms count as a double tap. For example, taps at 1000 and 1250
				// ms give 250 < 300 and zoom in. The first tap compares against 0, so it never
				// qualifies.
				if (mCurTime - mLastTime < 300) {
					setDoubleZoom(true);
				}
				currentPlace = null;
				// Reference comparison: tapping the member who is already selected while the panel
				// is up deselects them instead of selecting again.
				if(isUp&&(CircleMember)v.getTag()==currentCircleMember) {
					hideCurrentMarkInfoWindow();
					onMapFragmentOnClick();
					unSelectMember();
					layout_navi.setVisibility(View.GONE);
					setBottomButtonVisibility(true);
					
				} else {
					// The map centre is moved up by the member strip's height only once. Without
					// the flag, every selection would push it up again. For example, a target at
					// y=800 with a 200 px strip gives a centre of 600.
					if(!isSetPointToCenter) {
						Point point = aMap.getProjection().toScreenLocation(aMap.getCameraPosition().target);
						aMap.setPointToCenter(point.x, point.y - hs_mebmer.getHeight());
						isSetPointToCenter = true;
					}
					
					onSelectMember(v, false);
					
					setBottomButtonVisibility(false);
				}
			break;
		}
		
	}
 
	@OnClick(2131427828)
	public void onActionClick(View v) {
		if(v == add_member) {
			// Nothing happens until the circle has an id. The button is disabled before the invite
			// screen starts, and nothing here enables it again.
			if(mCircle != null && mCircle.getId() != null) {
				UserOperationUtil.setEnabled(add_member, false);
				Intent mIntent = new Intent();
				mIntent.setClass(getActivity(), InviteMemberActivity.class);
				mIntent.putExtra("CIRCLE_ID", mCircle.getId());
				getActivity().startActivity(mIntent);
			}
		}
	}


	/**
	 * aMap.clear() removes every overlay; this does nothing if the map is not yet created.
	 */
	private void clearMap() {
		if(aMap != null) {
			aMap.clear();
			LogUtil.i(this, "clearMap");
		}
	}
	/**
	 * Same as clearMap(); the tag only goes into the log line.
	 */
	private void clearMap(String tag) {
		if(aMap != null) {
			aMap.clear();
			LogUtil.i(this, "clearMap   " + tag);
		}
	} 

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// The progress dialog is closed for every result code, success or failure.
		dismissDialog();
		
		//根据地址移动地图
		if (rCode == 0) {
			if (result != null && result.getGeocodeAddressList() != null &&result.getGeocodeAddressList().size() > 0){
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
 
					// Only the first geocode result is used, shown at zoom 15.
					aMap.animateCamera(	
							CameraUpdateFactory.newLatLngZoom(AMapUtil.convertToLatLng(address.getLatLonPoint()),15)
							);

			} else if(getActivity() != null)
			{ 
				
				   TipUtil.show(getResources().getString(R.string.no_result));
			}
				
		} else if (rCode == 27) {
			 show(R.string.error_network);
		} else if (rCode == 32) {
			 show(R.string.error_key);
		} else {
			 show(getString(R.string.error_other) + rCode);
		}
	}

	 /**
	  * Tips are shown only while the fragment is attached to an activity.
	  */
	 private void show(int resId) {
	        if (getActivity() != null) {
	            TipUtil.show(resId);
	        }
	    }
	 private void show(String text) {
		  if (getActivity() != null) {
	            TipUtil.show(text);
	        }
    }


	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		dismissDialog();
	
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				String addressName = result.getRegeocodeAddress().getFormatAddress() ;
				//只在结果属于当前选中成员时显示地址
				if (currentCircleMember != null) {
					if (currentCircleMember.getUser() != null) {
						if (currentCircleMember.getUser().getId() > 0) {
							// The address is shown only if the result belongs to the member still
							// selected. Results for an earlier selection are dropped.
							if (onRegeocodeSearched_memberId.equals(currentCircleMember.getUser().getId())) {
								 Log.d("GZB","1");
								    // An empty formatted address shows the "cannot resolve" text
								    // instead.
								    if (addressName.length() > 0)
								   top_location.setText(addressName+"附近");
								   else
								   top_location.setText("地理位置无法解析");
							}
							
						}
					}
				}
				 Log.d("GZB","2："+addressName);
			} else {
				Log.d("GZB","3");
				 show(R.string.no_result);
			}
		} else if (rCode == 27) {
			Log.d("GZB","4");
			show(R.string.error_network);
		} else if (rCode == 32) {
			Log.d("GZB","5");
			show(R.string.error_key);
		} else {
			Log.d("GZB","6");
			show(getString(R.string.error_other) + rCode);
		}
		
	}
	
	/**
	 * User id of the member whose reverse-geocode result is expected; compared in
	 * onRegeocodeSearched.
	 */
	Long onRegeocodeSearched_memberId;
	int nJump = 0;
	
	
	/**
	 * Runs under MainActivity.lock, the same lock object other code uses when it touches markers.
	 * If the user has no marker, the current highlight and selection are cleared.
	 */
	public void onSelectMember(Long userId, final boolean isMarker) {
			synchronized (MainActivity.lock){
				if(markers.get(userId) == null){
					if(currentLocation != null && currentShowingMark != null) {
						selectMarkerbgcolorChange(currentLocation, currentShowingMark, false);
					}
	            	currentLocation = null;
	    			currentShowingMark = null;
				}  else {
					if (isMarker) {
						//用户点击头像后移动地图
						getCurrentZoom();
						// The camera moves over 1000 ms to the member's marker and keeps the
						// current zoom level.
						aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(markers.get(currentLocationTemp.getUserId()).getPosition(), zoomCurrent, 0, 0)), 1000, null);
						//获取点击成员
						Marker showMarker = null;
						if (currentLocationTemp != null){
							showMarker = markers.get(currentLocationTemp.getUserId());
						}
							
						
						// 取消之前选中点的高亮
						if(showMarker != null) {
							// The previous marker is unhighlighted before the new one is stored
							// and highlighted. Reversing the order would leave two markers
							// highlighted.
							if(currentLocation != null && currentShowingMark != null) {
								selectMarkerbgcolorChange(currentLocation, currentShowingMark, false);
							}
							currentLocation = currentLocationTemp;
							currentShowingMark = showMarker;
							
							selectMarkerbgcolorChange(currentLocationTemp, currentShowingMark, true);
		
						// The info window is opened only if it is closed, and the marker is raised
						// above overlapping ones.
						if (showMarker != null && !showMarker.isInfoWindowShown()) {
							LogUtil.i(this, "showInfoWindow");
							showMarker.showInfoWindow();
							showMarker.setToTop();
						}
					}
					}else{
					// The counter is reset before mapRunnable2 is queued to run after 200 ms.
					nJump = 0;
					
					mapHandler.postDelayed(mapRunnable2, 200);
					}
				}
			}
	}

	
	Handler mapHandler;
	Runnable mapRunnable2;

}
