/*
 * Shows a circle's map markers as rows built entirely in code rather than inflated. getView
 * creates a row once via createRow, which fills the ViewHolder, and later calls only rebind the
 * icon, text, info line and more button. The more button posts a MarkerMore event on the default
 * EventBus so a subscriber handles the action; the adapter itself keeps no selection state.
 */
package com.lanrivan.circle.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrivan.circle.bean.Marker;
import com.lanrivan.circle.event.MarkerMore;
import com.lanrivan.circle.util.DateUtil;
import com.lanrivan.circle.util.DeviceUtil;
import com.lanrivan.circle.util.MarkersUtils;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 圈子的地图标记列表：每行是标记图标、文字（语音标记显示时长）、发布人和时间，右侧的“更多”按钮发出 MarkerMore(标记)。
 */
public class MarkersAdapter extends BaseAdapter {

	private Context context;
	private List<Marker> markers;

	public MarkersAdapter(Context context, List<Marker> markers) {
		this.context = context;
		this.markers = markers;
	}

	@Override
	public int getCount() {
		return markers.size();
	}

	@Override
	public Marker getItem(int position) {
		return markers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = createRow(holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Marker marker = markers.get(position);
		holder.icon.setImageResource(MarkersUtils.getMarker(marker.getType()));
		// Voice display needs both a voice and a length; with either missing the text is shown.
		// E.g. length 12 gives "语音 12″".
		if (marker.getVoice() != null && marker.getLength() != null) {
			holder.content.setText("语音 " + marker.getLength() + "″");
		} else {
			holder.content.setText(marker.getText());
		}
		// A missing create time leaves the time part empty instead of formatting null.
		String time = marker.getCreateTime() == null ? ""
				: DateUtil.getTimeString(DateUtil.SimpleDateFormat__YYYYMMDDHHMM, marker.getCreateTime());
		// A null nickname becomes empty, so the line starts with the two spaces and the time
		// rather than "null".
		holder.info.setText((marker.getUserNickname() == null ? "" : marker.getUserNickname()) + "  " + time);
		// Replaced on every bind because rows are recycled; the final marker ties the click to the
		// row's current item.
		holder.more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new MarkerMore(marker));
			}
		});
		return convertView;
	}

	/**
	 * Lays out icon, text column and more button left to right, with 10dp padding around the row
	 * and between icon and text.
	 */
	private View createRow(ViewHolder holder) {
		int padding = DeviceUtil.dip2px(10);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(padding, padding, padding, padding);

		holder.icon = new ImageView(context);
		int iconSize = DeviceUtil.dip2px(40);
		LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(iconSize, iconSize);
		iconLp.rightMargin = padding;
		row.addView(holder.icon, iconLp);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		holder.content = new TextView(context);
		holder.content.setTextColor(0xFF333333);
		holder.content.setTextSize(15);
		texts.addView(holder.content);
		holder.info = new TextView(context);
		holder.info.setTextColor(Color.GRAY);
		holder.info.setTextSize(12);
		texts.addView(holder.info);
		// Width 0 with weight 1 lets the text column take all space left by the two 40dp images.
		row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		holder.more = new ImageView(context);
		holder.more.setImageResource(android.R.drawable.ic_menu_more);
		holder.more.setContentDescription("更多");
		row.addView(holder.more, new LinearLayout.LayoutParams(DeviceUtil.dip2px(40), DeviceUtil.dip2px(40)));
		return row;
	}

	static class ViewHolder {
		ImageView icon;
		TextView content;
		TextView info;
		ImageView more;
	}
}
