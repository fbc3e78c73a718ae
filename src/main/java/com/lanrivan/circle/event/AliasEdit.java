package com.lanrivan.circle.event;

/**
 * 好友备注已修改。
 */
public class AliasEdit {
	private String name;

	public AliasEdit(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
