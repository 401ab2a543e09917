package com.uhssystems.ultraconnect;

import org.json.JSONObject;

/**
 * Stand-in for the vendor's web API: the web key of a panel, asked of the web-key service with the
 * panel's serial number and password. The service is at "ultraconnect.server" (a system property),
 * like the notification server.
 */
public final class WebApi {
	static final String SERVICE = "https://push-service.example";

	private WebApi() { }

	/**
	 * The service's JSON page for the panel, or null when it can't be reached; appVersion names
	 * the app that asks.
	 */
	public static String getWebPage(String appVersion, String serial, String password, String installId) {
		return NotifymClient.post(NotifymClient.server(SERVICE) + "/webkey", "serial", serial, "password", password,
				"install", installId, "version", appVersion);
	}

	/** The named field of a JSON object, or null. */
	public static String extractJsonField(String json, String field) {
		try {
			return json == null ? null : new JSONObject(json).optString(field, null);
		} catch (Exception e) {
			return null;
		}
	}
}
