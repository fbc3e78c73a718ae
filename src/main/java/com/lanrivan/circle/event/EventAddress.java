package com.lanrivan.circle.event;

/**
 * 收到地址。
 */
public class EventAddress {
	private String address;

	public EventAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}
}
