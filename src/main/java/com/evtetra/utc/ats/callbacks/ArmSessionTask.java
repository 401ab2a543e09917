/*
 * Runs an arm operation inside a panel session that SessionTask.execute opens. buildRequest
 * creates the session for full set, part set or part set 2 with each requested area flagged.
 * runSession then requests setting and polls the session state, forcing at most once, until the
 * panel reports success, a stopping code or an unexpected code. Success returns 0 and a stop
 * returns the negated state code. Events read on a non-forced stop are kept for getAreas.
 */
package com.evtetra.utc.ats.callbacks;

import android.util.Log;

import app.core.Device;
import com.evtetra.utc.areastatus.AreaProvider;
import com.evtetra.utc.areastatus.PanelConnection;
import com.evtetra.utc.model.SystemEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class ArmSessionTask extends SessionTask {
	private final int operationType;
	private final boolean forced;
	private List<SystemEvent> areas;
	private int lastError;
	private AreaProvider device;

	public ArmSessionTask(PanelConnection panel, List<Integer> areaIds, int task, boolean forced) {
		super(panel, areaIds);
		this.operationType = task;
		this.forced = forced;
		this.areas = new ArrayList<SystemEvent>();
		lastError = 0;
		device = panel.getAreaProvider();
	}

	private void loadAreaEvents(int sessionId) throws InterruptedException, ExecutionException, TimeoutException {
		areas = device.fetchAreaEvents(panel, sessionId);
	}

	private Device openSetAreasSession(int sessionId) throws InterruptedException, ExecutionException, TimeoutException {
		Device sessionReq = panel.createRequest("fnCC.A_SET_SETAREAS");
		sessionReq.setValue("sessionID", 0, sessionId);
		Device opResp = panel.sendRequest(sessionReq);
		return opResp;
	}

	private void forceSet(int sessionId) throws InterruptedException, ExecutionException, TimeoutException {
		Device forceReq = panel.createRequest("fnCC.A_SET_FORCEDSET");
		forceReq.setValue("sessionID", 0, sessionId);
		panel.sendRequest(forceReq);
	}

	/**
	 * Sends the same request as openSetAreasSession; it serves as the single repeat in forced
	 * mode.
	 */
	private void setAreas(int sessionId) throws InterruptedException, ExecutionException, TimeoutException {
		Device setRequest = panel.createRequest("fnCC.A_SET_SETAREAS");
		setRequest.setValue("sessionID", 0, sessionId);
		panel.sendRequest(setRequest);
	}

	private int getSessionState(int sessionId) throws InterruptedException, ExecutionException, TimeoutException {
		Device req = panel.createRequest("statusCC.SESSION");
		req.setValue("sessionID", 0, sessionId);
		return (Integer) panel.sendRequest(req).getValue("stateID", 0, Integer.class);
	}

	@Override
	protected int runSession(int sessionId) throws Exception {
		int errorCode;
		int result = 0;
		openSetAreasSession(sessionId);
		int actionDone = 0;
		boolean done = false;
		// Each pass reads the session state once. actionDone allows at most one forceSet or
		// setAreas across the whole loop, so a later stopping code ends the loop.
		do {
			errorCode = getSessionState(sessionId);
			Log.i("UTC", "ErrorCode :" + errorCode);
			switch (errorCode) {
			// retry once with a forced set when allowed, otherwise give up
			case 1025:
			case 1026:
			case 1281:
			case 1282:
			case 4097:
			case 4098:
				if (actionDone == 0 && forced) {
					forceSet(sessionId);
					actionDone = 1;
				} else
					done = true;				
				break;				
			// without forcing, collect the reported events; with forcing, set the areas once more
			case 1027:
			case 1283:
			case 4099:
				if (forced) {
					if (actionDone == 0) {
						setAreas(sessionId);
						actionDone = 1;				
					} else
						done = true;
				} else {
					loadAreaEvents(sessionId);
					done = true;
				}
				break;				
			case 1028:
			case 1284:
			case 4100:
				Log.i("UTC", "Arm ok");
				lastError = 0;
				return result;
			case 1029:
			case 1285:
			case 4101:
				Log.i("UTC", "Arm ok");
				lastError = 0;
				return result;
			// Any code outside the listed groups throws; SessionTask.execute logs it and still
			// destroys the session.
			default:
				throw new Exception("Unexepcted error code : " + errorCode);
			}
			if (done) break;
		} while (true);
		Log.i("UTC", "ErrorCode " + errorCode);
		// For example, a stop on state 1027 returns -1027, which execute passes back as its
		// result.
		result = errorCode * -1;
		return result;
	}

	/**
	 * Empty until a non-forced stop on 1027, 1283 or 4099 loads the session's events.
	 */
	public List<SystemEvent> getAreas() {
		return areas;
	}

	@Override
	protected Device buildRequest() {
		String request;
		// 0 = full set, 1 = part set, 2 = part set 2
		switch (operationType) {
		case 0:
			request = "createCC.A_SET";
			break;
		case 1:
			request = "createCC.A_PARTSET";
			break;
		case 2:
			request = "createCC.A_PARTSET2";
			break;		
		default:
			request = "createCC.A_SET";
			break;
		}

		Device dinparam = panel.createRequest(request);
		// Each area id becomes its own boolean field, so ids 1 and 3 set area.1 and area.3 to
		// true.
		Iterator<Integer> iterator = areaIds.iterator();
		while (iterator.hasNext()) {
			dinparam.setValue("area." + iterator.next(), 0, Boolean.valueOf(true));
		}
		return dinparam;
	}
}
