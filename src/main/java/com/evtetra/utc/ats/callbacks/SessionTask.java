/*
 * Base for one panel operation carried out inside a session: a subclass builds the create request
 * and runs its steps with the session id. execute builds the request first. Under AppState.lock it
 * then opens the session, runs runSession and destroys the session in every case, so sessions from
 * different tasks do not overlap. After a successful open it starts a DelayedRefresh thread for
 * the same areas and returns result.
 */
package com.evtetra.utc.ats.callbacks;

import android.util.Log;

import app.core.Device;
import com.evtetra.utc.areastatus.PanelConnection;
import com.evtetra.utc.core.AppState;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

abstract public class SessionTask {
	protected final PanelConnection panel;
	protected final List<Integer> areaIds;
	protected int result;

	public SessionTask(PanelConnection panel, List<Integer> areaIds) {
		this.panel  = panel;
		this.areaIds = areaIds;
		// Stays -1 when buildRequest throws or when the open reply is neither a fault nor
		// return.short.
		result = -1;
	}

	/**
	 * Returns the session id, or -1 on failure. A fault response stores its negated code in
	 * result, so faultCode 5 makes execute return -5.
	 */
	private int openSession(Device request) {
		int sessionID;
		Device resp;
		try {
			resp = panel.sendRequest(request);
			if (resp.getDescription().getText().equals("fault")) {
				result = (Integer) resp.getValue("faultCode", 0, Integer.class);
				result = result * -1;
				Log.i("UTC", "Open CC session faultCode " + result * -1);
				return -1;
			} else if (resp.getDescription().getText().equals("return.short")) {
				sessionID = (Integer) resp.getValue("result", 0, Integer.class);
				return sessionID;
			}
		} catch (Exception e) {
			Log.e("UTC", "Opening session problem", e);
		}
		return -1;
	}

	private void destroySession(int sessionId) throws InterruptedException, ExecutionException, TimeoutException {
		Device destroyRequest = panel.createRequest("destroyCC.SESSION");
		destroyRequest.setValue("sessionID", 0, sessionId);	
		panel.sendRequest(destroyRequest);		
	}
	
	protected abstract int runSession(int sessionId) throws Exception;
	
	protected abstract Device buildRequest();

	public int execute() {
		try {
			Device request = buildRequest();
			synchronized(AppState.lock) {
				int sessionId = openSession(request);
				Log.i("UTC", "SessionID : " + sessionId);
				// A failed open throws to the outer catch, which skips both runSession and the
				// DelayedRefresh thread.
				if (sessionId == -1) {
					throw new Exception("Create session exception");
				} else {
					try {
						// If runSession throws, the session is still destroyed and result keeps its
						// earlier value.
						try {
							result = runSession(sessionId);
						} finally {
							// If the destroy request throws after runSession returned, result
							// already holds the returned value and the inner catch only logs the
							// exception.
							destroySession(sessionId);
						}
					} catch (Exception e) {
						Log.i("UTC", e.toString());
					}
				}
			}			
			new Thread(new DelayedRefresh(panel, areaIds)).start();
		} catch (Exception e) {
			Log.e("UTC", "Arm problem", e);
		}
		return result;
	}	
}
