/*
 * Lists the members linked to a place: each row shows the member's name and avatar from the
 * current circle, plus two switches for notifying on arrival and on leaving. The switches write
 * straight into the PlaceMemberOption objects, which are reached through a position-keyed map
 * built once in the constructor. Callers read the edited options back through
 * getMemberOptionHashMap after the user has toggled switches.
 */
package com.lanrivan.circle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.bean.CircleMember;
import com.lanrivan.circle.bean.PlaceMemberOption;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.util.StringUtil;
import com.lanrivan.circle.view.CircleImageView;
import com.lanrivan.circle.view.SwitchButton;

import java.util.HashMap;
import java.util.List;

public class PlaceEditMemberAdapter extends BaseAdapter {
	private List<PlaceMemberOption> list;// 圈子成员
	private Context context;
	private Long placeId;
	private LayoutInflater mInflater;
	private int changeNum = 0;
	/**
	 * Holds the same option objects as the list, keyed by row position, so an edit made through
	 * the map also shows up in the list.
	 */
	private HashMap<Integer,PlaceMemberOption> memberOptionHashMap;


	public PlaceEditMemberAdapter(Context context, Long placeId, List<PlaceMemberOption> list) {
		super();
		this.list = list;
		this.placeId = placeId;
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		memberOptionHashMap = new HashMap<>();
		// Entries are taken from the list as it stands now, so items added to the list later get
		// no map entry.
		for (int i = 0 ; i <list.size() ; i ++){
			memberOptionHashMap.put(i,list.get(i));
		}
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
	public View getView(final int position,  View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_placeedit_member, null);
			holder.member_avatar = (CircleImageView)convertView.findViewById(R.id.member_avatar);
			holder.member_name = (TextView)convertView.findViewById(R.id.member_name);
			holder.btn_in = (SwitchButton)convertView.findViewById(R.id.btn_in);
			holder.btn_out = (SwitchButton)convertView.findViewById(R.id.btn_out);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The row's option supplies a friend id that is looked up in the current circle; a member
		// that is not found, or that has no user, leaves an empty name and the default avatar.
		CircleMember member = Data.getCurrentCircle().getMember(list.get(position).getFriend_id());
		PlaceMemberOption option = list.get(position);
		if(member != null && member.getUser() != null){
			holder.member_name.setText(member.getUser().getShowName());
		} else {
			holder.member_name.setText("");
		}

		String avatarUrl = (member != null && member.getUser() != null) ? member.getUser().getAvatarUrl() : null;
		if(StringUtil.isNotEmpty(avatarUrl)){
			App.mFBitmap.display(holder.member_avatar,avatarUrl);
		} else {
			holder.member_avatar.setImageResource(R.drawable.ic_default_avatar);
		}

		final SwitchButton btn_in = holder.btn_in ;
		final SwitchButton btn_out = holder.btn_out ;

			// Listeners are attached before the switches are set because setChecked on a recycled
			// row would otherwise fire the previous row's listener and copy this row's values into
			// that row's option; with this order the new listener only writes the same value back.
			btn_in.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					memberOptionHashMap.get(position).setNotify_when_arrive(isChecked);

				}
			});

			btn_out.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
					memberOptionHashMap.get(position).setNotify_when_leave(isChecked);

				}
			});

			btn_in.setChecked(memberOptionHashMap.get(position).isNotify_when_arrive());
			btn_out.setChecked(memberOptionHashMap.get(position).isNotify_when_leave());

		return convertView;
	}
	/**
	 * Returns the live map, not a copy, so callers see every switch change made so far.
	 */
	public HashMap<Integer, PlaceMemberOption> getMemberOptionHashMap(){
		return memberOptionHashMap;
	}

	static class ViewHolder{
		CircleImageView member_avatar;
		TextView member_name;
		SwitchButton btn_in,btn_out;
	}
}
