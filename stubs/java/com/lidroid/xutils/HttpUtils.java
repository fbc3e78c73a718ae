// Stand-in for xUtils 2 (com.lidroid.xutils): HTTP requests over HttpURLConnection, on a thread pool, callbacks posted to the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;

import org.apache.http.HttpEntity;
import org.apache.http.conn.ssl.SSLSocketFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

	/** This stand-in caches no responses, so there is nothing to switch on or off. */
	public static final HttpCache sHttpCache = new HttpCache();

	public static class HttpCache {
		public void setEnabled(HttpMethod method, boolean enabled) {
		}
	}

	private static final int CONNECT_TIMEOUT = 15000;
	private int soTimeout = 15000;
	private int retryCount = 3;
	private ExecutorService pool = newPool(3);

	private static ExecutorService newPool(int size) {
		return Executors.newFixedThreadPool(size, r -> {
			Thread t = new Thread(r, "HttpUtils");
			t.setDaemon(true);
			return t;
		});
	}

	/**
	 * Does nothing in this stub, as no response is cached; in xUtils it sets how long cached GET
	 * responses stay valid.
	 */
	public void configDefaultHttpCacheExpiry(long expiry) {
	}

	public void configCurrentHttpCacheExpiry(long expiry) {
	}

	public void configRequestRetryCount(int count) {
		retryCount = count;
	}

	public void configRequestThreadPoolSize(int size) {
		pool = newPool(size);
	}

	public void configSoTimeout(int timeout) {
		soTimeout = timeout;
	}

	/** Accepted and ignored: requests go through HttpURLConnection. */
	public void configSSLSocketFactory(SSLSocketFactory factory) {
	}

	/**
	 * Returns nothing here, while xUtils returns an HttpHandler that can cancel the request; with
	 * no such handle, onCancelled is never called.
	 */
	public void send(final HttpMethod method, final String url, final RequestParams params, final RequestCallBack<String> callBack) {
		post(callBack::onStart);
		pool.execute(() -> {
			try {
				ResponseInfo<String> info = execute(method, url, params, callBack);
				post(() -> callBack.onSuccess(info));
			} catch (HttpException e) {
				post(() -> callBack.onFailure(e, e.getMessage()));
			}
		});
	}

	public ResponseStream sendSync(HttpMethod method, String url, RequestParams params) throws HttpException {
		return new ResponseStream(execute(method, url, params, null).result);
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** Sends the request, again after an I/O error up to retryCount times; a status of 300 or more fails. */
	private ResponseInfo<String> execute(HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) throws HttpException {
		IOException error = null;
		for (int i = 0; i <= retryCount; i++) {
			try {
				return request(method, url, params, callBack);
			} catch (IOException e) {
				LogUtils.w(method + " " + url + ": " + e);
				error = e;
			}
		}
		throw new HttpException(error);
	}

	private ResponseInfo<String> request(HttpMethod method, String url, RequestParams params, final RequestCallBack<String> callBack) throws IOException, HttpException {
		List<String[]> query = new ArrayList<>(params.getQueryStringParams());
		byte[] body = null;
		String contentType = null;
		HttpEntity entity = params.getBodyEntity();
		if (entity != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			entity.writeTo(out);
			body = out.toByteArray();
			contentType = entity.getContentType() == null ? null : entity.getContentType().getValue();
		} else if (!params.getBodyParams().isEmpty()) {
			boolean multipart = false;
			List<String[]> fields = new ArrayList<>();
			for (Object[] p : params.getBodyParams()) {
				multipart |= p[1] instanceof File;
				fields.add(new String[] { (String) p[0], p[1] == null ? null : p[1].toString() });
			}
			if (multipart) {
				String boundary = "----xutils" + System.nanoTime();
				body = multipart(params.getBodyParams(), boundary);
				contentType = "multipart/form-data; boundary=" + boundary;
			} else if (method == HttpMethod.GET) {
				// HttpURLConnection sends no body with a GET: the fields go into the query
				query.addAll(fields);
			} else {
				body = encode(fields).getBytes(StandardCharsets.UTF_8);
				contentType = "application/x-www-form-urlencoded; charset=UTF-8";
			}
		}
		String queryString = encode(query);
		if (!queryString.isEmpty()) {
			url += (url.contains("?") ? "&" : "?") + queryString;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method.name());
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(soTimeout);
		for (String[] h : params.getHeaders()) {
			if (h[1] != null) {
				conn.addRequestProperty(h[0], h[1]);
			}
		}
		if (body != null) {
			if (contentType != null) {
				conn.setRequestProperty("Content-Type", contentType);
			}
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body);
			}
			final long length = body.length;
			if (callBack != null) {
				// Progress comes once, at full length, after the whole body is written (and again
				// after the response is read); xUtils reports onLoading repeatedly as bytes are
				// sent or received.
				post(() -> callBack.onLoading(length, length, true));
			}
		}
		int code = conn.getResponseCode();
		if (code >= 300) {
			String msg = conn.getResponseMessage();
			conn.disconnect();
			throw new HttpException(msg);
		}
		byte[] data = conn.getInputStream().readAllBytes();
		conn.disconnect();
		final long length = data.length;
		if (callBack != null) {
			post(() -> callBack.onLoading(length, length, false));
		}
		String type = conn.getContentType();
		String charset = type != null && type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8).trim() : "UTF-8";
		return new ResponseInfo<>(new String(data, charset));
	}

	/** name=value pairs joined with &, URL-encoded as UTF-8; pairs with a null value are left out. */
	private static String encode(List<String[]> pairs) {
		StringBuilder sb = new StringBuilder();
		for (String[] p : pairs) {
			if (p[1] != null) {
				sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(p[0], StandardCharsets.UTF_8))
						.append('=').append(URLEncoder.encode(p[1], StandardCharsets.UTF_8));
			}
		}
		return sb.toString();
	}

	private static byte[] multipart(List<Object[]> parts, String boundary) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object[] p : parts) {
			if (p[1] == null) {
				continue;
			}
			StringBuilder head = new StringBuilder("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(p[0]).append('"');
			if (p[1] instanceof File) {
				head.append("; filename=\"").append(((File) p[1]).getName()).append("\"\r\nContent-Type: application/octet-stream");
			}
			out.write(head.append("\r\n\r\n").toString().getBytes(StandardCharsets.UTF_8));
			out.write(p[1] instanceof File ? Files.readAllBytes(((File) p[1]).toPath()) : p[1].toString().getBytes(StandardCharsets.UTF_8));
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return out.toByteArray();
	}
}
