package com.lanrivan.circle.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LongSparseArray;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivan.circle.R;
import com.lanrivan.circle.activity.MainActivity;
import com.lanrivan.circle.api2.CheckListAPI;
import com.lanrivan.circle.bean.CheckList;
import com.lanrivan.circle.bean.CircleMember;
import com.lanrivan.circle.bean.Location;
import com.lanrivan.circle.bean.Place;
import com.lanrivan.circle.bean.User;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.event.BackMapCamera;
import com.lanrivan.circle.event.CheckListChange;
import com.lanrivan.circle.event.CircleChanged;
import com.lanrivan.circle.event.MarkerBackMap;
import com.lanrivan.circle.event.MarkerDelete;
import com.lanrivan.circle.map.MarkerCluster;
import com.lanrivan.circle.util.AndroidUtil;
import com.lanrivan.circle.util.DataOperationUtil;
import com.lanrivan.circle.util.DateUtil;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.view.CircleImageView;
import com.lanrivan.circle.view.ElasticHorScrView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("ValidFragment")
public class CircleMapFragment extends BaseFragment implements AMap.OnMarkerClickListener, AMap.OnMapClickListener,
        AMap.OnInfoWindowClickListener, AMap.OnMarkerDragListener, AMap.OnMapLoadedListener, View.OnClickListener,
        AMap.InfoWindowAdapter, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener,
        AMap.OnPOIClickListener {

    @ViewInject(R.id.hs_mebmer)
    ElasticHorScrView hs_mebmer;
    @ViewInject(R.id.check_net)
    View check;
    private AMap aMap;
    private View view;
    private TextView lastselectTextView;
    private Marker currentMarkMap;
    private com.lanrivan.circle.bean.Marker currentMarkerMap;
    private com.lanrivan.circle.bean.Marker lastselectMarker;
    private ImageView lastselectImageView;
    private CircleImageView lastselectCircleImageView;
    private ImageView lastMapStop;

    private Location currentLocation;
    private Location currentLocationTemp;
    private CircleMember currentCircleMember;
    private CheckList currentCheckList;
    private Place currentPlace;

    private LatLngBounds latLngBounds;
    private HashMap<Long, View> horizontalViewHashMap;

    Marker currentShowingMark = null;
    private HashMap<Long, Marker> markerMapMarkerHashMap;
    private HashMap<Long, com.lanrivan.circle.bean.Marker> markerHashMap;
    private LongSparseArray<CheckList> checkLists;
    private float zoomDefault;
    /**
     * 从其它界面回到此界面的时候的缩放级别
     */
    private float zoomBackMap;
    private LongSparseArray<Marker> markers;
    private LongSparseArray<MarkerOptions> markersOptions;
    private LongSparseArray<Marker> checkListMarkers;
    private boolean isMarkerBack;
    private boolean isUp;
    private HashMap<MarkerOptions, Location> markerOpMap;
    private List<MarkerOptions> markerOptionsListInView;
    private List<Marker> clusterMarker;
    private int width;
    private int height;
    List<MarkerCluster> clusterTempList;
    private int gridSize;
    private boolean isNavigationMove;

    int checkState = 0;
    @ViewInject(R.id.layout_navi)
    View layout_navi;
    @ViewInject(R.id.layout_topinfo)
    View layout_topinfo;
    private com.lanrivan.circle.bean.Circle mCircle;


    public void onSelectMember(View selectView, boolean isHorizontal) {

        isUp = true;

        CircleMember tempCircleMember = (CircleMember) selectView.getTag();
        // The navigation bar is hidden when the selected member is the current user.
        if (tempCircleMember != null && tempCircleMember.getUser().getId().equals(Data.getMyInfo().getId())) {
            layout_navi.setVisibility(View.GONE);
        } else {
            layout_navi.setVisibility(View.VISIBLE);
        }
        showTabInfo(selectView, tempCircleMember);

        // The previous avatar's highlight is reset only when a different member is chosen, so
        // tapping the same member again keeps it.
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
            // indexOf returns -1 for a member not in the list, so index is 0 then and at least 1
            // otherwise.
            index = mCircle.getMembers().indexOf(tempCircleMember) + 1;
        }
        if (index >= 1) {
            Rect selectRect = new Rect(hs_mebmer.getLeft(), hs_mebmer.getTop(), hs_mebmer.getRight(), hs_mebmer.getBottom());

        }
        lastselectCircleImageView = circleImageView;
        lastselectImageView = radioImageView;
        lastselectTextView = textView1;
        lastMapStop = map_stop;


        Location loc = tempCircleMember.getLocation();
        currentLocationTemp = loc;

        // The member's user id is handed on so the selection also moves the map.
        onSelectMember(tempCircleMember.getUser().getId(), isHorizontal);
    }

    public void onMapFragmentOnClick() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.show();

            // The network check view is shown again only while checkState is 0.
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
            // The info panel is hidden only when something is selected: a map marker, a member, a
            // task or a place.
            if ((currentMarkMap != null && currentMarkerMap != null) || currentCircleMember != null || currentCheckList != null || currentPlace != null) {

                Animation animationDown = AnimationUtils.loadAnimation(getActivity(), R.anim.marker_down);
                animationDown.setFillAfter(true);
                layout_topinfo.clearAnimation();
                layout_topinfo.setVisibility(View.GONE);
            }

        }
    }


    public void unSelectMember() {
        isUp = false;
        if (lastselectCircleImageView != null) {
            lastselectCircleImageView.setBorderColor(getResources().getColor(R.color.white));
            lastselectImageView.setImageResource(R.drawable.shape_oval_white);
            CircleFragment fragment = (CircleFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
        }
        // The selected marker's background is reset before the references are cleared, since
        // afterwards there is no way to reach it.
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
        // The intro is shown only when the circle has at most one member and no invitation has
        // been sent.
        if (Data.getCurrentCircle().getMembers().size() <= 1) {
            boolean theOne = DataOperationUtil.getInviteMemberFromLocal();
            if (!theOne) { //未发送
                CircleFragment circleFragment = (CircleFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
                circleFragment.initIntro();
            }
        }
    }


    /**
     * The bitmap is width - 2 pixels square. For a width of 62 it is 60 by 60, the rectangle
     * covers rows 0 to 40, and SRC_OUT keeps only the circle pixels outside that rectangle,
     * leaving the bottom third of the disc.
     */
    private Drawable setAvatarNameBg(int width, int heigth, boolean isSelected) {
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
        // SRC_OUT draws the circle only where the red rectangle is absent, so the rectangle works
        // as a mask and never shows itself.
        paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));// 设置两张图片相交为空，留下上层图片的非相交部分
        canvas1.drawBitmap(output, 0, 0, paint1);
        BitmapDrawable bd = new BitmapDrawable(bitamp);
        return bd;

    }


    /**
     * 对MarkerOptions进行分簇
     */
    private void setCluster() {
        // Clusters are rebuilt from scratch on every call: only options whose screen point lies
        // within 0..width and 0..height are kept, and the result is compared with the previous
        // pass before any marker on the map is touched.
        Projection projection = aMap.getProjection();
        markerOptionsListInView.clear();

		/*
         * 找出在当前视图内的MarkerOption
		 */
        for (int i = 0; i < markersOptions.size(); i++) {
            MarkerOptions options = markersOptions.valueAt(i);
            Point p = projection.toScreenLocation(options.getPosition());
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
                boolean isIn = false;
				/*
				 * 如果当前分簇都不能包含当前Marker， 则新增一个分簇
				 */
                for (MarkerCluster cluster : clusterList) {
                    // An option joins the first cluster whose bounds contain it, so the order of
                    // options decides membership when bounds overlap.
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

        // The map is redrawn only when the clusters differ from the last pass; an unchanged
        // grouping keeps the existing cluster markers and visibility as they are.
        if (!compareClusterList(clusterTempList, clusterList)) {
            for (Marker marker : clusterMarker) {

                marker.destroy();

            }

            // Every member marker is hidden before cluster markers are added, so one point is
            // never drawn both as a member marker and inside a cluster icon.
            for (int i = 0; i < markers.size(); i++) {

                Marker m = markers.valueAt(i);
                m.setVisible(false);
            }


            // This list is what the next pass compares against, so it must be stored before the
            // new cluster markers are built from it.
            clusterTempList = clusterList;

            for (MarkerCluster markerCluster : clusterList) {

                markerCluster.setpositionAndIcon();

                // Only clusters holding more than one option get a map marker of their own here; a
                // cluster of one adds nothing.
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
        // Returns false whenever the two lists differ in size, without looking at their contents.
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

                                    // Options are matched by the user id of the location stored
                                    // for them in markerOpMap, so every option in either cluster
                                    // must have an entry there.
                                    if (markerOpMap.get(markerOpA).getUserId() == markerOpMap.get(markerOpB).getUserId()) {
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
                isSame = true;
            }

        }

        return isSame;
    }


    public void onEvent(CircleChanged event) {


        // 4: 成员变化
        if (event.getChangeType() == 4 && event.getCircleId().equals(mCircle.getId())) {
            this.refreshMemberHorizontal();

            LongSparseArray<User> users = new LongSparseArray<User>();


            for (CircleMember member : mCircle.getMembers()) {

                users.put(member.getUser().getId(), member.getUser());
            }

            // 移除已不在圈子中的成员的marker
            for (int i = 0; i < markers.size(); i++) {
                long userId = markers.keyAt(i);
                if (users.get(userId) == null) {
                    markers.get(userId).remove();
                    markers.delete(userId);
                    markersOptions.delete(userId);
                    // Deleting shifts the later entries down one index, so the same index is
                    // checked again rather than skipping the next key.
                    i--;
                }
            }

        }

        // 5: 地点变化
        if (event.getChangeType() == 5 && event.getCircleId().equals(mCircle.getId())) {
            Log.d("CircleMap", "CIRCLE_PLACE_CHANGED:" + event.getChangeType());
            refreshPlaces(mCircle.getPlaces());


        }

        // 7: 任务变化
        if (event.getChangeType() == 7 && event.getCircleId().equals(mCircle.getId())) {
            Log.d("CircleMap", "CIRCLE_SCHEDULES_CHANGED" + event.getChangeType());
            setCheckListUpMap(mCircle.getSchedules());

        }


    }

    public void onEvent(MarkerDelete event) {
        if (event.getMarker() != null) {
            hideCurrentMarkInfoWindow();
            setBottomButtonVisibility(true);
            onMapFragmentOnClick();
            com.lanrivan.circle.bean.Marker mk = markerHashMap.get(event.getMarker().getId());
            Marker markMap = mk != null ? markerMapMarkerHashMap.get(mk.getId()) : null;
            if (mk != null && markMap != null) {
                // The current selection is cleared only when it points at the marker being
                // deleted.
                if (currentMarkerMap != null && currentMarkerMap.getId().equals(mk.getId()) && ((currentMarkMap != null && currentMarkerMap != null) || currentCircleMember != null)) {
                    Log.d("CircleMap", "MarkerDelete");
                    currentMarkMap = null;
                    currentMarkerMap = null;
                    lastselectMarker = null;
                }

                // The map marker is removed first and then dropped from both maps keyed by marker
                // id, so neither map keeps a stale entry.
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
        com.lanrivan.circle.bean.Marker mk = event.getMarker();
        if (mk != null) {
            // isMarkerBack is set before the camera moves, so the camera callbacks can see that
            // this move came from returning to a marker.
            isMarkerBack = true;
            // Returning to a marker always uses zoomBackMap with no tilt or bearing and animates
            // for 1000 ms.
            aMap.animateCamera(CameraUpdateFactory
                    .newCameraPosition(new CameraPosition(mk.getLatlng(), zoomBackMap, 0, 0)), 1000, null);
        }
    }

    public void onEvent(BackMapCamera event){
        aMap.animateCamera(CameraUpdateFactory
                .newCameraPosition(new CameraPosition(new LatLng(event.getLatitude(), event.getLongitude()), zoomBackMap, 0, 0)), 1000, null);
    }


    /**
     * 初始化任务信息
     **/
    private void initCheckListMarker() {
        CheckListAPI.getUncompleteCheckList(Data.getCurrentCircleId(), new com.lanrivan.circle.api2.Callback<List<CheckList>>() {
            @Override
            public void onSuccess(List<CheckList> result) {
                // A null or empty result leaves the current task markers on the map unchanged.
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

        if (aMap != null) {

            // Markers from the previous list are destroyed first so that a refresh does not stack
            // a second marker on each task.
            for (int p = 0;p < checkListMarkers.size(); p ++){
                Marker checkMarker = checkListMarkers.valueAt(p);
                if (checkMarker != null){
                    checkMarker.destroy();
                }
            }
            checkLists.clear();

            for (int i = 0; i < list.size(); i++) {
                CheckList check = list.get(i);

                // Tasks without both coordinates cannot be placed and are skipped, so checkLists
                // holds only tasks that have a marker.
                if (check.getLatitude() == null || check.getLongitude() == null) {
                    continue;
                } else {
                    // 设置任务marker的具体信息
                    View view = getLayoutInflater().inflate(R.layout.checklist_marker, null);
                    View markerbg = view.findViewById(R.id.marker_bg);
                    ImageView markericon = (ImageView) view.findViewById(R.id.marker_icon);
                    markerbg.setVisibility(View.GONE);
                    // Levels 10, 20, 30 and 40 pick red, yellow, green and purple icons; any other
                    // level falls back to red.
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
                    // Anchor (0.5, 1.0) puts the bottom centre of the icon on the task position.
                    options.position(check.getLatLng()).period(10).draggable(false).anchor(0.5f, 1.0f).perspective(true);
                    Marker markerIcon = aMap.addMarker(options);
                    checkListMarkers.put(check.getId(), markerIcon);
                    checkLists.put(check.getId(), check);
                }
            }
        }
    }

    public void onEventMainThread(CheckListChange event) {

        // Events for a task without coordinates are ignored, since no marker could have been
        // placed for it.
        if (event.getCheckList() == null
                || event.getCheckList().getLatitude() == null
                || event.getCheckList().getLongitude() == null) {
            return;
        }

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
            // A completed or cleared task has its marker destroyed by task id.
            checkListMarkers.get(event.getCheckList().getId()).destroy();
        }

    }


    /**
     * 离线时间太长时显示头像中的停车图标,否则从列表中移除
     *
     * @param member
     */
    private void refreshHorizontalStop(CircleMember member) {
        if (horizontalViewHashMap == null || horizontalViewHashMap.size() == 0) {
            return;
        }
        View avatarView = horizontalViewHashMap.get(member.getUser().getId());
        if (avatarView != null) {
            ImageView map_stop = (ImageView) avatarView.findViewById(R.id.map_stop);
            // The current user's own avatar is never given the stop icon and never removed here.
            if (Data.getMyInfo().getId().equals(member.getUser().getId())) {

            } else {
                if (member.getLocation() != null && member.getLocation().getLastTime() != null) {
                    // The stop icon is shown only when the last update is more than 24 hours old;
                    // otherwise the view is dropped from horizontalViewHashMap.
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
        if (mCircle == null) {
            return;

        }
        List<CircleMember> members;
        if (mCircle.getMembers() == null) {
            members = null;
        } else {
            members = mCircle.getMembers();
        }

        latLngBounds = null;
        if (members != null && members.size() > 0) {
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
                latLngBounds = new LatLngBounds(myLatLng, myLatLng);
            }

            aMap.getProjection();

            for (CircleMember member : members) {
                // A member extends the bounds only if updated within the last 24 hours and
                // latitude or longitude is positive.
                if (member != null
                        && member.getLocation() != null
                        && !isTooLongNoUpdate_24(member)
                        && ((member.getLocation().getLatitude() != null && member.getLocation().getLatitude() > 0) || (member.getLocation().getLongitude() != null && member.getLocation().getLongitude() > 0))

                    ) {
                    if (latLngBounds == null) {
                        latLngBounds = new LatLngBounds(member.getLocation().getLatLng(), member.getLocation().getLatLng());
                    }

                    if (!latLngBounds.contains(member.getLocation().getLatLng())) {
                        latLngBounds = latLngBounds.including(member.getLocation().getLatLng());
                    }
                }


            }

            if (latLngBounds != null) {
                // When every point is the same, bounds cannot be fitted, so the camera goes to
                // that point at zoomDefault instead.
                if (latLngBounds.northeast.equals(latLngBounds.southwest)) {
                    aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLngBounds.northeast, zoomDefault, 0, 0)), 500, null);
                } else {
                    if (isMapload) {
                        // Padding is 5/4 of the action bar height, so a 56 px bar gives 70 px
                        // around the fitted bounds.
                        aMap.animateCamera(CameraUpdateFactory
                                .newLatLngBounds(latLngBounds, AndroidUtil.getActionBarHeight(getActivity()) * 5 / 4));
                    } else {
                        aMap.animateCamera(CameraUpdateFactory
                                .newLatLngBounds(latLngBounds, AndroidUtil.getActionBarHeight(getActivity()) * 5 / 4));
                    }
                }
                // Called after the camera animation has been started, not after it has finished.
                getCurrentZoom();
            }
        }
    }



}
