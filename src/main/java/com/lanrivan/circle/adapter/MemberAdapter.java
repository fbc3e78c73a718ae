/*
 * Uses SimpleAdapter's default binding for everything except ImageViews whose value is null.
 */
package com.lanrivan.circle.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lanrivan.circle.R;

import java.util.HashMap;
import java.util.List;

/**
 * 圈子成员列表。没有头像地址时显示默认头像；天气、电量、网络图标的值为null时隐藏该图标。
 */
public class MemberAdapter extends SimpleAdapter {

	public MemberAdapter(Context context, List<HashMap<String, Object>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		setViewBinder(new ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				if (!(view instanceof ImageView)) {
					return false;
				}
				if (data != null) {
					// Made visible again because a recycled row may have had this icon hidden;
					// returning false then lets the default image rules load the value.
					view.setVisibility(View.VISIBLE);
					return false;
				}
				// Only the avatar view with id img gets the fallback; returning true skips the
				// default binding.
				if (view.getId() == R.id.img) {
					((ImageView) view).setImageResource(R.drawable.ic_default_avatar);
				} else {
					view.setVisibility(View.GONE);
				}
				return true;
			}
		});
	}
}
