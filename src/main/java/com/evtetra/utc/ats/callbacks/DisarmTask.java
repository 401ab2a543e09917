/*
 * Disarms a list of areas by overriding two SessionTask hooks: buildRequest creates a
 * createCC.A_UNSET request marking each area, and runSession sends fnCC.A_UNSET_UNSETAREAS with
 * the given session id.
 */
package com.evtetra.utc.ats.callbacks;

import app.core.Device;

import android.util.Log;

import com.evtetra.utc.areastatus.PanelConnection;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * Disarms the given areas of the panel.
 */
public class DisarmTask extends SessionTask {

  public DisarmTask(PanelConnection client, final List<Integer> areaIds) {
    super(client, areaIds);
  }

  @Override
  protected int runSession(int sessionId) throws InterruptedException,
      ExecutionException, TimeoutException {
    final Device setArmState = panel.createRequest("fnCC.A_UNSET_UNSETAREAS");
    setArmState.setValue("sessionID", 0, sessionId);
    // The reply isn't inspected; runSession returns 0 whenever the request doesn't throw.
    panel.sendRequest(setArmState);
    Log.i("UTC", "After disarm");
    return 0;
  }

  @Override
  protected Device buildRequest() {
    final Device changeRequest = panel.createRequest("createCC.A_UNSET");
    // For areas [1, 3] this sets area.1 and area.3 to true.
    for (int areaId : areaIds)
      changeRequest.setValue("area." + areaId, 0, true);
    return changeRequest;
  }
}
