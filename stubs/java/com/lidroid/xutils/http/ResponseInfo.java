// Stand-in for xUtils 2 (com.lidroid.xutils): the result of a successful request.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
