// Stand-in for xUtils 2 (com.lidroid.xutils): headers, query parameters and body (form fields, files or an entity) of one request.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<String[]> headers = new ArrayList<>();
	private final List<String[]> queryParams = new ArrayList<>();
	private final List<Object[]> bodyParams = new ArrayList<>();
	private HttpEntity bodyEntity;

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		bodyParams.add(new Object[] { name, file });
	}

	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	public List<String[]> getHeaders() {
		return headers;
	}

	public List<String[]> getQueryStringParams() {
		return queryParams;
	}

	/** Pairs of name and value; a value is a String, a File or null. */
	public List<Object[]> getBodyParams() {
		return bodyParams;
	}

	public HttpEntity getBodyEntity() {
		return bodyEntity;
	}
}
