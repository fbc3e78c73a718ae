/*
 * Runs the circle's map screen on an AMap view. It draws member avatar markers, place radius
 * circles with centre markers, check-list markers, nearby user-posted map markers and a timed box
 * marker, and keeps id-keyed tables so a clicked map marker can be traced back to its data object.
 * Selection lives in the current* fields: onMarkerClick, onMapClick and avatar-strip clicks reset
 * them and open one of the four showTabInfo variants, which fill the top info panel. One Handler
 * loop polls member status and rewrites member locations while the fragment is shown, and a second
 * Handler plays the staged camera jump in mapRunnable2, driven by nJump. refreshMarkerMap reloads
 * the nearby markers when the camera settles at zoom 13 or more, and the EventBus onEvent methods
 * apply changes to the circle, markers, own location and check-lists.
 */
package com.lanrivan.circle.fragment;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.util.LongSparseArray;
import android.support.v7.app.ActionBar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Poi;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.activity.HistoryMapActivity;
import com.lanrivan.circle.activity.InviteMemberActivity;
import com.lanrivan.circle.activity.MainActivity;
import com.lanrivan.circle.activity.NaviActivity;
import com.lanrivan.circle.activity.PlaceEditActivity;
import com.lanrivan.circle.activity.WebViewActivity;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.CheckListAPI;
import com.lanrivan.circle.api2.CircleAPI;
import com.lanrivan.circle.api2.MarkerAPI;
import com.lanrivan.circle.api2.NewsAPI;
import com.lanrivan.circle.api2.NotificationAPI;
import com.lanrivan.circle.bean.Behavior;
import com.lanrivan.circle.bean.Box;
import com.lanrivan.circle.bean.CheckList;
import com.lanrivan.circle.bean.CircleMember;
import com.lanrivan.circle.bean.Location;
import com.lanrivan.circle.bean.Place;
import com.lanrivan.circle.bean.User;
import com.lanrivan.circle.bean.UserStatus;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.datacontrol.UnreadCount;
import com.lanrivan.circle.event.BackMapCamera;
import com.lanrivan.circle.event.CheckListChange;
import com.lanrivan.circle.event.CircleChanged;
import com.lanrivan.circle.event.MarkerBackMap;
import com.lanrivan.circle.event.MarkerDelete;
import com.lanrivan.circle.event.MyLocationChanged;
import com.lanrivan.circle.im.event.ResetMsg;
import com.lanrivan.circle.map.MarkerCluster;
import com.lanrivan.circle.service.CircleService;
import com.lanrivan.circle.service.WeatherListener;
import com.lanrivan.circle.util.AMapUtil;
import com.lanrivan.circle.util.AndroidUtil;
import com.lanrivan.circle.util.DataOperationUtil;
import com.lanrivan.circle.util.DateUtil;
import com.lanrivan.circle.util.DeviceUtil;
import com.lanrivan.circle.util.DownloadTask;
import com.lanrivan.circle.util.IMUtil;
import com.lanrivan.circle.util.IntentOperationUtil;
import com.lanrivan.circle.util.LogUtil;
import com.lanrivan.circle.util.MarkersUtils;
import com.lanrivan.circle.util.SocialUtil;
import com.lanrivan.circle.util.StringUtil;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.util.UserOperationUtil;
import com.lanrivan.circle.view.BadgeView;
import com.lanrivan.circle.view.CircleImageView;
import com.lanrivan.circle.view.ElasticHorScrView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import de.greenrobot.event.EventBus;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

//地图相关界面
/**
 * 圈子的地图
 * <p>
 * 展示当前地图中，圈子成员的位置信息，同时在地图上支持对圈子提供各种服务。
 * <ul>
 * <li>圈内成员位置信息展示</li>
 * <li>地图缩放</li>
 * <li>行程攻略</li>
 * <li>圈群消息中心</li>
 * <li>加人</li>
 * </ul>
 * </p>
 * Map page of the current circle. It draws members, places, check-ins, map markers and a box on
 * the AMap. At most one of these is selected at a time, tracked by the current* fields, and every
 * click handler clears the other selections before setting its own.
 * Map fragment for the current circle. It keeps member, place and check-list markers keyed by id,
 * polls member status on a timer, and runs a staged camera jump to a selected member.
 * Map screen of the current circle: members, places, check-ins and markers. Handles selection,
 * navigation, sharing and geocoding results.
 */
