package com.lanrivan.circle.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.adapter.MarkerAdapter;
import com.lanrivan.circle.adapter.SelectMemberAdapter;
import com.lanrivan.circle.bean.Circle;
import com.lanrivan.circle.bean.CircleMember;
import com.lanrivan.circle.bean.User;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.im.adapter.ExpressionPagerAdapter;
import com.lanrivan.circle.im.event.NewMsg;
import com.lanrivan.circle.im.event.ResetMsg;
import com.lanrivan.circle.im.view.ExpandGridView;
import com.lanrivan.circle.util.DateUtil;
import com.lanrivan.circle.util.DeviceUtil;
import com.lanrivan.circle.util.IMUtil;
import com.lanrivan.circle.util.MarkersUtils;
import com.lanrivan.circle.util.StringUtil;
import com.lanrivan.circle.util.TipUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;

/**
 * 聊天：圈子群聊（chatType 2）或一对一私聊（chatType 1）。在CircleFragment里时可切到私聊先选成员，在ChatActivity里时只有这一个会话。
 * 表情在消息里写作"[marker_N]"，显示为图。
 */
public class CircleChatFragment extends BaseFragment implements View.OnClickListener {

	private static final Pattern SMILE = Pattern.compile("\\[(marker_\\d+)\\]");

	private int chatType;
	private String chatTo;
	private long gid;
	private EMConversation conversation;
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private List<CircleMember> members = new ArrayList<CircleMember>();
	private MessageAdapter messageAdapter;
	private SelectMemberAdapter memberAdapter;
	private View layoutChat;
	private ListView listMember;
	private EditText etChat;
	private ViewPager vpSmile;

