/*
 * Lists location records as history rows: a marker, a time or time range, and an address. The
 * marker depends on the record type: types 2, 3 and 1 get fixed icons, type 1 being widened and
 * further chosen by subtype, and any other type gets a dot numbered with the 1-based position.
 * Times use DateUtil's HHMM format and become a range when record time and last time format
 * differently. An empty address falls back to the coordinates.
 */
package com.lanrivan.circle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrivan.circle.R;
import com.lanrivan.circle.bean.Location;
import com.lanrivan.circle.util.DateUtil;
import com.lanrivan.circle.util.StringUtil;

import java.util.List;

public class FootAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private Context context;
	private List<Location> list;
	
	public FootAdapter(Context context,List<Location> list) {
		this.list = list;
		this.context=context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Location getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Location loc = getItem(position);
		
		FootViewHolder holder;
		if (convertView == null) {
			holder = new FootViewHolder();

			convertView = mInflater.inflate(R.layout.item_histroy_foot, null);
			holder.footNum = (TextView) convertView.findViewById(R.id.foot_num);
			holder.footTime = (TextView) convertView.findViewById(R.id.foot_time);
			holder.footLocation = (TextView) convertView.findViewById(R.id.foot_location);

			convertView.setTag(holder);
		}else {
			holder = (FootViewHolder) convertView.getTag();
		}
		
		
		// Text and width are reset before the switch because a recycled row may carry a number or
		// a fixed width from another type.
		holder.footNum.setText("");
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.footNum.getLayoutParams();
		lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		holder.footNum.setLayoutParams(lp);
		
		switch (loc.getType()) {
		case 2:
			holder.footNum.setBackgroundResource(R.drawable.ic_sign_help);
			break;
		case 3:
			holder.footNum.setBackgroundResource(R.drawable.ic_sign_battery);
			break;
		case 1:
			holder.footNum.setBackgroundResource(R.drawable.ic_sign_sign);
			// Sign markers get the fixed margin30 width instead of wrapping content.
			lp.width = context.getResources().getDimensionPixelSize(R.dimen.margin30);
			holder.footNum.setLayoutParams(lp);
			
			// A null subtype, or one outside 4001 to 4008, keeps the ic_sign_sign background set
			// above.
			if (loc.getSubtype()!=null) {
				switch (loc.getSubtype()) {
                case 4001:
                    holder.footNum.setBackgroundResource(R.drawable.ic_sign_sign);
                    break;
                case 4002:
                    holder.footNum.setBackgroundResource(R.drawable.ic_sign_safe);
                    break;
                case 4003:
                    holder.footNum.setBackgroundResource(R.drawable.ic_sign_ducar);
                    break;
                case 4004:
                    holder.footNum.setBackgroundResource(R.drawable.ic_sign_shappy);
                    break;
                case 4005:
                    holder.footNum.setBackgroundResource(R.drawable.ic_sign_sad);
                    break;
                case 4006:
                    holder.footNum.setBackgroundResource(R.drawable.ic_sign_meet);
                    break;
                case 4007:
                    holder.footNum.setBackgroundResource(R.drawable.ic_sign_kiss);
                    break;
                case 4008:
                    holder.footNum.setBackgroundResource(R.drawable.ic_sign_hi);
                    break;
				}
			}
			break;

		default:
			// Positions from 100 on use a different dot background: index 98 shows "99" on the
			// regular dot, index 99 shows "100" on the dot2 background.
			if (position+1 > 99) {
				holder.footNum.setBackgroundResource(R.drawable.ic_history_dot2_f);
			}else {
				holder.footNum.setBackgroundResource(R.drawable.ic_history_dot_f);
			}
			holder.footNum.setText(String.valueOf(position+1));
			
			break;
		}
		
		String time = null;
		// Compares the formatted strings, so two times that format identically are shown once; if
		// they format as 09:05 and 09:40 the row shows 09:05~09:40.
		if (!DateUtil.getTimeString(DateUtil.SimpleDateFormat__HHMM, loc.getRecordTime()).equals(
				DateUtil.getTimeString(DateUtil.SimpleDateFormat__HHMM, loc.getLastTime()))) {
			
			time = DateUtil.getTimeString(DateUtil.SimpleDateFormat__HHMM, loc.getRecordTime()) + "~" + 
					DateUtil.getTimeString(DateUtil.SimpleDateFormat__HHMM, loc.getLastTime());
		}else {
			time = DateUtil.getTimeString(DateUtil.SimpleDateFormat__HHMM, loc.getRecordTime());
		}
		
		
		holder.footTime.setText(time);

		 String address = loc.getAddress();
			// The fallback joins latitude and longitude with a full-width comma.
			if (StringUtil.isEmpty(address)) {
				address= loc.getLatitude()+"，"+loc.getLongitude();
			}
		holder.footLocation.setText(address);
		return convertView;
	}
	
	static class FootViewHolder {
		TextView footNum;
		TextView footTime;
		TextView footLocation;
	}
}
