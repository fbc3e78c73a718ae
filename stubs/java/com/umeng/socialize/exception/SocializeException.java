// Stand-in for Umeng socialize (com.umeng.socialize.exception): a failed sign-in, with its code.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {

	private final int errorCode;

	public SocializeException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
