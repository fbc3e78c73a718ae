package com.lanrivan.circle.bean;

import java.io.Serializable;

/**
 * 动态的未读评论，只作回调类型。
 */
public class NewsCommentUnread implements Serializable {
}
