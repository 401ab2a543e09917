/*
 * Lists the panel's PEBs and the cameras under each one, inside the picture session that
 * CameraTask opens. onSessionReady runs on the background thread: loadPebs fills the pebs list
 * from one GetPEBs request, and then loadCameras asks for each PEB's cameras in turn. Each camera
 * found is published as a CameraInfo. On the UI thread, onUpdate passes its PEB index, camera
 * index and name to the status listener.
 */
package com.evtetra.utc.ats.camera;

import app.core.Device;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the PEBs and the cameras of each PEB.
 */
public class CameraPebTask extends CameraTask {
    /**
     * Filled by loadPebs and read by loadCameras, both on the background thread, so no locking is
     * needed.
     */
    private final List<CameraDir> pebs = new ArrayList<>();
    private final SessionStatusListener statusListener;

    public CameraPebTask(Activity activity, com.evtetra.utc.areastatus.PanelConnection connection,
						 SessionCallback callback, SessionStatusListener statusListener) {
        super(activity, connection, callback);
        this.statusListener = statusListener;
    }

    private void publishCamera(int pebIndex, int cameraIdx, String cameraName) {
        CameraInfo info = new CameraInfo(pebIndex, cameraIdx, cameraName);
        publishProgress(new TaskResult(info));
    }

    private boolean loadPebs(int sessionID) {
        Device request = connection.createRequest("msgCamera.GetPEBs");
        request.setValue("sessionID", 0, sessionID);
        Device response;
        try {
            response = connection.sendRequest(request);
            if (!checkResponse(response, "return.GetPebs")) {
                return false;
            }
        } catch (Exception e) {
            reportMessage(e.getMessage());
            return false;
        }
        // The response has four PEB slots, and an empty name marks an unused slot. The stored
        // index comes from the response's pebIndex value, not from the slot number.
        for (int i = 1; i <= 4; ++ i) {
            String name =
                    response.getValue("pebName." + i, 0, String.class).toString();
            if (name.length() != 0) {
                int pebIndex =
                        (Integer) response.getValue("pebIndex." + i, 0, Integer.class);
                pebs.add(new CameraDir(pebIndex, name));
            }
        }
        return true;
    }

    private void loadCameras(int sessionID) {
        for (CameraDir dir : pebs) {
            // Stops at the first PEB whose request fails; the failure has already been reported
            // through reportMessage, so later PEBs are not asked.
            if (!loadPebCameras(sessionID, dir.index)) {
                break;
            }
        }
    }

    private boolean loadPebCameras(int sessionID, int index) {
        Device request = connection.createRequest("msgCamera.GetPebCameras");
        request.setValue("sessionID", 0, sessionID);
        request.setValue("pebIndex", 0, index);
        Device response;
        try {
            response = connection.sendRequest(request);
            if (!checkResponse(response, "return.GetPebCameras")) {
                return false;
            }
        } catch (Exception e) {
            reportMessage(e.getMessage());
            return false;
        }
        // Each PEB response has eight camera slots, handled in the same way as the PEB slots.
        for (int i = 1; i <= 8; ++ i) {
            String name =
                    response.getValue("cameraName." + i, 0, String.class).toString();
            if (name.length() != 0) {
                int cameraIndex =
                        (Integer) response.getValue("cameraIndex." + i, 0, Integer.class);
                // The camera is not kept here; it reaches the listener through publishProgress and
                // onUpdate.
                publishCamera(index, cameraIndex, name);
            }
        }
        return true;
    }

    @Override
    protected void onSessionReady(int sessionID) {
        // -1 means no session was created. Cameras are loaded only if the PEB list was read
        // without a fault.
        if (sessionID != -1 && loadPebs(sessionID)) {
            loadCameras(sessionID);
        }
    }

    @Override
    protected void onUpdate(TaskResult... values) {
        // String results never reach here because publishUpdate sends them to showError. The type
        // check skips any other kind of result.
        if (values[0].value instanceof CameraInfo) {
            CameraInfo cameraInfo = (CameraInfo)values[0].value;
            statusListener.onStatus(cameraInfo.pebIndex, cameraInfo.cameraIndex, cameraInfo.name);
        }
    }

}
