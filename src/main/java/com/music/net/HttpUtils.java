package com.music.net;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Plain HTTP through java.net.HttpURLConnection (which honours http.proxyHost/http.proxyPort).
 * Every method blocks, returns the body text, and returns null on any failure.
 */
public class HttpUtils {

	public static String fetchText(String url) {
		return request(url, null);
	}

	/** GET, with the parameters (if any) added as a query string. */
	public static String fetchTextWithParams(String url, List<NameValuePair> params) {
		if (params != null && !params.isEmpty()) {
			url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, "UTF-8");
		}
		return request(url, null);
	}

	/** POST, with the parameters sent as a url-encoded form. */
	public static String postText(String url, List<NameValuePair> params) {
		return request(url, URLEncodedUtils.format(params, "UTF-8"));
	}

	/** GET when form is null, else POST of the form. */
	private static String request(String url, String form) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			if (form != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				body.write(buffer, 0, count);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