	public static Fragment newInstance() {
		return new CircleChatFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_circle_chat, container, false);
		chatType = getArguments().getInt("chatType", 1);
		chatTo = getArguments().getString("chatTo");
		gid = getArguments().getLong("gid");
		conversation = EMChatManager.getInstance().getConversation(chatTo);
		layoutChat = view.findViewById(R.id.layout_chat);
		listMember = (ListView) view.findViewById(R.id.list_chat_member);
		etChat = (EditText) view.findViewById(R.id.et_chat);
		vpSmile = (ViewPager) view.findViewById(R.id.vp_chat_smile);
		messageAdapter = new MessageAdapter();
		((ListView) view.findViewById(R.id.list_chat)).setAdapter(messageAdapter);
		view.findViewById(R.id.btn_chat_send).setOnClickListener(this);
		view.findViewById(R.id.iv_chat_smile).setOnClickListener(this);
		initSmiles();
		if (getParentFragment() != null) {
			// 圈子页里的群聊：可以切到私聊，先选成员
			view.findViewById(R.id.tab_group_chat).setOnClickListener(this);
			view.findViewById(R.id.tab_private_chat).setOnClickListener(this);
			memberAdapter = new SelectMemberAdapter(getActivity(), members);
			listMember.setAdapter(memberAdapter);
			listMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					IMUtil.openSingleChat(getActivity(), members.get(position).getUser());
				}
			});
		} else {
			view.findViewById(R.id.layout_chat_tabs).setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) {
			showSelectOrChat(layoutChat.getVisibility() == View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		if (chatType == 1) {
			App.setPrivateRoom(null);
		}
		super.onPause();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			showSelectOrChat(layoutChat.getVisibility() == View.VISIBLE);
		}
	}

	/** true：显示聊天；false：显示选成员私聊的列表 */
	public void showSelectOrChat(boolean chat) {
		if (layoutChat == null) {
			return;
		}
		layoutChat.setVisibility(chat ? View.VISIBLE : View.GONE);
		listMember.setVisibility(chat ? View.GONE : View.VISIBLE);
		if (chat) {
			if (chatType == 2) {
				App.setGroupRoom(chatTo);
			} else {
				App.setPrivateRoom(chatTo);
			}
			refreshMessages();
			markRead();
		} else {
			App.setGroupRoom(null);
			refreshMembers();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		refreshMembers();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_chat_send:
			send();
			break;
		case R.id.iv_chat_smile:
			vpSmile.setVisibility(vpSmile.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.tab_group_chat:
			showSelectOrChat(true);
			break;
		case R.id.tab_private_chat:
			showSelectOrChat(false);
			break;
		}
	}

	public void onEventMainThread(NewMsg event) {
		EMMessage message = event.getMessage();
		String from = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom();
		if (chatTo.equals(from) && isResumed() && !isHidden() && layoutChat.getVisibility() == View.VISIBLE) {
			refreshMessages();
			markRead();
		}
		refreshMembers();
	}

	public void onEventMainThread(ResetMsg event) {
		refreshMembers();
	}

	private void send() {
		String text = etChat.getText().toString();
		if (text.trim().length() == 0) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		if (chatType == 2) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.addBody(new TextMessageBody(text));
		message.setReceipt(chatTo);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String msg) {
				TipUtil.show("消息发送失败");
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		etChat.setText("");
		refreshMessages();
	}

	/** 看过了：清掉这个会话的未读数，各处的红点重算 */
	private void markRead() {
		conversation.resetUnsetMsgCount();
		User user = new User();
		user.setThirdUsername(chatTo);
		EventBus.getDefault().post(new ResetMsg(user));
	}

	private void refreshMessages() {
		messages = conversation.getAllMessages();
		messageAdapter.notifyDataSetChanged();
	}

	/** 私聊可选的成员：当前圈子里除了自己的人 */
	private void refreshMembers() {
		if (memberAdapter == null) {
			return;
		}
		members.clear();
		Circle circle = Data.getCircle(gid);
		if (circle != null && circle.getMembers() != null) {
			for (CircleMember member : circle.getMembers()) {
				if (!member.getUser().getId().equals(Data.getMyInfo().getId())) {
					members.add(member);
				}
			}
		}
		memberAdapter.notifyDataSetChanged();
	}

	/** 两页表情，点一个插入到输入框 */
	private void initSmiles() {
		List<String> names = new ArrayList<String>();
		for (int i = 1; i <= 28; i++) {
			names.add("marker_" + i);
		}
		List<View> pages = new ArrayList<View>();
		pages.add(smilePage(names.subList(0, 14)));
		pages.add(smilePage(names.subList(14, names.size())));
		vpSmile.setAdapter(new ExpressionPagerAdapter(pages));
	}

	private View smilePage(List<String> names) {
		View page = View.inflate(getActivity(), R.layout.marker_gridview, null);
		ExpandGridView grid = (ExpandGridView) page.findViewById(R.id.gridview);
		final MarkerAdapter adapter = new MarkerAdapter(getActivity(), 1, names);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				int start = Math.max(etChat.getSelectionStart(), 0);
				etChat.getText().insert(start, smiles(getActivity(), "[" + adapter.getItem(position) + "]"));
			}
		});
		return page;
	}

	/** 把文字里的"[marker_N]"显示成表情图 */
	private static CharSequence smiles(Context context, String text) {
		SpannableString spannable = new SpannableString(text);
		Matcher matcher = SMILE.matcher(text);
		int size = DeviceUtil.dip2px(20);
		while (matcher.find()) {
			Drawable drawable = context.getResources().getDrawable(MarkersUtils.getMarker(matcher.group(1)));
			drawable.setBounds(0, 0, size, size);
			spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	private String senderName(EMMessage message) {
		if (message.direct == EMMessage.Direct.SEND) {
			return Data.getMyInfo().getShowName();
		}
		CircleMember member = Data.getMemberByTid(message.getFrom());
		return member != null ? member.getUser().getShowName() : message.getFrom();
	}

	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_chat_message, parent, false);
			}
			EMMessage message = getItem(position);
			long time = message.getMsgTime();
			((LinearLayout) convertView).setGravity(message.direct == EMMessage.Direct.SEND ? Gravity.RIGHT : Gravity.LEFT);
			((TextView) convertView.findViewById(R.id.tv_chat_name)).setText(senderName(message) + "  "
					+ DateUtil.getTimeString(DateUtil.isToday(time) ? DateUtil.SimpleDateFormat__HHMM
							: DateUtil.SimpleDateFormat__MMDD, time));
			((TextView) convertView.findViewById(R.id.tv_chat_content)).setText(smiles(getActivity(),
					StringUtil.chatMessage(message)));
			return convertView;
		}
	}
}
