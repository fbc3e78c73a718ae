/*
 * Binds each feed row from a list of maps into an inflated layout and wires the row's click
 * targets. getView calls createViewFromResource, which reuses or inflates the row view, lets the
 * superclass bindView fill it, then runs setViewValue for this adapter's own work. That work sets
 * card backgrounds when the host is ZoneActivity, tags child views with row data for the
 * listeners, and shows at most four comments and four attitude avatars with "more" markers. The
 * three listener fields read those tags to open a reply screen, a member's home page or a large
 * picture. The static position field is shared by every instance and is overwritten on each bind.
 */
package com.lanrivan.circle.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.api2.ImageDownloader;
import com.lanrivan.circle.bean.Attitude;
import com.lanrivan.circle.bean.Circle;
import com.lanrivan.circle.bean.CircleMember;
import com.lanrivan.circle.bean.Comment;
import com.lanrivan.circle.component.PathListView;
import com.lanrivan.circle.component.ZoneListView;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.util.AndroidUtil;
import com.lanrivan.circle.util.DateUtil;
import com.lanrivan.circle.util.LogUtil;
import com.lanrivan.circle.util.TypeIconUtil;
import com.lanrivan.circle.util.UserOperationUtil;
import com.lanrivan.circle.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as a ViewBinder and as the scroll listener of a list passed to the listview
 * constructor; it keeps the Context for starting activities and for checking which screen hosts
 * it.
 */
public class PathAdapter extends SimpleAdapter implements SimpleAdapter.ViewBinder {
	/**
	 * This is shared by all instances. Each row bind writes its own index here, so it holds the
	 * last row bound. OnClickcomment reads it only when the clicked view carries no row index tag.
	 */
	public static int position = 0;
	/**
	 * The same list given to the superclass, cast here to ArrayList of HashMap, so callers must
	 * pass that concrete type or the constructor throws ClassCastException.
	 */
	public ArrayList<HashMap<String, Object>> data;
	private Context context;

	/**
	 * Click handler that also names the child view ids it should be attached to; setViewValue tags
	 * each such view with the row index, beha_id and attitudes before setting this listener. With
	 * the no-argument constructor the id array is empty, so nothing is wired.
	 */
	public abstract static class OnClickChildView implements View.OnClickListener {
		protected int[] ids;

		public OnClickChildView() {
			ids = new int[] {};
		}

		public OnClickChildView(int[] ids) {
			this.ids = ids;
		}

	}

	private int[] mTo;
	private String[] mFrom;
	public OnClickChildView onClick;

