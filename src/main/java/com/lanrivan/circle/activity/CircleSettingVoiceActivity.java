/*
 * Shows five switches that control which notifications are received for one circle: a master
 * switch plus check-in, low battery, circle and list. Starting states come from the circle's
 * stored option. Each later flip records a 0 or 1 in tempCircleOption and uploads all five values.
 * The master switch uploads its own value in all five positions, and on success copies it onto the
 * other four switches. Three boolean flags stop the echoed setChecked calls from causing more
 * uploads.
 */
package com.lanrivan.circle.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.CompoundButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.lanrivan.circle.R;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.OptionAPI;
import com.lanrivan.circle.bean.Circle;
import com.lanrivan.circle.bean.CircleOption;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.view.SwitchButton;

public class CircleSettingVoiceActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener {

    @ViewInject(R.id.sb_total)
    SwitchButton sbTotal;
    @ViewInject(R.id.sb_checkin)
    SwitchButton sbCheckin;
    @ViewInject(R.id.sb_battery_low)
    SwitchButton sbBatteryLow;
    @ViewInject(R.id.sb_circle)
    SwitchButton sbCircle;
    @ViewInject(R.id.sb_list)
    SwitchButton sbList;
    /**
     * Replaced in init by the circle's option and used only to set the starting switch states.
     */
    private CircleOption circleOption = new CircleOption();
    private Circle circle;
    /**
     * Collects the values set by switch changes, and every upload sends all five of its fields. It
     * starts as a fresh CircleOption rather than a copy of circleOption.
     */
    private CircleOption tempCircleOption = new CircleOption();
    /**
     * isInit mutes change callbacks while init sets the starting states. isSetAll blocks per-kind
     * uploads while the master switch copies its state to the others. isAll makes
     * updateLoadCircleOption skip its request during a master update or while a switch is flipped
     * back after a failed upload.
     */
    private boolean isInit = true;
    private boolean isSetAll = false;
    private boolean isAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_setting_voice);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        // When the "circle_id" extra is missing it defaults to 0, and 0 selects the current
        // circle; any other id is looked up with Data.getCircle.
        Long circle_id = getIntent().getLongExtra("circle_id", 0L);
        Log.d("GZB", "circle_id:" + circle_id);
        if (circle_id == 0) {
            circle = Data.getCurrentCircle();
        } else {
            circle = Data.getCircle(circle_id);
        }
        circleOption = circle.getOption();
        // A switch is on only when its field equals 1, so 0 or 2 both show off; a null option
        // shows all five switches off.
        if (circleOption != null) {
            sbTotal.setChecked((circleOption.getReceive() == 1));
            sbCheckin
                    .setChecked((circleOption.getReceiveCheckin() == 1));
            sbBatteryLow.setChecked((circleOption.getReceiveBattery() == 1));
            sbCircle.setChecked((circleOption.getReceiveCircle() == 1));
            sbList.setChecked((circleOption.getReceiveList() == 1));
        } else {
            sbTotal.setChecked(false);
            sbCheckin.setChecked(false);
            sbBatteryLow.setChecked(false);
            sbCircle.setChecked(false);
            sbList.setChecked(false);
        }

        // Cleared only after all setChecked calls, so the starting states are not uploaded.
        isInit = false;
    }

    @Override
    @OnCompoundButtonCheckedChange({R.id.sb_total, R.id.sb_checkin,
            R.id.sb_battery_low, R.id.sb_circle, R.id.sb_list})
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // During init every change is ignored. After that the master switch always uploads, while
        // the other four upload only when no master update is in progress.
        if (!isInit) {
            switch (buttonView.getId()) {
                case R.id.sb_circle:
                    if (!isSetAll) {
                        tempCircleOption.setReceiveCircle(isChecked ? 1 : 0);
                        updateLoadCircleOption(buttonView, isChecked);
                    }
                    break;
                case R.id.sb_total:
                    // Raised here and cleared by either callback of updateLoadAllOption.
                    isAll = true;
                    tempCircleOption.setReceive(isChecked ? 1 : 0);
                    updateLoadAllOption(buttonView, isChecked);
                    break;
                case R.id.sb_checkin:
                    if (!isSetAll) {
                        tempCircleOption.setReceiveCheckin(isChecked ? 1 : 0);
                        updateLoadCircleOption(buttonView, isChecked);
                    }
                    break;
                case R.id.sb_battery_low:
                    if (!isSetAll) {
                        tempCircleOption.setReceiveBattery(isChecked ? 1 : 0);
                        updateLoadCircleOption(buttonView, isChecked);
                    }
                    break;
                case R.id.sb_list:
                    if (!isSetAll) {
                        tempCircleOption.setReceiveList(isChecked ? 1 : 0);
                        updateLoadCircleOption(buttonView, isChecked);
                    }
                    break;

            }
        }
    }

    private void updateLoadCircleOption(final CompoundButton buttonView,
                                        final boolean isChecked) {
        showLoadingDialog();
        if (!isAll) {
            // Disabling the switch stops another flip of it until the reply arrives; both
            // callbacks enable it again.
            buttonView.setEnabled(false);
            OptionAPI.uploadNoticeReceive(circle.getId(),
                    tempCircleOption.getReceive(),
                    tempCircleOption.getReceiveCheckin(),
                    tempCircleOption.getReceiveBattery(),
                    tempCircleOption.getReceiveCircle(),
                    tempCircleOption.getReceiveList(),
                    new Callback<CircleOption>() {
                        @Override
                        public void onSuccess(CircleOption data) {
                            super.onSuccess(data);
                            buttonView.setEnabled(true);
                            hideLoadingDialog();
                            // The server's returned option is stored on the circle;
                            // tempCircleOption is left as it is.
                            circle.setOption(data);
                        }

                        @Override
                        public void onFailure(String code, String message) {
                            super.onFailure(code, message);
                            buttonView.setEnabled(true);
                            // The revert re-enters onCheckedChanged, which resets the temp field.
                            // For example, a failed check-in "on" sets receiveCheckin back to 0,
                            // and isAll then makes updateLoadCircleOption skip the upload.
                            isAll = true;
                            buttonView.setChecked(!isChecked);
                            isAll = false;
                            hideLoadingDialog();
                            TipUtil.show(message);
                        }
                    }
            );
        }
    }


    /**
     * Sends the master value in all five positions; for example, turning the master on uploads
     * 1,1,1,1,1.
     */
    private void updateLoadAllOption(final CompoundButton buttonView,
                                     final boolean isChecked) {
        // Stays true until a callback runs, so the per-kind branches ignore every change in the
        // meantime.
        isSetAll = true;
        showLoadingDialog();
        OptionAPI.uploadNoticeReceive(circle.getId(),
                tempCircleOption.getReceive(), tempCircleOption.getReceive(),
                tempCircleOption.getReceive(),
                tempCircleOption.getReceive(),
                tempCircleOption.getReceive(),
                new Callback<CircleOption>() {
                    @Override
                    public void onSuccess(CircleOption data) {
                        super.onSuccess(data);
                        hideLoadingDialog();
                        circle.setOption(data);
                        // The four setChecked calls below re-enter onCheckedChanged, but isSetAll
                        // is still true, so they only move the switches. The flags are cleared
                        // after them.
                        tempCircleOption.setReceiveCheckin(isChecked ? 1 : 0);
                        tempCircleOption.setReceiveBattery(isChecked ? 1 : 0);
                        tempCircleOption.setReceiveCircle(isChecked ? 1 : 0);
                        tempCircleOption.setReceiveList(isChecked ? 1 : 0);
                        sbCircle.setChecked(isChecked);
                        sbBatteryLow.setChecked(isChecked);
                        sbCheckin.setChecked(isChecked);
                        sbList.setChecked(isChecked);
                        isAll = false;
                        isSetAll = false;
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        super.onFailure(code, message);
                        Log.d("GZB", "updateLoadAllOption onFailure");
                        // Raising isInit makes onCheckedChanged ignore the revert completely, so
                        // the master field is restored by hand below. For example, a failed
                        // turn-on sets the switch back off and receive back to 0.
                        isInit = true;
                        buttonView.setChecked(!isChecked);
                        isInit = false;
                        tempCircleOption.setReceive(isChecked ? 0 : 1);
                        hideLoadingDialog();
                        TipUtil.show(message);
                        isAll = false;
                        isSetAll = false;
                    }
                });
    }
}
