package com.lanrivan.circle.event;

/**
 * 身份令牌失效，需要重新登录。
 */
public class GoToLogin {
	public GoToLogin() {
	}
}
