/*
 * Shows a list of recent invitation records, each row with an avatar, a name built from phone and
 * nickname, a date and a status text. Rows are recycled through a ViewHolder, so each bind resets
 * the avatar and the divider before filling them in.
 */
package com.lanrivan.circle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.bean.RecentlyNotification;
import com.lanrivan.circle.util.DateUtil;
import com.lanrivan.circle.util.StringUtil;
import com.lanrivan.circle.view.CircleImageView;

import java.util.List;

public class RecentlyInvitedAdapter extends BaseAdapter {

	private List<RecentlyNotification> list;// 申请记录列表
	private Context context;
	private LayoutInflater mInflater;
	
	public RecentlyInvitedAdapter(Context context, List<RecentlyNotification> list){ 
		this.list = list ;
		this.context = context ;
		this.mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_recently_invited, null);
			holder.avatar_img = (CircleImageView) convertView.findViewById(R.id.avatar_img);
			holder.name = (TextView) convertView.findViewById(R.id.tx_name);
			holder.time = (TextView) convertView.findViewById(R.id.tx_time);
			holder.state = (TextView) convertView.findViewById(R.id.tx_state);
			holder.line = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.avatar_img.setImageResource(R.drawable.ic_default_avatar);
		// The divider is made visible again first because a recycled view may have been the last
		// row, where it was hidden.
		holder.line.setVisibility(View.VISIBLE);
		
		RecentlyNotification reno = list.get(position);
		String avatarUrl = reno.getAvatarUrl();
		if (StringUtil.isEmpty(avatarUrl)) {
			holder.avatar_img.setImageResource(R.drawable.ic_default_avatar);
		} else {
			App.mFBitmap.display(holder.avatar_img,avatarUrl);
		}
		// The phone number is the base of the name; a nickname longer than five characters is cut
		// to its first four plus an ellipsis inside full-width brackets, so phone 123 with
		// nickname abcdefg shows as 123（abcd...）, while abcde stays whole.
		String showName = reno.getPhone();
		if (reno.getNickname() != null && !"".equals(reno.getNickname())) {
			if(reno.getNickname().length()>5) {
				showName = showName+"（" + reno.getNickname().substring(0, 4)+"..."+"）";
			} else {
				showName = showName+"（" + reno.getNickname()+"）";
			}
		} 

		holder.name.setText(showName);
		holder.time.setText(DateUtil.getTimeString(DateUtil.SimpleDateFormat__YYYYMMDD,reno.getTime()));
		holder.state.setText(reno.getShowStatus());
		// Only the last row hides its divider, so the list does not end on a line; INVISIBLE keeps
		// the row height unchanged.
		if (list.size() - 1 == position) {
				holder.line.setVisibility(View.INVISIBLE);
			}
		return convertView;
	}
	
	static class ViewHolder{
		CircleImageView avatar_img;
		TextView name;
		TextView time;
		TextView state;	
		View line;
	}
}
