package com.uhssystems.ultraconnect;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the vendor's notification-server client: each call posts its arguments as a form
 * to base URL + "/" + the call's name and returns the server's JSON reply, or null when no reply
 * came. The setting "ultraconnect.server" (a system property) replaces the base URL the app names.
 */
public final class NotifymClient {
	private NotifymClient() { }

	static String server(String baseUrl) {
		return System.getProperty("ultraconnect.server", baseUrl);
	}

	static String post(String url, String... pairs) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < pairs.length; i += 2) {
				if (form.length() > 0) form.append('&');
				form.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
			}
			HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
			http.setConnectTimeout(15000);
			http.setReadTimeout(15000);
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = http.getOutputStream()) {
				out.write(form.toString().getBytes("UTF-8"));
			}
			InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; in != null && (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
			return body.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public static String registerNotifyDevice(String baseUrl, String account, String webKey, String profile,
			String panelId, String deviceId, String platform, String appId, String pushToken, String enabled,
			String installId) {
		return post(server(baseUrl) + "/register", "account", account, "webkey", webKey, "profile", profile,
				"panel", panelId, "device", deviceId, "platform", platform, "app", appId, "token", pushToken,
				"enabled", enabled, "install", installId);
	}

	public static String queryNotifyEvents(String baseUrl, String account, String webKey, String profile,
			String panelId, String deviceId, String installId) {
		return post(server(baseUrl) + "/query", "account", account, "webkey", webKey, "profile", profile,
				"panel", panelId, "device", deviceId, "install", installId);
	}

	public static String updateNotifyEvents(String baseUrl, String account, String webKey, String profile,
			String panelId, String deviceId, String events, String installId) {
		return post(server(baseUrl) + "/update", "account", account, "webkey", webKey, "profile", profile,
				"panel", panelId, "device", deviceId, "events", events, "install", installId);
	}

	public static String unregisterDevice(String baseUrl, String account, String webKey, String profile,
			String panelId, String deviceId, String installId) {
		return post(server(baseUrl) + "/unregister", "account", account, "webkey", webKey, "profile", profile,
				"panel", panelId, "device", deviceId, "install", installId);
	}
}
