/*
 * Stand-in for the maker's HTTP helper (outside code that can't be had): real HTTP over
 * HttpURLConnection.
 */
package com.mob.tools.network;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class NetworkHelper {
	/** Times in milliseconds; 0 waits without limit. */
	public static class NetworkTimeOut {
		public int readTimout;
		public int connectionTimeout;
	}

	public void rawGet(String url, ArrayList<KVPair<String>> headers, HttpResponseCallback callback,
			NetworkTimeOut timeout) throws Throwable {
		request("GET", url, headers, null, callback, timeout);
	}

	public void rawPost(String url, ArrayList<KVPair<String>> headers, StringPart body,
			HttpResponseCallback callback, NetworkTimeOut timeout) throws Throwable {
		request("POST", url, headers, body, callback, timeout);
	}

	/** GET with the values as URL-encoded query parameters; returns the answer's body text. */
	public String httpGet(String url, ArrayList<KVPair<String>> values, ArrayList<KVPair<String>> headers,
			NetworkTimeOut timeout) throws Throwable {
		StringBuilder query = new StringBuilder(url);
		if (values != null) {
			for (KVPair<String> pair : values) {
				query.append(query.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(pair.name, "UTF-8"))
						.append('=').append(URLEncoder.encode(pair.value, "UTF-8"));
			}
		}
		final String[] body = new String[1];
		rawGet(query.toString(), headers, new HttpResponseCallback() {
			@Override
			public void onResponse(HttpConnection conn) throws Throwable {
				InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
				try {
					body[0] = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				} finally {
					in.close();
				}
			}
		}, timeout);
		return body[0];
	}

	private void request(String method, String url, ArrayList<KVPair<String>> headers, StringPart body,
			HttpResponseCallback callback, NetworkTimeOut timeout) throws Throwable {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (timeout != null) {
				conn.setConnectTimeout(timeout.connectionTimeout);
				conn.setReadTimeout(timeout.readTimout);
			}
			conn.setRequestMethod(method);
			if (headers != null) {
				for (KVPair<String> header : headers) {
					conn.setRequestProperty(header.name, header.value);
				}
			}
			if (body != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body.toString().getBytes(StandardCharsets.UTF_8));
				} finally {
					out.close();
				}
			}
			callback.onResponse(new HttpConnection(conn));
		} finally {
			conn.disconnect();
		}
	}
}
