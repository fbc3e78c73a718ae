/*
 * Message object holding the id of one news item; the id is a boxed Long, so it can be null.
 */
package com.lanrivan.circle.event;

/**
 * 一条动态需要刷新。
 */
public class UpdateItem {
	public Long newsId;

	public UpdateItem(Long newsId) {
		this.newsId = newsId;
	}
}
