/*
 * Asks the panel for a camera's picture list and passes each entry it reports to a
 * PictureInfoListener. onSessionReady prepares the session and registers this task as the
 * connection's response filter while the camera runs. Incoming messages then reach accepts and
 * filterResponse until a completion message ends the wait.
 */
package com.evtetra.utc.ats.camera;

import app.core.Device;

import android.app.Activity;
import android.util.Log;

import com.advisor.advanced.pro.R;
import com.evtetra.utc.areastatus.PanelConnection;
import com.evtetra.utc.areastatus.ResponseFilter;

public class CameraDirTask extends CameraTask implements ResponseFilter {

	private final CameraInfo cameraInfo;
	private final PictureInfoListener pictureListener;

	public CameraDirTask(Activity context, PanelConnection panelConnection,
			SessionCallback sessionCallback,
			PictureInfoListener pictureListener, CameraInfo cameraInfo) {
		super(context, panelConnection, sessionCallback);
		this.cameraInfo = cameraInfo;
		this.pictureListener = pictureListener;
		message = context.getString(R.string.pictureList);
	}

	@Override
	protected void onSessionReady(int sessionId) {
		// The call returns -1 on failure, and nothing else is done in that case.
		int rId = callAndGetResult("sesCamera.prepareCameraDir", sessionId);
		if (rId != -1) {
			// The filter is installed before startCamera so that no event sent right after start
			// is missed; it is removed whether or not the start succeeded.
			connection.setResponseFilter(this);
			if (startCamera(sessionId, rId)) {
				waitForCancel(sessionId, rId);
			}	
			connection.setResponseFilter(null);
		}

	}

	@Override
	public boolean accepts(Device device) {
		boolean result = false;
		
		Log.i("UTC", "Message name " + device.getDescription().getText());
		// Each "event.CameraDir" message becomes a picture entry through publishPicture, and
		// "sesCamera.completed" sets cancelRequested so that the wait can end.
		if (device.getDescription().getText().compareTo("event.CameraDir") == 0) {
			publishPicture(device);
			result = true;
		} else if (device.getDescription().getText().compareTo("sesCamera.completed") == 0) {
			cancelRequested = true;
			result = true;
		}
		return result;
	}
	
	@Override
	public Device filterResponse(Device device) {
		Device result = null;
		
		// Only the completion message gets a reply, a "return.bool" with result true; every other
		// message gets null.
		if (device.getDescription().getText().compareTo("sesCamera.completed") == 0) {
			result = connection.createRequest("return.bool");
			result.setValue("result", 0, true);
		} 
		
		return result;
	}

	@Override
	protected void onUpdate(TaskResult... results) {		

		// Progress values that are not PictureInfo are ignored.
		if (results[0].value instanceof PictureInfo) {
			pictureListener.onPictureInfo((PictureInfo)results[0].value);			
		}
	}
	
	/**
	 * Hook that stamps the camera index onto an outgoing message.
	 */
	protected void beforeCall(Device message) {
		message.setValue("cameraIndex", 0, cameraInfo.cameraIndex);
	}
}
