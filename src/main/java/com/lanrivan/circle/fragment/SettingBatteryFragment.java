/*
 * Shows the user's own battery-sharing switch, bound to the stored user option, above a list of
 * circles that each show the circle's battery-sharing flag. onCreateView reads the option from
 * Data, sets the switch, then builds the rows in init. Toggling the switch uploads all five
 * sharing flags with only the battery flag changed. On success the new flag goes into the
 * in-memory option, Data and local JSON storage, and the list adapter learns whether global
 * sharing is on. On failure the switch is put back without firing the listener again.
 */
package com.lanrivan.circle.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.lanrivan.circle.R;
import com.lanrivan.circle.adapter.SharingAdapter;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.OptionAPI;
import com.lanrivan.circle.bean.Circle;
import com.lanrivan.circle.bean.UserOption;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.util.DataOperationUtil;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.util.UserOperationUtil;
import com.lanrivan.circle.view.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingBatteryFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    private SwitchButton sharingUserBatteryBtn = null;
    private View view;
    private ListView listView;
    private SharingAdapter adapter;
    private List<HashMap<String, Object>> data = new ArrayList<>();
    private UserOption userOption = null;
    /**
     * Holds the state last requested by the switch; both upload callbacks read this field rather
     * than their own isChecked, so a later toggle changes what an earlier reply applies.
     */
    boolean ispressed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_setting_battery, container, false);
        userOption = Data.getMyOption();


        listView = (ListView) view.findViewById(R.id.linear);
        sharingUserBatteryBtn = (SwitchButton) view.findViewById(R.id.switchbutton);
        // The state is set before the listener is attached, so this initial setChecked does not
        // start an upload.
        sharingUserBatteryBtn.setChecked(userOption.getShare_battery() == 1);
        sharingUserBatteryBtn.setOnCheckedChangeListener(this);
        init();
        return view;
    }

    public static BaseFragment newInstance() {
        return new SettingBatteryFragment();
    }

    /**
     * Builds one row map per non-null circle; only circle_type, circle_name and circle_sharing are
     * bound to views by the key and id arrays, while circle_id, sharing_type and circle_option
     * ride along unbound.
     */
    private void init() {
        for (Circle circle : Data.getCircles()) {
            if (circle != null) {
                HashMap<String, Object> ha = new HashMap<>();
                ha.put("circle_type", UserOperationUtil.getCircleImage(circle.getType()));
                ha.put("circle_name", circle.getName());
                ha.put("circle_sharing", circle.getOption().getShareBattery());
                ha.put("circle_id", circle.getId());
                ha.put("sharing_type", "settingBattery");
                ha.put("circle_option", circle.getOption());
                data.add(ha);

            }
        }

        adapter = new SharingAdapter(getActivity(), data, R.layout.item_sharing_setting, new String[]{"circle_type", "circle_name", "circle_sharing"}, new int[]{R.id.img_circle_type, R.id.tv_circle_name, R.id.switchbutton});
        // Rows start with the adapter's disabled flag set when the user's own battery sharing is
        // on (share_battery == 1).
        adapter.disabled= userOption.getShare_battery()==1;
        listView.setAdapter(adapter);


    }


    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // The switch stays disabled until the request answers, so no second toggle can start
        // meanwhile.
        buttonView.setEnabled(false);
        // Maps the boolean to the 0/1 form the option uses; for example switching on sends battery
        // 1 and resends location, history, transport and network unchanged.
        final Integer sharingBattery = isChecked ? 1 : 0;
        ispressed = isChecked;
        if (userOption != null)
            OptionAPI.uploadUserOption(userOption.getShare_location(), userOption.getShare_history(), userOption.getShare_transport(),sharingBattery, userOption.getShare_network(), new Callback<UserOption>() {
                @Override
                public void onSuccess(UserOption data) {
                    // userOption changes only after the server accepts, and before Data and the
                    // JSON copy are written, so both store the new flag.
                    userOption.setShare_battery(sharingBattery);
                    buttonView.setEnabled(true);
                    // ischange is cleared and the list invalidated so rows are rebuilt with the
                    // new disabled value.
                    adapter.disabled=ispressed;
                    adapter.ischange=false;
                    adapter.notifyDataSetInvalidated();
                    Data.setMyOption(userOption);
                    DataOperationUtil.setMyOptionToLocal(JSON.toJSONString(userOption));
                }

                @Override
                public void onFailure(String status, String message) {
                    TipUtil.show(message);
                    buttonView.setEnabled(true);
                    // Detaching the listener around the revert keeps setChecked(!ispressed) from
                    // re-entering onCheckedChanged and sending a second upload.
                    buttonView.setOnCheckedChangeListener(null);
                    buttonView.setChecked(!ispressed);
                    buttonView.setOnCheckedChangeListener(SettingBatteryFragment.this);

                }
            });
    }

}
