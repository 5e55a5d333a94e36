package com.handler;

import android.content.Context;
import android.util.Log;

import com.common.Common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Posts a request's fields to the server's API and hands back its JSON reply as a Map. Blocking:
 * call it on a worker thread.
 */
public class DataHandlerFactory {
	// The HTTP session's cookies (name -> value), shared by every request, SimplePost's too.
	private static final Map<String, String> cookies = new ConcurrentHashMap<String, String>();
	private boolean networkState;

	public DataHandlerFactory(Context context, boolean networkState) {
		this.networkState = networkState;
	}

	/**
	 * @return the reply's keys (objects as HashMaps, arrays as ArrayLists), or null when offline or
	 *         on any failure
	 */
	public Map<String, Object> getData(Map<String, String> params) {
		if (!networkState)
			return null;
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getValue() == null)
					continue;
				if (body.length() > 0)
					body.append('&');
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(Common.getAccessUrl()).openConnection();
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			return Common.JSONObjectToMap(new JSONObject(post(conn, body.toString().getBytes("UTF-8"))), null);
		} catch (Exception e) {
			Log.d("ShanPai", "getData failed: " + e);
			return null;
		}
	}

	/**
	 * POSTs body with the session cookies, keeps the cookies the server sets and returns the reply.
	 */
	public static String post(HttpURLConnection conn, byte[] body) throws IOException {
		conn.setDoOutput(true);
		StringBuilder cookie = new StringBuilder();
		for (Map.Entry<String, String> c : cookies.entrySet())
			cookie.append(cookie.length() > 0 ? "; " : "").append(c.getKey()).append('=').append(c.getValue());
		if (cookie.length() > 0)
			conn.setRequestProperty("Cookie", cookie.toString());
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
		for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
			if (!"Set-Cookie".equalsIgnoreCase(h.getKey()))
				continue;
			for (String c : h.getValue()) {
				String pair = c.split(";", 2)[0];
				int i = pair.indexOf('=');
				if (i > 0)
					cookies.put(pair.substring(0, i).trim(), pair.substring(i + 1).trim());
			}
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;)
			reply.write(buf, 0, n);
		in.close();
		return reply.toString("UTF-8");
	}
}
