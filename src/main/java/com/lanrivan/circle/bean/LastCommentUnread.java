package com.lanrivan.circle.bean;

import java.io.Serializable;

/**
 * 最近的未读评论，只作回调类型。
 */
public class LastCommentUnread implements Serializable {
}
