package com.lanrivan.circle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.bean.CircleMember;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.util.DateUtil;
import com.lanrivan.circle.util.StringUtil;
import com.lanrivan.circle.view.BadgeView;
import com.lanrivan.circle.view.CircleImageView;

import java.util.List;

/**
 * Lists circle members for chat, with last message, its time and an unread badge.
 */
public class SelectMemberAdapter extends BaseAdapter {
	private List<CircleMember> list;
	private Context context;
	private LayoutInflater mInflater;

	public SelectMemberAdapter(Context context, List<CircleMember> list) {
		super();
		this.list = list;
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CircleMember getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,ViewGroup parent) {
		CircleMember member = getItem(position);
		FootViewHolder holder;
		if (convertView == null) {
			holder = new FootViewHolder();
			convertView = mInflater.inflate(R.layout.item_select_member, null);
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.lastchat = (TextView) convertView.findViewById(R.id.lastchat);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			// The unread TextView is wrapped in a BadgeView once per inflated row. Later binds
			// only change its text and visibility.
			TextView text = (TextView) convertView.findViewById(R.id.unread_msg_number);
			holder.unReadMsgCount = new BadgeView(context, text);
			holder.unReadMsgCount.setIsWeight(true);
			holder.unReadMsgCount.show();
			holder.unReadMsgCount.applyLayoutParamsForButton();
			convertView.setTag(holder);
		} else {
			holder = (FootViewHolder) convertView.getTag();
		}

		if (member.getUser().getId().equals(Data.getMyInfo().getId())) {
			convertView = null;
		} else {
			// Cleared first, so a member without messages never shows the previous member's text
			// or time in a reused row.
			holder.lastchat.setText("");
			holder.time.setText("");
			EMConversation emc = EMChatManager.getInstance().getConversation(member.getUser().getThirdUsername());
			EMMessage message = emc.getLastMessage();
			if (message != null) {
				holder.lastchat.setText(StringUtil.chatMessage(message));
				// Messages from today use the HHMM format, older ones the MMDD format.
				if (DateUtil.isToday(message.getMsgTime())) {
					holder.time.setText(DateUtil.getTimeString(DateUtil.SimpleDateFormat__HHMM, message.getMsgTime()));
				} else {
					holder.time.setText(DateUtil.getTimeString(DateUtil.SimpleDateFormat__MMDD, message.getMsgTime()));
				}
			}else {
				// Math.random() is in [0,1), so times 3 it is in [0,3). The cast gives 0 to 2, and
				// adding 1 gives 1 to 3. The default branch is never reached. A new phrase is
				// drawn on every bind, so it can change when the row is redrawn.
				int random = (int) (Math.random()*3)+1;
				switch (random) {
				case 1:
					holder.lastchat.setText("对我说点什么吧");
					break;
				case 2:
					holder.lastchat.setText("来,我们谈谈人生");
					break;
				case 3:
					holder.lastchat.setText("不想聊点什么么?");
					break;
				default:
					holder.lastchat.setText("对我说点什么吧");
					break;
				}
			}

			// Counts above 99 are capped in the text: 150 shows "99+", while 99 shows "99".
			if (emc.getUnreadMsgCount() > 0) {
				holder.unReadMsgCount.setVisibility(View.VISIBLE);
				if (emc.getUnreadMsgCount() > 99) {
					holder.unReadMsgCount.setText("99+");
				} else {
					holder.unReadMsgCount.setText(emc.getUnreadMsgCount() + "");
				}
			} else {
				holder.unReadMsgCount.setVisibility(View.INVISIBLE);
			}


			// Runs after the count check so it overrides it. The badge stays hidden for the member
			// whose chat is App.getPrivateRoom().
			if (StringUtil.isNotEmpty(App.getPrivateRoom())) {
				if (member.getUser().getThirdUsername().equals(App.getPrivateRoom())) {
					holder.unReadMsgCount.setVisibility(View.INVISIBLE);
				}
			}

			App.mFBitmap.display(holder.avatar, member.getUser().getAvatarUrl());//设置图像
			holder.name.setText(member.getUser().getShowName());
		}
		return convertView;
	}

	static class FootViewHolder {
		CircleImageView avatar;
		BadgeView unReadMsgCount;
		TextView name;
		TextView lastchat;
		TextView time;
	}

}
