// Stand-in for afinal (net.tsz.afinal): synchronous GET over HttpURLConnection with headers kept for every request.
package net.tsz.afinal;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class FinalHttp {

	private final Map<String, String> headers = new LinkedHashMap<>();

	public synchronized void addHeader(String header, String value) {
		headers.put(header, value);
	}

	/** The response body as a String, or null when the request fails or the status is 300 or more. */
	public Object getSync(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			synchronized (this) {
				for (Map.Entry<String, String> h : headers.entrySet()) {
					if (h.getValue() != null) {
						conn.setRequestProperty(h.getKey(), h.getValue());
					}
				}
			}
			if (conn.getResponseCode() >= 300) {
				Log.e("FinalHttp", url + ": HTTP " + conn.getResponseCode());
				return null;
			}
			String type = conn.getContentType();
			String charset = type != null && type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8).trim() : "UTF-8";
			try (InputStream in = conn.getInputStream()) {
				return new String(in.readAllBytes(), charset);
			}
		} catch (IOException e) {
			Log.e("FinalHttp", "GET " + url, e);
			return null;
		}
	}
}
