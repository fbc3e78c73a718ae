/*
 * Binds the user's own location-sharing switch to the stored user option and lists the circles
 * with each circle's location-sharing flag. onCreateView takes the option from Data, sets the
 * switch and fills the list via init. Each toggle uploads all five sharing flags, with location
 * replaced by 0 or 1 as the first argument. Success writes the new flag to the option, to Data and
 * to local JSON and refreshes the adapter. Failure shows the message and silently returns the
 * switch to its former state.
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

public class SettingPositionFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    /**
     * Although it has the same name as in the history screen, this switch drives share_location.
     */
    private SwitchButton sharingUserPosBtn = null;
    private UserOption userOption = null;
    private View view;
    private List<HashMap<String, Object>> data = new ArrayList<>();
    private ListView listView;
    private SharingAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_setting_position, container, false);
        userOption = Data.getMyOption();
        listView = (ListView) view.findViewById(R.id.linear);
        sharingUserPosBtn = (SwitchButton) view.findViewById(R.id.switchbutton);
        // Applied before the listener is set, so the saved state does not trigger an upload on
        // creation.
        sharingUserPosBtn.setChecked(userOption.getShare_location() == 1);
        sharingUserPosBtn.setOnCheckedChangeListener(this);
        init();
        return view;
    }

    public static BaseFragment newInstance() {
        return new SettingPositionFragment();
    }

    /**
     * For every non-null circle a row map is added; the adapter binds only circle_type,
     * circle_name and circle_sharing (here the location flag) to views, and the other three keys
     * stay unbound in the map.
     */
    private void init() {
        for (Circle circle : Data.getCircles()) {
            if (circle != null) {
                HashMap<String, Object> ha = new HashMap<>();
                ha.put("circle_type", UserOperationUtil.getCircleImage(circle.getType()));
                ha.put("circle_name", circle.getName());
                ha.put("circle_sharing", circle.getOption().getShareLocation());
                ha.put("circle_id", circle.getId());
                ha.put("sharing_type", "settingPosition");
                ha.put("circle_option", circle.getOption());
                data.add(ha);

            }
        }

        adapter = new SharingAdapter(getActivity(), data, R.layout.item_sharing_setting, new String[]{"circle_type", "circle_name", "circle_sharing"}, new int[]{R.id.img_circle_type, R.id.tv_circle_name, R.id.switchbutton});
        // The adapter starts disabled when share_location is 1.
        adapter.disabled = userOption.getShare_location() == 1;
        listView.setAdapter(adapter);
    }


    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // The switch stays disabled until the request answers, which blocks overlapping toggles.
        buttonView.setEnabled(false);
        // For example switching on yields 1 for location, and the other four flags are resent from
        // userOption unchanged.
        final Integer sharingLoc = isChecked ? 1 : 0;
        if (userOption != null)
            OptionAPI.uploadUserOption(sharingLoc, userOption.getShare_history(), userOption.getShare_transport(), userOption.getShare_battery(), userOption.getShare_network(), new Callback<UserOption>() {
                @Override
                public void onSuccess(UserOption data) {
                    // Local state changes only after the server accepts, then goes to Data and is
                    // saved as JSON, so all copies agree.
                    userOption.setShare_location(sharingLoc);
                    buttonView.setEnabled(true);
                    adapter.disabled=isChecked;
                    // ischange is cleared and the list notified so rows redraw with the updated
                    // disabled flag.
                    adapter.ischange=false;
                    adapter.notifyDataSetChanged();
                    Data.setMyOption(userOption);
                    DataOperationUtil.setMyOptionToLocal(JSON.toJSONString(userOption));
                }

                @Override
                public void onFailure(String status, String message) {
                    TipUtil.show(message);
                    buttonView.setEnabled(true);
                    // The listener is removed during the revert; otherwise setChecked(!isChecked)
                    // would re-enter onCheckedChanged and upload the old value.
                    buttonView.setOnCheckedChangeListener(null);
                    buttonView.setChecked(!isChecked);
                    buttonView.setOnCheckedChangeListener(SettingPositionFragment.this);

                }
            });
    }

}
