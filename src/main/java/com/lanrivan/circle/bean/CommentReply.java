/*
 * One notice entry about someone's reaction to my post, with their avatar id, nickname and time,
 * the comment text or attitude value, and the picture id and text of the post it refers to.
 */
package com.lanrivan.circle.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 别人对我的动态的评论或表态；content 为空时是表态。
 */
public class CommentReply implements Serializable {

	/**
	 * Field names are the snake_case JSON keys themselves, so no SerializedName is needed and the
	 * getters keep the underscores.
	 */
	private Long user_avatar;
	private String user_nickname;
	private Date create_time;
	private String content;
	private Integer attitude;
	private Long news_picture;
	private String news_content;

	public Long getUser_avatar() {
		return user_avatar;
	}

	public String getUser_nickname() {
		return user_nickname;
	}

	public Date getCreate_time() {
		return create_time;
	}

	public String getContent() {
		return content;
	}

	public Integer getAttitude() {
		return attitude;
	}

	public Long getNews_picture() {
		return news_picture;
	}

	public String getNews_content() {
		return news_content;
	}
}
