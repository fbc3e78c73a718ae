/*
 * Keeps the user's own network-sharing switch in step with the stored user option and lists each
 * circle with its network-sharing flag. onCreateView loads the option from Data, sets the switch
 * and builds the list in init. Changing the switch uploads all five flags, replacing only the
 * network flag with 0 or 1. On success the option is updated in memory, in Data and as JSON on the
 * device, and the adapter's disabled flag follows the switch. On failure the switch returns to its
 * old state without another upload.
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
import com.lanrivan.circle.util.UserOperationUtil;
import com.lanrivan.circle.view.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingNetworkFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    private SwitchButton sharingUserNetBtn = null;
    private View view;
    private List<HashMap<String, Object>> data = new ArrayList<>();
    private ListView listView;
    private SharingAdapter adapter;
    private UserOption userOption = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_setting_network, container, false);
        userOption = Data.getMyOption();


        listView = (ListView) view.findViewById(R.id.linear);
        sharingUserNetBtn = (SwitchButton) view.findViewById(R.id.switchbutton);
        // Set before the listener is attached, so showing the saved state does not itself start an
        // upload.
        sharingUserNetBtn.setChecked(userOption.getShare_network() == 1);
        sharingUserNetBtn.setOnCheckedChangeListener(this);
        init();
        return view;
    }

    public static BaseFragment newInstance() {
        return new SettingNetworkFragment();
    }

    /**
     * One row per non-null circle: type image, name and network flag are bound to the row's views,
     * while circle_id, the settingNetwork tag and circle_option stay in the map unbound.
     */
    private void init() {
        for (Circle circle : Data.getCircles()) {
            if (circle != null) {
                HashMap<String, Object> ha = new HashMap<>();
                ha.put("circle_type", UserOperationUtil.getCircleImage(circle.getType()));
                ha.put("circle_name", circle.getName());
                ha.put("circle_sharing", circle.getOption().getShareNetwork());
                ha.put("circle_id", circle.getId());
                ha.put("sharing_type", "settingNetwork");
                ha.put("circle_option", circle.getOption());
                data.add(ha);

            }
        }

        adapter = new SharingAdapter(getActivity(), data, R.layout.item_sharing_setting, new String[]{"circle_type", "circle_name", "circle_sharing"}, new int[]{R.id.img_circle_type, R.id.tv_circle_name, R.id.switchbutton});
        // Rows begin with the adapter disabled when share_network is 1.
        adapter.disabled = userOption.getShare_network() == 1;
        listView.setAdapter(adapter);
    }


    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Kept disabled until the callback runs, so toggles cannot overlap.
        buttonView.setEnabled(false);
        // For example turning the switch off gives 0, sent as the last argument while location,
        // history, transport and battery come from userOption.
        final Integer sharingNet = isChecked ? 1 : 0;
        if (userOption != null)
            OptionAPI.uploadUserOption(userOption.getShare_location(), userOption.getShare_history(), userOption.getShare_transport(), userOption.getShare_battery(), sharingNet, new Callback<UserOption>() {
                @Override
                public void onSuccess(UserOption data) {
                    // The option changes only once the server accepts, before Data and the JSON
                    // copy are written, so both hold the new flag.
                    userOption.setShare_network(sharingNet);
                    adapter.disabled = isChecked;
                    buttonView.setEnabled(true);
                    adapter.ischange=false;
                    // ischange is reset and the data set invalidated so the list rebuilds its rows
                    // with the new disabled value.
                    adapter.notifyDataSetInvalidated();
                    Data.setMyOption(userOption);
                    DataOperationUtil.setMyOptionToLocal(JSON.toJSONString(userOption));
                }

                @Override
                public void onFailure(String status, String message) {
                    // Hands the failure to the Callback base handling before the switch is
                    // restored.
                    super.onFailure(status, message);
                    // re-enable the switch and revert it to its previous state
                    buttonView.setEnabled(true);
                    // Removing the listener first stops setChecked(!isChecked) from re-entering
                    // onCheckedChanged and sending a second request.
                    buttonView.setOnCheckedChangeListener(null);
                    buttonView.setChecked(!isChecked);
                    buttonView.setOnCheckedChangeListener(SettingNetworkFragment.this);
                }
            });
    }

}
