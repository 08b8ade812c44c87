/*
 * Sends one blocking form POST and returns the whole reply body as UTF-8 text. Any connection
 * problem, timeout or non-200 status comes out as an IOException, so callers handle every failure
 * in one place.
 */
package com.rentatec.fastkey.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpClient {
	/**
	 * 以 UTF-8 表单 POST，返回应答文本；失败时抛出异常
	 */
	public static String postFromHttpClient(String url, Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		// Joins key=value pairs with &, URL-encoding both sides. The order follows the map, and a
		// null value is sent empty, so {a=1, b=null} gives a=1&b=.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0)
				body.append('&');
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Both connecting and reading give up after 10 seconds with a SocketTimeoutException,
			// which is an IOException.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status but 200, including other 2xx codes, throws, so a server error looks the
			// same to callers as a lost connection.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = in.read(buf)) > 0)
				reply.write(buf, 0, n);
			in.close();
			return reply.toString("UTF-8");
		} finally {
			// Runs on every exit, including the thrown status error, so the connection is always
			// released.
			conn.disconnect();
		}
	}
}
