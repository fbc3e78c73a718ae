/*
 * Lets the user place a marker at the centre of an AMap view, choose its icon from a two-page
 * grid, attach either a recorded voice clip or text, and save it. The screen moves through three
 * steps held in page: 0 for choosing an icon, 1 for voice, and 2 for text. The options item
 * advances to the next step or saves, and the home item steps back and clears any recording.
 * Camera callbacks keep the centre marker on the camera target, unless latLngMarker pins it, and
 * trigger reverse geocoding to show an address. Two Handler loops tick the record ring and the
 * playback bar every 100 ms. Saving a clip first uploads the file, renames it to the returned key,
 * then creates the marker.
 */
package com.lanrivan.circle.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanrivan.circle.R;
import com.lanrivan.circle.adapter.MarkerAdapter;
import com.lanrivan.circle.api2.MarkerAPI;
import com.lanrivan.circle.api2.QiniuAPI;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.event.BackMapCamera;
import com.lanrivan.circle.im.adapter.ExpressionPagerAdapter;
import com.lanrivan.circle.im.uitls.CustomSmileUtils;
import com.lanrivan.circle.im.view.ExpandGridView;
import com.lanrivan.circle.util.AmrRecorder;
import com.lanrivan.circle.util.AndroidUtil;
import com.lanrivan.circle.util.DeviceUtil;
import com.lanrivan.circle.util.IntentOperationUtil;
import com.lanrivan.circle.util.MarkersUtils;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.view.RoundProgressBar;
import com.lanrivan.circle.view.WrapContentHeightViewPager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AddMarkerActivity extends BaseActivity implements AMap.OnMapLoadedListener
        , AMap.OnCameraChangeListener, View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {

    @ViewInject(R.id.map)
    MapView mapView;
    /**
     * Obtained from mapView in onCreate; all camera moves and marker creation go through it.
     */
    private AMap aMap;
    /**
     * The local AMR clip to play and upload; null means no clip, and the save in the voice step
     * refuses to continue while it is null. After a successful upload it points at the renamed
     * file.
     */
    private File voiceFile;

    /**
     * Starts true so the first tap on the play button plays; it is set false while playing and
     * back to true on pause, stop or completion.
     */
    private boolean isPaused = true;
    /**
     * True only between a successful record() start and stop(); the touch-up and home handlers
     * check it so they stop only a running recording.
     */
    private boolean isRecord = false;
    /**
     * Ring progress at the moment the current press began; failed or too-short recordings restore
     * the ring to this value, so only kept segments count toward the limit.
     */
    private int voiceProgress = 0;

    @ViewInject(R.id.transport_map)
    View transport_map;

    //标记图标
    @ViewInject(R.id.markers_vPager)
    WrapContentHeightViewPager markers_vPager;

    @ViewInject(R.id.myLocation)
    View myLocation;

    @ViewInject(R.id.next)
    View next;

    /**
     * Holds the 28 icon names, split 14 per grid page.
     */
    private List<String> markerslist;
    private Marker marker;//中间点标记
    /**
     * When non-null, changeCenterMarker pins the marker here instead of following the camera;
     * onCameraChangeFinish clears it, so the pin lasts for a single camera move.
     */
    private LatLng latLngMarker;
    /**
     * Icon name sent with the saved marker; the grid's item click replaces it.
     */
    private String iconType = "marker_23";
    private LatLng latLng;

    @ViewInject(R.id.layout_markers)
    View layout_markers;

    //地址
    @ViewInject(R.id.tv_loaction)
    TextView tv_loaction;
    private GeocodeSearch geocoderSearch;

    @ViewInject(R.id.voice_tip)
    View voice_tip;

    /**
     * Map points under the upper and lower parts of the map view, computed by getMapLatLng;
     * latLngDown becomes the camera target when the text step opens.
     */
    private LatLng latLngUp;
    private LatLng latLngDown;

    //    圆形遮罩
    @ViewInject(R.id.rpb_voice)
    RoundProgressBar roundProgressBar;

    //语音
    private int voiceLength = 0;
    @ViewInject(R.id.layout_voice)
    View layout_voice;
    private Dialog dialog;
    /**
     * Y of the ACTION_DOWN on the ring; an upward drag of more than 100 px at release discards the
     * recording.
     */
    private float touchY;
    MenuItem menuItem;
    /**
     * Step state: 0 is icon choice, 1 is voice, 2 is text. It decides both what the save item does
     * and how the home item steps back.
     */
    private int page = 0;
    private Context context;

    @ViewInject(R.id.time_length)
    TextView time_length;
    @ViewInject(R.id.prog_play)
    ProgressBar prog_play;
    @ViewInject(R.id.img_play)
    ImageView img_play;//播放与暂停
    //    文字
    @ViewInject(R.id.img_set_text)
    View img_set_text;
    @ViewInject(R.id.layout_text)
    View layout_text;
    @ViewInject(R.id.text_line)
    ImageView text_line;
    @ViewInject(R.id.markers_text)
    EditText markers_text;

    MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_marker);
        // Injection must run before any @ViewInject field is used, including mapView just below.
        ViewUtils.inject(this);
        context =this;
        setTitle(getResources().getString(R.string.action_addmarker));
        initMarkers();

        // The MapView needs the activity lifecycle forwarded to it: onCreate here, then onResume,
        // onPause and onDestroy below.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMapLoadedListener(this);
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);

        // The camera opens on the stored location at zoom 16 only when both of its coordinates are
        // present; otherwise the marker starts at the map's existing target.
        if (Data.getMyLocation() != null && Data.getMyLocation().getLatitude()!=null&&Data.getMyLocation().getLongitude() !=null) {
            latLng = new LatLng(Data.getMyLocation().getLatitude(), Data.getMyLocation().getLongitude());
            if (latLng != null) {
                aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(Data
                        .getMyLocation().getLatLng(), 16, 0, 0)));
                initCenterMarker(latLng);
            }
        } else {
            latLng = aMap.getCameraPosition().target;
            initCenterMarker(latLng);
        }
