// Stand-in for afinal (net.tsz.afinal): reads an image from an http(s) URL over HttpURLConnection, or from a local file path.
package net.tsz.afinal.bitmap.download;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

public class SimpleDownloader implements Downloader {

	@Override
	public byte[] download(String urlString) {
		if (urlString == null) {
			return null;
		}
		try {
			if (!urlString.startsWith("http://") && !urlString.startsWith("https://")) {
				return Files.readAllBytes(Paths.get(urlString));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() >= 300) {
				Log.e("SimpleDownloader", urlString + ": HTTP " + conn.getResponseCode());
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				return in.readAllBytes();
			}
		} catch (IOException e) {
			Log.e("SimpleDownloader", "download " + urlString, e);
			return null;
		}
	}
}