	/**
	 * Starts the reply screen for the tapped row, taking the row index from the view tag and
	 * falling back to the last bound position. The intent carries beha_id, address, the
	 * coordinates and the whole row map; any failure, such as a wrong value type or an index out
	 * of range, is caught and printed, so the screen simply does not open.
	 */
	public View.OnClickListener OnClickcomment = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object tagPosition = v.getTag(R.integer.commenttag_postion);
			int position = tagPosition instanceof Integer ? (Integer) tagPosition : PathAdapter.position;
			System.out.println("click comment");
			System.out.println("data.size() = " + data.size());
			System.out.println("position =" + position);
			System.out.println("context = " + context);
			Intent intent = new Intent("com.lanrivan.circle.ReplyComment");
			try {
				Integer behaId = (Integer) data.get(position).get("beha_id");
				intent.putExtra("BEHAVIORID", behaId);
				intent.putExtra("address", (String) data.get(position).get("address"));
				if(data.get(position).get("latitude") != null && data.get(position).get("longitude") != null){
					// The stored coordinates must be Float objects; a point at exactly (0, 0) is
					// treated as no location and sent as a null extra.
					LatLng latlng = new LatLng((Float)data.get(position).get("latitude"), (Float)data.get(position).get("longitude"));
					if(latlng.equals(new LatLng(0, 0))){
						latlng = null;
					}
					intent.putExtra("latlng", latlng);
				}
				intent.putExtra("behavior", data.get(position));
				int targetId = -1;
				intent.putExtra("TARGETID", targetId);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.toString());
			}
		}
	};

	/** 进入用户主页 */
	public View.OnClickListener startOtherZone = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens a user's home only when the tapped id belongs to a member of the current
			// circle and the network check passes. The tag holds the row's userId, which must
			// parse as an int; for example a tag of 42 matches only the member whose user id is
			// 42.
			Circle curCircle = Data.getCurrentCircle();
			CircleMember circleMember = null;
			String other_user_id = v.getTag(R.integer.other_user_id).toString();
			if (curCircle != null && curCircle.getMembers() != null && curCircle.getMembers().size() > 0) {
				for (CircleMember _member : curCircle.getMembers()) {
					if (_member.getUser().getId() == Integer.parseInt(other_user_id)) {
						circleMember = _member;
						break;
					}
				}
			}
			if (circleMember != null && AndroidUtil.checkNetwork()) {// 预留用来判断是不是当前圈子的人
				UserOperationUtil.openFriendHome(Long.parseLong(other_user_id), context);
			}
		}
	};

	/** 观看大图 */
	public View.OnClickListener lookBigPic = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag was set from the row's image_big value during binding.
			String img_url = v.getTag(R.integer.img_url).toString();
			UserOperationUtil.lookBigPic(img_url, context);
		}
	};

	/**
	 * Chains to the five-argument constructor, which already stores data, context, from and to,
	 * then adds the child-click handler.
	 */
	public PathAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,
			OnClickChildView onClick) {
		this(context, data, resource, from, to);
		this.onClick = onClick;
		this.data = (ArrayList<HashMap<String, Object>>) data;
		this.context = context;
		mTo = to;
		mFrom = from;
	}

	/**
	 * Registers this adapter as the list's scroll listener, so onScrollStateChanged is called as
	 * the list scrolls.
	 */
	@SuppressWarnings("unchecked")
	public PathAdapter(Context context, AbsListView listview, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to, OnClickChildView onClick) {
		this(context, data, resource, from, to);
		mTo = to;
		mFrom = from;
		this.onClick = onClick;
		this.context = context;
		listview.setOnScrollListener(this);
	}

	/**
	 * The first format takes sender, target nickname and content; the second takes sender and
	 * content. Both are rendered through Html.fromHtml, so the font tags become coloured spans.
	 */
	private String commentFomart = "<font color=\"#e4b742\">%s</font>回复" + "<font color=\"#e4b742\">%s</font>: " + "<font color=\"#020202\">%s</font>";
	private String commentFomartlonly = "<font color=\"#27b4bb\">%s</font>: " + "<font color=\"#020202\">%s</font>";

	public PathAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.context = context;
		mTo = to;
		mFrom = from;
		this.data = (ArrayList<HashMap<String, Object>>) data;
	}

	/**
	 * Inflates only when no recycled view is offered. bindView runs first, so the adjustments in
	 * setViewValue are applied over the default binding.
	 */
	private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
		View v;
		if (convertView == null) {
			v = mInflater.inflate(resource, parent, false);
		} else {
			v = convertView;
		}

		bindView(position, v);
		setViewValue(position, v);
		return v;
	}

	private void setViewValue(int position, View convertView) {
		PathAdapter.position = position;
		// The recycled or newly inflated row must carry a ViewHodler tag, which
		// getViewFromViewHolder uses to find child views.
		ViewHodler viewholder = (ViewHodler) convertView.getTag();
		long start = System.currentTimeMillis();
		final View root = convertView;

		View last_line = getViewFromViewHolder(viewholder, root, R.id.last_line);
		// Reset on every bind because a recycled row may still carry another row's card background
		// or hidden bottom line.
		root.setBackgroundColor(Color.WHITE);
		if (last_line != null)
			last_line.setVisibility(View.VISIBLE);
		// On the zone screen rows are drawn as one card. Row 0 gets the top background and the
		// last row gets the bottom background with its line hidden. With a single row only the top
		// style applies, because position 0 is tested first.
		if (context.getClass().getName().equals("com.lanrivan.circle.activity.ZoneActivity")) {
			if (position == 0) {
				root.setBackgroundResource(R.drawable.bg_card_form_top);
			} else if (position == this.data.size() - 1) {
				if (last_line != null)
					last_line.setVisibility(View.GONE);
				root.setBackgroundResource(R.drawable.bg_card_form_bottom);
			}
			// Applies only when the last "from" key is create_date; a value of x is shown as
			// "(x)", and a null or empty value keeps the date hidden.
			if ("create_date".equals(mFrom[mFrom.length - 1])) {
				TextView date = (TextView) getViewFromViewHolder(viewholder, root, R.id.tv_date);
				date.setVisibility(View.GONE);
				if (data.get(position).get(mFrom[mFrom.length - 1]) == null
						|| "".equals(data.get(position).get(mFrom[mFrom.length - 1]))) {
				} else {
					date.setText("("+data.get(position).get(mFrom[mFrom.length - 1]).toString()+")");
					date.setVisibility(View.VISIBLE);
				}
			}			
		}

		if (onClick != null)
			for (int id : onClick.ids) {
				View vi = getViewFromViewHolder(viewholder, root, id);
				vi.setTag(R.integer.commenttag_postion, position);
				vi.setTag(R.integer.commenttag_beha_id, mData.get(position).get("beha_id"));
				vi.setTag(R.integer.viewtag_attitudes, mData.get(position).get("attitudes"));
				vi.setOnClickListener(onClick);
			}
		View avatar_user = getViewFromViewHolder(viewholder, root, R.id.mixed_feed_author_photo_overlay);
		if (avatar_user != null && mData.get(position).get("userId") != null) {
			avatar_user.setTag(R.integer.other_user_id, mData.get(position).get("userId"));
			avatar_user.setOnClickListener(startOtherZone);
		}
		View imageView = getViewFromViewHolder(viewholder, root, R.id.imageView1);
		if (imageView != null && mData.get(position).get("image_big") != null) {
			imageView.setTag(R.integer.img_url, mData.get(position).get("image_big"));
			imageView.setOnClickListener(lookBigPic);
		}
		ArrayList<Comment> array = (ArrayList<Comment>) mData.get(position).get("comment");
		View vg_comment_root = getViewFromViewHolder(viewholder, root, R.id.include2_root);// 整个评论布局
		// Hidden first and shown again below only if the row has comments or attitudes.
		vg_comment_root.setVisibility(View.GONE);
		System.out.println("" + context.getClass().getName());
		// The click uses the row index captured at bind time and forwards it to the static
		// showComment of the list that matches the host screen's class name; other hosts ignore
		// the click.
		vg_comment_root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context.getClass().getName().equals("com.lanrivan.circle.TimelineActivity")) {
					PathListView.showComment(position);
				} else if (context.getClass().getName().equals("com.lanrivan.circle.activity.ZoneActivity")) {
					ZoneListView.showComment(position);
				}
			}
		});
		View bubble_item_divider = getViewFromViewHolder(viewholder, root, R.id.bubble_item_divider);//评论布局，表情布局中间的分割线
		View ly_comment_root = getViewFromViewHolder(viewholder, root, R.id.ly_comment_root);// 里面四条评论布局
		if (array != null && array.size() > 0) {
			vg_comment_root.setVisibility(View.VISIBLE);
			ly_comment_root.setVisibility(View.VISIBLE);
			int size = array.size();
			int cindex = 0;
			// cindex equals i on every pass, so the switch maps slots 0 to 3 onto the four comment
			// layouts. A slot is filled only when that comment exists and has content; with 2
			// comments, slots 0 and 1 show and slots 2 and 3 are hidden.
			for (int i = 0; i < 4; i++) {
				int scomment_index = R.id.ly_comment0;
				switch (cindex++) {
				case 0:
					scomment_index = R.id.ly_comment0;
					break;
				case 1:
					scomment_index = R.id.ly_comment1;
					break;
				case 2:
					scomment_index = R.id.ly_comment2;
					break;
				case 3:
					scomment_index = R.id.ly_comment3;
					break;
				default:
					break;
				}
				ViewGroup commentItemView = (ViewGroup) getViewFromViewHolder(viewholder, root, scomment_index);
				if (i + 1 <= size && !TextUtils.isEmpty(array.get(i).getContent())) {
					commentItemView.setVisibility(View.VISIBLE);
					TextView comment = (TextView) commentItemView.findViewById(R.id.comment_body);
					// Without a target nickname the comment is a plain one and uses the two-part
					// format; otherwise it is shown as a reply to that user.
					if(TextUtils.isEmpty(array.get(i).getTargetUserNickname())){
						comment.setText(Html.fromHtml(String.format(commentFomartlonly, array.get(i).getUserNickname(),
								array.get(i).getContent())));
					}else{
						comment.setText(Html.fromHtml(String.format(commentFomart, array.get(i).getUserNickname(),
								array.get(i).getTargetUserNickname(), array.get(i).getContent())));
					}					
					TextView comment_time = (TextView) commentItemView.findViewById(R.id.comment_sub);
					comment_time.setText(DateUtil.long2String(array.get(i).getCreateTime().getTime()));
				} else {
					commentItemView.setVisibility(View.GONE);
				}
			}
			View more = getViewFromViewHolder(viewholder, root, R.id.ly_comment_more);// 评论更多
			// The "more" marker appears only beyond four comments, for example with 5.
			more.setVisibility(array.size() > 4 ? View.VISIBLE : View.GONE);
		} else {// 没有评论,评论布局给隐藏
			// The outer comment area stays hidden from the earlier step unless attitudes exist.
			if(ly_comment_root != null) ly_comment_root.setVisibility(View.GONE);
		}
		ArrayList<Attitude> attitudes = (ArrayList<Attitude>) mData.get(position).get("attitudes");
		ViewGroup vg_emotions = (ViewGroup) getViewFromViewHolder(viewholder, root, R.id.feed_comments_emotions);// 整个表情布局
		// Attitudes alone are enough to show the outer area, since it holds both the comments and
		// the attitude avatars.
		if (attitudes != null && attitudes.size() > 0) {
			if (vg_comment_root != null) {
				vg_comment_root.setVisibility(View.VISIBLE);//评论布局
			}
			vg_emotions.setVisibility(View.VISIBLE);//表情布局
			int size = attitudes.size();
			int cindex = 0;
			for (int i = 0; i < 4; i++) {
				int scomment_index = R.id.avatar0;
				switch (cindex++) {
				case 0:
					scomment_index = R.id.avatar0;
					break;
				case 1:
					scomment_index = R.id.avatar1;
					break;
				case 2:
					scomment_index = R.id.avatar2;
					break;
				case 3:
					scomment_index = R.id.avatar3;
					break;
				default:
					break;
				}
				View avatar = getViewFromViewHolder(viewholder, root, scomment_index);
				// An avatar slot needs a non-null attitude with a nickname. A positive avatar id
				// loads the square image, any other id shows the default avatar, and the small
				// icon is chosen from the attitude type.
				if (i + 1 <= size && attitudes.get(i)!=null && !TextUtils.isEmpty(attitudes.get(i).getUserNickname())) {
					avatar.setVisibility(View.VISIBLE);
					CircleImageView cv = (CircleImageView) avatar.findViewById(R.id.imageView1);
					Long avatarId = attitudes.get(i).getUserAvatar();
					if (avatarId != null && avatarId > 0) {
						com.lanrivan.circle.App.bitmapUtils.display(cv, ImageDownloader.getSquareUrl(avatarId));
					} else {
						cv.setImageResource(R.drawable.ic_default_avatar);
					}
					ImageView emotion = (ImageView) avatar.findViewById(R.id.imageView2);
					emotion.setImageResource(TypeIconUtil.getIconByAttitude(attitudes.get(i).getAttitude()));
				} else {
					avatar.setVisibility(View.GONE);
				}
			}
			View more = getViewFromViewHolder(viewholder, root, R.id.emotion_more);// 更多
			more.setVisibility(attitudes.size() > 4 ? View.VISIBLE : View.GONE);
		} else {// 没有表情
			vg_emotions.setVisibility(View.GONE); 
			bubble_item_divider.setVisibility(View.GONE);
		}
		// The divider between comments and attitudes is made visible only when both lists are
		// non-empty.
		if (attitudes != null && attitudes.size() > 0 && array != null && array.size() > 0) {
			bubble_item_divider.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = createViewFromResource(position, convertView, parent, mResource);
		LogUtil.i(this, "getView:" + position);
		return view;
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		// This marker string stands for a user without an avatar and shows the default picture;
		// every other value goes to the superclass.
		if (value != null && value.equals("myimage:avatar:null")) {
			v.setImageResource(R.drawable.ic_default_avatar);
		} else {
			super.setViewImage(v, value);
		}
	}

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {

		// Always returns false, so this binder handles no value itself.
		return false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		LogUtil.i(this, "onScrollStateChanged:" + scrollState);

		// States other than touch scrolling are logged a second time.
		if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			LogUtil.i(this, "onScrollStateChanged:" + scrollState);
		}
	}
}
