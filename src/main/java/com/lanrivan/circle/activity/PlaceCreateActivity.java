/*
 * Lets the user place a circular area on an AMap map for a circle, then upload it as a new place
 * or as an edit of a place passed in the intent. The camera target is the circle's center and the
 * seek bar sets the radius in meters. Camera stops and slider moves redraw the circle, center
 * marker and dashed radius line through initMap; camera stops and slider releases also look up the
 * address of the center. Finishing the name step frames the circle with invisible markers, takes a
 * delayed map screenshot, crops it around the circle and sends it to PlaceAPI. latLng, radius,
 * radiusPixel and circlePoint are shared between drawing and cropping.
 */
package com.lanrivan.circle.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.api2.PlaceAPI;
import com.lanrivan.circle.bean.Location;
import com.lanrivan.circle.bean.Place;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.event.BackMapCamera;
import com.lanrivan.circle.event.DataLoadFail;
import com.lanrivan.circle.util.BitmapUtils;
import com.lanrivan.circle.util.DeviceUtil;
import com.lanrivan.circle.util.IntentOperationUtil;
import com.lanrivan.circle.util.LogUtil;
import com.lanrivan.circle.util.StringUtil;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.util.UserOperationUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the map, geocoder, screenshot and seek bar listeners itself, so every callback reads
 * and writes the same fields below.
 */
