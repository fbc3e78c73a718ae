package com.lanrivan.circle.fragment;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivan.circle.R;
import com.lanrivan.circle.bean.Box;
import com.lanrivan.circle.bean.CheckList;
import com.lanrivan.circle.bean.CircleMember;
import com.lanrivan.circle.bean.Location;
import com.lanrivan.circle.bean.Place;
import com.lanrivan.circle.map.MarkerCluster;
import com.lanrivan.circle.util.DeviceUtil;
import com.lanrivan.circle.util.DownloadTask;
import com.lanrivan.circle.view.BadgeView;
import com.lanrivan.circle.view.CircleImageView;
import com.lanrivan.circle.view.ElasticHorScrView;

import java.io.File;
import java.util.HashMap;
import java.util.List;

//地图相关界面
@SuppressLint("ValidFragment")
public class CircleMapFragment extends BaseFragment implements
        AMap.OnMarkerClickListener, AMap.OnMapClickListener, AMap.OnInfoWindowClickListener,
        AMap.OnMarkerDragListener, AMap.OnMapLoadedListener, View.OnClickListener,
        AMap.InfoWindowAdapter, AMap.OnCameraChangeListener,
        GeocodeSearch.OnGeocodeSearchListener, AMap.OnPOIClickListener {

    /**
     * Public constant. Anything that matches on this string must use exactly the same text.
     */
    public static final String GEOFENCE_BROADCAST_ACTION = "com.location.apis.geofencedemo.broadcast";
    static final int MARKER_EXHEIGHT = 25;
    static final int MARKER_HEIGHT = 32;
    static final double MARKER_NUM = 5.7;
    /**
     * Computed once, when the class is initialized, using integer division. A later change in the
     * value of DeviceUtil.getPhoneWidhtPx() is not reflected here. For example, a width of 1080 px
     * gives 1080 / 48 = 22.5, which is stored as 22.
     */
    static final int MARKER_MARGIN = DeviceUtil.getPhoneWidhtPx() / 48;
    private LayoutInflater inflater;
    private MapView mapView;
    private AMap aMap;
    private BadgeView chatBadge;
    @ViewInject(R.id.hs_mebmer)
    ElasticHorScrView hs_mebmer;
    @ViewInject(R.id.ll_member)
    LinearLayout ll_member;//车友图标列表

    private GeocodeSearch geocoderSearch;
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
    Box box;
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
    private Location currentLocation;
    private Location currentLocationTemp;
    private CircleMember currentCircleMember;
    private Location currentChecklistLocationTemp;
    private Place currentPlace;
    private Location currentCheckListLocation;
    /**
     * Keyed by primitive long, so the keys are not boxed. get() on an absent key returns null, so
     * callers must check the result before using it.
     */
    private LongSparseArray<Circle> circlePlaceItem;
    private LongSparseArray<Marker> circlePlaceMarkerItem;
    private LongSparseArray<Place> placeItem;
    private CheckList currentCheckList;
    private LongSparseArray<Marker> checkListMarkers;
    private LongSparseArray<CheckList> checkLists;
    /**
     * This is the bean marker, unlike currentMarkMap above, which is an AMap Marker. The two names
     * differ by a single word, so check the type before using either one.
     */
    private com.lanrivan.circle.bean.Marker currentMarkerMap;
    /**
     * Unlike the LongSparseArray fields, this HashMap boxes its Long keys and also accepts a null
     * key.
     */
    private HashMap<Long, View> horizontalViewHashMap;
    private float zoomDefault;
    private float zoomNum;
    private float zoomCurrent;
    private float zoomBackMap;
    private boolean doubleZoom;
    private LongSparseArray<Marker> markers;
    private LongSparseArray<MarkerOptions> markersOptions;
    private HashMap<Long, com.lanrivan.circle.bean.Marker> markerHashMap;
    private HashMap<Long, Marker> markerMapMarkerHashMap;
    /**
     * Boxed Long, so it can hold null. Unboxing it to a long while it is null throws
     * NullPointerException.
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
    private ActivityManager mActivityManager = null;
    private PendingIntent mPendingIntent = null;
    private com.lanrivan.circle.bean.Circle mCircle;
    private LatLngBounds latLngBounds;

    private View view;

    Marker currentShowingMark;
    DownloadTask downloadTask;
    private LatLng lastCameraFinishLatLng;
    private LatLng markerCenterLatLng;
    /**
     * Blank final, so every constructor must assign it exactly once or the class will not compile.
     * The same holds for MARKER_PITCH below.
     */
    private final int MARKER_PITCH_NUM;
    private final int MARKER_PITCH;
    private boolean circleChanged;
    private int flag;
    private boolean isUp;
    int pointX;
    private boolean isMarkerBack;
    Handler markerHandler;
    Runnable markerRunnable;
    private boolean isSetPointToCenter;
    private long mCurTime;
    private long mLastTime;
    /**
     * Boxed Long, null until assigned. Compare it with equals, not ==, because boxed Longs outside
     * the small cached range are distinct objects.
     */
    Long onRegeocodeSearched_memberId;
    boolean isFristInitMemberHorizontal;
    /**
     * Blank final, so every constructor must assign it exactly once.
     */
    final int IMG_MSG_ID;
    private int TIME;
    Handler handler;
    /**
     * Public and boxed, so it is null until first assigned, and other classes can read or
     * overwrite it.
     */
    public Long onPauseTime;
    Runnable runnable;
    int nJump;
    long jumpTime;
    Handler mapHandler;
    Runnable mapRunnable2;
    private HashMap<MarkerOptions, Location> markerOpMap;
    private List<MarkerOptions> markerOptionsListInView;
    private List<Marker> clusterMarker;
    List<MarkerCluster> clusterTempList;
    private int gridSize;
    private boolean isNavigationMove;
    private int voiceLength;
    private boolean isPaused;
    private boolean isNeedLoadDown;
    Handler downLoadHandler;
    Handler handlerPlaying;
    Runnable runnablePlaying;
    int viewState;
    int checkState;
    int btn_topState;
    boolean isBottomButtonVisibility;
    boolean isHSMemberVisibility;
    boolean isanimationDown;
    boolean isanimationUp;

}
