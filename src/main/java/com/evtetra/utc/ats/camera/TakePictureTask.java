/*
 * Asks the panel to take a picture with one camera and passes any picture entries it reports to a
 * PictureInfoListener. The flow matches the directory listing: prepare a session, install this
 * task as the response filter, start the camera, then wait. "event.CameraDir" messages become
 * PictureInfo updates, and "sesCamera.completed" ends the wait. A completion that carries a status
 * is also reported as an error message.
 */
package com.evtetra.utc.ats.camera;

import app.core.Device;

import android.app.Activity;
import android.util.Log;

import com.evtetra.utc.areastatus.PanelConnection;
import com.evtetra.utc.areastatus.ResponseFilter;

public class TakePictureTask extends CameraTask implements ResponseFilter {

	private final PictureInfoListener pictureListener;
	private final CameraInfo cameraInfo;

	public TakePictureTask(Activity context, PanelConnection panelConnection, 
			SessionCallback sessionCallback, PictureInfoListener pictureListener, 
			CameraInfo cameraInfo) 
	{		
		super(context, panelConnection, sessionCallback);
		this.pictureListener = pictureListener;
		this.cameraInfo = cameraInfo;
	}

	@Override
	protected void onSessionReady(int sessionId) {
		// A -1 result means no take-picture session, so nothing is started.
		int rId = callAndGetResult("sesCamera.prepareTakePicture", sessionId);

		if (rId != -1) {
			// The filter stays installed only while the camera runs and the wait lasts; it is
			// cleared afterwards in every case.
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

		if (device.getDescription().getText().compareTo("event.CameraDir") == 0) {
			Log.i("UTC", "Camera event - event.CameraDir");
			publishPicture(device);
			result = true;
		} else if (device.getDescription().getText()
				.compareTo("sesCamera.completed") == 0) {
			Log.i("UTC", "Camera event - sesCamera.completed");
			// A status field on the completion is treated as an error code, and failures while
			// reading it are ignored; either way the wait is ended.
			Integer status = null;
			try {
				status = (Integer) device.getValue("status", 0, Integer.class);
					if (status != null) {
					Log.i("UTC", "Session completed with code " + status);	
					reportMessage("Error : Session completed with code "
							+ status);
				}
			} catch (Exception ex) {

			}
			cancelRequested = true;
			result = true;
		}
		return result;
	}

	@Override
	public Device filterResponse(Device device) {
		Device result = null;
		
		// The panel's completion message gets a "return.bool" reply of true; other messages get
		// null.
		if (device.getDescription().getText().compareTo("sesCamera.completed") == 0) {
			result = connection.createRequest("return.bool");
			result.setValue("result", 0, true);
		} 
		
		return result;
	}
	
	@Override
	protected void onUpdate(TaskResult... results) {
		// Only PictureInfo values are forwarded; anything else published is dropped.
		if (results[0].value instanceof PictureInfo) {
			pictureListener.onPictureInfo((PictureInfo)results[0].value);			
		}
	}
	
	/**
	 * Only the camera index is added to outgoing messages.
	 */
	protected void beforeCall(Device message) {
		message.setValue("cameraIndex", 0, cameraInfo.cameraIndex);
	}	
}