public class PlaceCreateActivity extends BaseActivity implements
        GeocodeSearch.OnGeocodeSearchListener, AMap.OnMapClickListener, AMap.OnMapScreenShotListener,
        AMap.OnCameraChangeListener, SeekBar.OnSeekBarChangeListener {
    private AMap mAMap;
    private MapView mMapView;
    private Context context;
    /**
     * Id of the owning circle. 0 means the intent carried none, and the finish step refuses to
     * save in that case.
     */
    private long circle_id = 0;
    private Marker mGPSMarker;
    /**
     * Radius in meters, starting at 150. The seek bar sets it to progress + 150, so with max 2850
     * it ranges from 150 to 3000.
     */
    private int radius;
    private SeekBar seekBar;
    /**
     * Radius converted to screen pixels at the current meters-per-pixel scale. It is recomputed on
     * each redraw and reused by the screenshot crop, so it must match the camera the screenshot
     * shows.
     */
    private double radiusPixel;
    /**
     * Current circle center; it follows the camera target on every camera change. For a new place
     * it stays null until a position is known.
     */
    private LatLng latLng;
    /**
     * Created lazily by updatePlace(LatLng,int) to hold the latest center and radius.
     */
    private Place place;
    public static final String GEOFENCE_BROADCAST_ACTION = "com.location.apis.geofencedemo.broadcast";
    private PendingIntent mPendingIntent;
    private TextView radiusText;
    private TextView addressName;
    private TextView nameLent;
    private ImageButton myLocationButton;
    protected final int NAME_MAX_LEN=8;
    @ViewInject(R.id.place_name)
    EditText placeName;
    /**
     * Set only when the user confirms the name step. initMap2 reads it to schedule the screenshot
     * and then clears it.
     */
    private boolean isSave = false;
    /**
     * True once an existing place from the intent has been drawn. After the screenshot it chooses
     * updatePlace() over createPlace().
     */
    private boolean isUpdate = false;
    /**
     * Drawable id for the center marker, chosen from the circle type in onCreate. It stays 0 if
     * the circle or its type is missing.
     */
    int placeIcon=0;
    private ImageView reset_view;
    @ViewInject(R.id.layout_map)
    View layout_map;
    @ViewInject(R.id.layout_name)
    View layou_name;
    /**
     * 用户拖动地图时，圆心的屏幕坐标
     */
    private Point circlePoint;

    private Polyline polyline;
    private UiSettings mUiSettings;
    MenuItem menuItem;
    private Place intentPlace;

    /**
     * Fixed file on external storage where the cropped preview is written and then read back for
     * upload; each save overwrites it.
     */
    private static final String previewTempPath = Environment.getExternalStorageDirectory() + "/tmpPic.png";
    /**
     * Markers showing circle members' positions. They are destroyed before the screenshot so
     * avatars are absent from the uploaded image.
     */
    private ArrayList<Marker> markerList;
    /**
     * Invisible framing markers added by initMap2, kept so the next call can remove the previous
     * set first.
     */
    private ArrayList<Marker> boundsMarkers;

    private Animation Anim_Alpha;
    /**
     * Drives both the home button and the menu item. Home at step 1 goes back to the map, and save
     * at step 1 validates the input and uploads.
     */
    private int step = 0; //0.地图;1.名字

    Handler handler = new Handler();

    /**
     * Posted by initMap2 with a 500 ms delay so the camera has time to fit the circle before the
     * screenshot is taken. It is removed in onDestroy.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            mapScreenshot();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the circle id and an optional place to edit, picks the marker icon from the circle
        // type, then builds the seek bar before init. That order is needed because editing calls
        // seekBar.setProgress inside init.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_placecreate);
        ViewUtils.inject(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        circle_id = getIntent().getLongExtra("CIRCLE_ID", 0);
        intentPlace = (Place) getIntent().getSerializableExtra("place");

        com.lanrivan.circle.bean.Circle circle = Data.getCircle(circle_id);
        if (circle !=null && circle.getType()!=null){
            // Types 2 and 3 get their own icons; type 1 and any other value use the home icon.
            switch (circle.getType()) {
                case 1:
                    placeIcon = R.drawable.ic_map_circle_home;
                    break;
                case 2:
                    placeIcon = R.drawable.ic_map_circle_love;
                    break;
                case 3:
                    placeIcon = R.drawable.ic_map_circle_friend;
                    break;
                default:
                    placeIcon = R.drawable.ic_map_circle_home;
                    break;

            }
        }

        radius = 150;
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        // Max 2850 plus the fixed offset of 150 in onProgressChanged gives radii from 150 to 3000
        // meters. Progress 0 matches the initial radius of 150.
        seekBar.setMax(2850);
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(this);
        init(savedInstanceState);
        this.setSwipeBackEnable(false);

    }

    /**
     * 初始化AMap对象
     */
    private void init(Bundle savedInstanceState) {
        mMapView = (MapView) findViewById(R.id.map);
        // The MapView must get onCreate with the saved state before getMap is used. onResume,
        // onPause and onDestroy below forward the rest of the lifecycle.
        mMapView.onCreate(savedInstanceState);// 此方法必须重写
        mAMap = mMapView.getMap();
        mAMap.setOnMapClickListener(this);
        mAMap.setOnCameraChangeListener(this);
        mUiSettings = mAMap.getUiSettings();
        mAMap.setMyLocationEnabled(false);// 设置为false表示不显示定位图层
        mUiSettings.setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        mUiSettings.setZoomControlsEnabled(true);
        mUiSettings.setCompassEnabled(false);

        mAMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        radiusText = (TextView) findViewById(R.id.radius);
        placeName = (EditText) findViewById(R.id.placename);
        addressName = (TextView) findViewById(R.id.addressname);
        reset_view = (ImageView) findViewById(R.id.place_name_reset);
        nameLent = (TextView) findViewById(R.id.place_name_len);
        myLocationButton = (ImageButton) findViewById(R.id.myLocation);

        // Keeps the counter as trimmed length over 8 and switches the clear icon between its empty
        // and non-empty images. Over-long input is only warned about and not cut, so the menu
        // check is what enforces the limit.
        placeName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                nameLent.setText(placeName.getText().toString().trim().length()+"/8");
                if (placeName.getText().toString().trim().length()==0){
                    reset_view.setImageResource(R.drawable.ic_place_input_close_f);
                }else{
                    reset_view.setImageResource(R.drawable.ic_place_input_close_s);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Warns after each edit while the trimmed name exceeds NAME_MAX_LEN. For example,
                // typing a ninth non-space character shows the overlength tip.
                if (placeName.getText().toString().trim().length() > NAME_MAX_LEN) {
                    TipUtil.show(R.string.error_field_overlength);
                    placeName.requestFocus();
                }
            }
        });

        reset_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                placeName.setText("");
            }
        });

        myLocationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Does nothing until an own location with both coordinates is known.
                if (Data.getMyLocation() == null
                        || Data.getMyLocation().getLatitude() == null
                        || Data.getMyLocation().getLongitude() == null) {
                    return;
                }
                // Moves the camera to the own location but keeps the current zoom. It then
                // redraws, stores that location as the center and requests its address.
                mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(Data.getMyLocation()
                        .getLatLng(),  mAMap.getCameraPosition().zoom, 0, 0)));
                initMap();
                latLng = new LatLng(Data.getMyLocation().getLatitude(), Data
                        .getMyLocation().getLongitude());
                updatePlace(latLng, radius);
                getAddress(latLng);

            }

        });
        // One geocoder serves every address lookup; its results arrive in onRegeocodeSearched.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        progDialog = new ProgressDialog(this);
        // When editing, the camera moves to the saved center and zoom and everything is drawn from
        // the saved values. When creating, the camera centers on the own location at zoom 16 if
        // that is known, the circle is drawn and member avatars are added.
        if (intentPlace != null) {
            setTitle(getResources().getString(R.string.title_activity_place_edit));
            latLng = intentPlace.getLatlng();
            mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(intentPlace.getLatlng(),
                    intentPlace.getScale_zoom(), 0, 0)));
            initMapEditPlace();
        } else {
            radiusText.setText(radius + "m");
            if (Data.getMyLocation() != null
                    && Data.getMyLocation().getLatitude() != null
                    && Data.getMyLocation().getLongitude() != null) {
                latLng = new LatLng(Data.getMyLocation().getLatitude(), Data.getMyLocation().getLongitude());
            }
            if (latLng != null) {
                // Reached only when latLng came from the own location, so Data.getMyLocation() is
                // non-null here.
                mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(Data.getMyLocation()
                        .getLatLng(), 16, 0, 0)));
            }
            // initMap reads the camera target and the initial radius of 150 to draw the first
            // circle.
            initMap();
            initMember();

        }
    }

    /**
     * 必须重写以下方法
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();

    }

    /**
     * 必须重写以下方法
     */
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending delayed screenshot before the map view is destroyed.
        handler.removeCallbacks(runnable);
        mMapView.onDestroy();
        Log.d(PlaceCreateActivity.class.getSimpleName(), "onDestroy");
    }

    /**
     * 更新位置
     *
     * @param latitude
     * @param longtitude
     */
    private void updateLocation(double latitude, double longtitude) {
        if (mGPSMarker != null) {
            mGPSMarker.setPosition(new LatLng(latitude, longtitude));
        }
    }

    /**
     * 按屏幕顶边宽度计算每像素对应的米数
     */
    private double getScalePerPixel_Old() {
        // Projects the screen's top-left and top-right corners to coordinates and divides their
        // ground distance by the device width. For example, 1080 m across 1080 px gives 1 m per
        // px, so a 150 m radius becomes 150 px.
        Projection pro = mAMap.getProjection();
        int mapViewWidth = DeviceUtil.getPhoneWidhtPx();
        LatLng leftTop = pro.fromScreenLocation(new Point(0, 0)); // 地图左上角经纬度
        LatLng rightTop = pro.fromScreenLocation(new Point(mapViewWidth, 0)); // 地图右上角经纬度
        float distance = AMapUtils.calculateLineDistance(leftTop, rightTop);
        return distance / mapViewWidth;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Runs repeatedly while the camera moves. The circle is re-centered in place, but the
        // marker and radius line are removed and added again at the new target. Only objects that
        // already exist are touched; the full redraw waits for onCameraChangeFinish.
        latLng = cameraPosition.target;
        if (mCircle != null)
            mCircle.setCenter(cameraPosition.target);
        if (marker != null) {
            marker.remove();
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.icon(BitmapDescriptorFactory
                    .fromResource(placeIcon));
            marker = mAMap.addMarker(markerOption.period(10)
                    .draggable(false).perspective(true).position(latLng));
        }
        if (polyline != null) {
            polyline.remove();
            Projection proj = mAMap.getProjection();
            double scalePerPixel = getScalePerPixel_Old();
            // The radius line runs from the center to a screen point radiusPixel to the right,
            // converted back to coordinates, so its length matches the radius at the current
            // scale.
            radiusPixel = radius / scalePerPixel;
            circlePoint = proj.toScreenLocation(mAMap.getCameraPosition().target);
            Point rightPoint = new Point((int) (circlePoint.x + radiusPixel), circlePoint.y);
            polyline = mAMap.addPolyline((new PolylineOptions())
                    .add(mAMap.getCameraPosition().target, proj.fromScreenLocation(rightPoint)).width(2)
                    .setDottedLine(true).geodesic(true)
                    .color(getResources().getColor(R.color.place__circle_borad))
                    .zIndex(99f));
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Once the camera stops, redraws everything, stores the new center and radius, and
        // requests the address for that center.
        initMap();
        latLng = cameraPosition.target;
        updatePlace(latLng, radius);
        getAddress(latLng);
    }

    private Circle mCircle;

    /**
     * Removes the circle, radius line and marker, then adds them again at the camera target with
     * the current radius; circleOptions is reused across calls. It also recomputes radiusPixel and
     * circlePoint, which the screenshot crop later uses, and positions the radius label.
     */
    private void initMap() {
        if (mCircle != null)
            mCircle.remove();
        if (polyline != null)
            polyline.remove();
        if (circleOptions == null) {
            circleOptions = new CircleOptions();
        }
        if (marker != null) {
            marker.remove();
        }
        circleOptions
                .center(mAMap.getCameraPosition().target)
                .radius(radius)
                .fillColor(
                        getResources().getColor(
                                R.color.place__circle))
                .strokeColor(
                        getResources().getColor(
                                R.color.place__circle_borad))
                .strokeWidth(
                        getResources().getDimension(
                                R.dimen.place_stroke_width));
        mCircle = mAMap.addCircle(circleOptions); // 调用addCircle函数往地图上添加Circle

        MarkerOptions markerOption = new MarkerOptions();
        markerOption.icon(BitmapDescriptorFactory
                .fromResource(placeIcon));

        // The marker is placed at latLng, not the camera target, so it sits at the center that was
        // last stored.
        marker = mAMap.addMarker(markerOption.period(10).draggable(false)
                .perspective(true).position(latLng));
        Projection proj = mAMap.getProjection();
        double scalePerPixel = getScalePerPixel_Old();
        radiusPixel = radius / scalePerPixel;
        double screenPixls = DeviceUtil.getPhoneWidhtPx() / 2;
        circlePoint = proj.toScreenLocation(mAMap.getCameraPosition().target);
        Point rightPoint = new Point((int) (circlePoint.x + radiusPixel),
                circlePoint.y);
        polyline = mAMap
                .addPolyline((new PolylineOptions())
                        .add(mAMap.getCameraPosition().target,
                                proj.fromScreenLocation(rightPoint))
                        .width(2)
                        .setDottedLine(true)
                        .geodesic(true)
                        .color(getResources().getColor(
                                R.color.place__circle_borad))
                        .zIndex(99f));
        radiusText = (TextView) findViewById(R.id.radius);
        radiusText.setText(radius + "m");


        // Sets the label's left padding from the radius in pixels, where screenPixls is half the
        // screen width. With a 1080 px screen, screenPixls is 540. A 150 px radius is under 270,
        // so the padding is (int)150*2+85 = 385. A 600 px radius is capped to 540, and a 400 px
        // radius is used as is.
        if (radiusPixel < screenPixls / 2.0) {
            radiusText.setPadding((int) radiusPixel * 2 + 85, 0, 0, 30);
        } else if (radiusPixel > screenPixls) {
            radiusText.setPadding((int) screenPixls, 0, 0, 30);
        } else {
            radiusText.setPadding((int) radiusPixel, 0, 0, 30);
        }

    }

    /**
     * 添加圆左右两侧及圆心的不可见标记，使地图缩放到包含整个圆；保存时延迟截图
     */
    private void initMap2() {

        double scalePerPixel = getScalePerPixel_Old();
        double screenCenterPixels = DeviceUtil.getPhoneWidhtPx() / 2;
        double hDeviation = 0.0;
        // When the map view is shorter than the screen is wide, the side markers move out by half
        // the difference, which frames the circle with vertical room to spare. For example, width
        // 1080 and height 800 give hDeviation 140. A height of 0, before layout, adds nothing.
        if (mMapView.getHeight() != 0 && mMapView.getHeight() < DeviceUtil.getPhoneWidhtPx()) {
            hDeviation = (DeviceUtil.getPhoneWidhtPx() - mMapView.getHeight()) / 2;
        }
        // radiusPixel and circlePoint are refreshed here for the current camera and read again by
        // onMapScreenShot.
        radiusPixel = radius / scalePerPixel;
        Projection proj = mAMap.getProjection();
        circlePoint = proj.toScreenLocation(mAMap.getCameraPosition().target);
        Log.d("Point", "X:" + circlePoint.x + ",Y:" + circlePoint.y);
        Point rightPoint;
        Point leftPoint;
        Point topPoint;
        Point bottomPoint;

        rightPoint = new Point((int) (circlePoint.x + radiusPixel + hDeviation), circlePoint.y);
        leftPoint = new Point((int) (circlePoint.x - radiusPixel - hDeviation), circlePoint.y);
        topPoint = new Point((int) (circlePoint.x), (int) (circlePoint.y - radiusPixel));
        bottomPoint = new Point(circlePoint.x, (int) (circlePoint.y + radiusPixel));
        ArrayList<MarkerOptions> markList = new ArrayList<MarkerOptions>();
        markList.add(new MarkerOptions().position(proj.fromScreenLocation(
                leftPoint)).visible(false));
        markList.add(new MarkerOptions().position(
                        proj.fromScreenLocation(rightPoint)).visible(false)
        );
        markList.add(new MarkerOptions().position(proj.fromScreenLocation(circlePoint)).visible(false));

        // Removes the previous framing markers first so only one set is on the map.
        if (boundsMarkers != null)
            for (Marker m : boundsMarkers) {
                m.remove();
            }
        boundsMarkers = mAMap.addMarkers(markList, true);
        // Only the finish path reaches this block. Member markers are destroyed so they are not
        // captured, and the screenshot waits 500 ms for the framing move. Clearing isSave keeps
        // later slider releases from triggering another upload.
        if (isSave) {
            if (markerList != null && markerList.size() > 0)
                for (Marker marker : markerList) {
                    marker.destroy();
                }
            handler.postDelayed(runnable, 500);
            isSave = false;
        }


    }


    /**
     * 初始化编辑亲密区域
     */
    private void initMapEditPlace() {
        // Draws the same circle, marker, line and label as initMap, but from the intent's place:
        // its center, radius and address. It then fills the name field and seek bar and sets
        // isUpdate.
        if (mCircle != null)
            mCircle.remove();
        if (polyline != null)
            polyline.remove();
        if (circleOptions == null) {
            circleOptions = new CircleOptions();
        }
        if (marker != null) {
            marker.remove();
        }
        circleOptions
                .center(intentPlace.getLatlng())
                .radius(intentPlace.getRadius())
                .fillColor(
                        getResources().getColor(
                                R.color.place__circle))
                .strokeColor(
                        getResources().getColor(
                                R.color.place__circle_borad))
                .strokeWidth(
                        getResources().getDimension(
                                R.dimen.place_stroke_width));
        mCircle = mAMap.addCircle(circleOptions); // 调用addCircle函数往地图上添加Circle

        MarkerOptions markerOption = new MarkerOptions();
        markerOption.icon(BitmapDescriptorFactory
                .fromResource(placeIcon));

        marker = mAMap.addMarker(markerOption.period(10).draggable(false)
                .perspective(true).position(intentPlace.getLatlng()));
        Projection proj = mAMap.getProjection();
        double scalePerPixel = getScalePerPixel_Old();
        radiusPixel = intentPlace.getRadius() / scalePerPixel;
        double screenPixls = DeviceUtil.getPhoneWidhtPx() / 2;
        circlePoint = proj.toScreenLocation(intentPlace.getLatlng());
        Point rightPoint = new Point((int) (circlePoint.x + radiusPixel),
                circlePoint.y);
        polyline = mAMap
                .addPolyline((new PolylineOptions())
                        .add(intentPlace.getLatlng(),
                                proj.fromScreenLocation(rightPoint))
                        .width(2)
                        .setDottedLine(true)
                        .geodesic(true)
                        .color(getResources().getColor(
                                R.color.place__circle_borad))
                        .zIndex(99f));
        radiusText = (TextView) findViewById(R.id.radius);
        radiusText.setText(intentPlace.getRadius() + "m");

        if (radiusPixel < screenPixls / 2.0) {
            radiusText.setPadding((int) radiusPixel * 2 + 85, 0, 0, 30);
        } else if (radiusPixel > screenPixls) {
            radiusText.setPadding((int) screenPixls, 0, 0, 30);
        } else {
            radiusText.setPadding((int) radiusPixel, 0, 0, 30);
        }
        // radius is assigned before setProgress because the seek bar listener may call
        // onProgressChanged, which recomputes radius from progress and redraws. Progress is radius
        // − 150, so a saved 500 m radius gives progress 350.
        radius = intentPlace.getRadius();
        seekBar.setProgress(intentPlace.getRadius() - 150);
        placeName.setText(intentPlace.getName());
        //设置光标到最后
        placeName.setSelection(placeName.getText().length());
        nameLent.setText(placeName.getText().toString().trim().length()+"/8");
        addressName.setText(intentPlace.getAddress());
        isUpdate = true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps progress to meters with the fixed offset of 150 (0 gives 150 m, 2850 gives 3000 m),
        // redraws at the current camera and stores the center and radius. The address lookup waits
        // for onStopTrackingTouch.
        radius = progress + 150;
        double screenCenterPixels = DeviceUtil.getPhoneWidhtPx() / 2;
        float zoom = (float) (radius / screenCenterPixels);
        Log.v("onProgressChanged()", String.valueOf(progress) + ", " + String.valueOf(fromUser));

        initMap();
        updatePlace(latLng, radius);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.v("onStartTrackingTouch()", String.valueOf(seekBar.getProgress()));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        Log.v("onStopTrackingTouch()", String.valueOf(seekBar.getProgress()));

        Log.d("stop", "stop:" + String.valueOf(seekBar.getProgress()));

        // On release, frames the whole circle with initMap2 and refreshes the address. isSave is
        // false here, so no screenshot is scheduled.
        initMap2();
        updatePlace(latLng, radius);
        getAddress(latLng);
    }

    @Override
    public void onMapClick(LatLng arg0) {

    }

    private GeocodeSearch geocoderSearch;
    private ProgressDialog progDialog = null;// 搜索时进度条
    private CircleOptions circleOptions;
    private Marker marker;

    /**
     * 显示进度框
     */
    public void showDialog() {
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(true);
        progDialog.setMessage("正在获取地址");
        progDialog.show();
    }

    /**
     * 隐藏进度框
     */
    public void dismissDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    /**
     * 响应逆地理编码
     */
    public void getAddress(final LatLng latLng) {
        // The lookup is asynchronous; the address label changes only when onRegeocodeSearched
        // runs.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 200,
                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        dismissDialog();
        // Code 0 with a formatted address updates the label, and 0 without one shows the no-result
        // tip. Codes 27 and 32 show the network and key tips, and any other code is appended to
        // the generic error tip.
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                addressName.setText(result.getRegeocodeAddress()
                        .getFormatAddress());
            } else {
                TipUtil.show(R.string.no_result);
            }
        } else if (rCode == 27) {
            TipUtil.show(R.string.error_network);
        } else if (rCode == 32) {
            TipUtil.show(R.string.error_key);
        } else {
            TipUtil.show(getString(R.string.error_other) + rCode);
        }
    }

    /**
     * Copies the center and radius into the lazily created place object; it is called after
     * redraws with the current values.
     */
    private void updatePlace(LatLng latLng, int radius) {
        if (place == null)
            place = new Place();
        place.setLatitude(latLng.latitude);
        place.setLongitude(latLng.longitude);
        place.setRadius(radius);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_place, menu);
        // The save item doubles as the step button, titled next on the map step and finish on the
        // name step.
        menuItem = menu.findItem(R.id.action_settings_save);
        menuItem.setTitle("下一步");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        // Home returns directly. The save branches break and fall through to
        // super.onOptionsItemSelected, whose result is returned.
        switch (item.getItemId()) {
            // Action按钮
            case android.R.id.home:
                // At step 1, home hides the keyboard and returns to the map layout instead of
                // closing the activity.
                if (step==0){
                    finish();
                }else if (step==1){
                    step=0;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager
                            .HIDE_NOT_ALWAYS);
                    layout_map.setVisibility(View.VISIBLE);
                    layou_name.setVisibility(View.GONE);
                    menuItem.setTitle("下一步");
                }

                return flag;
            case R.id.action_settings_save:
                if (step==0){
                    layout_map.setVisibility(View.GONE);
                    layou_name.setVisibility(View.VISIBLE);
                    menuItem.setTitle("完成");
                    placeName.requestFocus();
                    showSoftInputDelay(placeName);
                    step=1;
                    break;
                }else if (step==1){
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager
                            .HIDE_NOT_ALWAYS);
                    // Checks run in order: a center, a circle id other than 0, a non-empty name,
                    // then at most 8 characters. Each failure shows a tip and leaves the user on
                    // the name step. The length check counts untrimmed characters, unlike the
                    // counter.
                    if (latLng == null) {
                        TipUtil.show("未获取到位置信息！");
                        break;
                    }
                    if (circle_id == 0) {
                        TipUtil.show("未获取到圈子信息！");
                        break;
                    }
                    if (placeName.getText() == null || placeName.getText().toString().equals("")) {
                        TipUtil.show("请填写坐标的名称！");
                        showSoftInputDelay(placeName);
                        break;
                    }
                    if (placeName.getText().length()>8){
                        TipUtil.show("亲密区域名称不能超过8个字！");
                        showSoftInputDelay(placeName);
                        placeName.setSelection(placeName.getText().length());
                        break;
                    }
                    Log.d("IM ","updatePlace"+isUpdate);
                    // Saving continues asynchronously: initMap2 frames the circle and schedules
                    // the screenshot, and the chain ends in onMapScreenShot.
                    showProgress(true);
                    isSave = true;
                    initMap2();

                    break;
                }
        }
        flag = super.onOptionsItemSelected(item);
        return flag;
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        Log.d("IM ","updatePlace"+isUpdate);
        // Crops a square around the circle with a 20 px margin and writes it as JPEG at quality 80
        // to previewTempPath. It then uploads through updatePlace() or createPlace(), depending on
        // isUpdate.
        try {
            // A null bitmap shows a tip and hides the loading view.
            if (null == bitmap) {
                TipUtil.show("截屏失败");
                showProgress(false);
            } else {
                FileOutputStream fos = new FileOutputStream(previewTempPath);
                int Y, X, Width, Height;
                // The start corner is the circle's edge minus a 20 px margin. The margin is
                // dropped when it would go past the edge, and the result is clamped to 0. For
                // example, center (540, 600) and radiusPixel 150 give X 370 and Y 430, with a size
                // of (int)(150+20)*2 = 340.
                if (circlePoint.y - radiusPixel - 20 < 0) {
                    Y = (int) (circlePoint.y - radiusPixel);
                } else {
                    Y = (int) (circlePoint.y - radiusPixel - 20);
                }
                if (circlePoint.x - radiusPixel - 20 < 0) {
                    X = (int) (circlePoint.x - radiusPixel);
                } else {
                    X = (int) (circlePoint.x - radiusPixel - 20);
                }
                X = X < 0 ? 0 : X;
                Y = Y < 0 ? 0 : Y;
                Height = (int) (radiusPixel + 20) * 2;
                // Height and width are cut back to stay inside the screenshot. For example, a
                // bitmap height of 700 with Y 430 gives Height 270 instead of 340.
                if (bitmap!=null && Y + Height > bitmap.getHeight()) {
                    Height = bitmap.getHeight() - Y;
                }
                Width = (int) (radiusPixel + 20) * 2;
                if (bitmap!=null && X + Width > bitmap.getWidth()) {
                    Width = bitmap.getWidth() - X;
                }
                Bitmap src = Bitmap.createBitmap(bitmap, X, Y, Width, Height);
                // The crop goes through BitmapUtils.compressImage before JPEG encoding.
                src = BitmapUtils.compressImage(src);
                boolean b = false;
                b = src.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                try {
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Uploads only if encoding succeeded; otherwise it just hides the loading view.
                if (b) {
                    if (isUpdate) {
                        updatePlace();
                    } else {
                        createPlace();
                    }
                } else {
                    showProgress(false);
                }
            }
        } catch (FileNotFoundException e) {
            // Opening the temp file for writing failed, so a tip is shown and the loading view is
            // hidden.
            e.printStackTrace();
            TipUtil.show("截图未生产成功");
            showProgress(false);
        }
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap, int result) {
    }

    private void createPlace() {
        // Re-checks that the preview exists as a regular file, then sends the circle id, center,
        // address label text, radius, name, current zoom and the image. On success it refreshes
        // circle data, posts BackMapCamera with the new coordinates, starts the main activity and
        // finishes. On failure it shows the server message in a dialog.
        File f = new File(previewTempPath);
        if (f != null && f.exists() && !f.isDirectory()) {
            Log.d("createPlace", "PlaceAPI.createPlace");

            LogUtil.i("devuser", "亲密区域图片压缩后大小 :" + BitmapUtils.formetFileSize(f.length()));
            float scale_zoom = mAMap.getCameraPosition().zoom;
            PlaceAPI.createPlace(circle_id, latLng.latitude,
                    latLng.longitude, addressName.getText().toString(),
                    radius, placeName.getText().toString(), scale_zoom, f,
                    new com.lanrivan.circle.api2.Callback<Place>() {
                        @Override
                        public void onSuccess(Place data) {
                            PlaceCreateActivity.this.showProgress(false);
                            Data.refreshCurrentCircle();
                            EventBus.getDefault().post(new BackMapCamera(data.getLatitude(), data.getLongitude()));
                            IntentOperationUtil.startMainActivity(context);
                            ((PlaceCreateActivity) PlaceCreateActivity.this.context).finish();
                        }

                        @Override
                        public void onFailure(String code, String message) {
                            UserOperationUtil.onCreateDialog(
                                    context, "提示",
                                    message, "确定").show();
                            showProgress(false);
                        }
                    });
        } else {
            TipUtil.show("截图未生产成功");
            showProgress(false);
        }
    }

    private void updatePlace() {
        // Same upload as createPlace, but keyed by the edited place's id. On success the returned
        // place goes to Data.updatePlace and the activity finishes without starting the main
        // activity.
        File f = new File(previewTempPath);
        if (f != null && f.exists() && !f.isDirectory()) {
            Log.d("createPlace", "PlaceAPI.createPlace");

            LogUtil.i("devuser", "亲密区域图片压缩后大小 :" + BitmapUtils.formetFileSize(f.length()));
            float scale_zoom = mAMap.getCameraPosition().zoom;
            PlaceAPI.updatePlace(intentPlace.getId(), latLng.latitude,
                    latLng.longitude, addressName.getText().toString(),
                    radius, placeName.getText().toString(), scale_zoom, f,
                    new com.lanrivan.circle.api2.Callback<Place>() {
                        @Override
                        public void onSuccess(Place data) {
                            PlaceCreateActivity.this.showProgress(false);
                            Data.updatePlace(data);

                            ((PlaceCreateActivity) PlaceCreateActivity.this.context).finish();
                        }

                        @Override
                        public void onFailure(String code, String message) {
                            UserOperationUtil.onCreateDialog(context, "提示", message,
                                    "确定").show();
                            showProgress(false);
                        }
                    });
        } else {
            TipUtil.show("截图未生产成功");
            showProgress(false);
        }
    }

    private AlertDialog createDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setNegativeButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog dialog = builder.create();
        return dialog;
    }

    private void showProgress(boolean show) {
        // Shows or hides the loading view that covers the screen while a save is in progress.
        if (show) {
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.loading).setVisibility(View.GONE);
        }
    }

    public void mapScreenshot() {
        // AMap delivers the captured map to onMapScreenShot(Bitmap).
        mAMap.getMapScreenShot(this);
    }

    /**
     * 添加圈员位置信息
     */

    private void initMember() {
        // Starts a fresh list and adds one marker for each member location in the current circle,
        // if that circle and its list exist.
        markerList = new ArrayList<Marker>();
        if (Data.getCurrentCircle() != null) {
            List<Location> circleMarkerList = Data.getCurrentCircle().getMembersLocation();
            if (circleMarkerList != null)
                for (Location location : circleMarkerList) {
                    addCircleMemberMarker(location);
                }
        }
    }

    private void addCircleMemberMarker(Location currentCircleMemberLocation) {
        // Skips locations that lack either coordinate. The avatar comes only from the bitmap
        // cache, so on a cache miss the layout's own image stays. The fade animation runs for any
        // non-empty URL. The icon is rendered from the inflated view, and each marker is tracked
        // in markerList so it can be destroyed before the screenshot.
        if (mAMap != null && currentCircleMemberLocation != null && currentCircleMemberLocation.getLatitude() != null
                && currentCircleMemberLocation.getLongitude() != null) {
            // 避免未设置定位坐标的情况
            View view = getLayoutInflater().inflate(R.layout.mapmark, null);
            ImageView iv = (ImageView) view.findViewById(R.id.view2);
            String avatarUrl = Data.getUser(currentCircleMemberLocation
                    .getUserId()).getAvatarUrl();
            if (StringUtil.isEmpty(avatarUrl)) {
                iv.setImageResource(R.drawable.ic_default_avatar);
            } else {
                Bitmap bm = App.mFBitmap.getBitmapFromCache(avatarUrl);
                if (bm != null) {
                    iv.setImageBitmap(bm);
                }
                Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_place_avatar);
                iv.startAnimation(Anim_Alpha);
            }
            LatLng latLng = new LatLng(
                    currentCircleMemberLocation.getLatitude(),
                    currentCircleMemberLocation.getLongitude());
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.icon(BitmapDescriptorFactory
                    .fromView(view));
            Marker marker = mAMap.addMarker(markerOption.period(10)
                    .draggable(false).position(latLng));
            markerList.add(marker);
        }
    }

    /**
     * EventBus main-thread handler for DataLoadFail; it hides the shared progress view.
     */
    public void onEventMainThread(DataLoadFail event) {
        LogUtil.e(this, "DataLoadFail");
        UserOperationUtil.showProgress(this,View.GONE);
    }
}
