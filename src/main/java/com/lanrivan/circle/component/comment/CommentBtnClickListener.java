/*
 * Handles the comment button in a row by opening a PopuWidowComment anchored at that button, and
 * chooses which listener the popup forwards its clicks to.
 */
package com.lanrivan.circle.component.comment;

import android.view.View;

import com.lanrivan.circle.R;
import com.lanrivan.circle.adapter.PathAdapter;
import com.lanrivan.circle.bean.Behavior;

/**
 * 对于Combehavior的各种事件都要在此设置,
 * 会一并把此behavior的赞列表都带过来
 * 默认是评论，可填入回调的view进行改变。
 */
public class CommentBtnClickListener extends PathAdapter.OnClickChildView implements android.view.View.OnClickListener {

	public CommentBtnClickListener(int[] i) {
		super(i);
	}

	/**
	 * 完成 评论按钮的事件
	 */
	public CommentBtnClickListener() {
		// Fills the inherited ids with only comment_button, and onClick also ignores any other id.
		ids = new int[] { R.id.comment_button };
	}

	private View.OnClickListener mlistener;

	/**
	 * 除了初始的，所有点击事件都要通过这
	 * 
	 * @param listener
	 */
	public CommentBtnClickListener(View.OnClickListener listener) {
		this();
		mlistener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_button:
			// 把view都借给PopuWidowComment了，所以不要在PopuWidowComment中引起异步线程对View标签数据的更改
			if (mlistener != null)
				new PopuWidowComment(v).setOnClickListener(mlistener);
			else
				try {
					// With no supplied listener, a Behavior holding just the row's tagged id
					// drives an AttitudeOnClickListener. If that throws, the catch still opens the
					// popup, but with no callback.
					Behavior mBehavior = new Behavior();
					mBehavior.setId((Long) v.getTag(R.integer.commenttag_beha_id));
					 new PopuWidowComment(v)
							.setOnClickListener(new AttitudeOnClickListener(mBehavior));
				} catch (Exception e) {
					e.printStackTrace();
					 new PopuWidowComment(v);
				}

			break;
		}
	}

}
