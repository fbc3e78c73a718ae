/*
 * Binds the user's own history-sharing switch to the stored user option and lists the circles with
 * each circle's history-sharing flag. onCreateView reads the option from Data, sets the switch and
 * then fills the list through init. A toggle resends every sharing flag with only history replaced
 * by 0 or 1. A successful reply updates the option in memory, in Data and as local JSON, and
 * refreshes the adapter. A failed reply shows the message and flips the switch back silently.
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

public class SettingHistoryFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    /**
     * Despite its name, this switch drives the history flag, not location.
     */
    private SwitchButton sharingUserPosBtn = null;
    private UserOption userOption = null;
    private View view;
    private List<HashMap<String, Object>> data = new ArrayList<>();
    private ListView listView;
    private SharingAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_setting_history, container, false);
        userOption = Data.getMyOption();
        listView = (ListView) view.findViewById(R.id.linear);
        sharingUserPosBtn = (SwitchButton) view.findViewById(R.id.switchbutton);
        // Set before the listener is registered, so restoring the saved state does not trigger an
        // upload.
        sharingUserPosBtn.setChecked(userOption.getShare_history() == 1);
        sharingUserPosBtn.setOnCheckedChangeListener(this);
        init();
        return view;
    }

    public static BaseFragment newInstance() {
        return new SettingHistoryFragment();
    }

    /**
     * Each non-null circle becomes a row whose three view-bound keys are type image, name and
     * history flag; the id, the settingHistory tag and the circle's option object are stored in
     * the same map without a view binding.
     */
    private void init() {
        for (Circle circle : Data.getCircles()) {
            if (circle != null) {
                HashMap<String, Object> ha = new HashMap<>();
                ha.put("circle_type", UserOperationUtil.getCircleImage(circle.getType()));
                ha.put("circle_name", circle.getName());
                ha.put("circle_sharing", circle.getOption().getShareHistory());
                ha.put("circle_id", circle.getId());
                ha.put("sharing_type", "settingHistory");
                ha.put("circle_option", circle.getOption());
                data.add(ha);

            }
        }

        adapter = new SharingAdapter(getActivity(), data, R.layout.item_sharing_setting, new String[]{"circle_type", "circle_name", "circle_sharing"}, new int[]{R.id.img_circle_type, R.id.tv_circle_name, R.id.switchbutton});
        // The adapter starts disabled when share_history is 1.
        adapter.disabled = userOption.getShare_history() == 1;
        listView.setAdapter(adapter);
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Disabled while the request is in flight so a second toggle cannot overlap it.
        buttonView.setEnabled(false);
        // For example isChecked true gives 1, sent as the second argument in place of the stored
        // history flag.
        final Integer sharingHis = isChecked ? 1 : 0;
        if (userOption != null)
            OptionAPI.uploadUserOption(userOption.getShare_location(), sharingHis, userOption.getShare_transport(), userOption.getShare_battery(), userOption.getShare_network(), new Callback<UserOption>() {
                @Override
                public void onSuccess(UserOption data) {
                    // Only after the server accepts is the local option changed, then pushed to
                    // Data and saved as JSON in that order.
                    userOption.setShare_history(sharingHis);
                    buttonView.setEnabled(true);
                    // Uses the captured isChecked of this toggle; the list is then notified so
                    // rows redraw with the new disabled and cleared ischange values.
                    adapter.disabled=isChecked;
                    adapter.ischange=false;
                    adapter.notifyDataSetChanged();
                    Data.setMyOption(userOption);
                    DataOperationUtil.setMyOptionToLocal(JSON.toJSONString(userOption));
                }

                @Override
                public void onFailure(String status, String message) {
                    TipUtil.show(message);
                    buttonView.setEnabled(true);
                    // Without removing the listener, the revert below would call onCheckedChanged
                    // and upload the old value.
                    buttonView.setOnCheckedChangeListener(null);
                    buttonView.setChecked(!isChecked);
                    buttonView.setOnCheckedChangeListener(SettingHistoryFragment.this);

                }
            });
    }
}
