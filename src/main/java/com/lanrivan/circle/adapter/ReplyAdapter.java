/*
 * Binds comment replies to rows of the layout passed in, showing the replier's avatar, nickname
 * and posting time, the reply itself as either text or an attitude icon, and the news item replied
 * to as either a thumbnail or its text. It extends ArrayAdapter, so count and item lookup come
 * from the backing list given to the constructor. Two SparseIntArray maps back the section lookups
 * between positions and sections.
 */
package com.lanrivan.circle.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.api2.ImageDownloader;
import com.lanrivan.circle.bean.CommentReply;
import com.lanrivan.circle.im.uitls.CommonUtils;

import java.util.List;

public class ReplyAdapter extends ArrayAdapter<CommentReply> {
	
	private LayoutInflater layoutInflater;
	/**
	 * Layout resource id kept from the constructor and inflated for each new row, so that layout
	 * must contain every id looked up in getView.
	 */
	private int res;
	private SparseIntArray sectionOfPosition;//根据position获取分类的section
	private SparseIntArray positionOfSection;//根据section获取其第一次出现的位置
	public ReplyAdapter(Context context, int resource,
                        List<CommentReply> objects) {
		super(context, resource, objects);
		this.res = resource;
		layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public CommentReply getItem(int position) {
		return super.getItem(position);
	}

	class Holder{
		ImageView avatar;
		TextView nickname;
		TextView content;
		ImageView attitudeImage;
		TextView time;
		TextView newsContent;
		ImageView newsPicture;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView == null)
		{
			
			convertView = layoutInflater.inflate(res, null);
			holder = new Holder();
			holder.avatar = ((ImageView)convertView.findViewById(R.id.user_avatar));
			holder.nickname = ((TextView)convertView.findViewById(R.id.user_nickname));
			holder.content = ((TextView)convertView.findViewById(R.id.comment_content));
			holder.attitudeImage = ((ImageView)convertView.findViewById(R.id.comment_attitude));
			holder.time = ((TextView)convertView.findViewById(R.id.comment_time));
			holder.newsContent = ((TextView)convertView.findViewById(R.id.news_content));
			holder.newsPicture = ((ImageView)convertView.findViewById(R.id.news_picture));
			convertView.setTag(holder);
		}
		else
			holder = (Holder)convertView.getTag();
		
		CommentReply reply = this.getItem(position);
		// Avatar load errors are only logged, so one bad URL cannot abort binding the row. A null
		// avatar shows the default avatar.
		if(reply.getUser_avatar()!=null){
			try {
				App.bitmapUtils.display(holder.avatar, ImageDownloader.getSquareUrl(reply.getUser_avatar()));
			} catch (Exception e) {
				LogUtils.e("加载头像失败", e);
			}
		}else {
			holder.avatar.setImageResource(R.drawable.ic_default_avatar);
		}
		holder.nickname.setText(reply.getUser_nickname());//设置名称
		holder.time.setText(CommonUtils.getShowtime(reply.getCreate_time()));
		// A reply carries text or an attitude: text wins and hides the icon; otherwise an attitude
		// of 1 to 5 picks the angry, awesome, horror, like or smile icon and hides the text, so
		// attitude 4 shows the like icon.
		if(reply.getContent()!=null){//设置评论内容
			holder.content.setText(reply.getContent());
			holder.content.setVisibility(View.VISIBLE);
			holder.attitudeImage.setVisibility(View.GONE);
		}else {
			if(reply.getAttitude()!=null){//设置评论态度
				switch (reply.getAttitude()) {
				case 1:
					holder.attitudeImage.setImageResource(R.drawable.ic_emotion_angry);
					break;
				case 2:
					holder.attitudeImage.setImageResource(R.drawable.ic_emotion_awesome);
					break;
				case 3:
					holder.attitudeImage.setImageResource(R.drawable.ic_emotion_horror);
					break;
				case 4:
					holder.attitudeImage.setImageResource(R.drawable.ic_emotion_like);
					break;
				case 5:
					holder.attitudeImage.setImageResource(R.drawable.ic_emotion_smile);
					break;

				default:
					break;
				}
				holder.content.setVisibility(View.GONE);
				holder.attitudeImage.setVisibility(View.VISIBLE);
			}
		}
		
		// A news picture, when present, replaces the news text; the picture is loaded through the
		// thumbnail URL, while the avatar above uses the square URL.
		if(reply.getNews_picture()!=null){
			holder.newsContent.setVisibility(View.GONE);
			holder.newsPicture.setVisibility(View.VISIBLE);
			App.bitmapUtils.display(holder.newsPicture, ImageDownloader.getThumbUrl(reply.getNews_picture()));
		}else {
			holder.newsContent.setVisibility(View.VISIBLE);
			holder.newsPicture.setVisibility(View.GONE);
			holder.newsContent.setText(reply.getNews_content());
		}
		
		return convertView;
	}

	/**
	 * Reads the first position stored for the section; SparseIntArray.get returns 0 for a section
	 * that has no entry.
	 */
	public int getPositionForSection(int section) {
		return positionOfSection.get(section);
	}

	/**
	 * Reads the section stored for the position, with 0 for a position that has no entry.
	 */
	public int getSectionForPosition(int position) {
		return sectionOfPosition.get(position);
	}
}
