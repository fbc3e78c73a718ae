/*
 * Each grid cell is a bare ImageView; the marker name at the position is turned into a drawable
 * resource through MarkersUtils.getMarker.
 */
package com.lanrivan.circle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.lanrivan.circle.util.DeviceUtil;
import com.lanrivan.circle.util.MarkersUtils;

import java.util.List;

/**
 * 添加标记时的图标格子：每格显示一个标记图标，getItem返回图标名。
 */
public class MarkerAdapter extends ArrayAdapter<String> {

	public MarkerAdapter(Context context, int textViewResourceId, List<String> names) {
		super(context, textViewResourceId, names);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Cells are only ever created below as ImageViews, so the cast holds for recycled cells.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			// New cells fill the column width, stand 48dp high and keep a 4dp inner padding on
			// every side.
			imageView = new ImageView(getContext());
			imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					DeviceUtil.dip2px(48)));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			int padding = DeviceUtil.dip2px(4);
			imageView.setPadding(padding, padding, padding, padding);
		}
		imageView.setImageResource(MarkersUtils.getMarker(getItem(position)));
		return imageView;
	}
}
