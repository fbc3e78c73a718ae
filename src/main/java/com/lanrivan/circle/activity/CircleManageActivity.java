/*
 * Manages one circle's settings screen. It finds the circle from an id extra or the current
 * circle, and picks dissolve or quit actions and editable rows depending on whether the signed-in
 * user owns it. It shows counts of places, markers and checklists, and uploads sharing options
 * when the user flips a switch. Each individual switch sends the whole option set to OptionAPI.
 * The "share all" switch sends its one value for every field and then copies it onto the four
 * individual switches. The flags isIniting and isAll are shared between the change handler and the
 * upload callbacks, so switch changes made by code do not start uploads of their own. onResume
 * refreshes the counts with one manager-info request, and onEventMainThread updates the member
 * count and name when CircleChanged events arrive.
 */
package com.lanrivan.circle.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.lanrivan.circle.R;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.CheckListAPI;
import com.lanrivan.circle.api2.CircleAPI;
import com.lanrivan.circle.api2.MarkerAPI;
import com.lanrivan.circle.api2.OptionAPI;
import com.lanrivan.circle.bean.CheckList;
import com.lanrivan.circle.bean.Circle;
import com.lanrivan.circle.bean.CircleOption;
import com.lanrivan.circle.bean.User;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.event.CircleChanged;
import com.lanrivan.circle.util.DateUtil;
import com.lanrivan.circle.util.IntentOperationUtil;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.util.UserOperationUtil;
import com.lanrivan.circle.view.SwitchButton;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

