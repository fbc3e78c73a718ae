/*
 * Shows circle members as list rows, each with an avatar, display name and a checkbox, and keeps
 * each row's check state in memberCheckMap keyed by user id. The constructor fills that map with
 * false for every member, and getView reads it to set each checkbox. Rows are recycled through a
 * ViewHolder stored in the view's tag.
 */
package com.lanrivan.circle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.bean.CircleMember;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.util.StringUtil;
import com.lanrivan.circle.view.CircleImageView;

import java.util.HashMap;
import java.util.List;

public class MemberManageAdapter extends BaseAdapter {
	private List<CircleMember> memberList;
	private Context context;
	public static class ViewHolder {
		CircleImageView avatar;
		TextView name;
		public CheckBox checkBox;
		View line;
		public LinearLayout layout;
	}

	/**
	 * Shared across calls and reassigned on every getView, so it only refers to the row currently
	 * being bound.
	 */
	private ViewHolder holder;
	private LayoutInflater mInflater;
	/**
	 * Every shown member's user id must be a key here, since getView unboxes the stored Boolean.
	 */
	public HashMap<Long, Boolean> memberCheckMap;

	public MemberManageAdapter(Context context, List<CircleMember> members) {
		this.context = context;
		this.memberList = members;
		this.mInflater = LayoutInflater.from(context);
		memberCheckMap = new HashMap<Long, Boolean>();
		setMemberCheckMap();
	}

	@Override
	public int getCount() {
		return memberList.size();
	}

	@Override
	public CircleMember getItem(int position) {
		return memberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, not the member's user id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_member_manage, null);
			holder = new ViewHolder();
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.layout_member);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.avatar = (CircleImageView) convertView
					.findViewById(R.id.avatar);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.cb_member);
			holder.line = (View) convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Recycled rows may still carry the owner's drawable or a hidden divider from an earlier
		// position, so both are reset before binding.
		holder.checkBox.setButtonDrawable(R.drawable.member_check_selector);
		holder.checkBox.setVisibility(View.VISIBLE);
		holder.line.setVisibility(View.VISIBLE);
		CircleMember member = getItem(position);
		String avatarUrl = member.getUser().getAvatarUrl();
		if (StringUtil.isEmpty(avatarUrl)) {
			holder.avatar.setImageResource(R.drawable.ic_default_avatar);
		}else {
			App.mFBitmap.display(holder.avatar, avatarUrl);
		}
		// The first row shows no divider line.
		if (position == 0) {
			holder.line.setVisibility(View.GONE);
		}
		holder.name.setText(member.getUser().getShowName());
		holder.checkBox.setChecked(memberCheckMap.get(member.getUser()
				.getId()));
		// The circle owner's row gets a different checkbox drawable.
		if (member.getUser().getId().equals(Data.getCurrentCircle().getOwnerId())) {
			holder.checkBox.setButtonDrawable(R.drawable.member_check_selector_i);
		}
		return convertView;
	}

	/**
	 * 为成员管理HashMap添加键值，初始均为未选中
	 */
	public void setMemberCheckMap() {
		// Clearing first drops keys of members no longer listed; members sharing a user id share
		// one entry.
		memberCheckMap.clear();
		for (CircleMember member : memberList) {
				memberCheckMap.put(member.getUser().getId(), false);
		}

	}
	
	public void refreshMember(List<CircleMember> circleMembers) {
		// Replaces the list only; memberCheckMap keeps its keys until setMemberCheckMap runs.
		this.memberList = circleMembers;
	}

}
