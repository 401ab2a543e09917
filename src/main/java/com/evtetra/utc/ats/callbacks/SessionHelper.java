package com.evtetra.utc.ats.callbacks;

import android.util.Log;

import app.core.Device;
import com.evtetra.utc.areastatus.PanelConnection;
import com.evtetra.utc.core.AppState;

/**
 * Opens and closes sessions, keeping the open session id in AppState.openSessionId.
 */
public class SessionHelper {

	/**
	 * Returns the session id on success, the negated fault code on a fault, or -1 for any other
	 * response or an exception. Only a successful open stores the id in AppState.openSessionId.
	 */
	public static int openSession(PanelConnection panel, Device request) {
		int sessionID;
		Device resp;
		try {
			resp = panel.sendRequest(request);
			if (resp.getDescription().getText().equals("fault")) {
				sessionID = (Integer) resp.getValue("faultCode", 0, Integer.class);
				sessionID = sessionID * -1;
				Log.i("UTC", "Open CC session faultCode " + sessionID * -1);
				return sessionID;
			} else if (resp.getDescription().getText().equals("return.short")) {
				sessionID = (Integer) resp.getValue("result", 0, Integer.class);
				AppState.openSessionId = sessionID;
				return sessionID;
			}
		} catch (Exception e) {
			Log.e("UTC", "Open CC session exception: " + e);
		}
		return -1;
	}

	/**
	 * Destroys the session whose id is stored in openSessionId, then resets it to 0. If no session
	 * was stored, id 0 is sent. On failure, openSessionId is kept.
	 */
	public static void closeSession(PanelConnection panel) {
		int sessionId;
		try {
			Device destroyRequest;
			destroyRequest = panel.createRequest("destroyCC.SESSION");
			sessionId = AppState.openSessionId;
			destroyRequest.setValue("sessionID", 0, sessionId);
			panel.sendRequest(destroyRequest);
			AppState.openSessionId = 0;
		} catch (Exception e) {
			Log.e("UTC", "Close current CC session exception: " + e);
		}		
	}	
}
