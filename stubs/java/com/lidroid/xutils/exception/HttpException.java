// Stand-in for xUtils 2 (com.lidroid.xutils): a failed request, with the server's status message or the I/O error.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String msg) {
		super(msg);
	}

	public HttpException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
