package com.lanrivan.circle.event;

/**
 * 亲密圈列表回到顶部。
 */
public class BackIntimacyTop {
	private boolean refresh;

	public BackIntimacyTop(boolean refresh) {
		this.refresh = refresh;
	}

	public boolean isRefresh() {
		return refresh;
	}
}