//        语音
        AmrRecorder.cleanFile();
        // Leftover recordings are cleared and the recorder reset, so old AMR files are not counted
        // or merged with a new clip.
        AmrRecorder.getInstance().setMediaRecorder(null);

//        线
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_tab_line);
        // Tiles the line bitmap across the full phone width to form the divider image.
        text_line.setImageBitmap(AndroidUtil.createRepeater(DeviceUtil.getPhoneWidhtPx(), bitmap));
        // The pager's next arrow stays disabled until the first camera move finishes.
        next.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The player is released before the map view is torn down, and the field is nulled so
        // nothing calls into the released player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onMapLoaded() {
        // Screen-to-map conversion needs a loaded map, so the up and down points are first
        // computed here.
        getMapLatLng();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Runs repeatedly while the camera moves, so the marker tracks the centre; geocoding waits
        // for the finish callback.
        LatLng cameraLatLng = cameraPosition.target;
        changeCenterMarker(cameraLatLng);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        LatLng cameraLatLng = cameraPosition.target;
        changeCenterMarker(cameraLatLng);
        // A null pin means an ordinary move, so the up and down points are refreshed for the new
        // view; the pin is cleared either way.
        if (latLngMarker == null) {
            getMapLatLng();
        }
        latLngMarker = null;

        if (!next.isEnabled()) {
            next.setEnabled(true);
        }
        // Reverse geocodes the marker's actual position, which differs from the camera target
        // while it is pinned.
        getAddress(marker != null ? marker.getPosition() : cameraLatLng);
    }

    private void initMarkers() {
        // Builds the names marker_1 to marker_28 and lets CustomSmileUtils reorder them before
        // they are split into two pages.
        markerslist = CustomSmileUtils.getOrderByCustomList(getMarkers(28));
        List<View> views = new ArrayList<View>();
        // Page 1 takes items 0 to 13, and page 2 takes the rest (14 to 27).
        View gv1 = getGridChildView(1);
        View gv2 = getGridChildView(2);
        views.add(gv1);
        views.add(gv2);
        markers_vPager.setAdapter(new ExpressionPagerAdapter(views));
    }

    private void initCenterMarker(LatLng latLng) {
        // The marker is not draggable; it moves only by following the camera or a pin.
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.ic_homepage_tab23_f)).period(10)
                .draggable(false).perspective(true);
        marker = aMap.addMarker(markerOptions);
    }

    private void initPlayVoice() {
        // The clip path is fixed per user: the AMR folder, then the user's id, then .amr.
        String filePath = AndroidUtil.getAMRFilePath() + "/" + Data.getMyInfo().getId() + ".amr";
        voiceFile = new File(filePath);
        if (voiceFile.exists()) {
            img_play.setOnClickListener(this);
            try {
                // The duration in ms is rounded to whole seconds; for example, 3600 ms gives 4.
                voiceLength = (int) Math.round(AndroidUtil.getAmrDuration(voiceFile) / 1000.0);
                if (voiceLength > 0) {
                    time_length.setText(voiceLength + "″");
                    // The playback bar counts 100 ms ticks, so a 4 s clip gets a max of 40, which
                    // the play loop fills in about 4 s.
                    prog_play.setMax(voiceLength * 10);//10*100ms
                    time_length.setVisibility(View.VISIBLE);
                } else {
                    time_length.setVisibility(View.GONE);
                }
                // A new player is prepared each time a clip is finalized; the touch-down handler
                // releases the old one before recording again.
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(filePath);
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // With no file, the play button is detached, so taps do nothing.
            img_play.setOnClickListener(null);
            time_length.setVisibility(View.GONE);
        }

    }

    /**
     * 改变中心点位置
     */
    private void changeCenterMarker(LatLng latLng) {
        // The pinned position wins over the camera target. For example, after the text step moves
        // the camera to latLngDown, the marker stays at the point that was centred before.
        if (marker != null) {
            if (latLngMarker == null) {
                marker.setPosition(latLng);
            } else {
                marker.setPosition(latLngMarker);
            }
        }
    }

    /**
     * icons
     */
    private List<String> getMarkers(int markersNum) {
        // Names are 1-based: a markersNum of 28 yields marker_1 through marker_28.
        List<String> reslist = new ArrayList<String>();
        for (int x = 1; x <= markersNum; x++) {
            String filename = "marker_" + (x);
            reslist.add(filename);
        }
        return reslist;
    }

    /**
     * 根据表情的list获取gridview
     */
    private View getGridChildView(int type) {
        View view = View.inflate(this, R.layout.marker_gridview, null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<String>();
        if (type == 1) {
            // subList needs at least 14 names; with 28, each page gets 14.
            List<String> list1 = markerslist.subList(0, 14);
            list.addAll(list1);
        } else if (type == 2) {
            list.addAll(markerslist.subList(14, markerslist.size()));
        }
        /** 给gridview添加adapter */
        final MarkerAdapter markerAdapter = new MarkerAdapter(this, 1, list);
        gv.setAdapter(markerAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The adapter item is the icon name. It becomes iconType and is mapped to a
                // drawable by MarkersUtils for the live marker.
                String markerId = (String) markerAdapter
                        .getItem(position);
                if (marker != null) {
                    iconType = markerId;
                    marker.setIcon(BitmapDescriptorFactory.fromResource(MarkersUtils.getMarker(markerId)));
                }
            }
        });
        return view;
    }

    @Override
    @OnClick({R.id.myLocation, R.id.previous, R.id.next, R.id.img_play, R.id.img_set_text})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myLocation:
                // Recentres on the stored location but keeps the current zoom; it does nothing if
                // the location is missing.
                if (Data.getMyLocation() != null && Data.getMyLocation().getLatLng() != null) {
                    aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(Data
                            .getMyLocation().getLatLng(), aMap.getCameraPosition().zoom, 0, 0)));
                }
                break;
            // previous and next page through the icon grid one page at a time.
            case R.id.previous:
                markers_vPager.arrowScroll(View.FOCUS_LEFT);
                break;
            case R.id.next:
                markers_vPager.arrowScroll(View.FOCUS_RIGHT);
                break;
            case R.id.img_play:
                if (isPaused) {//播放
                    play();
                } else {
                    pausePlay();
                }
                break;
            case R.id.img_set_text:
                // Text step: the current centre is pinned first, so the camera move below does not
                // drag the marker away.
                page = 2;
                latLngMarker = aMap.getCameraPosition().target;
                layout_voice.setVisibility(View.GONE);
                layout_markers.setVisibility(View.GONE);
                layout_text.setVisibility(View.VISIBLE);
                // The text panel consumes every touch, so gestures do not reach views beneath it.
                layout_text.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                // Puts the lower point at the centre, so the pinned point ends up higher on
                // screen, while latLngMarker keeps the marker there through the camera callbacks.
                aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLngDown, aMap.getCameraPosition().zoom, 0, 0)));
                changeCenterMarker(latLngMarker);
                // Once the text box gains focus, transport_map is hidden; stepping back with home
                // shows it again.
                markers_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            transport_map.setVisibility(View.GONE);
                        }
                    }
                });
                break;

        }
    }

    private void record() {
        // -1 means not started; an exception leaves it at -1 and resets the recorder.
        int mResult = - 1;
        AmrRecorder amrRecorder = AmrRecorder.getInstance();
        try {
            mResult = amrRecorder.startRecordAndFile();
        } catch (Exception e) {
            e.printStackTrace();
            amrRecorder.setMediaRecorder(null);
            TipUtil.show("录音失败，请重试！");
        }
        // Only a result of 1000 counts as a started recording. Otherwise the record loop started
        // on touch-down is cancelled and the ring rolled back.
        if (mResult == 1000) {
            isRecord = true;
        } else {
            handlerRecording.removeCallbacks(runnableRecording);
            roundProgressBar.setProgress(voiceProgress);
        }
    }

    private void stop(boolean isFull) {
        try {
            AmrRecorder amrRecorder = AmrRecorder.getInstance();
            // The returned time decides whether the segment is kept; a forced stop on a full ring
            // is kept even if it reports 0.
            int voiceTime = amrRecorder.stopRecordAndFile();
            if (voiceTime > 0 || isFull) {
                // The join step runs only when more than one segment file exists; initPlayVoice
                // then loads the clip and its length.
                if (AndroidUtil.getAMRFileCount() > 1) {
                    //封装合并AMR文件为一个语音文件
                    AndroidUtil.getInputCollection();
                }
                initPlayVoice();
            } else {
                roundProgressBar.setProgress(voiceProgress);
                TipUtil.show("录音时间太短");
            }
            // The recording flag is cleared on every path: kept, too short, or failed.
            isRecord = false;
        } catch (Exception e) {
            e.printStackTrace();
            roundProgressBar.setProgress(voiceProgress);
            isRecord = false;
            TipUtil.show("录音失败，请重试！");
        }
    }


    private void play() {
        try {
            // Plays only when a clip file exists, rebuilding the player if it was released.
            if (voiceFile != null && voiceFile.exists()) {
                if (mediaPlayer == null) {
                    initPlayVoice();
                }
                mediaPlayer.start();
                // Starts the 100 ms progress loop at once.
                handlerPlaying.postDelayed(runnablePlaying, 0);
                isPaused = false;
                img_play.setImageResource(R.drawable.ic_map_tab_stop);
                // When playback ends on its own, the state resets to paused and the bar to 0, so
                // the next tap plays from the start.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        isPaused = true;
                        img_play.setImageResource(R.drawable.ic_map_tab_play);
                        handlerPlaying.removeCallbacks(runnablePlaying);
                        prog_play.setProgress(0);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pausePlay() {
        try {
            if (mediaPlayer != null) {
                // Pause keeps both the player position and the bar value, so the next play resumes
                // both.
                mediaPlayer.pause();
                isPaused = true;
                img_play.setImageResource(R.drawable.ic_map_tab_play);
                handlerPlaying.removeCallbacks(runnablePlaying);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopPlay() {
        try {
            if (mediaPlayer != null) {
                // After stop, a MediaPlayer cannot start again without a new prepare, so callers
                // release and null it right after.
                mediaPlayer.stop();
                isPaused = true;
                img_play.setImageResource(R.drawable.ic_map_tab_play);
                handlerPlaying.removeCallbacks(runnablePlaying);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_marker, menu);
        // The single item is reused; its title switches between a next-step label and a finish
        // label as page changes.
        menuItem = menu.findItem(R.id.action_settings_save);
        menuItem.setTitle("下一步");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_settings_save:
                // The marker bean is built from the current circle, the chosen icon and the live
                // marker position before the code branches on the step.
                final com.lanrivan.circle.bean.Marker mapMarker = new com.lanrivan.circle.bean.Marker();
                mapMarker.setCircleId(Data.getCurrentCircleId());
                mapMarker.setType(iconType);
                mapMarker.setLatitude(marker.getPosition().latitude);
                mapMarker.setLongitude(marker.getPosition().longitude);
                if (page == 1) {//语音
                    // The save item is disabled for the whole request, so repeated taps cannot
                    // send duplicates; each failure path re-enables it.
                    menuItem.setEnabled(false);
                    if (voiceFile != null) {
                        QiniuAPI.upload(voiceFile, new com.lanrivan.circle.api2.Callback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                super.onSuccess(data);
                                // The upload's returned string becomes the local file name: the
                                // clip is renamed to that key plus .amr in the same folder, and
                                // the key is sent as the marker's voice.
                                String locationVoice = voiceFile.getParent() + File.separator + data + ".amr";
                                File locationVoiceFile = new File(locationVoice);
                                if (voiceFile.renameTo(locationVoiceFile)) {
                                    voiceFile = locationVoiceFile;
                                    mapMarker.setVoice(data);
                                    mapMarker.setLength(voiceLength);
                                    // Voice markers send the voice key and length and leave text
                                    // null.
                                    MarkerAPI.create(mapMarker.getType(), mapMarker.getCircleId(), mapMarker.getVoice(),
                                            mapMarker.getLength(), null, null, mapMarker.getLongitude(), mapMarker.getLatitude(),
                                            new com.lanrivan.circle.api2.Callback<com.lanrivan.circle.bean.Marker>() {
                                                @Override
                                                public void onSuccess(com.lanrivan.circle.bean.Marker data) {
                                                    super.onSuccess(data);
                                                    TipUtil.show("保存成功！");
                                                    // On success, the saved coordinates are posted so
                                                    // the main map can move there. The main activity is
                                                    // then started and this one finished.
                                                    EventBus.getDefault().post(new BackMapCamera(data.getLatitude(), data.getLongitude()));
                                                    IntentOperationUtil.startMainActivity(context);
                                                    finish();
                                                }

                                                @Override
                                                public void onFailure(String code, String message) {
                                                    super.onFailure(code, message);
                                                    menuItem.setEnabled(true);
                                                    TipUtil.show("保存失败！" + message);
                                                }
                                            });
                                } else {
                                    menuItem.setEnabled(true);
                                    TipUtil.show("保存失败,请重试！");
                                }
                            }

                            @Override
                            public void onFailure(String code, String message) {
                                super.onFailure(code, message);
                                menuItem.setEnabled(true);
                                TipUtil.show("上传语音信息失败，请重试！" + message);
                            }
                        });
                    } else {
                        menuItem.setEnabled(true);
                        TipUtil.show("请录制语音信息！");
                    }
                } else if (page == 2) {//文字
                    menuItem.setEnabled(false);
                    // Empty text is rejected before any request is made.
                    mapMarker.setText(markers_text.getText().toString());
                    if (markers_text.getText().toString().length() == 0) {
                        menuItem.setEnabled(true);
                        TipUtil.show("请填写文字信息！");
                    } else {
                        // Text markers send the text and leave voice and length null.
                        MarkerAPI.create(mapMarker.getType(), mapMarker.getCircleId(), null,
                                null, mapMarker.getText(), null, mapMarker.getLongitude(), mapMarker.getLatitude(),
                                new com.lanrivan.circle.api2.Callback<com.lanrivan.circle.bean.Marker>() {
                                    @Override
                                    public void onSuccess(com.lanrivan.circle.bean.Marker data) {
                                        super.onSuccess(data);
                                        menuItem.setEnabled(false);
                                        EventBus.getDefault().post(new BackMapCamera(data.getLatitude(), data.getLongitude()));
                                        IntentOperationUtil.startMainActivity(context);
                                        finish();
                                        TipUtil.show("保存成功！");
                                    }

                                    @Override
                                    public void onFailure(String code, String message) {
                                        super.onFailure(code, message);
                                        menuItem.setEnabled(true);
                                        TipUtil.show("保存失败！" + message);
                                    }
                                });
                    }
                } else {
                    // From step 0, the save item only opens the voice step; no request is made.
                    page = 1;
                    menuItem.setTitle("完成");
                    time_length.setText("");
                    layout_voice.setVisibility(View.VISIBLE);
                    // The voice panel consumes touches, so they do not reach the map beneath it.
                    layout_voice.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    // The ring acts as the record button: hold to record, release to stop, drag up
                    // to discard.
                    roundProgressBar.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    // A full ring blocks new recording; a press starts only while
                                    // progress is below max.
                                    if (roundProgressBar.getMax() > roundProgressBar.getProgress()) {
                                        curTime = System.currentTimeMillis();
                                        // The record loop starts at once and advances the ring by
                                        // 1 every 100 ms until it is stopped or full.
                                        handlerRecording.postDelayed(runnableRecording, 0);
                                        //播放还在运行中
                                        if (mediaPlayer != null) {
                                            // Any existing player is stopped and released, because
                                            // the clip is about to change.
                                            stopPlay();
                                            mediaPlayer.release();
                                            mediaPlayer = null;
                                        }
                                        voiceProgress = roundProgressBar.getProgress();
                                        voice_tip.setVisibility(View.VISIBLE);
                                        touchY = event.getY();
                                        record();
                                    }
                                    break;
                                case MotionEvent.ACTION_UP:
                                    // Release stops only a running recording on a ring that is not
                                    // yet full; a full ring has already been stopped by the record
                                    // loop.
                                    if (roundProgressBar.getMax() > roundProgressBar.getProgress()
                                            && isRecord) {//未满格且在录音中
                                        handlerRecording.removeCallbacks(runnableRecording);
                                        stop(false);
                                        prog_play.setProgress(0);
                                    }
                                    // Y grows downward, so a release more than 100 px above the
                                    // press is an upward swipe. For example, a press at 500 and a
                                    // release at 380 give -120, which discards everything.
                                    if (event.getY() - touchY < -100) {//滑动距离
                                        Log.d("GZB", "向上滑动");
                                        AmrRecorder.cleanFile();
                                        AmrRecorder.getInstance().setMediaRecorder(null);
                                        if (mediaPlayer != null) {
                                            stopPlay();
                                            mediaPlayer.release();
                                            mediaPlayer = null;
                                        }
                                        voiceFile = null;
                                        prog_play.setProgress(0);
                                        voiceLength = 0;
                                        roundProgressBar.setProgress(0);
                                        time_length.setText("");
                                        time_length.setVisibility(View.GONE);
                                    }
                                    voice_tip.setVisibility(View.GONE);
                                    break;
                            }
                            return true;
                        }
                    });
                }
                break;
            case android.R.id.home:
                // Home steps back one step: from 0 it leaves, from 1 it returns to icon choice,
                // and from 2 it returns to the voice step.
                if (page == 0) {
                    finish();
                } else if (page == 1) {
                    page = 0;
                    layout_voice.setVisibility(View.GONE);
                    // The loop is cancelled before stop(), so the ring cannot keep advancing after
                    // the voice step closes.
                    handlerRecording.removeCallbacks(runnableRecording);
                    if (isRecord) {//录音中
                        stop(false);
                    }
                    AmrRecorder.cleanFile();
                    AmrRecorder.getInstance().setMediaRecorder(null);
                    voiceFile = null;
                    prog_play.setProgress(0);
                    voiceLength = 0;
                    roundProgressBar.setProgress(0);
                    menuItem.setTitle("下一步");
                } else if (page == 2) {
                    // Going back from text to voice also discards any clip and restores the panels
                    // the text step hid.
                    page = 1;
                    AmrRecorder.cleanFile();
                    AmrRecorder.getInstance().setMediaRecorder(null);
                    voiceFile = null;
                    voiceLength = 0;
                    prog_play.setProgress(0);
                    roundProgressBar.setProgress(0);
                    time_length.setVisibility(View.GONE);
                    transport_map.setVisibility(View.VISIBLE);
                    layout_voice.setVisibility(View.VISIBLE);
                    layout_markers.setVisibility(View.VISIBLE);
                    layout_text.setVisibility(View.GONE);
                    menuItem.setTitle("完成");
                    // Hides the keyboard left open by the text box.
                    hideSoft(markers_text);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    Handler handlerRecording = new Handler();
    /**
     * A self-reposting loop: each run reschedules itself 100 ms later and adds 1 to the ring. The
     * ring's max therefore caps the total recording time in tenths of a second; a max of 600, for
     * instance, would allow 60 s.
     */
    Runnable runnableRecording = new Runnable() {
        @Override
        public void run() {
            if (roundProgressBar.getProgress() < roundProgressBar.getMax()) {
                handlerRecording.postDelayed(runnableRecording, 100);
                roundProgressBar.setProgress(roundProgressBar.getProgress() + 1);
            } else {//已满格
                handlerRecording.removeCallbacks(runnablePlaying);
                // A full ring ends the recording with isFull true, so the segment is kept whatever
                // length it reports.
                stop(true);
                prog_play.setProgress(0);
            }
        }
    };
    long curTime = 0;

    Handler handlerPlaying = new Handler();
    /**
     * Stops rescheduling once the bar reaches its max; pause, stop and completion also cancel it.
     */
    Runnable runnablePlaying = new Runnable() {
        @Override
        public void run() {
            if (prog_play.getProgress() < prog_play.getMax()) {
                handlerPlaying.postDelayed(runnablePlaying, 100);
                prog_play.setProgress(prog_play.getProgress() + 1);
            }
        }
    };

    private void getMapLatLng() {
        // Converts two screen points on the centre's x into map coordinates: one halfway down the
        // top third of the view and one halfway down the bottom third, each shifted by the action
        // bar height.
        Projection projection = aMap.getProjection();
        int height = mapView.getHeight();
        Point point = projection.toScreenLocation(aMap.getCameraPosition().target);
        // Example: a height of 1200 and an action bar of 168 give y = 200 + 168 = 368 for the
        // upper point and 800 + 200 + 168 = 1168 for the lower one.
        Point point1 = new Point(point.x, height / 3 / 2 + AndroidUtil.getActionBarHeight(this));
        Point point2 = new Point(point.x, height * 2 / 3 + height / 3 / 2 + AndroidUtil.getActionBarHeight(this));
        latLngUp = projection.fromScreenLocation(point1);
        latLngDown = projection.fromScreenLocation(point2);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only code 0 is handled as success; 27 and 32 show the network and key error strings, and
        // any other code is appended to a generic error text.
        if (rCode == 0) {
            // A successful search without a formatted address shows a no-result tip and leaves the
            // label unchanged.
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                tv_loaction.setText(result.getRegeocodeAddress().getFormatAddress());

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
     * 响应逆地理编码
     */
    public void getAddress(LatLng latLng) {
        // Searches within a radius of 200 around the point. The answer arrives asynchronously in
        // onRegeocodeSearched, and each finished camera move sends its own query.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 200, "autonavi");
        geocoderSearch.getFromLocationAsyn(query);
    }
}
