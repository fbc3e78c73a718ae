/*
 * Binds each row through SimpleAdapter, then sets up the SwitchButton itself in getView. A toggle
 * copies the new value into the row's CircleOption and uploads all of that option's share fields;
 * the row's circle_sharing is updated only on success. The ischange flag, shared by all rows,
 * keeps programmatic checks from counting as user toggles.
 */
package com.lanrivan.circle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.lanrivan.circle.R;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.OptionAPI;
import com.lanrivan.circle.bean.CircleOption;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.view.SwitchButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 各圈子的共享设置列表：圈子类型图标、圈子名和共享开关。
 * 开关改动时按行的"sharing_type"改圈子选项里对应的一项并上传；失败时提示并拨回开关。
 * disabled为true（已向所有圈子共享）时开关显示为开且不可改。
 */
public class SharingAdapter extends SimpleAdapter {

	public boolean disabled;
	/** 为false时正在绑定数据，开关的变化不当作用户操作 */
	public boolean ischange;

	public SharingAdapter(Context context, List<HashMap<String, Object>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		setViewBinder(new ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				// Returning true for the switch keeps the default rules away from it; every other
				// view uses them.
				return view.getId() == R.id.switchbutton;
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Cleared before setChecked because a recycled button still carries the previous row's
		// listener, which would otherwise upload for the wrong row.
		ischange = false;
		View view = super.getView(position, convertView, parent);
		final Map<String, ?> row = mData.get(position);
		SwitchButton switchButton = (SwitchButton) view.findViewById(R.id.switchbutton);
		// Checked only when circle_sharing is exactly Integer 1, so a Long 1 or the string "1"
		// reads as off.
		switchButton.setChecked(disabled || Integer.valueOf(1).equals(row.get("circle_sharing")));
		switchButton.setEnabled(!disabled);
		switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (ischange) {
					upload(row, buttonView, isChecked);
				}
			}
		});
		ischange = true;
		return view;
	}

	private void upload(final Map<String, ?> row, final CompoundButton button, final boolean isChecked) {
		final CircleOption option = (CircleOption) row.get("circle_option");
		final String type = (String) row.get("sharing_type");
		final Integer value = isChecked ? 1 : 0;
		setShare(option, type, value);
		// Disabled until the request ends so a second toggle cannot race the first.
		button.setEnabled(false);
		OptionAPI.uploadCircleOption((Long) row.get("circle_id"), option.getShareLocation(), option.getShareHistory(),
				option.getShareTransport(), option.getShareBattery(), option.getShareNetwork(), option.getShare(),
				new Callback<CircleOption>() {
					@Override
					public void onSuccess(CircleOption data) {
						((Map<String, Object>) row).put("circle_sharing", value);
						button.setEnabled(!disabled);
					}

					@Override
					public void onFailure(String code, String message) {
						TipUtil.show(message);
						// Restores the option, e.g. turning settingHistory on set shareHistory to
						// 1 and failure puts 0 back, then flips the switch back with ischange off
						// so the revert does not upload again.
						setShare(option, type, isChecked ? 0 : 1);
						ischange = false;
						button.setChecked(!isChecked);
						ischange = true;
						button.setEnabled(!disabled);
					}
				});
	}

	/** 按设置页的类型改选项里对应的共享项 */
	private static void setShare(CircleOption option, String type, Integer value) {
		// Any other type leaves the option as it was.
		if ("settingPosition".equals(type)) {
			option.setShareLocation(value);
		} else if ("settingHistory".equals(type)) {
			option.setShareHistory(value);
		} else if ("settingBattery".equals(type)) {
			option.setShareBattery(value);
		} else if ("settingNetwork".equals(type)) {
			option.setShareNetwork(value);
		}
	}
}