public class CircleManageActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    @ViewInject(R.id.btn_list)
    View btnList;
    @ViewInject(R.id.btn_mark)
    View btnMark;
    @ViewInject(R.id.btn_place)
    View btnPlace;
    @ViewInject(R.id.btn_voice_setting)
    View btnVoiceSetting;
    @ViewInject(R.id.tv_circle_name)
    TextView circle_name;
    @ViewInject(R.id.tv_circle_create_time)
    TextView circle_crete_time;
    @ViewInject(R.id.tv_member_num)
    TextView member_num;
    @ViewInject(R.id.tv_quit_circle)
    TextView quit_circle;
    @ViewInject(R.id.tv_list)
    TextView tvList;
    @ViewInject(R.id.tv_manager_name)
    TextView tvManagerName;
    @ViewInject(R.id.img_circle_type)
    ImageView imgCircleType;
    @ViewInject(R.id.layout_circle_member)
    View layout_circle_member;
    @ViewInject(R.id.layout_quit_circle)
    View layout_quit_circle;
    @ViewInject(R.id.layout_circle_name)
    View layout_circle_name;
    @ViewInject(R.id.circle_marker)
    TextView circle_marker;
    @ViewInject(R.id.circle_place)
    TextView circle_place;
    @ViewInject(R.id.btn_location)
    SwitchButton btn_location;
    @ViewInject(R.id.btn_foot)
    SwitchButton btn_foot;
    @ViewInject(R.id.btn_wifi)
    SwitchButton btn_wifi;
    @ViewInject(R.id.btn_power)
    SwitchButton btn_power;
    @ViewInject(R.id.sb_private)
    SwitchButton sbPrivate;

    /**
     * True while a share-all upload is in flight or while a switch is being reverted; while it is
     * set, updateLoadCircleOption does nothing, so switch changes made by code send no uploads of
     * their own.
     */
    private boolean isAll = false;
    /**
     * True only while init copies the stored options onto the switches; onCheckedChanged returns
     * at once during that time.
     */
    private boolean isIniting = false;
    private Circle circle;
    User user;
    /**
     * The circle's stored options; when null, every switch is disabled, and the upload paths read
     * the circle id from it.
     */
    private CircleOption circleOption;
    /**
     * Collects the values that are sent; it is a new object, not filled from circleOption, and
     * each toggle sets only its own field.
     */
    private CircleOption tempCircleOption = new CircleOption();;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_manage);
        ViewUtils.inject(this);
        this.setTitle(this.getResources().getString(R.string.action_settingcircle));
        context = this;
        // An absent extra yields 0, which selects the current circle rather than a lookup by id.
        Long circle_id = getIntent().getLongExtra("circle_id", 0L);
        Log.d("GZB", "circle_id:" + circle_id);
        if (circle_id == 0) {
            circle = Data.getCurrentCircle();
        } else {
            circle = Data.getCircle(circle_id);
        }

        user = Data.getMyInfo();

        // Without a circle nothing is initialised, and setNum also returns early, so the screen
        // keeps its layout defaults.
        if (circle != null) {
            init();
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, the first one included, so the server's counts replace the ones
        // init set from local data.
        setNum();
        super.onResume();

    }

    private void init() {
        if (user != null) {
            // Ids are compared with equals, not ==, because they are boxed Longs; the owner gets
            // the dissolve action, everyone else the quit action.
            if (user.getId().equals(circle.getOwnerId())) {
                quit_circle.setText("解散圈子");
                layout_quit_circle.setOnClickListener(deleteBtnClicked);
            } else {
                quit_circle.setText("退出圈子");
                circle_name.setCompoundDrawables(null, null, null, null);
                layout_circle_member.setVisibility(View.GONE);
                layout_quit_circle.setOnClickListener(quitBtnClicked);
                layout_circle_name.setOnClickListener(null);
                layout_circle_name.setBackgroundColor(getResources().getColor(R.color.white));
            }
        } else {
            // With no user info the screen is set up exactly as for a non-owner member.
            quit_circle.setText("退出圈子");
            circle_name.setCompoundDrawables(null, null, null, null);
            layout_circle_member.setVisibility(View.GONE);
            layout_quit_circle.setOnClickListener(quitBtnClicked);
            layout_circle_name.setOnClickListener(null);
            layout_circle_name.setBackgroundColor(getResources().getColor(R.color.white));
        }
        // Types 1 to 3 pick their own icon; any other type falls back to the friend icon.
        switch (circle.getType()) {
        case 1:
            imgCircleType.setImageResource(R.drawable.ic_circle_home);
            break;
        case 2:
            imgCircleType.setImageResource(R.drawable.ic_circle_two);
            break;
        case 3:
            imgCircleType.setImageResource(R.drawable.ic_circle_friend);
            break;
        default:
            imgCircleType.setImageResource(R.drawable.ic_circle_friend);
            break;
        }
        // An exception in any line here leaves the later texts at their layout defaults; a missing
        // owner user only leaves the manager name unset.
        try {
            circle_name.setText(circle.getName());
            User owner = Data.getUser(circle.getId(), circle.getOwnerId());
            if (owner != null) {
                tvManagerName.setText(owner.getNickname());
            }
            circle_crete_time.setText("创建于" + DateUtil.getTimeString(DateUtil.SimpleDateFormat__YYYYMMDD, circle.getCreateTime()));
            member_num.setText(circle.getMembers().size() + "人");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // isIniting brackets the setChecked calls, so the listener ignores the changes they cause
        // and sends no uploads.
        circleOption = circle.getOption();
        if (circleOption != null) {
            isIniting = true;
            btn_location.setChecked(circleOption.shareLocation());
            btn_foot.setChecked(circleOption.shareHistory());
            btn_wifi.setChecked(circleOption.shareNetwork());
            btn_power.setChecked(circleOption.shareBattery());
            sbPrivate.setChecked(circleOption.shareAll());
            isIniting = false;

        } else {
            btn_location.setEnabled(false);
            btn_foot.setEnabled(false);
            btn_wifi.setEnabled(false);
            btn_power.setEnabled(false);
            sbPrivate.setEnabled(false);
        }

        // These give early values; setNum's response from onResume overwrites the place and marker
        // counts.
        setPlaceNum();
        setMarkerNum();
    }

    /**
     * xUtils binds these ids to this method; the name and member rows still check ownership here,
     * so their editors open only for the owner even if the row is clickable.
     */
    @OnClick({ R.id.layout_circle_name, R.id.btn_place, R.id.btn_list, R.id.btn_mark, R.id.layout_circle_member, R.id.btn_voice_setting })
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_circle_name:
            if (user != null && circle != null && circle.getOwnerId().equals(user.getId())) {
                IntentOperationUtil.startEditCircleNameActivity(context, circle.getId());
            }
            break;
        case R.id.btn_place:
            IntentOperationUtil.startPlace(this);
            break;
        case R.id.btn_list:
            IntentOperationUtil.startListActivity(this);
            break;
        case R.id.btn_mark:
            IntentOperationUtil.startMarkers(this);
            break;
        case R.id.layout_circle_member:
            if (user != null && circle != null && circle.getOwnerId().equals(user.getId())) {
                IntentOperationUtil.startMemberManageActivity(context, circle.getId());
            }
            break;
        case R.id.btn_voice_setting:
            IntentOperationUtil.startCircleSettingVoice(this);
            break;
        }
    }

    /**
     * Asks for confirmation, then dissolves the circle on the server; on success it removes the
     * circle locally, posts change type 2 and closes the screen, and on failure it only shows the
     * server message.
     */
    private View.OnClickListener deleteBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            UserOperationUtil.onCreateDialog(CircleManageActivity.this, "提示", "确定解散 " + circle.getName() + " 圈子？", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is read once before the request, so the callback removes and
                    // announces that same circle.
                    final Long circleId = circle.getId();
                    CircleAPI.deleteCircle(circleId, new Callback<Void>() {

                        @Override
                        public void onSuccess(Void data) {
                            Data.delCircle(circleId);
                            EventBus.getDefault().post(new CircleChanged(circleId, 2));
                            TipUtil.show("您已解散 " + circle.getName() + " 圈子");
                            CircleManageActivity.this.finish();
                        }

                        @Override
                        public void onFailure(String code, String message) {
                            TipUtil.show(message);

                        }
                    });

                }
            }, "取消").show();

        }
    };

    /**
     * Created while the activity is constructed, so its posts run on the main thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Same flow as dissolving, but the request removes only the current user from the circle.
     */
    private View.OnClickListener quitBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            UserOperationUtil.onCreateDialog(CircleManageActivity.this, "提示", "确定退出" + circle.getName() + " 圈子？", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Long circleId = circle.getId();
                    CircleAPI.quitFromCircle(circleId, new Callback<Void>() {

                        @Override
                        public void onSuccess(Void data) {
                            Data.delCircle(circleId);
                            EventBus.getDefault().post(new CircleChanged(circleId, 2));
                            TipUtil.show("您已退出 " + circle.getName() + " 圈子");
                            CircleManageActivity.this.finish();
                        }

                        @Override
                        public void onFailure(String code, String message) {
                            TipUtil.show(message);
                        }
                    });

                }
            }, "取消").show();
        }
    };

    @OnCompoundButtonCheckedChange({ R.id.btn_location, R.id.sb_private, R.id.btn_foot, R.id.btn_wifi, R.id.btn_power })
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ignores the changes that init makes while copying stored options onto the switches.
        if (isIniting) {
            return;
        }
        final boolean isChecked2 = isChecked;
        final CompoundButton buttonView2 = buttonView;

        switch (buttonView.getId()) {
        case R.id.btn_location:
            tempCircleOption.setShareLocation(isChecked ? 1 : 0);
            updateLoadCircleOption(buttonView2, isChecked2);
            break;
        case R.id.sb_private:
            // Set before the upload, so the four setChecked calls after a share-all success do not
            // each send their own upload.
            isAll = true;
            tempCircleOption.setShare(isChecked ? 1 : 0);
            updateLoadAllCircleOption(buttonView2, isChecked2);
            break;
        case R.id.btn_foot:
            tempCircleOption.setShareHistory(isChecked ? 1 : 0);
            updateLoadCircleOption(buttonView2, isChecked2);
            break;
        case R.id.btn_wifi:
            tempCircleOption.setShareNetwork(isChecked ? 1 : 0);
            updateLoadCircleOption(buttonView2, isChecked2);
            break;
        case R.id.btn_power:
            tempCircleOption.setShareBattery(isChecked ? 1 : 0);
            updateLoadCircleOption(buttonView2, isChecked2);
            break;

        }

    }

    /**
     * Sends all six fields of tempCircleOption; when isAll is set it does nothing, which absorbs
     * the changes that come from share-all mirroring and from reverts.
     */
    private void updateLoadCircleOption(final CompoundButton buttonView2, final boolean isChecked2) {
        if (!isAll) {
            showLoadingDialog();
            OptionAPI.uploadCircleOption(circleOption.getCircleId(), tempCircleOption.getShareLocation(), tempCircleOption.getShareHistory(),
                    tempCircleOption.getShareTransport(), tempCircleOption.getShareBattery(), tempCircleOption.getShareNetwork(), tempCircleOption.getShare(),
                    new Callback<CircleOption>() {

                        @Override
                        public void onSuccess(CircleOption data) {
                            hideLoadingDialog();
                            // The server's returned options replace the circle's stored options.
                            circle.setOption(data);
                            circleOption.setShareLocation(circleOption.getShareLocation());
                            circleOption.setShareHistory(circleOption.getShareHistory());

                        }

                        @Override
                        public void onFailure(String code, String message) {
                            hideLoadingDialog();
                            TipUtil.show(message);
                            // Reverts the switch with isAll forced on, so the change back is not
                            // uploaded; for example, a failed attempt to turn location on leaves
                            // the switch off and sets the location field back to 0 without a
                            // second request.
                            boolean wasAll = isAll;
                            isAll = true;
                            buttonView2.setChecked(!isChecked2);
                            isAll = wasAll;
                        }
                    });

        }
    }

    /**
     * Sends the share-all value in all six slots; turning the switch on sends 1 six times, turning
     * it off sends 0 six times.
     */
    private void updateLoadAllCircleOption(final CompoundButton buttonView2, final boolean isChecked2) {

        showLoadingDialog();
        OptionAPI.uploadCircleOption(circleOption.getCircleId(), tempCircleOption.getShare(), tempCircleOption.getShare(), tempCircleOption.getShare(),
                tempCircleOption.getShare(), tempCircleOption.getShare(), tempCircleOption.getShare(), new Callback<CircleOption>() {

                    @Override
                    public void onSuccess(CircleOption data) {
                        circle.setOption(data);
                        hideLoadingDialog();
                        // Each setChecked calls onCheckedChanged again, which updates the matching
                        // field but uploads nothing, because isAll is cleared only after all four
                        // switches are set.
                        mHandler.post(new Runnable() {
                            public void run() {
                                btn_location.setChecked(isChecked2);
                                btn_foot.setChecked(isChecked2);
                                btn_wifi.setChecked(isChecked2);
                                btn_power.setChecked(isChecked2);
                                isAll = false;
                            }
                        });
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        TipUtil.show(message);
                        hideLoadingDialog();
                        // On failure the share-all switch keeps its new position; only the flag is
                        // cleared.
                        isAll = false;
                    }
                });
    }

    /**
     * Change type 4 recounts members from the circle's own list; type 3 reads the new name from
     * Data for the changed circle.
     */
    public void onEventMainThread(CircleChanged event) {
        if (event.getChangeType() == 4 && event.getCircleId().equals(circle.getId())) {
            member_num.setText(circle.getMembers().size() + "人");
        } else if (event.getChangeType() == 3 && event.getCircleId() != null && event.getCircleId().equals(circle.getId())) {
            circle_name.setText(Data.getCircle(event.getCircleId()).getName());
        }

    }

    /**
     * A positive count is shown in brackets; zero or less shows "( 0 )", and a failed request
     * shows a plain label instead of a number.
     */
    private void setMarkerNum() {
        MarkerAPI.count(circle.getId(), new Callback<Long>() {

            @Override
            public void onSuccess(Long data) {
                if (data > 0) {
                    circle_marker.setText("（" + data + "）");
                } else {
                    circle_marker.setText("（ 0 ）");
                }
                super.onSuccess(data);
            }

            @Override
            public void onFailure(String code, String message) {
                circle_marker.setText("地图标记");
                super.onFailure(code, message);
            }
        });
    }

    /**
     * Counts places from the circle's local list; a null or empty list shows "( 0 )".
     */
    private void setPlaceNum() {
        if (circle.getPlaces() != null && circle.getPlaces().size() > 0) {
            circle_place.setText("（" + circle.getPlaces().size() + "）");

        } else {
            circle_place.setText("（ 0 ）");
        }
    }

    /**
     * count and the two flags are shared by the two callbacks in setList and are reset at the
     * start of each call.
     */
    private int count = 0;
    private boolean isGotUmcompleList = false;
    private boolean isGotCompleList = false;

    /**
     * Requests incomplete and complete checklists at the same time and writes their summed size
     * only after both have succeeded; for example, 3 and 5 show "( 8 )". If either request fails,
     * the label is left unchanged. Locking on the activity keeps the shared counter and flags
     * consistent between the two callbacks.
     */
    private void setList() {
        isGotUmcompleList = false;
        isGotCompleList = false;
        count = 0;

        CheckListAPI.getUncompleteCheckList(circle.getId(), new Callback<List<CheckList>>() {

            @Override
            public void onSuccess(List<CheckList> data) {
                if (data != null) {
                    synchronized (CircleManageActivity.this) {
                        count += data.size();
                        isGotUmcompleList = true;
                        if (isGotCompleList && isGotUmcompleList) {
                            tvList.setText("（ " + count + " ）");
                        }
                    }

                }
            }

            @Override
            public void onFailure(String code, String message) {

            }
        });
        CheckListAPI.getCompleteCheckList(circle.getId(), new Callback<List<CheckList>>() {

            @Override
            public void onSuccess(List<CheckList> data) {
                if (data != null) {
                    synchronized (CircleManageActivity.this) {
                        count += data.size();
                        isGotCompleList = true;
                        if (isGotCompleList && isGotUmcompleList) {
                            tvList.setText("（ " + count + " ）");
                        }
                    }

                }
            }

            @Override
            public void onFailure(String code, String message) {

            }
        });
    }

    /**
     * One request returns all three counts; String.valueOf on a missing key's null value shows the
     * text "null".
     */
    private void setNum() {
        if (circle == null || circle.getId() == null) {
            return;
        }
        CircleAPI.getCircleManagerInfo(circle.getId(), new Callback<HashMap<String, Long>>() {

            @Override
            public void onSuccess(HashMap<String, Long> data) {
                super.onSuccess(data);
                circle_place.setText("（" + String.valueOf(data.get("place_count")) + "）");
                circle_marker.setText("（" + String.valueOf(data.get("marker_count")) + "）");
                tvList.setText("（ " + String.valueOf(data.get("schedule_count")) + " ）");
            }

            @Override
            public void onFailure(String code, String message) {
                super.onFailure(code, message);
                TipUtil.show(message);
            }
        });
    }
}
