package com.lanrivan.circle.bean;

import java.io.Serializable;

/**
 * 圈子邀请。status：0 待接受，1 已接受，-1 已拒绝，2 对方未注册。
 */
public class Invite implements Serializable {

	private Integer status;

	public Integer getStatus() {
		return status;
	}
}
