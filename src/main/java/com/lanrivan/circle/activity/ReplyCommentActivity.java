package com.lanrivan.circle.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrivan.circle.R;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.NewsAPI;
import com.lanrivan.circle.bean.Behavior;
import com.lanrivan.circle.bean.Comment;
import com.lanrivan.circle.event.ComentSucessed;
import com.lanrivan.circle.event.UpdateItem;
import com.lanrivan.circle.util.NumberUtil;
import com.lanrivan.circle.util.TipUtil;

import de.greenrobot.event.EventBus;

/**
 * 评论或回复一条动态（action com.lanrivan.circle.ReplyComment）：BEHAVIORID 是动态，TARGETID 是回复的人（-1 为直接评论），
 * address 是动态的地点。
 */
public class ReplyCommentActivity extends BaseActivity implements View.OnClickListener {

	private EditText etComment;
	private Long behaviorId;
	private Long targetId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply_comment);
		setShowBack(true);
		Bundle extras = getIntent().getExtras();
		// 发送方有的放Integer，有的放Long
		behaviorId = NumberUtil.toLong(extras.get("BEHAVIORID"));
		Long target = NumberUtil.toLong(extras.get("TARGETID"));
		targetId = target != null && target > 0 ? target : null;
		((TextView) findViewById(R.id.address)).setText(extras.getString("address"));
		etComment = (EditText) findViewById(R.id.editText1);
		findViewById(R.id.button_reply).setOnClickListener(this);
		final TextView tvContent = (TextView) findViewById(R.id.tv_content);
		NewsAPI.getNews(behaviorId, new Callback<Behavior>() {
			@Override
			public void onSuccess(Behavior news) {
				tvContent.setText(news.getUserNickname() + "：" + (news.getContent() == null ? "" : news.getContent()));
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (TextUtils.isEmpty(etComment.getText())) {
			TipUtil.show(R.string.tip_notnull);
			return;
		}
		NewsAPI.createNewsComment(behaviorId, targetId, etComment.getText().toString(), new Callback<Comment>() {
			@Override
			public void onSuccess(Comment data) {
				hideSoft(etComment);
				EventBus.getDefault().post(new ComentSucessed(behaviorId, targetId));
				EventBus.getDefault().post(new UpdateItem(behaviorId));
				finish();
			}

			@Override
			public void onFailure(String code, String message) {
				TipUtil.show(message);
			}
		});
	}
}