@SuppressLint("ValidFragment")
public class CircleMapFragment extends BaseFragment implements
        AMap.OnMarkerClickListener, AMap.OnMapClickListener, AMap.OnInfoWindowClickListener,
        AMap.OnMarkerDragListener, AMap.OnMapLoadedListener, View.OnClickListener,
        AMap.InfoWindowAdapter, AMap.OnCameraChangeListener,
        GeocodeSearch.OnGeocodeSearchListener, AMap.OnPOIClickListener {

    public static final String GEOFENCE_BROADCAST_ACTION = "com.location.apis.geofencedemo.broadcast";
    static final int MARKER_EXHEIGHT = 25;
    static final int MARKER_HEIGHT = 32;
    /**
     * Ratio of the screen's short side to an avatar's width. getMarkerSize and getImageSize write
     * the same 5.7 as a literal.
     */
    static final double MARKER_NUM = 5.7;
    /**
     * Computed once when the class loads, using integer division: a 1080 px wide phone gives 1080
     * / 48 = 22.
     */
    static final int MARKER_MARGIN = DeviceUtil.getPhoneWidhtPx() / 48;
    private LayoutInflater inflater;
    private MapView mapView;
    private AMap aMap;
    private BadgeView chatBadge;
    /**
     * Horizontal avatar strip. Its height is the amount by which the map centre is shifted up
     * while something is selected, so the selected marker is not hidden behind the strip.
     */
    @ViewInject(R.id.hs_mebmer)
    ElasticHorScrView hs_mebmer;
    /**
     * Holds one avatar view per member. initMemberHorizontal empties and refills it on every
     * refresh.
     */
    @ViewInject(R.id.ll_member)
    LinearLayout ll_member;//车友图标列表

    private GeocodeSearch geocoderSearch;
    /**
     * AMap marker of the selected user-posted marker. It is paired with currentMarkerMap, and most
     * code acts only when both are non-null.
     */
    private Marker currentMarkMap;

    @ViewInject(R.id.button_top)
    View button_top;//顶部按钮
    @ViewInject(R.id.button6)
    ImageView add_member;

    @ViewInject(R.id.layout_topinfo)
    View layout_topinfo;//车友信息层
    @ViewInject(R.id.layout_topinfo_getup)
    View topinfo_getup;//车友信息框上面的按钮
    @ViewInject(R.id.layout_topinfo_head)
    View topinfo_head;//车友信息框头部
    @ViewInject(R.id.userinfo)
    View userinfo;//车友信息

    @ViewInject(R.id.member_avatar)
    CircleImageView top_avatar;//头像
    @ViewInject(R.id.member_name)
    TextView member_name;//车友名字
    @ViewInject(R.id.tv_time)
    TextView top_time;//时间
    @ViewInject(R.id.tv_location)
    TextView top_location;//位置
    @ViewInject(R.id.img_weather)
    ImageView top_weather;//天气
    @ViewInject(R.id.img_wifi)
    ImageView top_wifi;//WIFI
    @ViewInject(R.id.img_battery)
    ImageView top_battery;//电池
    @ViewInject(R.id.btn_top_member_foot)
    View btn_top_member_foot;//车友足迹
    @ViewInject(R.id.btn_top_member_navi)
    View btn_top_member_navi;//车友位置导航
    @ViewInject(R.id.btn_top_my_locatin_share)
    View btn_top_my_locatin_share;//我的位置分享
    @ViewInject(R.id.btn_top_my_foot)
    View btn_top_my_foot;//我的足迹
    @ViewInject(R.id.btn_top_member_tel)
    View btn_top_member_tel;//车友电话
    @ViewInject(R.id.btn_top_member_msg)
    View btn_top_member_msg;//车友位置短信
    @ViewInject(R.id.layout_member_btn)
    View layout_member_btn;//车友按钮层
    @ViewInject(R.id.layout_my_btn)
    View layout_my_btn;//个人按钮层
    @ViewInject(R.id.btn_navi)
    View btn_navi;//导航按钮
    @ViewInject(R.id.btn_circle_navi)
    View btn_circle_navi;//车队导航按钮
    @ViewInject(R.id.btn_help)
    View btn_help;//停车呼救

    @ViewInject(R.id.layout_msg)
    View layout_msg;//信息
    //文字信息
    @ViewInject(R.id.layout_marker_text)
    View layout_marker_text;//信息
    //语音信息
    @ViewInject(R.id.layout_marker_voice)
    View layout_marker_voice;//语音信息
    @ViewInject(R.id.marker_more_text)
    View marker_more_text;//信息
    @ViewInject(R.id.marker_more_voice)
    View marker_more_voice;//信息
    @ViewInject(R.id.voice_play)
    ImageView voice_play;//语音播放
    @ViewInject(R.id.prog_play)
    ProgressBar prog_play;//播放进度
    @ViewInject(R.id.marker_text)
    TextView marker_text;//信息页面
    @ViewInject(R.id.marker_username_v)
    TextView marker_username_v;//信息页面
    @ViewInject(R.id.marker_time_v)
    TextView marker_time_v;//信息页面
    @ViewInject(R.id.prog_play_v)
    ProgressBar prog_play_v;//播放进度
    @ViewInject(R.id.tx_voice_length_v)
    TextView time_length;//语音时长
    @ViewInject(R.id.layout_voice_download)
    View layout_voice_download;//显示下载图片
    @ViewInject(R.id.prog_voice_download)
    ProgressBar progressVoiceDownload;//下载语音的时候显示动画的ProgressBar

    //更多信息点击后弹出的信息页面
    @ViewInject(R.id.layout_avatar)
    View layout_avatar;//头像
    @ViewInject(R.id.markerinfo)
    View markerinfo;//信息

    @ViewInject(R.id.marker_time)
    TextView marker_time;//信息页面  时间
    @ViewInject(R.id.marker_username)
    TextView marker_username;//名字
    @ViewInject(R.id.marker_play)
    ImageView marker_play;//信息时音频显示

    //结束
    @ViewInject(R.id.text_line)
    ImageView text_line;
    /**
     * Box returned by MarkerAPI.queryBox in onMapLoaded. It is cleared after its marker is
     * clicked, so each box opens only once.
     */
    Box box;
    /**
     * Map marker drawn for box. onMarkerClick compares the clicked marker against it.
     */
    Marker boxMarker;
    @ViewInject(R.id.btn_needPlace)
    View btn_needPlace;//扎营
    @ViewInject(R.id.btn_detail)
    View btn_detail;//详情
    @ViewInject(R.id.btn_sign)
    View btn_sign;//签到

    @ViewInject(R.id.layout_btn2)
    View layout_btn2;//二级按钮层

    private Dialog dialog;
    private ProgressDialog progDialog = null;
    @ViewInject(R.id.check_net)
    View check;
    /**
     * Location of the member whose avatar marker currently has the selected ring. It is paired
     * with currentShowingMark.
     */
    private Location currentLocation;
    /**
     * Location of the member being selected. It is set before onSelectMember or the staged jump
     * runs, and it becomes currentLocation only once the camera has arrived.
     */
    private Location currentLocationTemp;
    /**
     * Member whose details fill the top panel. The call, message, footprint, navigation and
     * wake-up buttons act on this member.
     */
    private CircleMember currentCircleMember;
    private Location currentChecklistLocationTemp;
    /**
     * Selected place. addCirclePlace re-points it to the freshly added Place object, so it keeps a
     * live map marker after a redraw.
     */
    private Place currentPlace;
    private Location currentCheckListLocation;
    /**
     * Place id to radius overlay. It shares keys with circlePlaceMarkerItem and placeItem, and
     * getPlaceByMarker relies on that to turn a clicked marker into a Place.
     */
    private LongSparseArray<Circle> circlePlaceItem = new LongSparseArray<Circle>();
    private LongSparseArray<Marker> circlePlaceMarkerItem = new LongSparseArray<Marker>();
    /**
     * Place id to Place data. It is rebuilt together with the overlays in initMemberPlace and
     * refreshPlaces.
     */
    private LongSparseArray<Place> placeItem = new LongSparseArray<Place>();
    private CheckList currentCheckList;
    /**
     * Check-list id to map marker, and, in the next table, id to CheckList. getCheckListByMarker
     * looks up both with the same id.
     */
    private LongSparseArray<Marker> checkListMarkers = new LongSparseArray<Marker>();
    private LongSparseArray<CheckList> checkLists = new LongSparseArray<CheckList>();
    /**
     * Data object of the selected user-posted marker. initMapMarker re-adopts it after a reload
     * when its id equals selectMarkerId.
     */
    private com.lanrivan.circle.bean.Marker currentMarkerMap;
    /**
     * User id to avatar view in the strip. It is cleared and refilled together with the strip.
     */
    private HashMap<Long,View> horizontalViewHashMap = new HashMap<Long,View>();
    /**
     * Zoom that the staged jump returns to, and that showAllMember uses when every member stands
     * on one point.
     */
    private float zoomDefault = 14;
    private float zoomNum = 0;
    /**
     * Last zoom read by getCurrentZoom. It is used when animating to a member or place without
     * changing zoom.
     */
    private float zoomCurrent = 14;
    /**
     * Zoom saved just before a marker detail screen opens. The MarkerBackMap and BackMapCamera
     * events return the camera at this zoom.
     */
    private float zoomBackMap=14;
    /**
     * Set by a double tap on an avatar. Stage 4 of the jump then uses 300 ms and the default zoom.
     */
    private boolean doubleZoom=false;
    /**
     * User id to avatar marker. The next table holds the options each marker was built from, under
     * the same key.
     */
    private LongSparseArray<Marker> markers = new LongSparseArray<Marker>();
    private LongSparseArray<MarkerOptions> markersOptions = new LongSparseArray<MarkerOptions>();
    /**
     * Created on first use in initMapMarker, so both marker tables stay null until the first
     * nearby query returns data. Both are keyed by the marker's id.
     */
    private HashMap<Long, com.lanrivan.circle.bean.Marker> markerHashMap;
    private HashMap<Long, Marker> markerMapMarkerHashMap;
    /**
     * Id of the selected user-posted marker. 0 means none. It survives refreshMarkerMap reloads so
     * the reloaded marker can be drawn highlighted.
     */
    private Long selectMarkerId;
    private Marker currentCheckListMarker;
    private Circle checkList_Circle;
    private ImageView lastMapStop;
    private File voiceFile;
    @ViewInject(R.id.prog_voice_download_v)
    ProgressBar prog_voice_download_v;
    private Dialog mapStop_dialog;
    private MediaPlayer mediaPlayer;
    private ImageView lastselectImageView;
    private TextView lastselectTextView;
    private CircleImageView lastselectCircleImageView;
    private com.lanrivan.circle.bean.Marker lastselectMarker;
    private int width;
    private int height;
    private ActivityManager mActivityManager;
    private PendingIntent mPendingIntent = null;
    private com.lanrivan.circle.bean.Circle mCircle;
    private LatLngBounds latLngBounds;

    private View view;

    Marker currentShowingMark;
    DownloadTask downloadTask;
    /**
     * Camera target at the last nearby-marker load. refreshMarkerMap measures how far the camera
     * has moved from it.
     */
    private LatLng lastCameraFinishLatLng;
    /**
     * Centre that markerRunnable passes to the nearby-marker query.
     */
    private LatLng markerCenterLatLng;
    private final int MARKER_PITCH_NUM = 5;
    private final int MARKER_PITCH = 3;
    /**
     * Set by the status poll when a member has no status entry. It forces a member refresh from
     * the server.
     */
    private boolean circleChanged = false;
    /**
     * Makes initMemberHorizontal call checkTheOne at most once per fragment instance.
     */
    private int flag = 0;
    /**
     * True while a member is selected through onSelectMember. unSelectMember clears it.
     */
    private boolean isUp = false;
    /**
     * Screen x of the map centre, cached at the first shift so every later shift reuses the same
     * x.
     */
    int pointX = 0;
    /**
     * Set by MarkerBackMap so the next camera-finish forces a nearby-marker reload.
     * onCameraChangeFinish consumes it once.
     */
    private boolean isMarkerBack = false;
    Handler markerHandler = new Handler();
    /**
     * Queries user-posted markers near markerCenterLatLng for the current circle. refreshMarkerMap
     * has already removed the old markers, so a successful reply simply draws the new ones.
     */
    Runnable markerRunnable = new Runnable() {

		@Override
		public void run() {
             if(Data.getCurrentCircleId()!=null){
            	 MarkerAPI.queryNearby(Data.getCurrentCircleId(), markerCenterLatLng.longitude, markerCenterLatLng.latitude, new Callback<List<com.lanrivan.circle.bean.Marker>>(){

				@Override
				public void onSuccess(List<com.lanrivan.circle.bean.Marker> data) {
					 // An empty reply draws nothing, which leaves the map without user-posted
					 // markers until the camera moves again.
					 if(data.size() > 0)
		                    initMapMarker(data);
					super.onSuccess(data);
				}

				@Override
				public void onFailure(String code, String message) {

					super.onFailure(code, message);
				}
            	 
             });
            	
             }
		}
	};
    /**
     * True while the map centre is shifted up by the strip height. onMarkerClick and the avatar
     * click shift only when it is false, and onMapClick undoes the shift only when it is true, so
     * shifts never stack.
     */
    private boolean isSetPointToCenter = false;
    /**
     * Times of the last two avatar clicks. They are compared against a 300 ms window to detect a
     * double tap.
     */
    private long mCurTime = 0;
    private long mLastTime = 0;
    /**
     * Member whose address was last sent to reverse geocoding. A reply is shown only if this still
     * matches the selected member, so a late reply for an earlier selection is ignored.
     */
    Long onRegeocodeSearched_memberId = 0l;
    boolean isFristInitMemberHorizontal = true;
    final int IMG_MSG_ID = 1123;
    /**
     * Poll interval in milliseconds. It also sets how long the poll waits after onPause before a
     * resumed fragment polls again.
     */
    private int TIME = 10000;
    Handler handler=new Handler();
    /**
     * Time of the last onPause. Its initial 0 lets the first poll pass its time check immediately.
     */
    public Long onPauseTime=Long.valueOf(0);
    /**
     * Status poll. Each pass asks the server for member statuses, copies them into member
     * locations, redraws markers and the strip, and schedules the next pass.
     */
    Runnable runnable = new Runnable() {  
	        @Override  
	        public void run() {  
	            try {  
	                // Example: paused at t and resumed at t+3 s, the first pass fails this check
	                // and reposts itself, and the request goes out about 10 s later.
	                if(!isHidden() && System.currentTimeMillis()-onPauseTime>=TIME){//刷新时间判断
				    	 	CircleAPI.getCircleMemberStatus(mCircle.getId(), new Callback<List<UserStatus>>(){

							@Override
							public void onSuccess(List<UserStatus> data) {
								// Indexes statuses by user id so each member finds its own status
								// without scanning the list.
								LongSparseArray<UserStatus> statusMap = new LongSparseArray<UserStatus>();
								for(UserStatus statu:data){
									statusMap.put(statu.getUserId(), statu);
								}
								for(CircleMember member:mCircle.getMembers()){
									UserStatus status = statusMap.get(member.getUser().getId());
									// A member with a status gets a Location created on demand,
									// filled with id, avatar and nickname so a marker can be
									// drawn. A member with no status marks the circle as changed.
									if(status != null){
										member.setStatus(status);
										if(member.getLocation()==null){
											member.setLocation(new Location());
											member.getLocation().setUserId(member.getUser().getId());
											member.getLocation().setUserAvatar(member.getUser().getAvatar());
											member.getLocation().setUserNickname(member.getUser().getNickname());
										}
										member.getLocation().setLatitude(status.getLatitude());
										member.getLocation().setLongitude(status.getLongitude());
										member.getLocation().setAddress(status.getAddress());
										member.getLocation().setRecordTime(status.getLocationTime());
										member.getLocation().setLastTime(status.getLocationTime());

									}else//当成员消失时
										{circleChanged = true;}
								}
								// Markers are redrawn before the strip, so the strip's
								// stale-member icons match the locations just written.
								initMemberMarker();
								refreshMemberHorizontal();
								// Example: 5 members but 4 statuses triggers a refresh of the
								// member list from the server. The flag is cleared first so a
								// single missing member causes one refresh per pass.
								if(statusMap.size()!=mCircle.getMembers().size()||circleChanged)//当状态同步数量不同时，从服务器刷新circle
								{
								    circleChanged=false;
									Data.refreshMembers(mCircle.getId());
								}
								// The next pass is scheduled only after a reply, success or
								// failure, so the real period is the reply time plus TIME.
								handler.postDelayed(runnable, TIME);//每隔TIME执行一次runnable
							
								
							}

							@Override
							public void onFailure(String code, String message) {
								handler.postDelayed(runnable, TIME);//失败后延时重试
							}
				    		 
				    	 });
				           
					    	//判断圈子位置进程是否开启
							String locationPorcess = "";
					    	// If no process named com.lanrivan.circle.location is running, the
					    	// location service is started again.
					    	for(ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()){
					        	if("com.lanrivan.circle.location".equals(appProcess.processName)){
					        		locationPorcess = appProcess.processName;
				           			       		}
				        	}
							// This process check runs right after the status request is sent, not
							// after its reply. It starts CircleService when no process with the
							// location process name was found.
							if(StringUtil.isEmpty(locationPorcess)){
								Intent serviceIntent = new Intent(App.applicationContext, CircleService.class);
								getActivity().startService(serviceIntent);
								Log.d("Process","start location");  
							}
				    	
				    	
				     }
				     else{
				    	 handler.postDelayed(runnable, TIME);//延时再次判断
				     }
				   
			} catch (Exception e) {

				// An exception thrown before the repost lines ends the loop. It stays stopped
				// until startUpHander is called again.
				e.printStackTrace();
			}  
	            
	        }  
	    };
    /**
     * Stage of mapRunnable2. 0 picks a path; 1 zooms out; 3 flies to the member at the reduced
     * zoom and then moves to 2; 2 settles at the default zoom; 4 flies keeping the current zoom; 5
     * flies restoring the default zoom.
     */
    int nJump=0;
    /**
     * Duration of the fly step. Stage 3 sets it back to 500 ms each time before it may be
     * shortened.
     */
    long jumpTime=300;
    Handler mapHandler = new Handler();
    /**
     * Staged camera jump to the member in currentLocationTemp. Each stage reposts itself. A far
     * target runs 0 → 1 (zoom out over 250 ms) → 3 (fly over 500 ms) → 2 (zoom to the default,
     * then highlight).
     */
    Runnable mapRunnable2 = new Runnable() {

		@Override
		public void run() {
			try {
				if (nJump == 0) {//进行状态判断

					// A target counts as far when it lies at least 3 × metres-per-pixel ×
					// getscreenCenterPixels away. Example: 2 m/px and 2880 px give a threshold of
					// 17,280 m.
					double scalePerPixel=aMap.getScalePerPixel();//地图上距离的缩放
					double screenCenterPixels=getscreenCenterPixels();
					double markerDistance=AMapUtils.calculateLineDistance(aMap.getCameraPosition().target, markers.get(currentLocationTemp.getUserId()).getPosition());
					if(markerDistance>=3.0*scalePerPixel*screenCenterPixels){//目标较远时，先缩小地图再跳转
						nJump = 1;
					}
					else{
						getCurrentZoom();//获取当前地图缩放
						if(zoomCurrent!=zoomDefault){//缩放级别不同时，跳转并恢复默认缩放
							nJump = 5;
						}else{
							nJump = 4;}//否则直接移动到目标点
					}
						// Records the current zoom, so stage 4 without a double tap keeps the
						// user's zoom.
						zoomNum = aMap.getCameraPosition().zoom;
					mapHandler.postDelayed(this, 0);
				}
				else if (nJump == 1) {// 先缩小地图
					
					// Stage 3 is set before the animation starts. The zoom is the default minus 3
					// (11 for 14) and never below 4.
					nJump = 3;
					zoomNum = zoomDefault-3;
					aMap.animateCamera(CameraUpdateFactory
							.newCameraPosition(new CameraPosition(aMap
									.getCameraPosition().target, zoomNum<4?4:zoomNum, 0f,
									0.0f)), 250,
							null);

					

					mapHandler.postDelayed(this, 250);
					// 使用动画移动
				}
				else if (nJump == 2) {//开始第二次跳转,恢复缩放级别
				
					// Final stage after a zoom-out. It flies to the member at the default zoom,
					// then swaps the highlight from the old member marker to the new one and shows
					// its info window.
					aMap.animateCamera(CameraUpdateFactory
							.newCameraPosition(new CameraPosition(markers.get(currentLocationTemp.getUserId()).getPosition(), zoomDefault, 0f,
									0.0f)), 250, new AMap.CancelableCallback() {

								@Override
								public void onFinish() {
								
									Marker showMarker = markers.get(currentLocationTemp.getUserId());
									if (showMarker != null) {
										if (currentLocation != null
												&& null != currentShowingMark) {
											selectMarkerbgcolorChange(currentLocation,
													currentShowingMark, false);
										}
										currentLocation = currentLocationTemp;
										currentShowingMark = showMarker;
										selectMarkerbgcolorChange(currentLocationTemp,
												currentShowingMark, true);

										if (showMarker != null
												&& !showMarker.isInfoWindowShown()) {
											LogUtil.i(this, "showInfoWindow");
											showMarker.showInfoWindow();// 显示信息窗口
											showMarker.setToTop();
										}
									}
									
								}

								@Override
								public void onCancel() {
								
									
								}
							});
				}
				else if (nJump == 3||nJump==4||nJump==5) {// 移动到目标成员位置
					// Fly durations. Stage 3 and stage 5 use 500 ms, stage 5 also at the default
					// zoom. Stage 4 uses 300 ms at the default zoom after a double tap, otherwise
					// 500 ms at the recorded zoom.
					jumpTime=500;//非普通跳转，跳转时间会多些
					if(nJump==3){
						jumpTime=500;//点图跳转时间
					}
					if(nJump==4&&doubleZoom){//两次点击跳转
						jumpTime=300;//跳转时间
						zoomNum=zoomDefault;
					}
					if(nJump==5)//偏移跳转时
					{zoomNum=zoomDefault;}
					Log.d("GZB", "jumpTime:"+jumpTime);
					aMap.animateCamera(CameraUpdateFactory
							.newCameraPosition(new CameraPosition(markers.get(currentLocationTemp.getUserId()).getPosition(), zoomNum, 0f,
									0.0f)), jumpTime, new AMap.CancelableCallback() {

								@Override
								public void onFinish() {
									// When this callback runs after stage 3, nJump has already
									// become 2, so the highlight is left to stage 2. Only stages 4
									// and 5 highlight here.
									if(nJump==4||nJump==5){//当无偏移时跳转
									Marker showMarker = null;
									if(currentLocationTemp!=null)
										showMarker = markers.get(currentLocationTemp.getUserId());
									if (showMarker != null) {
										if (currentLocation != null
												&& null != currentShowingMark) {
											selectMarkerbgcolorChange(currentLocation,
													currentShowingMark, false);
										}
										currentLocation = currentLocationTemp;
										currentShowingMark = showMarker;
										selectMarkerbgcolorChange(currentLocationTemp,
												currentShowingMark, true);
										if (showMarker != null
												&& !showMarker.isInfoWindowShown()) {
											LogUtil.i(this, "showInfoWindow");
											showMarker.showInfoWindow();// 显示信息窗口
											showMarker.setToTop();
										}
									}
									}
								
								}

								@Override
								public void onCancel() {
								
									
								}
							});
					// Stage 2 starts 100 ms after the fly should have finished (600 ms for 500),
					// so the two animations do not overlap.
					if(nJump==3)
					{nJump =2;mapHandler.postDelayed(this, jumpTime+100);}//执行第二步，移动动画
					}
			
	

			} catch (Exception e) {

				e.printStackTrace();
			}
		}

	};
    /**
     * Marker options to the member Location they show. compareClusterList reads user ids through
     * it to decide whether two clusters hold the same members.
     */
    private HashMap<MarkerOptions, Location> markerOpMap = new HashMap<MarkerOptions, Location>();
    private List<MarkerOptions> markerOptionsListInView = new ArrayList<MarkerOptions>();
    /**
     * Cluster markers added by setCluster. They are destroyed whenever the clustering changes.
     */
    private List<Marker> clusterMarker = new ArrayList<Marker>();
    List<MarkerCluster> clusterTempList = new ArrayList<MarkerCluster>();
    /**
     * Grid size handed to each MarkerCluster to set its bounds.
     */
    private int gridSize = 50;
    /**
     * True while a showTabInfo variant has hidden the main navigation. onMapFragmentOnClick
     * restores the navigation and clears the flag.
     */
    private boolean isNavigationMove = false;
    /**
     * Length of the prepared voice clip in whole seconds.
     */
    private int voiceLength = 0;
    /**
     * True when no clip is playing. Clicks and marker switches use it to decide whether to stop,
     * play or pause.
     */
    private boolean isPaused=true;
    /**
     * True until the selected marker's .amr file exists locally. initVoicePlay sets it, and a
     * completed download clears it.
     */
    private boolean isNeedLoadDown=true;
    /**
     * Receives DownloadTask messages on the main thread. Each progress message updates nothing but
     * the log until the file is complete. Completion measures the clip, prepares the player and
     * starts playing.
     */
    Handler downLoadHandler= new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DownloadTask.MSG_FAILED) {
				prog_voice_download_v.setVisibility(View.INVISIBLE);
				return;
			}
			// 计算已下载的百分比
			int progress = Double.valueOf(
					downloadTask.getDownloadedSize() * 1.0 / downloadTask.getFileSize() * 100)
					.intValue();
			// Progress is the downloaded share truncated to an int: 6,999 of 7,000 bytes gives 99,
			// so only the exact full size reaches 100.
			if (progress == 100) {
				// 下载完成
				isNeedLoadDown=false;
				try {
					// Duration in milliseconds is rounded to seconds: 2,400 ms gives 2. A clip
					// rounding to 0 is not prepared here.
					voiceLength = (int) Math.round((double)AndroidUtil
							.getAmrDuration(voiceFile) / (double)1000);
					if(voiceLength>0){
						Log.d("GZB", "timelength:"+voiceLength+",AndroidUtil.getAmrDuration(voiceFile):"+AndroidUtil
							.getAmrDuration(voiceFile));
						initVoicePlay(lastselectMarker);
					}
				} catch (IOException e) {
				
					e.printStackTrace();
				}
				prog_voice_download_v.setVisibility(View.INVISIBLE);
				time_length.setVisibility(View.VISIBLE);//显示语音时长
				Log.d("GZB", "下载完成！");
				play();
				
			} else {
				// 未下载完，输出进度
				
				Log.d("GZB", "当前进度:"+progress+"%");
			}

	}
    
    };
    Handler handlerPlaying=new Handler();
    /**
     * Advances the playback bar by one tick every 100 ms until it reaches its maximum.
     * initVoicePlay sets the maximum to the clip length in tenths of a second, so the bar fills as
     * the clip plays.
     */
    Runnable runnablePlaying = new Runnable() {  
        @Override  
        public void run() {  
        	if(prog_play_v.getProgress()<prog_play_v.getMax()){
        	handlerPlaying.postDelayed(runnablePlaying, 100);  
        	prog_play_v.setProgress(prog_play_v.getProgress()+1);}
        }  
    };
    int viewState = 0;
    /**
     * Mirrors the network-check bar state using View constants: 0 is VISIBLE and 8 is GONE.
     */
    int checkState = 8;
    /**
     * Same encoding for the top button bar. showButtonTop runs the slide-down only when the bar
     * was GONE.
     */
    int btn_topState = 8;
    /**
     * Whether the avatar strip sits at the screen bottom rather than lifted above the info panel.
     */
    boolean isBottomButtonVisibility = true;
    boolean isHSMemberVisibility = true;
    /**
     * Set at the end of the strip's slide animations. isanimationUp stops a second slide-up from
     * starting while the strip is already lifted.
     */
    boolean isanimationDown = false;
    boolean isanimationUp = false;


	@ViewInject(R.id.layout_navi)
	View layout_navi;

	/**
	 * Empty constructor used when the system re-creates the fragment. init then takes the circle
	 * from Data.
	 */
	public CircleMapFragment() {
	}

	/**
	 * The given circle is replaced in init by Data.getCurrentCircle(), so the data store decides
	 * which circle is shown.
	 */
	public CircleMapFragment(com.lanrivan.circle.bean.Circle circle) {
		mCircle = circle;
	}

	/**
	 * Order matters: views are injected before add_member and the map are used, and the map view
	 * gets its saved state before init reads its AMap.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_circle_map, container, false);
		ViewUtils.inject(this, view);

		mapView = (MapView) view.findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);

		// Sizes the add-member button to the avatar width minus six dp, square, so it lines up
		// with the avatars in the strip.
		Pixels markerSize = getMarkerSize();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(markerSize.getWidth() - DeviceUtil.dip2px(6), markerSize.getWidth() - DeviceUtil.dip2px(6));
		lp.gravity = Gravity.BOTTOM;
		lp.bottomMargin = DeviceUtil.dip2px(1.2f);
		add_member.setLayoutParams(lp);

		this.inflater = inflater;
		mActivityManager = (ActivityManager) getActivity().getSystemService(android.content.Context.ACTIVITY_SERVICE);

		init();
		// Unread badge attached to the message button. It stays invisible until setChatUnMsgCount
		// is given a count above zero.
		chatBadge = new BadgeView(getActivity(), layout_msg);
		chatBadge.setBadgePosition(11);
		chatBadge.setIsWeight(true);
		chatBadge.show();
		chatBadge.applyLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		chatBadge.setVisibility(View.INVISIBLE);

		return view;
	}// 定时器

	/**
	 * Width and height pair returned by getMarkerSize and getImageSize.
	 */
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

	/**
	 * Reads screen size for clustering, wires the buttons, sets up AMap once, draws members,
	 * places and check-lists, then creates the geocoder and the progress dialog it uses.
	 */
	private void init() {

		height = DeviceUtil.getPhoneHeightPx();
		width = DeviceUtil.getPhoneWidhtPx();

		ImageButton b1 = (ImageButton) view.findViewById(R.id.into_place);
		ImageButton b2 = (ImageButton) view.findViewById(R.id.showAllMember);
		ImageButton b3 = (ImageButton) view.findViewById(R.id.btn_mark);
		ImageButton btnSetting = (ImageButton) view.findViewById(R.id.btn_circle_setting);

		b3.setOnClickListener(this);
		btnSetting.setOnClickListener(this);

		b1.setOnClickListener(this);
		b2.setOnClickListener(this);
		layout_navi.setOnClickListener(this);
		// Overwrites any circle passed to the constructor with the current one from Data.
		mCircle = Data.getCurrentCircle();
		// 当aMap为null的时候，调用此方法
		if (aMap == null && mapView != null) {
			// The map is configured only on the first call. Later calls keep the listeners already
			// registered.
			aMap = mapView.getMap();
			aMap.getUiSettings().setZoomControlsEnabled(false);
			setUpMap();
		}

		initMap();

		// Check-list markers arrive from an asynchronous request, so they can appear after members
		// and places.
		initCheckListMarker();

		/** 定位处理 */
		if (geocoderSearch == null) {
			// getAddress uses this geocoder and progDialog, so both must exist before a member
			// panel asks for an address.
			geocoderSearch = new com.amap.api.services.geocoder.GeocodeSearch(getActivity());
			geocoderSearch.setOnGeocodeSearchListener(this);

			progDialog = new ProgressDialog(getActivity());
		}

	}

	/**
	 * 进行与地图相关的初始化
	 */
	private void initMap() {
		// Draws the strip first, then member markers if any member location exists, then place
		// overlays.
		if (mCircle != null) {
			this.initMemberHorizontal();

			if (mCircle.getMembersLocation() != null)
				this.initMemberMarker();

			if (mCircle != null && mCircle.getPlaces() != null) {
				List<Place> circlePlaceList = mCircle.getPlaces();
				this.initMemberPlace(circlePlaceList);
			}

		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// Registers this fragment for map, marker, camera, info-window and POI callbacks and
		// disables rotation and the location button.
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.getUiSettings().setRotateGesturesEnabled(false);
		aMap.setOnMapLoadedListener(this);
		aMap.setOnMapClickListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnCameraChangeListener(this);
		aMap.setOnPOIClickListener(this);
		aMap.setMyLocationType(1);
		// 缩放
		zoomNum = 18;
		

	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Hides info windows while the camera moves. onCameraChangeFinish shows them again for
		// whatever is still selected.
		this.hideCurrentMarkInfoWindow();
	}

	/**
	 * 地图的点击事件
	 */
	@Override
	public void onMapClick(LatLng latLng) {
		// Clears every selection, restores the strip and top bar, stops audio and hides the
		// navigation button. circleToSwitch calls it with null, which is fine because latLng is
		// not read.
		Log.d("GZB","onMapClick");
		this.hideCurrentMarkInfoWindow();
		this.setBottomButtonVisibility(true);
		onMapFragmentOnClick();
		if (isSetPointToCenter) {
			// Undoes the upward shift from the selection click by moving the centre down by the
			// strip height at the cached x.
			Point point = aMap.getProjection().toScreenLocation(aMap.getCameraPosition().target);
			if (pointX == 0) {
				pointX = point.x;
			}
			aMap.setPointToCenter(pointX, point.y + hs_mebmer.getHeight());
			isSetPointToCenter = false;
		}
		if (hs_mebmer.getVisibility() == View.GONE) {
			hs_mebmer.setVisibility(View.VISIBLE);
		}
		if (isUp) {

			this.unSelectMember();
		}

		if (!isPaused)
			this.stopPlay();
		
		
		if (currentMarkMap != null && currentMarkerMap != null)
			selectMarkerbgcolorChange_Marker(currentMarkerMap, currentMarkMap, false);

		if (currentCheckList != null && currentCheckListMarker != null)
			selectMarkerbgcolorChange_checkList(currentCheckList, currentCheckListMarker, false);
		// 处理地点的背景
		if (currentPlace != null)
			selectMarkerbgcolorChange_place(currentPlace, false);
		// Clearing all selection fields here means the next click starts from a clean state.
		currentPlace = null;
		currentCheckList = null;
		currentCheckListMarker = null;
		currentCircleMember = null;
		currentMarkerMap = null;
		currentMarkMap = null;
		lastselectMarker = null;
		// 0 stops the next reload of user-posted markers from drawing any of them as selected.
		selectMarkerId = 0L;
		layout_navi.setVisibility(View.GONE);

	}

	/**
	 * 隐藏所有的InfoWindow
	 */
	protected void hideCurrentMarkInfoWindow() {
		// Checks each kind of selection in turn, because only one table holds the marker whose
		// window is open.
		if (currentShowingMark != null && currentShowingMark.isInfoWindowShown()) {

			LogUtil.i(this, "hideInfoWindow");
			currentShowingMark.hideInfoWindow();
		}
		if (currentPlace != null && circlePlaceMarkerItem
				.get(currentPlace.getId()) != null && circlePlaceMarkerItem.get(currentPlace.getId()).isInfoWindowShown()) {

			circlePlaceMarkerItem.get(currentPlace.getId()).hideInfoWindow();
		}
		if (currentCheckList != null && checkListMarkers
				.get(currentCheckList.getId()) != null && checkListMarkers.get(currentCheckList.getId()).isInfoWindowShown()) {

			checkListMarkers.get(currentCheckList.getId()).hideInfoWindow();
		}

		if (currentMarkerMap != null && markerMapMarkerHashMap
				.get(currentMarkerMap.getId()) != null && markerMapMarkerHashMap.get(currentMarkerMap.getId()).isInfoWindowShown()) {
			markerMapMarkerHashMap.get(currentMarkerMap.getId()).hideInfoWindow();
		}

	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// Re-shows the selected marker's info window after the camera stops, then decides whether
		// user-posted markers need reloading.
		if (currentShowingMark != null && !currentShowingMark.isInfoWindowShown()) {
			LogUtil.i(this, "showInfoWindow onCameraChangeFinish");
			currentShowingMark.showInfoWindow();
		}
		if (currentPlace != null && currentPlace.getMarker() != null && !currentPlace.getMarker().isInfoWindowShown()) {
			currentPlace.getMarker().showInfoWindow();
		}
		if (currentCheckList != null && checkListMarkers.get(currentCheckList.getId()) != null && !checkListMarkers.get(currentCheckList.getId()).isInfoWindowShown()) {

			checkListMarkers.get(currentCheckList.getId()).showInfoWindow();
		}
		// isMarkerBack forces a reload once after returning from a marker detail screen.
		refreshMarkerMap(cameraPosition,isMarkerBack);
		isMarkerBack = false;
	}

	/**
	 * 向地图中添加标记
	 * 
	 * @param markerList
	 */
	private void initMapMarker(List<com.lanrivan.circle.bean.Marker> markerList) {
		// Draws each user-posted marker from an inflated layout and records it in both tables by
		// id. A marker without coordinates is recorded as data only.
		for (com.lanrivan.circle.bean.Marker marker : markerList) {
			if (markerHashMap == null) {
				markerHashMap = new HashMap<Long, com.lanrivan.circle.bean.Marker>();
			}
			markerHashMap.put(marker.getId(), marker);
			if (markerMapMarkerHashMap == null) {
				markerMapMarkerHashMap = new HashMap<Long, Marker>();
			}
			// 获取经纬度
			LatLng latLng = marker.getLatlng();
			if (latLng != null) {
				View view = getLayoutInflater().inflate(R.layout.mapmark_marker, null);
				View marker_bg = view.findViewById(R.id.marker_bg);
				ImageView marker_icon = (ImageView) view.findViewById(R.id.marker_icon);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) marker_icon.getLayoutParams();// 布局参数
				// The marker matching selectMarkerId is drawn with its background and natural icon
				// size and becomes the current selection again. The others use the fixed
				// marker_size.
				if (marker.getId().equals(selectMarkerId)) {
					// 选中的marker
					Log.d("GZB","selectMarkerId"+selectMarkerId);
					currentMarkerMap = marker;
					marker_bg.setVisibility(View.VISIBLE);
					lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
					lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					marker_icon.setLayoutParams(lp);
				} else {
					marker_bg.setVisibility(View.GONE);
					lp.width = (int) getResources().getDimension(R.dimen.marker_size);
					lp.height = (int) getResources().getDimension(R.dimen.marker_size);
					marker_icon.setLayoutParams(lp);
				}
				marker_icon.setImageResource(MarkersUtils.getMarker(marker.getType()));
				MarkerOptions options = new MarkerOptions();
				options.icon(BitmapDescriptorFactory.fromView(view));
				// Anchor (0.5, 1) places the bottom centre of the icon on the coordinate.
				options.position(latLng).period(10).draggable(false).anchor(0.5f, 1).perspective(true);
				Marker markerIcon = aMap.addMarker(options);
				if (marker.getId().equals(selectMarkerId))
					currentMarkMap = markerIcon;
				markerMapMarkerHashMap.put(marker.getId(), markerIcon);

			}

		}
	}

	@Override
	public void onResume() {
		// Resumes the map, re-enables the add-member button disabled by onActionClick, re-centres
		// on any selection, forces a nearby-marker reload and restarts the status poll.
		super.onResume();

		mapView.onResume();
		Log.d("onResume", "onResume");
		if (add_member != null && !add_member.isEnabled())
			UserOperationUtil.setEnabled(add_member, true);

		Place place = null;
		if (getActivity().getIntent() != null)
			place = (Place) getActivity().getIntent().getSerializableExtra("place");
		// Acts only when the selected place still has a map marker. The "place" extra is removed
		// inside this branch, so a later resume does not act on it again.
		if ((place != null || currentPlace != null) && currentPlace != null && currentPlace.getMarker() != null) {
			currentPlace.getMarker().showInfoWindow();
			currentPlace.getMarker().setToTop();

			aMap.animateCamera(CameraUpdateFactory.newCameraPosition(
					new CameraPosition(currentPlace.getLatlng(), zoomCurrent, 0, 0)), 1000, null);

			getActivity().getIntent().removeExtra("place");

		}
		// Re-centres on the highlighted member at the last read zoom.
		if (currentLocation != null && currentShowingMark != null)
			aMap.animateCamera(CameraUpdateFactory.newCameraPosition(
					new CameraPosition(currentShowingMark.getPosition(), zoomCurrent, 0, 0)), 1000, null);

		// 当前界面显示的时候，马上更新自己的的位置。
		App.setIsUploadLoaction(true);
		// true forces refreshMarkerMap to reload regardless of how far the camera has moved.
		if (aMap.getCameraPosition() != null)
			refreshMarkerMap(aMap.getCameraPosition(), true);
		// 开启轮训任务
		this.startUpHander();
		
		// 更新聊天未读消息数
		try {
			// Updates the unread count on CircleFragment from the circle's group conversation. Any
			// exception here is printed and skipped so the rest of onResume still runs.
			if (StringUtil.isNotEmpty(Data.getCurrentCircle().getThirdGroupId())) {
				EMConversation conversation = EMChatManager.getInstance()
						.getConversation(Data.getCurrentCircle().getThirdGroupId());
				int unReadMsgCount = conversation.getUnreadMsgCount();
				if (Data.getCurrentCircle().getThirdGroupId() != null && conversation != null) {
					// Circles of two members or fewer show only the group count. Larger circles
					// add member messages: 3 + 2 gives 5.
					if(Data.getCurrentCircle().getMembers().size()<=2)
					{
						unReadMsgCount = conversation.getUnreadMsgCount();
					}
					else{
						unReadMsgCount = conversation.getUnreadMsgCount() + UnreadCount.getCircleMemberMsgCount();
					}
					
				}
				CircleFragment circleFragmen = ((MainActivity) getActivity()).getCircleFragment();
				circleFragmen.setChatUnMsgCount(unReadMsgCount);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		MobclickAgent.onPageStart(this.getClass().getSimpleName());

	}

	@Override
	public void onPause() {
		// Stops the status poll and records the pause time, so a quick resume waits a full TIME
		// before polling again.
		super.onPause();
		mapView.onPause();
		handler.removeCallbacks(runnable);
		onPauseTime = System.currentTimeMillis();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Forwards state to the map view so it can restore itself in onCreate.
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		// Releases the audio player and stores the circles locally after the map is destroyed.
		Log.d("onDestroy", "CircleMapFragemnt onDestroy");
		super.onDestroy();
		if (mapView != null)
			mapView.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		DataOperationUtil.setCirclesToLocal();
	
	}

	/** marker点击事件 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Resolves the clicked marker against four sources in order: member avatars, places,
		// check-lists, then user-posted markers. The first match wins and returns true so AMap's
		// default handling is skipped. Box and unknown markers fall through.
		Log.d("GZB","marker onclick");
		// The id comes from the avatar marker table, so only avatar markers yield a member here.
		CircleMember member = mCircle.getMember(this.getUserIdByMarker(marker));
		// 检查点击者是否为圈子成员
		if (member != null && member.getLocation() != null) {
			currentLocationTemp = member.getLocation();
		} else {
			currentLocationTemp = null;

		}

		// 设置中心点
		if (!isSetPointToCenter) {
			// Shifts the centre up by the strip height once, caching the x of the first shift.
			Point point = aMap.getProjection().toScreenLocation(aMap.getCameraPosition().target);
			if (pointX == 0) {
				pointX = point.x;
			}
			aMap.setPointToCenter(pointX, point.y - hs_mebmer.getHeight());
			isSetPointToCenter = true;
		}

		// 检查点击是否是地点
		Place place = this.getPlaceByMarker(marker);

		// 检查点击者是否为签到地点
		CheckList checkList = this.getCheckListByMarker(marker);

		// Returns null until a nearby query has filled the user-posted marker tables.
		com.lanrivan.circle.bean.Marker markerMap = this.getMapMarkerByMarker(marker);

		// Member branch: clears the other kinds of selection and selects through the avatar view,
		// which animates straight to the marker rather than running the staged jump.
		if (currentLocationTemp != null) {
			// 当前显示tabInfo，进行注销
			if (hs_mebmer.getVisibility() == View.GONE) {
				hs_mebmer.setVisibility(View.VISIBLE);
			}
			if (currentMarkMap != null && currentMarkerMap != null) {
				selectMarkerbgcolorChange_Marker(currentMarkerMap, currentMarkMap, false);
			}
			if (currentCheckList != null && currentCheckListMarker != null) {
				selectMarkerbgcolorChange_checkList(currentCheckList, currentCheckListMarker, false);
			}
			// 处理地点的背景
			if (currentPlace != null) {
				selectMarkerbgcolorChange_place(currentPlace, false);
			}

			if (currentLocationTemp != null && member != null) {
				// The strip tags each avatar view with its CircleMember, so a tag search finds the
				// matching view.
				View circleView = getView().findViewWithTag(member);
				this.onSelectMember(circleView, true);
			}

			currentPlace = null;
			currentCheckList = null;
			currentCheckListMarker = null;
			lastselectMarker = null;
			currentMarkerMap = null;
			currentMarkMap = null;
			selectMarkerId = 0L;

			// Lifts the strip above the info panel instead of hiding it, because a member stays
			// selectable from the strip.
			setBottomButtonVisibility(false);
			return true;
		} else if (place != null) {
			// 当前显示tabInfo，进行注销
			if (currentMarkMap != null && currentMarkerMap != null) {
				selectMarkerbgcolorChange_Marker(currentMarkerMap, currentMarkMap, false);
			}
			if (currentCheckList != null && currentCheckListMarker != null) {
				selectMarkerbgcolorChange_checkList(currentCheckList, currentCheckListMarker, false);
			}
			this.hideCurrentMarkInfoWindow();

			// 处理人员的背景
			if (currentLocation != null && currentShowingMark != null) {
				// The member highlight is dropped here and in CircleFragment, so both strips stop
				// showing a selection.
				this.selectMarkerbgcolorChange(currentLocation, currentShowingMark, false);
				CircleFragment circleFragment = (CircleFragment) getActivity().getSupportFragmentManager()
						.findFragmentById(R.id.container);
				circleFragment.unSelectMember();
				this.unSelectMember();
			}

			// 处理tabInfo信息处理
			currentLocation = null;
			currentShowingMark = null;
			currentCheckList = null;
			currentCheckListMarker = null;
			lastselectMarker = null;
			currentMarkerMap = null;
			currentMarkMap = null;
			// 选中新marker
			currentPlace = place;
			// 0 tells initMapMarker not to highlight any user-posted marker after the next reload.
			selectMarkerId = 0L;
			circlePlaceMarkerItem.get(place.getId()).showInfoWindow();
			// The two-argument form hides the strip completely while a place, check-list or posted
			// marker is shown.
			setBottomButtonVisibility(false, false);

			showTabInfo(marker, place);
			return true;

		} else if (checkList != null) {

			if (currentMarkMap != null && currentMarkerMap != null) {
				selectMarkerbgcolorChange_Marker(currentMarkerMap, currentMarkMap, false);// 设置原来背景为不选中背景
			}
			if (currentCheckList != null && currentCheckListMarker != null) {
				selectMarkerbgcolorChange_checkList(currentCheckList, currentCheckListMarker, false);// 设置原来背景为不选中背景
			}
			if (currentPlace != null) {
				selectMarkerbgcolorChange_place(currentPlace, false);
			}
			this.hideCurrentMarkInfoWindow();

			// 处理人员的背景
			if (currentLocation != null && currentShowingMark != null) {
				this.selectMarkerbgcolorChange(currentLocation, currentShowingMark, false);
				CircleFragment circleFragment = (CircleFragment) getActivity().getSupportFragmentManager()
						.findFragmentById(R.id.container);
				circleFragment.unSelectMember();
				this.unSelectMember();
			}

			// 处理tabInfo信息处理
			currentLocation = null;
			currentShowingMark = null;
			currentPlace = null;
			lastselectMarker = null;
			currentMarkerMap = null;
			currentMarkMap = null;
			// currentCheckListMarker is left null here and set by showTabInfo for check-lists.
			currentCheckList = checkList;
			currentCheckListMarker = null;
			selectMarkerId = 0L;
			Log.d("GZB","marker is checkList");
			setBottomButtonVisibility(false, false);

			showTabInfo(marker, checkList);

			return true;

		} else if (markerMap != null) {
			// Audio stops only when a different posted marker is chosen, so clicking the playing
			// one again leaves playback running.
			if (lastselectMarker != markerMap) {
				if (!isPaused)// 当前未暂停，需要暂停
					this.stopPlay();
			}

			this.hideCurrentMarkInfoWindow();
			// 处理签到的背景
			if (currentCheckList != null && currentCheckListMarker != null) {
				selectMarkerbgcolorChange_checkList(currentCheckList, currentCheckListMarker, false);
			}
			// 处理地点的背景
			if (currentPlace != null) {
				selectMarkerbgcolorChange_place(currentPlace, false);
			}
			// Un-highlights the previously selected posted marker through its id, since
			// currentMarkMap may describe a marker already replaced by a reload.
			if (selectMarkerId != null && selectMarkerId > 0L) {
				selectMarkerbgcolorChange_Marker(markerHashMap.get(selectMarkerId),
						markerMapMarkerHashMap.get(selectMarkerId), false);
			}
			// 处理人员的背景
			if (currentLocation != null && currentShowingMark != null) {
				this.selectMarkerbgcolorChange(currentLocation, currentShowingMark, false);
				CircleFragment circleFragment = (CircleFragment) getActivity().getSupportFragmentManager()
						.findFragmentById(R.id.container);
				circleFragment.unSelectMember();
				this.unSelectMember();
			}

			// 处理tabInfo信息处理
			currentLocation = null;
			currentShowingMark = null;
			currentPlace = null;
			currentCheckList = null;
			currentCheckListMarker = null;
			// Both values are stored so detail buttons and later reloads know which posted marker
			// is selected.
			lastselectMarker = markerMap;
			selectMarkerId = markerMap.getId();
			setBottomButtonVisibility(false, false);
			showTabInfo(marker, markerMap);

			return true;

		} else {

			// A box click opens its page in WebViewActivity with the URL, title and box id, then
			// removes the marker and forgets the box.
			if (marker.equals(boxMarker)) {
				Log.d("GZB", "box onclick");
				if (box != null) {
					Log.d("GZB", "box onclick1");
					Intent i = new Intent(getActivity(), WebViewActivity.class);
					i.putExtra("URL", box.getUrl());
					i.putExtra("title", "宝箱");
					i.putExtra("boxid", box.getId());
					startActivity(i);
					box = null;
					boxMarker.remove();
					boxMarker = null;

				}
			}
			else
			{
				this.setBottomButtonVisibility(true);
			}
		// This branch is reached only when currentLocationTemp is null, so the navigation layout
		// is made visible here.
		if (currentLocationTemp != null && currentLocationTemp.getUserId().equals(Data.getMyInfo().getId()))
			layout_navi.setVisibility(View.GONE);
		else
			layout_navi.setVisibility(View.VISIBLE);

		}
		// Returning false lets AMap apply its default marker-click handling.
		return false;
	}

	/**
	 * 响应地理编码
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		// Starts a reverse geocode and shows the spinner. onRegeocodeSearched dismisses it and
		// writes the address.
		showDialog();
		// 200 is the search radius around the point. "autonavi" is the coordinate type AMap
		// expects for its own coordinates.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
		geocoderSearch.getFromLocationAsyn(query);
	}

	/**
	 * 显示进度条对话框
	 */
	public void showDialog() {
		// Reuses the dialog made in init, so init must have run first.
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage(getString(R.string.tip_loading));
		progDialog.show();
	}

	/**
	 * 隐藏进度条对话框
	 */
	public void dismissDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// With a place selected, opens the place editor. Otherwise opens the home page of the
		// highlighted member, if one is highlighted.
		if (currentPlace == null) {
			if (currentLocation != null)
				UserOperationUtil.openFriendHome(currentLocation.getUserId(), getActivity());
		} else {
			Intent intent = new Intent(getActivity(), PlaceEditActivity.class);
			Place placeInto = new Place();
			// The editor receives a copy of the place made without its map marker.
			placeInto.clonePlaceWithOutMarker(placeInto, currentPlace);
			intent.putExtra("place", placeInto);
			getActivity().startActivity(intent);
		}
	}

	@Override
	public void onMarkerDrag(Marker marker) {

	}

	@Override
	public void onMarkerDragEnd(Marker marker) {

	}

	@Override
	public void onMarkerDragStart(Marker marker) {

	}

    @Override
    public void onMapLoaded() {
        // A coordinate left by MainActivity is used once: check-lists are reloaded and the camera
        // flies there at zoom 15. Otherwise all members are fitted into view.
        LatLng coordinate = ((MainActivity) getActivity()).getMoveLatLng();
        if (coordinate != null) {
            initCheckListMarker();
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                    coordinate, 15, 0, 0)), 1000, null);
            ((MainActivity) getActivity()).setMoveLatLng(null);
        }else{
            showAllMember(true);
        }
        // Anchors the strip to the bottom, matching the state setBottomButtonVisibility(true)
        // expects.
        RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)hs_mebmer.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ABOVE,0);
        hs_mebmer.setLayoutParams(layoutParams);
        showButtonTop(true);
        // after a delay, drop a box marker at a random point of the visible map
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("GZB","getBox");
                // Five seconds after load, asks for a box and drops it at a random screen point
                // below the action bar. With right 1080, bottom 1800 and a 168 px bar, x is 0–1079
                // and y is 168–1799.
                MarkerAPI.queryBox(new Callback<Box>() {
                    @Override
                    public void onSuccess(Box data) {
                        if(data!=null) {
                            box = data;
                            if(mapView!=null){
                                int headHeight = AndroidUtil.getActionBarHeight(getActivity());
                                int width = new Random().nextInt(mapView.getRight());
                                int height = headHeight+ new Random().nextInt(mapView.getBottom()-headHeight);
                                Point point = new Point(width, height);
                                LatLng latLng = aMap.getProjection().fromScreenLocation(point);
                                MarkerOptions markerOptions = new MarkerOptions();
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_chest));
                                markerOptions.position(latLng).period(10).draggable(false).anchor(0.5F, 1.0F).perspective(true);
                                boxMarker = aMap.addMarker(markerOptions);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errorCode, String message) {
                        super.onFailure(errorCode, message);
                    }
                });
            }
        }, 5000);
        // The add-place button is shown only when no place has been loaded.
        if(placeItem.size() <= 0){
            btn_needPlace.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public View getInfoContents(Marker marker) {
        View infoContent = null;
        // Only avatar markers carry an object, so every other marker gets the check-list window
        // filled from its title and snippet.
        if (marker.getObject() == null) {
            infoContent = getLayoutInflater().inflate(
                    R.layout.info_window_checklist, null);
            renderToCheckList(marker.getTitle(), marker.getSnippet(), infoContent);
        } else {
            infoContent = getLayoutInflater().inflate(
                    R.layout.custom_info_window, null);
            infoContent.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
        return infoContent;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // null makes AMap draw its default frame around getInfoContents.
        return null;
    }

    public void renderToCheckList(String content, String date, View view) {
        // Title goes to the content field and snippet to the date field.
        TextView tv_date = ((TextView) view.findViewById(R.id.tv_date));
        TextView tv_content = ((TextView) view.findViewById(R.id.tv_content));
        tv_date.setText(date);
        tv_content.setText(content);

    }

    public void render(Marker marker, View view) {
        // Fills the custom info window for a member marker: time, weather, distance from own
        // location, and special text for own marker or a selected place.
        String title = marker.getTitle();
        TextView titleUi = ((TextView) view.findViewById(R.id.title));
        if (title != null) {
            CircleMember object = (CircleMember) marker.getObject();
            // With a member attached, the title line shows that member's last update time instead
            // of the marker title.
            if(object!=null&&object.getLocation().getLastTime()!=null) {
                titleUi.setText(DateUtil.getStandardDate(object.getLocation().getLastTime()));
            }else {
                titleUi.setText(title);
            }
        } else {
            titleUi.setText("");
        }
        String snippet = marker.getSnippet();
        TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
        TextView temperatureUi = ((TextView) view.findViewById(R.id.temperature));
        ImageView weatherUi = ((ImageView) view.findViewById(R.id.weather));
        TextView lineDistinceUI = (TextView) view.findViewById(R.id.lineDistince);
        // Distance text is appended to whatever label the layout already has.
        String lineDisString = lineDistinceUI.getText().toString();

        if (currentLocation != null) {
            CircleMember cm = getCircleMemberByMarker(this.currentLocation);
            if (cm != null) {
                if (cm.getStatus() != null) {
                    UserStatus status = cm.getStatus();
                    String weatherTemp = status.getWeather();
                    if (weatherTemp != null && weatherTemp.trim().length() > 0) {
                        String weather = status.getWeatherSUB();
                        weatherUi.setVisibility(View.VISIBLE);
                        weatherUi.setImageResource(WeatherListener
                                .getWeatherRESL(weather));
                        String temperature = status.getTemperature();
                        // At 36 or above, the weather icon is replaced by the red sunny icon.
                        if (Integer.parseInt(temperature) >= 36) {
                            weatherUi.setImageResource(R.drawable.ic_red_sunny_s);
                        }
                        temperatureUi.setVisibility(View.VISIBLE);
                        temperatureUi.setText(temperature + "℃");
                    }
                }
            }
        }

        if (snippet != null) {
            snippetUi.setText(snippet);
            Animation aa = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
            snippetUi.setAnimation(aa);

        } else {
            snippetUi.setText("");
        }
        if (marker != null && marker.getPosition() != null && Data.getMyLocation() != null) {
            float distince = AMapUtils.calculateLineDistance(Data.getMyLocation().getLatLng(), marker.getPosition());
            // Distances of 1 km or more use km with two decimals: 12,345 m gives 12.35 Km. Shorter
            // ones use metres with two decimals: 850.456 gives 850.46 m.
            if (distince >= 1000) {
                lineDisString += Math.round(distince / 10) / 100f + " Km";
            } else {
                lineDisString += Math.round(distince * 100) / 100f + " m";
            }
            lineDistinceUI.setText(lineDisString);
        }
        // Own marker shows "自己" instead of a distance. When the circle's shareLocation option is
        // 0, the last update time is added.
        if (markers.get(Data.getMyInfo().getId())!=null&&marker.equals(markers.get(Data.getMyInfo().getId()))) {
            lineDistinceUI.setText("自己");

            if (Data.getCurrentCircle().getOption().getShareLocation() == 0
                    && Data.getCurrentCircle().getMember(Data.getMyInfo().getId()).getLocation() != null
                    && Data.getCurrentCircle().getMember(Data.getMyInfo().getId()).getLocation().getLastTime() != null) {
                String lastTime = DateUtil.getStandardDate(
                        Data.getCurrentCircle().getMember(Data.getMyInfo().getId()).getLocation().getLastTime());
                lineDistinceUI.setText("自己" + " （" + lastTime + "）");
            }

            titleUi.setText("");
            titleUi.setVisibility(RelativeLayout.GONE);
        }
        // A selected place overrides the window to show only its name.
        if (currentPlace != null) {
            ImageView loactionMark = (ImageView) view.findViewById(R.id.place_marker);
            loactionMark.setVisibility(View.GONE);
            snippetUi.setText(currentPlace.getName());
            snippetUi.setGravity(Gravity.FILL_HORIZONTAL);
            lineDistinceUI.setText("");
            lineDistinceUI.setVisibility(RelativeLayout.GONE);
            titleUi.setText("");
            titleUi.setVisibility(RelativeLayout.GONE);
        }

    }

	@Override
	@OnClick({R.id.markers_text, R.id.btn_needPlace, R.id.btn_checkin, R.id.btn_circle_setting, R.id.showAllMember, R.id.layout_navi, R.id.btn_help, R.id.btn_sign,
			R.id.btn_mark, R.id.layout_topinfo_head, R.id.btn_top_member_tel, R.id.btn_top_member_msg, R.id.btn_top_member_foot, R.id.btn_top_my_locatin_share, R.id.btn_top_my_foot, R.id.markerinfo,
			R.id.marker_more_voice, R.id.btn_detail, R.id.marker_more_text, R.id.btn_navi, R.id.layout_avatar, R.id.btn_top_my_sign, R.id.layout_topinfo_getup, 2131428015})
	public void onClick(final View v) {
		// Dispatches by view id. Every avatar view in the strip has id Integer.MAX_VALUE, so the
		// last case handles all strip clicks.
		switch(v.getId()){
			case R.id.markers_text:
			{   
				if (lastselectMarker != null) {
					// Saves the zoom so returning from the detail screen restores it.
					zoomBackMap = aMap.getCameraPosition().zoom; //back zoom
					IntentOperationUtil.startMarkerDetailActivity(getActivity(), lastselectMarker);
				}
			}
			break;
			case R.id.btn_mark:
				// While the intro has not been marked as seen, the first press shows the intro
				// instead of opening the add-marker screen.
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
				// Showing all members also drops every selection, like a map click, but keeps the
				// map centre shift unchanged.
				hideCurrentMarkInfoWindow();
				onMapFragmentOnClick();
				if(isUp) {
					unSelectMember();
				}
				if (!isPaused) {
					stopPlay();
				}
				
				
				if (currentMarkMap != null&&currentMarkerMap!=null) {
					selectMarkerbgcolorChange_Marker(currentMarkerMap, currentMarkMap, false);
					
				}
				
				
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
				// Navigation is refused while location services are off.
				if (!AndroidUtil.isLocationServiceOpen(getActivity())) {
					TipUtil.show("导航失败，您没有开启Gps");
					break;
				}
				Log.d("GZB","btn_circle_navi");
					Intent routeIntent = new Intent(getActivity(), NaviActivity.class);
				 
										 
					LatLng latLng =  null;
					
						// Only a member target is handled here: type 1 with the user id.
						if (currentCircleMember != null && currentCircleMember.getLocation() != null) {
							latLng =  currentCircleMember.getLocation().getLatLng();   
							routeIntent.putExtra("type",1);
							routeIntent.putExtra("id",currentCircleMember.getUser().getId());
						}
					
				
				if (latLng != null) {
					  routeIntent.putExtra("latitude",latLng.latitude);            
					  routeIntent.putExtra("longitude",latLng.longitude);      
					  // FLAG_ACTIVITY_CLEAR_TOP reuses an existing NaviActivity on the back stack
					  // instead of stacking another.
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
				
				// Nothing happens for own user. Other members get a confirmation dialog first.
				final User userInfo_tel = currentCircleMember.getUser();
				
						if (userInfo_tel.getId().equals(Data.getMyInfo().getId())) {
							return;
						}
					UserOperationUtil.onCreateDialog(getActivity(), "提示", "您确定要呼叫:" + userInfo_tel.getPhone() +"吗？", "确定", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// ACTION_DIAL opens the dialer with the number filled in. It does
								// not place the call.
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
					// Usernames are compared so own chat is never opened. The reset event and a
					// zero badge run before the chat opens.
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
					// Shares a map link built from own latitude, longitude and display name. Both
					// coordinates must be present.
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
				// Text and voice "more" areas lead to the same detail screen for the posted
				// marker.
				if(lastselectMarker != null){
 
				 //back zoom 
					zoomBackMap = aMap.getCameraPosition().zoom;
					
					IntentOperationUtil.startMarkerDetailActivity(getActivity(), lastselectMarker);
				}
			}
			break;
			 
			case R.id.btn_detail: {
				// Priority is posted marker, then place, then check-list. Only the first present
				// one is opened.
				if(currentMarkMap != null&&currentMarkerMap!=null){
					
					//back zoom 
						zoomBackMap = aMap.getCameraPosition().zoom;
					
					IntentOperationUtil.startMarkerDetailActivity(getActivity(), lastselectMarker);
				

				} else if(currentPlace != null) {
                   
					Intent intent = new Intent(getActivity(), PlaceEditActivity.class);
					
					Place intentPlace = new Place();
				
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
				 
										 
					// Targets are checked in order place, check-list, posted marker, and each
					// later match overwrites the earlier one. Types are 3, 4 and 2, and a posted
					// marker also sends its type.
					LatLng latLng_ohter =  null;
					
					//地点
					if (currentPlace != null) {
						latLng_ohter =  currentPlace.getLatlng();              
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
				
				circleIdList.add(Data.getCurrentCircleId());
				
				// Creates a news entry of type 4 for the current circle as a sign-in and shows a
				// dialog on success.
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
			// Sends a wake-up notification to the selected member and hides the button once it has
			// been sent.
			case R.id.layout_topinfo_getup: {
				//发送唤醒通知给用户
				NotificationAPI.sendToFriend(currentCircleMember.getUser().getId(), "您有一条新消息！", getResources().getString(R.string.app_name),Data.getMyInfo().getShowName()+getResources().getString(R.string.invite_longtime_nologin),new com.lanrivan.circle.api2.Callback<Void>() {

					@Override
					public void onSuccess(Void data) {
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

			
				// Handles clicks on strip avatars. A second click on the selected member deselects
				// it. Any other click shifts the centre once and starts the staged jump.
				case Integer.MAX_VALUE:
				//处理双击事件
				mLastTime = mCurTime;
				mCurTime = System.currentTimeMillis();
				// Example: clicks at 1,000 ms and 1,250 ms differ by 250 ms, which is under 300,
				// so doubleZoom is set.
				if (mCurTime - mLastTime < 300) {
					setDoubleZoom(true);
				}
				currentPlace = null;
				// The tag is the same CircleMember object stored by initMemberHorizontal, so
				// identity comparison detects a repeat click.
				if(isUp&&(CircleMember)v.getTag()==currentCircleMember) {
					hideCurrentMarkInfoWindow();
					onMapFragmentOnClick();
					unSelectMember();
					layout_navi.setVisibility(View.GONE);
					setBottomButtonVisibility(true);
					
				} else {
					// Unlike onMarkerClick, this shift uses the centre's current x rather than the
					// cached pointX.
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
 
	@OnClick(R.id.button6)
	public void onActionClick(View v) {
		// Disables the button so repeated taps cannot open the invite screen twice. onResume
		// enables it again.
		if(v == add_member) {
			if(mCircle != null && mCircle.getId() != null) {
				UserOperationUtil.setEnabled(add_member, false);
				Intent mIntent = new Intent();
				mIntent.setClass(getActivity(), InviteMemberActivity.class);
				mIntent.putExtra("CIRCLE_ID", mCircle.getId());
				getActivity().startActivity(mIntent);
			}
		}
	}


	private void clearMap() {
		if(aMap != null) {
			// Removes every overlay from the map. The tag variant only adds text to the log.
			aMap.clear();
			LogUtil.i(this, "clearMap");
		}
	}
	private void clearMap(String tag) {
		if(aMap != null) {
			aMap.clear();
			LogUtil.i(this, "clearMap   " + tag);
		}
	} 

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// Handles forward geocoding: the first result centres the map at zoom 15.
		dismissDialog();
		
		//根据地址移动地图
		if (rCode == 0) {
			// A successful search with no addresses shows "no result", but only while attached.
			if (result != null && result.getGeocodeAddressList() != null &&result.getGeocodeAddressList().size() > 0){
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
 
					aMap.animateCamera(	
							CameraUpdateFactory.newLatLngZoom(AMapUtil.convertToLatLng(address.getLatLonPoint()),15)
							);

			} else if(getActivity() != null)
			{ 
				
				   TipUtil.show(getResources().getString(R.string.no_result));
			}
				
		} else if (rCode == 27) {
			 // 27 and 32 are reported with the network and key error texts. Other codes are shown
			 // appended to a generic error.
			 show(R.string.error_network);
		} else if (rCode == 32) {
			 show(R.string.error_key);
		} else {
			 show(getString(R.string.error_other) + rCode);
		}
	}

	 private void show(int resId) {
	        // Tips are skipped once detached so no resources are read without an activity.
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
		// Writes the reverse-geocoded address into the panel only while it still belongs to the
		// member it was requested for. An empty address shows a "cannot resolve" text.
		dismissDialog();
	
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				String addressName = result.getRegeocodeAddress().getFormatAddress() ;
				//只在结果属于当前选中成员时显示地址
				if (currentCircleMember != null) {
					if (currentCircleMember.getUser() != null) {
						if (currentCircleMember.getUser().getId() > 0) {
							// Guards against replies for a previous selection arriving after the
							// user picked someone else.
							if (onRegeocodeSearched_memberId.equals(currentCircleMember.getUser().getId())) {
								 Log.d("GZB","1");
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
	
	
	public void onSelectMember(Long userId, final boolean isMarker) {
			// Guarded by MainActivity.lock so this selection change does not interleave with other
			// code holding the same lock.
			synchronized (MainActivity.lock){
				// A member without an avatar marker clears the highlight and selects nothing on
				// the map.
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
						// Marker path: animates straight to the member at the last read zoom. It
						// uses currentLocationTemp, so callers must set it before calling.
						aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(markers.get(currentLocationTemp.getUserId()).getPosition(), zoomCurrent, 0, 0)), 1000, null);
						//获取点击成员
						Marker showMarker = null;
						if (currentLocationTemp != null){
							showMarker = markers.get(currentLocationTemp.getUserId());
						}
							
						
						// 取消之前选中点的高亮
						if(showMarker != null) {
							if(currentLocation != null && currentShowingMark != null) {
								selectMarkerbgcolorChange(currentLocation, currentShowingMark, false);
							}
							currentLocation = currentLocationTemp;
							currentShowingMark = showMarker;
							
							selectMarkerbgcolorChange(currentLocationTemp, currentShowingMark, true);
		
						if (showMarker != null && !showMarker.isInfoWindowShown()) {
							LogUtil.i(this, "showInfoWindow");
							showMarker.showInfoWindow();
							showMarker.setToTop();
						}
					}
					}else{
					// Strip path: resets the stage machine and starts mapRunnable2 after 200 ms.
					nJump = 0;
					
					mapHandler.postDelayed(mapRunnable2, 200);
					}
				}
			}
	}

	public void initMemberMarker() {
		// 为普通成员添加地图中心点marker
		for (CircleMember member : mCircle.getMembers()) {
			// Updates existing avatar markers or adds missing ones. Own member without coordinates
			// takes the latest own location, or fixed fallback coordinates when none is known.
			Marker marker = markers.get(member.getUser().getId().longValue());
			// 首先判断位置信息
			if (member.getUser().getId().longValue() == Data.getMyInfo().getId().longValue()
					&& (member.getLocation() == null
							|| member.getLocation().getLatitude() == null || member
							.getLocation().getLongitude() == null)) {
				if (member.getLocation() == null) {
					member.setLocation(new Location());
				}
				member.getLocation().setUserId(member.getUser().getId());
				if (Data.getMyLocation() != null
						&& Data.getMyLocation().getLatitude() != null
						&& Data.getMyLocation().getLongitude() != null) {
					member.getLocation().setLatitude(
							Data.getMyLocation().getLatitude());
					member.getLocation().setLongitude(
							Data.getMyLocation().getLongitude());
					member.getLocation().setAddress(
							Data.getMyLocation().getAddress());
					member.getLocation().setLastTime(
							Data.getMyLocation().getLastTime());
				} else {
					// Fixed fallback coordinates give own marker a position when no location has
					// been received yet.
					member.getLocation().setLatitude(39.90865);
					member.getLocation().setLongitude(116.39751);
				}
			}

			// 位置长时间未更新的成员不显示marker
			if (isTooLongNoUpdate_24(member)) {
				// Members with no update for too long get no new marker, and an existing marker of
				// theirs is left as it was.
				continue;
			}
			// 判断marker是否已经存在，存在修改，不存在新增
			if (marker == null) {
				// 新增
				addCircleMemberMarker(member);
			} else {
				// 修改
				marker.setPosition(member.getLocation().getLatLng());

				// Existing marker: moves it and rebuilds its icon from the cached avatar, keeping
				// the selected ring if this is the shown member.
				View markerView = getLayoutInflater().inflate(
						R.layout.mapmark, null);
				ImageView iv = (ImageView) markerView.findViewById(R.id.view2);
				String avatarUrl = member.getUser().getAvatarUrl();
				if (StringUtil.isEmpty(avatarUrl)) {

					iv.setImageResource(R.drawable.ic_default_avatar);

				} else {
					Bitmap bm = App.mFBitmap.getBitmapFromCache(avatarUrl);

					if (bm != null) {
						iv.setImageBitmap(bm);
					} else {
						iv.setImageResource(R.drawable.ic_default_avatar);
					}
				}

				if (currentCircleMember != null
						&& currentShowingMark != null
						&& member.getUser().getId().equals(currentCircleMember
								.getUser().getId())
						&& marker == currentShowingMark) {
					View iv1 = (View) markerView.findViewById(R.id.view1);
					iv1.setVisibility(View.VISIBLE);
					iv1.setBackgroundResource(R.drawable.bg_map_mapavatar_s);

				}
				marker.setObject(member);
				marker.setIcon(BitmapDescriptorFactory.fromView(markerView));
				if (member.getLocation().getAddress() != null
						&& member.getLocation().getAddress().length() > 0)
					member.getLocation().getAddress();

			}
		}
	}

	@SuppressLint("NewApi")
	public void initMemberHorizontal() {
		// 为底部横向头像赋值
		ll_member.removeAllViews();
		// The strip is rebuilt from scratch, so the id-to-view table is emptied first.
		horizontalViewHashMap.clear();
		// Re-reads the circle so the strip reflects the latest member list held by Data.
		mCircle = Data.getCurrentCircle();
		if (mCircle != null) {
			Log.d("GZB", "initMemberHorizontal: members:"
					+ mCircle.getMembers().size());

			for (int i = 0; i < mCircle.getMembers().size(); i++) {
				CircleMember member = mCircle.getMembers().get(i);
				FrameLayout avatarView = (FrameLayout) getLayoutInflater(
						getArguments()).inflate(
						R.layout.member_ll_member, null, false);
				CircleImageView iv = (CircleImageView) avatarView
						.findViewById(R.id.imageView1);
				ImageView iv2 = (ImageView) avatarView
						.findViewById(R.id.imageView2);
				RelativeLayout layout = (RelativeLayout) avatarView
						.findViewById(R.id.fl_avatar);
				RelativeLayout layout1 = (RelativeLayout) avatarView
						.findViewById(R.id.relati_name);

				TextView name = (TextView) avatarView
						.findViewById(R.id.textView2);
				ImageView map_stop = (ImageView) avatarView
						.findViewById(R.id.map_stop);
				name.setVisibility(View.GONE);
				getImageSize();
				Pixels mpix2 = getMarkerSize();

				name.setText(member.getUser().getShowName());
				if (StringUtil.isEmpty(member.getUser().getAvatarUrl())) {
					iv.setImageResource(R.drawable.ic_member_avatar);
				} else {
					App.mFBitmap.display(iv, member.getUser()
							.getAvatarUrl());
				}
				// 判断位置信息是否长时间未更新，若是则显示大头针（自己除外）
				if (isTooLongNoUpdate_2(member)) {
					// Members stale for the shorter period get the stop icon. Own avatar never
					// shows it.
					if (member
							.getUser()
							.getId()
							.toString()
							.equals(Data.getMyInfo().getId().toString())) {
						map_stop.setVisibility(View.GONE);
					} else
						map_stop.setVisibility(View.VISIBLE);
				}
				TextView view = (TextView) avatarView
						.findViewById(R.id.textView1);
				// Tag, id and listener make the click reach the Integer.MAX_VALUE case of onClick
				// with the member at hand.
				avatarView.setTag(member);
				avatarView.setId(Integer.MAX_VALUE);
				avatarView.setOnClickListener(this);

				RelativeLayout.LayoutParams avatarlps3 = new RelativeLayout.LayoutParams(
						mpix2.getWidth(), mpix2.getWidth());
				avatarView.setLayoutParams(avatarlps3);

				iv2.setImageResource(R.drawable.shape_oval_white);
				// Keeps the selected member's yellow ring across rebuilds and points the
				// last-selection views at the new avatar.
				if (currentCircleMember != null
						&& currentCircleMember.getUser().getId()
								.equals(member.getUser().getId())) {
					iv2.setImageResource(R.drawable.shape_oval_yellow);
					lastselectCircleImageView = iv;
					lastselectImageView = iv2;
				}
				horizontalViewHashMap.put(member.getUser().getId(), avatarView);
				ll_member.addView(avatarView);
			}
			// A one-member circle triggers the invite check once per fragment.
			if (mCircle.getMembers().size() == 1 && flag == 0) {
				checkTheOne();
				flag++;
			}

		}
	}

	/**
	 * 获取头像大小
	 */
	public Pixels getMarkerSize() {
		// Width is the screen's short side divided by 5.7. Height adds a quarter of the width
		// using integer division. Example: 1080×1920 gives 189 wide and 189 + 47 = 236 high.
		int mCircleMemberMarkerWidth;
		int mCircleMemberMarkerHeight;

		double mapSize;
		double s;
		double phoneWidth = DeviceUtil.getPhoneWidhtPx();
		double phoneHeight = DeviceUtil.getPhoneHeightPx();
		mapSize = (phoneWidth < phoneHeight ? phoneWidth : phoneHeight);

		s = mapSize / 5.7;
		mCircleMemberMarkerWidth = (int) s;
		s = mCircleMemberMarkerWidth / 4;
		mCircleMemberMarkerHeight = (int) (mCircleMemberMarkerWidth + s);
		return new Pixels(mCircleMemberMarkerWidth, mCircleMemberMarkerHeight);

	}

	/**
	 * 获取头像里面Image大小
	 */
	public Pixels getImageSize() {
		// Same width as getMarkerSize, returned as a square.
		int mCircleMemberMarkerWidth;
		int mCircleMemberMarkerHeight;

		double mapSize;
		double s;
		double phoneWidth = DeviceUtil.getPhoneWidhtPx();
		double phoneHeight = DeviceUtil.getPhoneHeightPx();
		mapSize = (phoneWidth < phoneHeight ? phoneWidth : phoneHeight);

		s = mapSize / 5.7;
		mCircleMemberMarkerWidth = (int) s;
		mCircleMemberMarkerHeight = (int) (mCircleMemberMarkerWidth);

		return new Pixels(mCircleMemberMarkerWidth, mCircleMemberMarkerHeight);

	}

	public void initMemberPlace(List<Place> circlePlaceList) {
		// A null or empty list leaves existing overlays and the add-place button as they are.
		if (circlePlaceList != null && circlePlaceList.size() > 0) {
			btn_needPlace.setVisibility(View.GONE);
			Log.d("initMemberPlace IM", "CirclePlaceList:"
					+ circlePlaceList.size());

			placeItem.clear();
			for (Place place : circlePlaceList) {
				addCirclePlace(place);
				placeItem.put(place.getId(), place);
			}
		}
	}

	public void refreshPlaces(List<Place> CirclePlaceList) {
		// Any non-null list passes this check. An empty list removes every place overlay and
		// leaves none.
		if (CirclePlaceList != null && CirclePlaceList.size() >= 0) {
			Log.d("refreshPlaces IM", "CirclePlaceList:"
					+ CirclePlaceList.size());
			// 删除原有休息区
			for (int i = 0; i < circlePlaceItem.size(); i++) {
				Circle mapCircle = circlePlaceItem.valueAt(i);
				mapCircle.remove();
			}
			for (int i = 0; i < circlePlaceMarkerItem.size(); i++) {
				Marker marker = circlePlaceMarkerItem.valueAt(i);
				marker.remove();
			}
			circlePlaceItem.clear();
			circlePlaceMarkerItem.clear();
			// 重新 设置新的休息区
			placeItem.clear();
			for (Place place : CirclePlaceList) {
				addCirclePlace(place);
				placeItem.put(place.getId(), place);
			}
		}
	}

	public void refreshMemberHorizontal() {
		initMemberHorizontal();
	}

	/**
	 * 在地图上添加marker
	 */
	private void addCircleMemberMarker(CircleMember member) {
		// Builds an avatar marker from the cached bitmap, or the default avatar when it is not
		// cached, and records marker and options under the user id.
		if (aMap != null && member != null && member.getLocation() != null) {
			Location location = member.getLocation();
			View markerView = getLayoutInflater().inflate(R.layout.mapmark,
					null);
			ImageView iv = (ImageView) markerView.findViewById(R.id.view2);
			String avatarUrl = member.getUser().getAvatarUrl();
			if (StringUtil.isEmpty(avatarUrl)) {
				iv.setImageResource(R.drawable.ic_default_avatar);
			} else {
				Bitmap bm = App.mFBitmap.getBitmapFromCache(avatarUrl);
				if (bm != null) {
					iv.setImageBitmap(bm);
				} else {
					iv.setImageResource(R.drawable.ic_default_avatar);
				}
			}

			// Other members without coordinates get no marker. Own member takes the latest own
			// location instead.
			if (location.getLatitude() == null
					|| location.getLongitude() == null) {
				if (member.getUser().getId().longValue() != Data.getMyInfo().getId().longValue()) {
					return;
				}
				location.setUserId(member.getUser().getId());
				location.setLatitude(Data.getMyLocation().getLatitude());
				location.setLongitude(Data.getMyLocation().getLongitude());
				location.setAddress(Data.getMyLocation().getAddress());
				location.setLastTime(Data.getMyLocation().getLastTime());
				member.setLocation(location);
			}

			if (location.getAddress() != null
					&& location.getAddress().length() > 0)
				location.getAddress();

			LatLng latLng2 = new LatLng(location.getLatitude().doubleValue(),
					location.getLongitude().doubleValue());

			MarkerOptions markerOption = new MarkerOptions();

			markerOption.icon(BitmapDescriptorFactory.fromView(markerView)); // 设置自定义marker图标。

			Marker marker = aMap.addMarker(markerOption.period(10)
					.draggable(false).position(latLng2));
			marker.setObject(member);

			// setObject(member) just above is what makes getInfoContents choose the member window
			// for this marker.
			markers.put(member.getUser().getId(), marker);
			markersOptions.put(member.getUser().getId(), markerOption);
		}
	}

	/**
	 * 在地图上添加Place
	 */

	private void addCirclePlace(Place place) {
		// Places are drawn only with a network connection.
		if (aMap != null && AndroidUtil.checkNetwork()) {

			// Any earlier circle and marker for the same id are removed first, so a re-add
			// replaces instead of duplicating.
			Circle cPlace = circlePlaceItem.get(place.getId().longValue());
			if (circlePlaceItem.get(place.getId().longValue()) != null) {
				cPlace.remove();
			}
			if (circlePlaceMarkerItem.get(place.getId().longValue()) != null) {
				circlePlaceMarkerItem.get(place.getId().longValue()).remove();
			}
			// 添加地图休息区半径
			CircleOptions circleOptions = new CircleOptions();// 在地图上画一个圆形
			circleOptions
					.center(place.getLatlng())
					.radius(place.getRadius().intValue())
					.fillColor(getResources().getColor(R.color.place__circle))
					.strokeColor(
							getResources().getColor(R.color.place__circle_borad))
					.strokeWidth(
							getResources().getDimension(
									R.dimen.place_stroke_width));

			circlePlaceItem.put(place.getId(), aMap.addCircle(circleOptions));// 画布上加上这个圆
			// 添加休息区中心点移动点
			MarkerOptions markerOption = new MarkerOptions();
			int markerIcon = 0;
			// Centre icon by circle type: 2 and 3 have their own icons. Type 1, other types and a
			// missing type use the home icon.
			if (mCircle != null && mCircle.getType() != null)
				switch (mCircle.getType()) {
				case 1:
					markerIcon = R.drawable.ic_map_circle_home;
					break;
				// 情侣圈
				case 2:
					markerIcon = R.drawable.ic_map_circle_love;
					break;
				// 朋友圈
				case 3:
					markerIcon = R.drawable.ic_map_circle_friend;
					break;
				default:
					markerIcon = R.drawable.ic_map_circle_home;
					break;
				}
			markerOption.icon(BitmapDescriptorFactory.fromResource(markerIcon)); // 设置自定义marker图标。
			place.setMarker(aMap.addMarker(markerOption.period(10)
					.draggable(false).perspective(true)
					.position(place.getLatlng())));
			// Re-points the selection to the new Place so it refers to the newly added marker.
			if (currentPlace != null
					&& currentPlace.getId().longValue() == place.getId().longValue()) {
				this.currentPlace = place;
			}
			circlePlaceMarkerItem.put(place.getId(), place.getMarker());

		}
	}

	/**
	 * 根据选中状态替换成员marker背景
	 * 
	 * @param circleMemberLocation
	 *            成员位置
	 * @param marker
	 *            成员marker
	 * @param selected
	 *            是否选中
	 */
	private void selectMarkerbgcolorChange(Location circleMemberLocation,
			Marker marker, boolean selected) {
		// Rebuilds a member icon with the selected or normal ring. Nothing is done while the
		// location lacks coordinates.
		if (aMap != null && circleMemberLocation.getLatitude() != null
				&& circleMemberLocation.getLongitude() != null) {
			CircleMember member = mCircle.getMember(circleMemberLocation
					.getUserId());
			View markerView = getLayoutInflater().inflate(R.layout.mapmark,
					null);
			ImageView iv = (ImageView) markerView.findViewById(R.id.view2);
			View iv1 = (View) markerView.findViewById(R.id.view1);
			if (selected) {
				iv1.setVisibility(View.VISIBLE);
				iv1.setBackgroundResource(R.drawable.bg_map_mapavatar_s);

			} else {
				iv1.setVisibility(View.VISIBLE);
				iv1.setBackgroundResource(R.drawable.bg_map_mapavatar_f);

			}
			String avatarUrl = member.getUser().getAvatarUrl();
			if (StringUtil.isEmpty(avatarUrl)) {

				iv.setImageResource(R.drawable.ic_default_avatar);

			} else {
				Bitmap bm = App.mFBitmap.getBitmapFromCache(avatarUrl);
				if (bm != null) {
					iv.setImageBitmap(bm);
				} else {
					iv.setImageResource(R.drawable.ic_default_avatar);
				}
			}

			marker.setIcon(BitmapDescriptorFactory.fromView(markerView));
			aMap.getMapScreenMarkers();
		}
	}

	// 给 marker 改变颜色
	private void selectMarkerbgcolorChange_Marker(
			com.lanrivan.circle.bean.Marker markerMap, Marker marker,
			boolean selected) {
		// Selected posted markers show their background at natural icon size. Unselected ones hide
		// it and use the fixed marker_size.
		if (aMap != null && markerMap != null) {
			View markerView = getLayoutInflater().inflate(
					R.layout.mapmark_marker, null);
			View marker_bg = (View) markerView.findViewById(R.id.marker_bg);
			ImageView marker_icon = (ImageView) markerView
					.findViewById(R.id.marker_icon);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) marker_icon.getLayoutParams();
			if (selected) {
				marker_bg.setVisibility(View.VISIBLE);
				lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				marker_icon.setLayoutParams(lp);
			} else {
				marker_bg.setVisibility(View.GONE);
				lp.width = (int) getResources().getDimension(R.dimen.marker_size);
				lp.height = (int)getResources().getDimension(R.dimen.marker_size);
				marker_icon.setLayoutParams(lp);
			}

			int resId = MarkersUtils.getMarker(markerMap.getType());
			marker_icon.setImageResource(resId);
			marker.setIcon(BitmapDescriptorFactory.fromView(markerView));
			aMap.getMapScreenMarkers();
		}
	}

	// 给 check_list 改变颜色
	private void selectMarkerbgcolorChange_checkList(CheckList checkList,
			Marker marker, boolean selected) {
		// Icon colour by level: 10 red, 20 yellow, 30 green, 40 purple, anything else red. The
		// background shows only when selected.
		if (checkList != null && marker != null) {
			View markerView = getLayoutInflater().inflate(
					R.layout.checklist_marker, null);
			View marker_bg = (View) markerView.findViewById(R.id.marker_bg);
			ImageView marker_icon = (ImageView) markerView
					.findViewById(R.id.marker_icon);
			switch (checkList.getLevel()) {
			case 10:
				marker_icon.setImageResource(R.drawable.bg_list_banknote_red);
				break;
			case 20:
				marker_icon.setImageResource(R.drawable.bg_list_banknote_yel);
				break;
			case 30:
				marker_icon.setImageResource(R.drawable.bg_list_banknote_green);
				break;
			case 40:
				marker_icon.setImageResource(R.drawable.bg_list_banknote_pur);
				break;
			default:
				marker_icon.setImageResource(R.drawable.bg_list_banknote_red);
				break;
			}

			if (selected) {
				marker_bg.setVisibility(View.VISIBLE);
			} else {
				marker_bg.setVisibility(View.GONE);
			}

			marker.setIcon(BitmapDescriptorFactory.fromView(markerView));
			aMap.getMapScreenMarkers();
		}
	}

	/**
	 * 根据选中状态替换Place颜色
	 * 
	 * @param place
	 *            区域
	 * @param selected
	 *            是否选中
	 */
	private void selectMarkerbgcolorChange_place(Place place, boolean selected) {
		if (place != null) {
			// The radius circle is removed and redrawn with the selected or normal colours. A
			// place with no stored circle is left untouched.
			Circle oldCircle = circlePlaceItem.get(place.getId().longValue());
			if (oldCircle == null) {
				return;
			}
			oldCircle.remove();
			// 添加地图休息区半径
			CircleOptions circleOptions = new CircleOptions();// 在地图上画一个圆形
			circleOptions
					.center(place.getLatlng())
					.radius(place.getRadius().intValue())
					.strokeWidth(
							getResources().getDimension(
									R.dimen.place_stroke_width));
			if (selected) {
				circleOptions.fillColor(
						getResources().getColor(R.color.place__circle_select))
						.strokeColor(
								getResources().getColor(
										R.color.place__circle_borad_select));
			} else {
				circleOptions.fillColor(
						getResources().getColor(R.color.place__circle))
						.strokeColor(
								getResources().getColor(
										R.color.place__circle_borad));
			}

			circlePlaceItem.put(place.getId(), aMap.addCircle(circleOptions));// 画布上加上这个圆
		}
	}

	/**
	 * 通过Marker取ID
	 */
	private Long getUserIdByMarker(Marker marker) {
		// Linear scan of avatar markers. Returns null when the marker is not one of them.
		Long id = null;
		for (int i = 0; i < markers.size(); i++) {
			Marker m = markers.valueAt(i);
			if (m.equals(marker)) {
				id = markers.keyAt(i);
				break;
			}
		}
		return id;
	}

	/**
	 * 通过Marker取Place
	 */
	private Place getPlaceByMarker(Marker marker) {
		Place place = null;
		Data.getCurrentCircle();
		// 0 means not found. The scan does not stop at a match, so the last matching entry wins.
		Long id = 0L;
		for (int i = 0; i < circlePlaceMarkerItem.size(); i++) {
			Marker m = circlePlaceMarkerItem.valueAt(i);
			if (marker.equals(m)) {
				id = circlePlaceMarkerItem.keyAt(i);
			}
		}

		// The place is fetched only when an id was found and places are loaded.
		if (id > 0 && placeItem.size() > 0) {
			place = placeItem.get(id);
		}
		return place;
	}

	/**
	 * 通过Marker取CheckList
	 */
	private CheckList getCheckListByMarker(Marker marker) {
		Data.getCurrentCircle();
		Long id = 0L;
		for (int i = 0; i < checkListMarkers.size(); i++) {
			Marker m = checkListMarkers.valueAt(i);
			if (marker.equals(m)) {
				id = checkListMarkers.keyAt(i);
			}
		}

		CheckList checkList = null;
		if (id > 0 && checkLists.size() > 0) {
			checkList = checkLists.get(id);
		}
		return checkList;
	}

	/**
	 * 通过位置信息中的用户ID取member
	 * 
	 * @param location
	 *            成员位置
	 */
	private CircleMember getCircleMemberByMarker(Location location) {
		CircleMember circleMember = null;

		com.lanrivan.circle.bean.Circle curCircle = Data.getCurrentCircle();
		// Searches only when the circle has member locations. Otherwise it returns null.
		if (location != null && curCircle != null
				&& curCircle.getMembers() != null
				&& curCircle.getMembersLocation() != null
				&& curCircle.getMembersLocation().size() > 0) {
			List<CircleMember> list = curCircle.getMembers();
			for (CircleMember member : list) {
				if (member != null
						&& member.getUser().getId()
								.equals(location.getUserId())) {
					circleMember = member;
					break;
				}
			}
		}

		return circleMember;
	}

	/**
	 * 通过地图Marker取对应的标记数据
	 */
	private com.lanrivan.circle.bean.Marker getMapMarkerByMarker(Marker marker) {
		// Returns null until nearby markers have been loaded at least once.
		if (markerMapMarkerHashMap != null) {
			Iterator<Map.Entry<Long, Marker>> iter = markerMapMarkerHashMap
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Long, Marker> entry = iter.next();
				Long marker_id = entry.getKey();
				Marker val = entry.getValue();
				if (val.equals(marker)) {
					return markerHashMap.get(marker_id);
				}
			}
		}
		return null;
	}

	/**
	 * 开启定时器
	 */
	public void startUpHander() {
		// Removing before posting keeps one poll loop, even when this is called repeatedly.
		handler.removeCallbacks(runnable);
		if (mCircle != null && mCircle.getId() != null) {
			handler.postDelayed(runnable, 0);
		}

	}

	/**
	 * 停止定时器
	 */
	public void stopUpHander() {
		// Stops the poll loop. onPause does the same.
		handler.removeCallbacks(runnable);
	}

	/**
	 * 开启跳转定时器
	 */
	public void startMapJumpHander() {

		// Runs the jump from whatever stage nJump holds. onSelectMember resets it to 0 first.
		mapHandler.postDelayed(mapRunnable2, 0);

	}

	/**
	 * 当地址改变后的处理
	 */
	public void onEvent(MyLocationChanged event) {
		// 当前圈子开启位置共享即自动移动
		if (mCircle.getOption().shareLocation()) {
			// Moves own avatar only when the circle shares location.
			Marker marker = markers.get(Data.getMyInfo().getId().longValue());
			if (marker != null)
				marker.setPosition(Data.getMyLocation().getLatLng());
		}

	}

	public double getscreenCenterPixels() {
		// Half of the screen height multiplied by density: 1920 px at 3.0 gives 2880. mapRunnable2
		// uses it to tell near targets from far ones.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		float density = dm.density;
		float xdpi = screenWidth * density;
		float ydpi = screenHeight * density;
		double mcircle = (ydpi) / 2;
		return mcircle;
	}

	public void setDoubleZoom(boolean doubleZoom) {
		this.doubleZoom = doubleZoom;
	}


    public void onSelectMember(View selectView, boolean isHorizontal) {

        // Marks a member as selected and fills the panel before the camera moves.
        isUp = true;

        CircleMember tempCircleMember = (CircleMember) selectView.getTag();
        // The navigation button is hidden for own avatar.
        if (tempCircleMember != null && tempCircleMember.getUser().getId().equals(Data.getMyInfo().getId())) {
            layout_navi.setVisibility(View.GONE);
        } else {
            layout_navi.setVisibility(View.VISIBLE);
        }
        showTabInfo(selectView, tempCircleMember);

        // The previous ring is reset only when a different member is chosen.
        if (lastselectCircleImageView != null) {
            if (currentCircleMember == tempCircleMember) {

            } else {
                lastselectCircleImageView.setBorderColor(getResources().getColor(R.color.white));
                lastselectImageView.setImageResource(R.drawable.shape_oval_white);
            }
        }
        currentCircleMember = tempCircleMember;
        CircleImageView circleImageView = (CircleImageView) selectView.findViewById(R.id.imageView1);
        ImageView radioImageView = (ImageView) selectView.findViewById(R.id.imageView2);
        TextView textView = (TextView) selectView.findViewById(R.id.textView2);
        ImageView map_stop = (ImageView) selectView.findViewById(R.id.map_stop);
        TextView textView1 = (TextView) selectView.findViewById(R.id.textView2);

        radioImageView.setImageResource(R.drawable.shape_oval_yellow);
        int index = 0;
        if (mCircle.getMembers() != null) {
            // indexOf plus one, so 0 means the member is not in the list.
            index = mCircle.getMembers().indexOf(tempCircleMember) + 1;
        }
        if (index >= 1) {
            Rect selectRect = new Rect(hs_mebmer.getLeft(), hs_mebmer.getTop(), hs_mebmer.getRight(), hs_mebmer.getBottom());

        }
        lastselectCircleImageView = circleImageView;
        lastselectImageView = radioImageView;
        lastselectTextView = textView1;
        lastMapStop = map_stop;


        // Sets the jump target before delegating, which the Long overload requires.
        Location loc = tempCircleMember.getLocation();
        currentLocationTemp = loc;

        // isHorizontal is passed as isMarker: true animates directly, false runs the staged jump.
        onSelectMember(tempCircleMember.getUser().getId(), isHorizontal);
    }

    public void onMapFragmentOnClick() {
        // Restores the action bar, the network bar if it was showing, and the navigation, and
        // closes the top panel whenever anything is selected.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.show();

            if (checkState == 0) {
                check.setVisibility(View.VISIBLE); //用于检查网络的界面
            }

            if (isNavigationMove) {
                isNavigationMove = false;
                ((MainActivity) getActivity()).setNavigationHeight(true);
            }

            if (lastselectCircleImageView != null) {
                lastselectCircleImageView.setBorderColor(getResources().getColor(R.color.white));
            }
            if (lastselectTextView != null) {
            }
            // The panel is hidden directly without playing the loaded animation.
            if ((currentMarkMap != null && currentMarkerMap != null) || currentCircleMember != null || currentCheckList != null || currentPlace != null) {

                Animation animationDown = AnimationUtils.loadAnimation(getActivity(), R.anim.marker_down);
                animationDown.setFillAfter(true);
                layout_topinfo.clearAnimation();
                layout_topinfo.setVisibility(View.GONE);
            }

        }
    }


    public void unSelectMember() {
        // Clears the member selection and restores both the avatar ring and the map marker icon.
        isUp = false;
        if (lastselectCircleImageView != null) {
            lastselectCircleImageView.setBorderColor(getResources().getColor(R.color.white));
            lastselectImageView.setImageResource(R.drawable.shape_oval_white);
            CircleFragment fragment = (CircleFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
        }
        if (currentLocation != null && currentShowingMark != null) {
            selectMarkerbgcolorChange(currentLocation, currentShowingMark, false);
        }
        currentShowingMark = null;
        currentLocation = null;

    }


    public CircleMember getCurrentCircleMember() {
        return currentCircleMember;
    }

    private void checkTheOne() {
        // When a circle has at most one member and no invite has been recorded, shows the invite
        // intro on CircleFragment.
        if (Data.getCurrentCircle().getMembers().size() <= 1) {
            boolean theOne = DataOperationUtil.getInviteMemberFromLocal();
            if (!theOne) { //未发送
                CircleFragment circleFragment = (CircleFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
                circleFragment.initIntro();
            }
        }
    }


    private Drawable setAvatarNameBg(int width, int heigth, boolean isSelected) {
        // Builds the lower segment of a circle. A red rectangle fills the top two thirds, and
        // SRC_OUT keeps the circle only where the rectangle is absent. Example: 100 becomes 98,
        // the rectangle is 65 high, and the segment spans y 65–98.
        width -= 2;
        float roundPx = Math.min(width / 2, width / 2);
        Paint paint = new Paint();
        paint.setAntiAlias(true);// 设置画笔的锯齿效果
        Bitmap output = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        if (isSelected) {

            paint.setColor(getResources().getColor(R.color.color_fba603));
        } else {
            paint.setColor(getResources().getColor(R.color.transparent_background));
        }
        canvas.drawCircle(width / 2, width / 2, width / 2, paint);
        Paint paint1 = new Paint();
        paint1.setAntiAlias(true);
        Bitmap bitamp = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(bitamp);
        paint1.setColor(getResources().getColor(R.color.red));

        canvas1.drawRect(0, 0, width, width * 2 / 3, paint1);
        // SRC_OUT keeps source pixels only where the destination is transparent, and clears the
        // rectangle itself.
        paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));// 设置两张图片相交为空，留下上层图片的非相交部分
        canvas1.drawBitmap(output, 0, 0, paint1);
        BitmapDrawable bd = new BitmapDrawable(bitamp);
        return bd;

    }


    /**
     * 对MarkerOptions进行分簇
     */
    private void setCluster() {
        // Groups on-screen member marker options into clusters and redraws the cluster markers
        // only when the grouping differs from the last one.
        Projection projection = aMap.getProjection();
        markerOptionsListInView.clear();

		/*
         * 找出在当前视图内的MarkerOption
		 */
        for (int i = 0; i < markersOptions.size(); i++) {
            MarkerOptions options = markersOptions.valueAt(i);
            Point p = projection.toScreenLocation(options.getPosition());
            // Only options inside the phone's pixel bounds, read in init, are clustered.
            if (p.x < 0 || p.y < 0 || p.x > width || p.y > height) {
                continue;
            }

            markerOptionsListInView.add(options);
        }

        List<MarkerCluster> clusterList = new ArrayList<MarkerCluster>();


		/*
         * 把视图内的每一个MarkerOption 进行分簇
		 */
        for (MarkerOptions options : markerOptionsListInView) {

            Location loc = markerOpMap.get(options);

			/*
             * 分簇为最小单位
			 */
            if (clusterList.size() == 0) {
                clusterList.add(new MarkerCluster(getActivity(), options, projection, gridSize, loc));
            } else {
                // Greedy grouping: each option joins the first cluster whose bounds contain it,
                // otherwise it starts a new cluster.
                boolean isIn = false;
				/*
				 * 如果当前分簇都不能包含当前Marker， 则新增一个分簇
				 */
                for (MarkerCluster cluster : clusterList) {
                    if (cluster.getBounds().contains(options.getPosition())) {
                        cluster.addMarker(options, loc);
                        isIn = true;
                        break;
                    }
                }

                if (!isIn) {
                    clusterList.add(new MarkerCluster(getActivity(), options, projection, gridSize, loc));
                }
            }
        }

        // On a change, old cluster markers are destroyed and every avatar marker is hidden. Only
        // clusters of two or more get a marker.
        if (!compareClusterList(clusterTempList, clusterList)) {
            for (Marker marker : clusterMarker) {

                marker.destroy();

            }

            for (int i = 0; i < markers.size(); i++) {

                Marker m = markers.valueAt(i);
                m.setVisible(false);
            }


            clusterTempList = clusterList;

            for (MarkerCluster markerCluster : clusterList) {

                markerCluster.setpositionAndIcon();

                if (markerCluster.getIncludeMarkersSize() > 1) {
                    clusterMarker.add(aMap.addMarker(markerCluster.getOptions()));
                }
            }
        }
    }

    /**
     * 比较在一个屏幕两次分簇后的簇的成员
     */
    private boolean compareClusterList(List<MarkerCluster> clusterAList, List<MarkerCluster> clusterBList) {
        // Counts matching cluster pairs across both lists. The lists are equal only when sizes
        // match and the count equals B's size. Example: [{u1},{u2,u3}] against the same grouping
        // gives 2 matches for 2 clusters, so they are equal.
        boolean isSame = false;
        int sameClusterCount = 0;

        if (clusterAList.size() != clusterBList.size()) {

        } else {

            for (MarkerCluster a_markerCluster : clusterAList) {
                for (MarkerCluster b_markerCluster : clusterBList) {

                    isSame = false;

					/*
                     * 簇不能为空，不然这逻辑没意义了
					 */
                    if (a_markerCluster.getIncludeMarkersSize() > 0) {
                        if (a_markerCluster.getIncludeMarkersSize() == b_markerCluster.getIncludeMarkersSize()) {

                            List<MarkerOptions> mOpListA = a_markerCluster.getIncludeMarkers();
                            List<MarkerOptions> mOpListB = b_markerCluster.getIncludeMarkers();
                            int sameCount = 0;

							/*
                             * 两两比较Marker
							 */
                            for (MarkerOptions markerOpA : mOpListA) {
                                for (MarkerOptions markerOpB : mOpListB) {

                                    // Members are matched by user id through markerOpMap, not by
                                    // option identity.
                                    if (markerOpMap.get(markerOpA).getUserId().equals(markerOpMap.get(markerOpB).getUserId())) {
                                        sameCount++;
                                    }
                                }
                            }

							/*
                             * 如果簇中的Marker个数相等， 且Marker都相等， 则可以说这两个簇相等
							 */
                            if (sameCount == mOpListA.size()) {

                                sameClusterCount++;

                            }

                        }
                    }
                }

            }

			/*
             * 只有当前的所有簇与之前的所有簇相等时， 我们才认为这两个簇是相等的
			 */
            if (sameClusterCount == clusterBList.size()) {
                // Equality needs as many matching pairs as B has clusters.
                isSame = true;
            }

        }

        return isSame;
    }


    public void onEvent(CircleChanged event) {


        // 4: 成员变化
        if (event.getChangeType() == 4 && event.getCircleId().equals(mCircle.getId())) {
            // Type 4, members changed: rebuilds the strip, then removes avatar markers of users
            // who left.
            this.refreshMemberHorizontal();

            LongSparseArray<User> users = new LongSparseArray<User>();


            for (CircleMember member : mCircle.getMembers()) {

                users.put(member.getUser().getId(), member.getUser());
            }

            // 移除已不在圈子中的成员的marker
            for (int i = 0; i < markers.size(); i++) {
                // The users table holds the current members, so a missing key marks someone who
                // left.
                long userId = markers.keyAt(i);
                if (users.get(userId) == null) {
                    markers.get(userId).remove();
                    markers.delete(userId);
                    markersOptions.delete(userId);
                    // delete leaves a gap that the next size() call compacts, moving the following
                    // entry into index i. Stepping back makes the loop check it.
                    i--;
                }
            }

        }

        // 5: 地点变化
        if (event.getChangeType() == 5 && event.getCircleId().equals(mCircle.getId())) {
            Log.d("CircleMap", "CIRCLE_PLACE_CHANGED:" + event.getChangeType());
            // Type 5, places changed: redraws every place overlay.
            refreshPlaces(mCircle.getPlaces());


        }

        // 7: 任务变化
        if (event.getChangeType() == 7 && event.getCircleId().equals(mCircle.getId())) {
            Log.d("CircleMap", "CIRCLE_SCHEDULES_CHANGED" + event.getChangeType());
            // Type 7 redraws check-list markers from the circle's schedules.
            setCheckListUpMap(mCircle.getSchedules());

        }


    }

    public void onEvent(MarkerDelete event) {
        // Closes the panel, removes the deleted marker from the map and both tables, and clears
        // the selection if it pointed at that marker.
        if (event.getMarker() != null) {
            hideCurrentMarkInfoWindow();
            setBottomButtonVisibility(true);
            onMapFragmentOnClick();
            com.lanrivan.circle.bean.Marker mk = markerHashMap.get(event.getMarker().getId());
            Marker markMap = mk != null ? markerMapMarkerHashMap.get(mk.getId()) : null;
            if (mk != null && markMap != null) {
                // Selection is dropped only when the deleted id is the selected one.
                if (currentMarkerMap != null && currentMarkerMap.getId().equals(mk.getId()) && ((currentMarkMap != null && currentMarkerMap != null) || currentCircleMember != null)) {
                    Log.d("CircleMap", "MarkerDelete");
                    currentMarkMap = null;
                    currentMarkerMap = null;
                    lastselectMarker = null;
                }

                markMap.remove();
                markerHashMap.remove(mk.getId());
                markerMapMarkerHashMap.remove(mk.getId());

                if (hs_mebmer.getVisibility() == View.GONE) {
                    hs_mebmer.setVisibility(View.VISIBLE);
                }
                if (isUp) {
                    unSelectMember();
                }
            }
        }
    }

    public void onEvent(MarkerBackMap event) {
        // Flags a forced reload for the next camera finish and returns to the marker at the zoom
        // saved before leaving.
        com.lanrivan.circle.bean.Marker mk = event.getMarker();
        if (mk != null) {
            isMarkerBack = true;
            aMap.animateCamera(CameraUpdateFactory
                    .newCameraPosition(new CameraPosition(mk.getLatlng(), zoomBackMap, 0, 0)), 1000, null);
        }
    }

    public void onEvent(BackMapCamera event){
        // Returns the camera to the given point at the saved zoom.
        aMap.animateCamera(CameraUpdateFactory
                .newCameraPosition(new CameraPosition(new LatLng(event.getLatitude(), event.getLongitude()), zoomBackMap, 0, 0)), 1000, null);
    }


    /**
     * 初始化任务信息
     **/
    private void initCheckListMarker() {
        // Loads uncompleted check-lists for the current circle. An empty result leaves the map as
        // it is, and a failure shows the server message.
        CheckListAPI.getUncompleteCheckList(Data.getCurrentCircleId(), new com.lanrivan.circle.api2.Callback<List<CheckList>>() {
            @Override
            public void onSuccess(List<CheckList> result) {
                if (result != null && result.size() > 0) {
                    setCheckListUpMap(result);
                }

            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                TipUtil.show(errorMessage);
            }
        });
    }

    private void setCheckListUpMap(List<CheckList> list) {

        // Destroys the current check-list markers and redraws from the list. Entries are put by
        // id, so re-listed ids get their new marker.
        if (aMap != null) {

            for (int p = 0;p < checkListMarkers.size(); p ++){
                Marker checkMarker = checkListMarkers.valueAt(p);
                if (checkMarker != null){
                    checkMarker.destroy();
                }
            }
            checkLists.clear();

            for (int i = 0; i < list.size(); i++) {
                CheckList check = list.get(i);

                // Check-lists without coordinates are skipped.
                if (check.getLatitude() == null || check.getLongitude() == null) {
                    continue;
                } else {
                    // 设置任务marker的具体信息
                    View view = getLayoutInflater().inflate(R.layout.checklist_marker, null);
                    View markerbg = view.findViewById(R.id.marker_bg);
                    ImageView markericon = (ImageView) view.findViewById(R.id.marker_icon);
                    markerbg.setVisibility(View.GONE);
                    switch (check.getLevel()) {
                        case 10:
                            markericon.setImageResource(R.drawable.bg_list_banknote_red);
                            break;
                        case 20:
                            markericon.setImageResource(R.drawable.bg_list_banknote_yel);
                            break;
                        case 30:
                            markericon.setImageResource(R.drawable.bg_list_banknote_green);
                            break;
                        case 40:
                            markericon.setImageResource(R.drawable.bg_list_banknote_pur);
                            break;
                        default:
                            markericon.setImageResource(R.drawable.bg_list_banknote_red);
                            break;
                    }

                    // 绘制任务marker
                    MarkerOptions options = new MarkerOptions();
                    options.icon(BitmapDescriptorFactory.fromView(view));
                    // Same bottom-centre anchor as the posted markers, so the icon's tip sits on
                    // the point.
                    options.position(check.getLatLng()).period(10).draggable(false).anchor(0.5f, 1.0f).perspective(true);
                    Marker markerIcon = aMap.addMarker(options);
                    checkListMarkers.put(check.getId(), markerIcon);
                    checkLists.put(check.getId(), check);
                }
            }
        }
    }

    public void onEventMainThread(CheckListChange event) {

        // Delivered on the main thread, since these calls touch the map. Changes without
        // coordinates are ignored.
        if (event.getCheckList() == null
                || event.getCheckList().getLatitude() == null
                || event.getCheckList().getLongitude() == null) {
            return;
        }

        // Added or restored items get a plain marker with a level-coloured resource icon.
        // Completed or cleared ones have their marker destroyed.
        if (event.getType() == "added" || event.getType() == "restore_added") {
            Marker marker = aMap.addMarker(new MarkerOptions().position(new LatLng(event.getCheckList().getLatitude(), event.getCheckList().getLongitude())));

            switch (event.getCheckList().getLevel()) {
                case 10:
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.bg_list_banknote_red));
                    break;
                case 20:
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.bg_list_banknote_yel));
                    break;
                case 30:
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.bg_list_banknote_green));
                    break;
                case 40:
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.bg_list_banknote_pur));
                    break;
                default:
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.bg_list_banknote_red));
                    break;
            }

            checkListMarkers.put(event.getCheckList().getId(), marker);

        } else if (event.getType().equals("completed") || event.getType().equals("clear_map_checklist")) {
            // Looks up the marker by the check-list id recorded when it was added.
            checkListMarkers.get(event.getCheckList().getId()).destroy();
        }

    }


    /**
     * 离线时间太长时显示头像中的停车图标,否则从列表中移除
     *
     * @param member
     */
    private void refreshHorizontalStop(CircleMember member) {
        // Does nothing before the strip has been built.
        if (horizontalViewHashMap == null || horizontalViewHashMap.size() == 0) {
            return;
        }
        View avatarView = horizontalViewHashMap.get(member.getUser().getId());
        if (avatarView != null) {
            ImageView map_stop = (ImageView) avatarView.findViewById(R.id.map_stop);
            // Own avatar is never changed here.
            if (Data.getMyInfo().getId().equals(member.getUser().getId())) {

            } else {
                if (member.getLocation() != null && member.getLocation().getLastTime() != null) {
                    // Stale members show the stop icon. A fresh member, or one without a time, is
                    // dropped from the view table instead.
                    if (DateUtil.isTooLong_24(member.getLocation().getLastTime().getTime())) {
                        map_stop.setVisibility(View.VISIBLE);
                    } else {
                        horizontalViewHashMap.remove(member.getUser().getId());
                    }
                } else {
                    horizontalViewHashMap.remove(member.getUser().getId());
                }
            }
        }
    }


    /**
     * 显示所有成员
     */
    private void showAllMember(boolean isMapload) {
        // Fits the camera around own position and every member with a fresh, non-zero location. A
        // single point centres at the default zoom.
        if (mCircle == null) {
            return;

        }
        List<CircleMember> members;
        if (mCircle.getMembers() == null) {
            members = null;
        } else {
            members = mCircle.getMembers();
        }

        // Reset so members from an earlier call do not widen the new bounds.
        latLngBounds = null;
        if (members != null && members.size() > 0) {
            // Own position comes from the live location when the circle shares location, otherwise
            // from own stored member location.
            LatLng myLatLng = null;
            //当前用户开启了共享位置
            if (mCircle.getOption() != null && mCircle.getOption().shareLocation() && Data.getMyLocation() != null) {
                myLatLng = Data.getMyLocation().getLatLng();
            } else {
                Location myloc = null;
                if (Data.getMyInfo() != null && mCircle.getMember(Data.getMyInfo().getId()) != null) {
                    myloc = mCircle.getMember(Data.getMyInfo().getId()).getLocation();
                }
                if (myloc != null) {
                    myLatLng = myloc.getLatLng();
                }
            }

            if (myLatLng != null) {
                // Bounds start as a single point and grow with each member.
                latLngBounds = new LatLngBounds(myLatLng, myLatLng);
            }

            aMap.getProjection();

            for (CircleMember member : members) {
                // Members count when their location is fresh and at least one coordinate is
                // positive.
                if (member != null
                        && member.getLocation() != null
                        && !isTooLongNoUpdate_24(member)
                        && ((member.getLocation().getLatitude() != null && member.getLocation().getLatitude() > 0) || (member.getLocation().getLongitude() != null && member.getLocation().getLongitude() > 0))

                    ) {
                    if (latLngBounds == null) {
                        latLngBounds = new LatLngBounds(member.getLocation().getLatLng(), member.getLocation().getLatLng());
                    }

                    // Grows the bounds only for points outside them.
                    if (!latLngBounds.contains(member.getLocation().getLatLng())) {
                        latLngBounds = latLngBounds.including(member.getLocation().getLatLng());
                    }
                }


            }

            if (latLngBounds != null) {
                // All members at one point: centres there at the default zoom over 500 ms, since
                // bounds of zero size cannot be fitted.
                if (latLngBounds.northeast.equals(latLngBounds.southwest)) {
                    aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLngBounds.northeast, zoomDefault, 0, 0)), 500, null);
                } else {
                    // Padding is the action bar height times 5/4: 168 px gives 210 px.
                    if (isMapload) {
                        aMap.animateCamera(CameraUpdateFactory
                                .newLatLngBounds(latLngBounds, AndroidUtil.getActionBarHeight(getActivity()) * 5 / 4));
                    } else {
                        aMap.animateCamera(CameraUpdateFactory
                                .newLatLngBounds(latLngBounds, AndroidUtil.getActionBarHeight(getActivity()) * 5 / 4));
                    }
                }
                getCurrentZoom();
            }
        }
    }

	private void getCurrentZoom(){
		// Falls back to 13 when the map is not ready.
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
		// Fills the top panel for a member: name, battery, Wi-Fi, weather, address, update time
		// and distance, plus the buttons for that member or for oneself.
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		if (check.getVisibility() == View.VISIBLE) {
			check.setVisibility(View.GONE);
		}
		CircleFragment circleFragment = (CircleFragment) getActivity()
				.getSupportFragmentManager().findFragmentById(R.id.container);
		// Puts CircleFragment back in place if it had been moved.
		if (circleFragment.isFragmentMove()) {
			circleFragment.setIsFragmentMove(false);
			circleFragment.setFragmentHeight(false);
		}
		
		MainActivity mainActivity=(MainActivity) getActivity();
		// Hides the main navigation once. onMapFragmentOnClick restores it.
		if(!isNavigationMove){
			isNavigationMove=true;
			mainActivity.setNavigationHeight(false);//隐藏导航
		}
		
		userinfo.setVisibility(View.VISIBLE);
		markerinfo.setVisibility(View.GONE);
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
				// Charging shows the charging icon. Otherwise 1–20 shows low, up to 50 (including
				// 0 and below) shows medium, and above 50 shows full. A null level hides the icon.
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
				
				
				// Wi-Fi shows only if reported within the last 5 whole minutes: 299 s gives 4 and
				// shows, 300 s gives 5 and hides.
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
				// A stored address is shown at once. Otherwise a reverse geocode fills it in
				// later.
				if(member!=null&&member.getLocation()!= null){
					if (member.getLocation().getAddress()!= null&&member.getLocation().getAddress().length() > 0) {
						top_location.setText(member.getLocation().getAddress());
					}else if(member.getLocation().getLatitude()!= null&&member.getLocation().getLongitude() != null) {
						Log.d("GZB", "getAddress");
						// Records which member the geocode belongs to, so a late reply for another
						// member is ignored.
						onRegeocodeSearched_memberId=member.getUser().getId();
						getAddress(new LatLonPoint(member.getLocation().getLatitude(), member.getLocation().getLongitude()));
					}			
					String lastTime=DateUtil.getStandardDate(member.getLocation().getLastTime());
					float mapDistan=0.0f;
					if(Data.getMyLocation()!= null&&Data.getMyLocation().getLatLng()!= null){
						try {
							mapDistan=AMapUtils.calculateLineDistance(Data.getMyLocation().getLatLng(), member.getLocation().getLatLng());
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// Same formatting as the info window: 12,345 m gives 12.35Km and 850.456 m
						// gives 850.46M.
						if (mapDistan >= 1000) {
							distance = (Math.round(mapDistan / 10) / 100f) + "Km";
						} else {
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
				// Shows the unread count of the one-to-one conversation with this member on the
				// badge.
				final EMConversation conversation= EMChatManager.getInstance().getConversation(member.getUser().getThirdUsername());
				setChatUnMsgCount(conversation.getUnreadMsgCount());
				// Members stale for 24 hours hide the time and navigation and get a clickable
				// reminder on the last six characters of the text. The shorter stale rule below
				// keeps the distance.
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
					// The clickable, coloured and underlined span covers the last six characters
					// of the location text.
					sp.setSpan(cs3, spanText.length()-6, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					sp.setSpan(cs1, spanText.length()-6, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					sp.setSpan(cs2, spanText.length()-6, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					top_location.setText(sp);
					top_location.setMovementMethod(LinkMovementMethod.getInstance());
				}else if(isTooLongNoUpdate_2(member)){
					// Only the distance is kept in the time line for members stale by the shorter
					// rule.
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
				// Own panel: own address and update time. Missing location data is caught and
				// shown as an unknown time.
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
		// Fills the panel for a user-posted marker, highlights it and recentres without changing
		// zoom. Voice markers set up playback.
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
			// Un-highlights the previous posted marker before the new one becomes current.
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
		// Selection fields are set before highlighting, so later clicks can un-highlight this
		// marker.
		this.currentMarkMap=marker;
		this.currentMarkerMap=markerMap;
		//改变选中的颜色
		selectMarkerbgcolorChange_Marker(markerMap, marker, true);
		
		
		marker_username.setText(markerMap.getUserNickname());
		marker_time.setText(DateUtil.getTimeString(DateUtil.SimpleDateFormat__YYYYMMDDHHMM, markerMap.getCreateTime()));
		// Voice markers show the voice layout. Touching it opens the detail screen and consumes
		// the touch.
		if(StringUtil.isNotEmpty(markerMap.getVoice())){
			layout_marker_text.setVisibility(View.GONE);
			layout_marker_voice.setVisibility(View.VISIBLE);  
			//点击新的layout_marker_voice，跳转到详情页
		    layout_marker_voice.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Opens the detail of lastselectMarker, which onMarkerClick set to this
					// marker.
					if(CircleMapFragment.this.lastselectMarker!=null)
						IntentOperationUtil.startMarkerDetailActivity(getActivity(), lastselectMarker);
					return true;
				}
		 });
			
	    	marker_username_v.setText(markerMap.getUserNickname());
			marker_time_v.setText(DateUtil.getTimeString(DateUtil.SimpleDateFormat__YYYYMMDDHHMM, markerMap.getCreateTime()));
			// Prepares the player if the file is already local. That decides whether the length
			// shows and what a play click does.
			initVoicePlay(markerMap);
			time_length.setText(markerMap.getLength()+"″");
			if (isNeedLoadDown) {
				time_length.setVisibility(View.GONE);
			} else {
				time_length.setVisibility(View.VISIBLE);
			}
			voice_play.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Log.d("GZB","markers_voice onClick");
					// First click downloads. After that, clicks toggle between play and pause.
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
		
		// Text markers switch to the text layout. Clicking it opens the detail screen.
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
		// Recentres on the marker over 500 ms at the current zoom.
		aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(markerMap.getLatlng(), aMap.getCameraPosition().zoom, 0, 0)), 500, null);
	}
	/**
	 * 清单坐标信息
	 */
	private void showTabInfo(Marker marker,CheckList checkList) {
		// Fills the panel for a check-list with creator name, time and content, highlights its
		// marker and recentres.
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
		
		// Stores the marker so the next selection can un-highlight it.
		this.currentCheckListMarker=marker;
		//改变选中的颜色
		selectMarkerbgcolorChange_checkList(checkList, marker, true);
		
		
		String username="";
		// An unknown creator leaves the name empty.
		User user=Data.getUser(checkList.getCreateUserId());
		if(user!=null&&StringUtil.isNotEmpty(user.getShowName())){
			username=user.getShowName();
		}else{
			Log.d("GZB", "userName:"+username+",id:"+checkList.getCreateUserId());
		}
		marker_username.setText(username);
		marker_time.setText(DateUtil.getTimeString(DateUtil.SimpleDateFormat__YYYYMMDDHHMM, checkList.getCreateTime()));
		// Empty content keeps whatever text layout state was there before.
		if(StringUtil.isNotEmpty(checkList.getContent())){
			layout_marker_text.setVisibility(View.VISIBLE);
			layout_marker_voice.setVisibility(View.GONE);
			marker_text.setText(checkList.getContent());
		}
		btn_detail.setOnClickListener(this);
		btn_navi.setOnClickListener(this);
		aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(checkList.getLatLng(), aMap.getCameraPosition().zoom, 0, 0)), 500, null);
	}

	private void showTabInfo(Marker marker, Place place) {
		// Fills the panel for a place with creator, time and "@" plus the name, redraws its circle
		// in the selected colours and recentres at the current zoom.
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		if (check.getVisibility() == View.VISIBLE) {
			check.setVisibility(View.GONE);
		}
		if (hs_mebmer.getVisibility() == View.VISIBLE) {
			hs_mebmer.setVisibility(View.GONE);
		}

		CircleFragment circleFragment = (CircleFragment) getActivity()
				.getSupportFragmentManager().findFragmentById(
						R.id.container);
		// 当CircleFragment为true,及底下的列表出现时时，需要复位，使其恢复原位
		if (circleFragment.isFragmentMove()) {
			circleFragment.setIsFragmentMove(false);
			circleFragment.setFragmentHeight(false);
		}
		MainActivity mainActivity = (MainActivity) getActivity();
		if (!isNavigationMove) {
			isNavigationMove = true;
			mainActivity.setNavigationHeight(false);
		}
		/* 此为点击地图Marker，进入地图详情时显示的提示信息 */
		userinfo.setVisibility(View.GONE);
		markerinfo.setVisibility(View.VISIBLE);
		layout_voice_download.setVisibility(View.GONE);
		if (layout_topinfo.getVisibility() != View.VISIBLE) {
			layout_topinfo.setVisibility(View.VISIBLE);
			Animation animationDown = AnimationUtils.loadAnimation(
					getActivity(), R.anim.marker_up);
			animationDown.setFillAfter(true);
			layout_topinfo.clearAnimation();
			layout_topinfo.startAnimation(animationDown);
		}
		// The place's radius circle is redrawn in the selected colours.
		selectMarkerbgcolorChange_place(place, true);

		String userName = "";
		User user = Data.getUser(place.getUser_id());
		if (user != null && StringUtil.isNotEmpty(user.getShowName())) {
			userName = user.getShowName();
		} else {
			Log.d("GZB", "userName:" + userName + ",id:" + place.getUser_id());
		}
		marker_username.setText(userName);
		marker_time.setText(DateUtil.getTimeString(
				DateUtil.SimpleDateFormat__YYYYMMDDHHMM,
				place.getCreate_time()));

		layout_marker_voice.setVisibility(View.GONE);
		layout_marker_text.setVisibility(View.VISIBLE);
		// Places always use the text layout. The voice layout is hidden.
		marker_text.setText("@" + place.getName());

		btn_detail.setOnClickListener(this);
		btn_navi.setOnClickListener(this);

		/* 移动到当前marker */
		aMap.animateCamera(CameraUpdateFactory
				.newCameraPosition(new CameraPosition(place.getLatlng(), aMap
						.getCameraPosition().zoom, 0, 0)), 500, null);
	}

	public void setChatUnMsgCount(int unReadMsgCount) {

		// 0 hides the badge. 1–9 shows the number, and above 9 shows "9+": 12 gives "9+".
		if (chatBadge != null) {
			if (unReadMsgCount > 0)
				chatBadge.setVisibility(View.VISIBLE);
			if (unReadMsgCount == 0) {
				chatBadge.setText("");
				chatBadge.setVisibility(View.INVISIBLE);
			} else if (unReadMsgCount > 9) {
				chatBadge.setText("9+");
			} else {
				chatBadge.setText(unReadMsgCount + "");
			}
		}

	}

	private void initVoicePlay(com.lanrivan.circle.bean.Marker currentMarkerMap2) {
		// 判断是否下载
		String path = AndroidUtil.getAMRFilePath() + "/"
				+ currentMarkerMap2.getVoice() + ".amr";
		// Clip path is the amr directory plus the marker's voice name and ".amr".
		voiceFile = new File(path);
		if (voiceFile.exists()) {
			isNeedLoadDown = false;
			// The bar maximum is the duration in tenths rounded up: 2,450 ms gives 25 ticks. The
			// length is rounded to seconds, giving 2. A new player replaces and releases the old
			// one.
			try {
				// 计算音频播放器的长度

				int max = (int) Math.ceil((AndroidUtil
						.getAmrDuration(voiceFile)) / 100.0);
				voiceLength = (int) Math.round(AndroidUtil
						.getAmrDuration(voiceFile) / 1000.0);
				if (voiceLength > 0)
					marker_play.setEnabled(true);
				else
					marker_play.setEnabled(false);

				prog_play_v.setMax(max);
				// The previous player is released before a new one is prepared.
				if (mediaPlayer != null)
					mediaPlayer.release();
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepare();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			isNeedLoadDown = true;
		}
	}

	/** 下载 */
	private void downLoadVoice() {
		// Downloads with one thread to the same path initVoicePlay checked. Results arrive at
		// downLoadHandler.
		String path = AndroidUtil.getAMRFilePath() + "/"
				+ lastselectMarker.getVoice() + ".amr";
		final int downloadThreadNum = 1;
		// voiceFile was set by initVoicePlay for the selected marker, so no download starts once
		// the file exists.
		if (!voiceFile.exists()) {
			downloadTask = new DownloadTask(lastselectMarker.getVoice_url(),
					downloadThreadNum, path, downLoadHandler);
			downloadTask.start();// 开始执行下载任务
			prog_voice_download_v.setVisibility(View.VISIBLE);
		}

	}

	private void play() {
		// Starts the prepared player and the progress ticks. Errors are printed and leave the play
		// state unchanged.
		try {
			mediaPlayer.start();// 重新播放
			handlerPlaying.postDelayed(runnablePlaying, 0);
			isPaused = false;
			voice_play.setImageResource(R.drawable.ic_tab_map_details_stop);
			Log.d("GZB", "play");

			// On completion, resets the button, the ticks and the bar.
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							Log.d("GZB", "onCompletion");
							isPaused = true;
							voice_play
									.setImageResource(R.drawable.ic_tab_map_details_play);
							handlerPlaying.removeCallbacks(runnablePlaying);
							prog_play_v.setProgress(0);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void pausePlay() {
		// Pause keeps the playback position and the bar's progress.
		try {
			if (mediaPlayer != null) {
				mediaPlayer.pause();
				isPaused = true;
				voice_play.setImageResource(R.drawable.ic_tab_map_details_play);
				handlerPlaying.removeCallbacks(runnablePlaying);
				Log.d("GZB", "pause");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void stopPlay() {
		// Stop also resets the bar to 0.
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				isPaused = true;
				voice_play.setImageResource(R.drawable.ic_tab_map_details_play);
				handlerPlaying.removeCallbacks(runnablePlaying);
				prog_play_v.setProgress(0);
				Log.d("GZB", "stop");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void refreshMarkerMap(CameraPosition cameraPosition, boolean isCode) {
		// Reloads user-posted markers when zoom is 13 or more and the camera is new or moved over
		// 2 km. Example: 1.5 km keeps the markers, 2.5 km reloads. Below zoom 13 all are removed.
		float bb = -1;
		if (lastCameraFinishLatLng == null) {
			lastCameraFinishLatLng = cameraPosition.target;
		} else {
			bb = AMapUtils.calculateLineDistance(cameraPosition.target,
					lastCameraFinishLatLng);
		}

		// Forces a move of 5000 m, so a reload happens whenever zoom allows.
		if (isCode) {
			bb = 5000;
		}

		// Old markers are removed before querying the new centre.
		if (cameraPosition.zoom >= 13 && (bb == -1 || bb > 2000)) {
			if (markerMapMarkerHashMap != null) {
				Iterator<Map.Entry<Long, Marker>> iter = markerMapMarkerHashMap
						.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<Long, Marker> entry = iter.next();
					Marker mk = entry.getValue();
					mk.remove();
				}
				markerMapMarkerHashMap.clear();
				markerHashMap.clear();
			}
			markerCenterLatLng = cameraPosition.target;
			if (markerCenterLatLng != null) {
				markerHandler.postDelayed(markerRunnable, 0);
			}
			lastCameraFinishLatLng = cameraPosition.target;
		} else if (cameraPosition.zoom < 13) {
			// Below zoom 13 all posted markers go, and the centre is forgotten so the next zoom-in
			// reloads.
			if (markerMapMarkerHashMap != null) {
				Iterator<Map.Entry<Long, Marker>> iter = markerMapMarkerHashMap
						.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<Long, Marker> entry = iter.next();
					Marker mk = entry.getValue();
					mk.remove();
				}
				markerMapMarkerHashMap.clear();
				markerHashMap.clear();
			}
			lastCameraFinishLatLng = null;
		}
	}

	public void setContent(int type, boolean isShow) {
		// Acts only while no member or posted marker is selected. Otherwise the network bar stays
		// hidden.
		if (currentCircleMember == null && currentMarkerMap == null) {
			View showView = getLayoutInflater().inflate(R.layout.view_check_net, null);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout_btn2
					.getLayoutParams();
			// Shows or hides the bar and moves layout_btn2 down by top110 plus the bar's height
			// when shown.
			if (isShow) {
				check.setVisibility(View.VISIBLE);
				checkState=0;
				lp.setMargins(lp.leftMargin, (int)
						(getActivity()
								.getResources()
								.getDimension(R.dimen.top110) + check
								.getHeight()), lp.rightMargin, lp.bottomMargin);
			} else {
				check.setVisibility(View.GONE);
				checkState=8;
				lp.setMargins(
						lp.leftMargin,
						(int) (getActivity().getResources().getDimension(
								R.dimen.top110)), lp.rightMargin,
						lp.bottomMargin);
			}
			layout_btn2.setLayoutParams(lp);

			// Types: 1 network missing, 2 network poor, 3 location off, 4 sharing off. Types 3 and
			// 4 make the bar open location settings or circle management.
			switch (type) {
			case 1: {
				final View layout_net = check.findViewById(R.id.layout_net);
				if (layout_net != null) {
					if (showView.getVisibility() != viewState) {
						if (isShow) {
							layout_net.setVisibility(View.VISIBLE);
							showView.setVisibility(View.VISIBLE);
						} else {
							layout_net.setVisibility(View.GONE);
							showView.setVisibility(View.GONE);
						}
					}
				}
			}
				break;
			case 2: {
				View layout_net_bad = check.findViewById(R.id.layout_net_bad);
				if (layout_net_bad != null) {
					if (showView.getVisibility() != viewState) {
						if (isShow) {
							layout_net_bad.setVisibility(View.VISIBLE);
							showView.setVisibility(View.VISIBLE);

						} else {
							layout_net_bad.setVisibility(View.GONE);
							showView.setVisibility(View.GONE);
						}
					}
				}
			}
			break;
			case 3: {
				View layout_location = check.findViewById(R.id.layout_location);
				if (layout_location != null) {
					if (showView.getVisibility() != viewState) {
						if (isShow) {
							layout_location.setVisibility(View.VISIBLE);
							showView.setVisibility(View.VISIBLE);
							TextView location2 = (TextView) showView
									.findViewById(R.id.textView_loaction2);
							location2.getPaint().setFlags(
									Paint.UNDERLINE_TEXT_FLAG);
							location2.getPaint().setAntiAlias(true);
							// Opens the system location settings.
							check.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									// 调用系统设置的源
									startActivity(new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS));
								}
							});
						} else {
							layout_location.setVisibility(View.GONE);
							showView.setVisibility(View.GONE);
						}
					}
				}
			}
			break;
			case 4: {
				View layout_share = check.findViewById(R.id.layout_share);
				if (layout_share != null) {
					if (showView.getVisibility() != viewState) {
						if (isShow) {
							layout_share.setVisibility(View.VISIBLE);
							showView.setVisibility(View.VISIBLE);
							TextView share2 = (TextView) showView
									.findViewById(R.id.textView_share2);
							share2.getPaint().setFlags(
									Paint.UNDERLINE_TEXT_FLAG);
							share2.getPaint().setAntiAlias(true);
							// Opens circle management.
							check.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									IntentOperationUtil
											.startCircleManage(getActivity());
								}
							});
						} else {
							layout_share.setVisibility(View.GONE);
							showView.setVisibility(View.GONE);
						}
					}

				}
			}
			break;
			default:
				;
				break;
			}

		} else {
			check.setVisibility(View.GONE);
		}
	}

	public void showButtonTop(boolean isShow) {
		// Shows the bar just under the action bar. It slides down and pushes layout_btn2 down by
		// the check bar height only when it was hidden.
		if (isShow) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) button_top
					.getLayoutParams();
			// The bar is placed at the action bar height minus 1 px.
			lp.setMargins(0, getActionBar().getHeight() - 1, 0, 0);
			button_top.setLayoutParams(lp);
			button_top.setVisibility(View.VISIBLE);
			if(btn_topState==8){
			Animation animationDown = AnimationUtils.loadAnimation(
					getActivity(), R.anim.top_button_down);
			animationDown.setFillAfter(true);
			button_top.clearAnimation();
			button_top.startAnimation(animationDown);

			RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) layout_btn2
					.getLayoutParams();
			lp2.setMargins(lp2.leftMargin, lp2.topMargin + check.getHeight(),
					lp2.rightMargin, lp2.bottomMargin);
			layout_btn2.setLayoutParams(lp2);
			layout_btn2.setVisibility(View.VISIBLE);
			}
			btn_topState=0;
		} else {
			// Hiding slides the bar up and sets it GONE when the animation ends, so it stays
			// visible while moving.
			if (btn_topState == 0) {
				Animation animationUp = AnimationUtils.loadAnimation(
						getActivity(), R.anim.top_button_up);
				animationUp.setFillAfter(true);
				button_top.clearAnimation();
				button_top.startAnimation(animationUp);

				animationUp.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}
					@Override
					public void onAnimationRepeat(Animation arg0) {
					}
					@Override
					public void onAnimationEnd(Animation arg0) {
						button_top.clearAnimation();
						button_top.setVisibility(View.GONE);
					}
				});
			}
			layout_btn2.setVisibility(View.GONE);
		}
		// Records the new state so a repeated call with the same value does not animate again.
		btn_topState = isShow ? 0 : 8;
	}

	public int getButtonTopHeight() {
		// Returns the bar's current Y position in pixels, cut to an int.
		return (int) button_top.getY();
	}

	@Override
	public void onPOIClick(Poi poi) {
		// POI clicks are only logged.
		Log.d("GZB", "POI:" + poi.getName());
	}

	private void setBottomButtonVisibility(boolean visibility) {
		// true: re-anchors a lifted strip to the bottom and slides it down with overshoot. false:
		// slides it up unless it is already up, then anchors it above the info panel. Both cases
		// update CircleFragment and the top bar.
		if (getActivity() != null) {
			CircleFragment circleFragmen = ((MainActivity) getActivity())
					.getCircleFragment();
			final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) hs_mebmer
					.getLayoutParams();
			if (visibility) {
				// Re-anchors before animating, so the slide starts from the bottom position.
				if (!isBottomButtonVisibility) {
					lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					lp.addRule(RelativeLayout.ABOVE, 0);
					hs_mebmer.setLayoutParams(lp);

					Animation animationDown = AnimationUtils.loadAnimation(
							getActivity(), R.anim.ll_member_down);
					animationDown.setFillAfter(true);
					// The overshoot interpolator lets the slide pass its end point and settle
					// back.
					animationDown
							.setInterpolator(new AnticipateOvershootInterpolator());
					animationDown.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation arg0) {
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							hs_mebmer.setVisibility(View.VISIBLE);
							hs_mebmer.clearAnimation();
							isanimationDown = true;
							isanimationUp = false;
						}
					});
					hs_mebmer.clearAnimation();
					hs_mebmer.startAnimation(animationDown);
				}
				isBottomButtonVisibility = true;
				circleFragmen.setBottomButtonVisibility(visibility);
			} else {
				Log.d("GZB", "setBottomButtonVisibility false");
				// Slides up when the strip is at the bottom or was hidden, unless it is already
				// lifted.
				if ((isBottomButtonVisibility || !isHSMemberVisibility)
						&& !isanimationUp) {

					Animation animationUp = AnimationUtils.loadAnimation(
							getActivity(), R.anim.ll_member_up);
					animationUp.setFillAfter(true);
					animationUp.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation arg0) {
							hs_mebmer.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							hs_mebmer.clearAnimation();
							// The strip is re-anchored above the info panel only after the slide
							// ends, so the layout does not jump mid-animation.
							lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
							lp.addRule(RelativeLayout.ABOVE,
									layout_topinfo.getId());
							hs_mebmer.setLayoutParams(lp);

							isanimationDown = false;
							isanimationUp = true;
						}
					});
					hs_mebmer.clearAnimation();
					hs_mebmer.startAnimation(animationUp);
				}
				isBottomButtonVisibility = false;
				circleFragmen.setBottomButtonVisibility(visibility);
			}
			// Keeps the top bar in step with the strip.
			showButtonTop(visibility);
			isHSMemberVisibility = true;
		}

	}

	private void setBottomButtonVisibility(boolean visibility,
			boolean backToStatus) {
		// Hides the strip at once without animation, unlike the one-argument form.
		CircleFragment circleFragmen = ((MainActivity) getActivity())
				.getCircleFragment();
		hs_mebmer.clearAnimation();
		hs_mebmer.setVisibility(View.GONE);
		isHSMemberVisibility = false;
		circleFragmen.setBottomButtonVisibility(visibility);
		showButtonTop(visibility);
	}

	private boolean isTooLongNoUpdate_24(CircleMember circleMember) {
		// No location or no update time counts as stale.
		return circleMember.getLocation() == null
				|| circleMember.getLocation().getLastTime() == null
				|| DateUtil.isTooLong_24(circleMember.getLocation()
						.getLastTime().getTime());
	}

	private boolean isTooLongNoUpdate_2(CircleMember circleMember) {
		// Same as the 24-hour check, but uses DateUtil's shorter isTooLong_2 test.
		return circleMember.getLocation() == null
				|| circleMember.getLocation().getLastTime() == null
				|| DateUtil.isTooLong_2(circleMember.getLocation()
						.getLastTime().getTime());
	}

	public void setTopButtonVisibility(boolean visibility) {
		// Shows or hides the top bar without animation. Nothing happens before the views are
		// injected.
		if (button_top != null) {
			if (visibility) {
				button_top.setVisibility(View.VISIBLE);
			} else {
				button_top.setVisibility(View.GONE);
				button_top.postInvalidate();
			}
		}
	}

	public void circleToSwitch() {
		// Switching circles first clears every selection, then redraws members and places, reloads
		// check-lists and runs the map-loaded steps again.
		onMapClick(null);
		initMap();
		initCheckListMarker();
		onMapLoaded();
	}}
