/*
 * Reads a picture as its parent does, but repeats the whole session up to retryCount times until
 * one completion arrives without a status. Each attempt runs under AppState.lock, creates a
 * session, runs the parent's onSessionReady and destroys the session afterwards. beforeCall shifts
 * the requested time further back on each call. A failure status is reported only on the final
 * attempt.
 */
package com.evtetra.utc.ats.camera;

import app.core.Device;

import android.app.Activity;
import android.util.Log;

import com.advisor.advanced.pro.R;
import com.evtetra.utc.areastatus.PanelConnection;
import com.evtetra.utc.core.AppState;

import java.util.Date;
import java.util.concurrent.CancellationException;

public class RetryingReadPictureTask extends ReadPictureTask {
	private final int retryCount;
	private boolean pictureFound;
	private boolean lastAttempt;
	/**
	 * Milliseconds subtracted from timeFrom; it grows by 1000 with each call to beforeCall.
	 */
	private long timeOffset;

	public RetryingReadPictureTask(Activity context,
			PanelConnection panelConnection, SessionCallback sessionCallback,
			PictureDataListener pictureDataListener, CameraInfo cameraInfo,
			PictureInfo pictureInfo, int retryCount) 
	{
		super(context, panelConnection, sessionCallback, pictureDataListener, 
				cameraInfo, pictureInfo);
		this.retryCount = retryCount;		
		timeOffset = 0;
		pictureFound = false;
		lastAttempt = false;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// If retryCount is 0 or less, no attempt runs and the task returns null.
		for (int i = 1; i <= retryCount; i++) {
			// Cleared so the previous attempt's completion does not end this attempt's wait, and
			// its bytes are not kept in front of this attempt's picture.
			cancelRequested = false;
			imageData.reset();
			bytesRead = 0;
			// Marks the attempt on which a failure status may be shown to the user.
			if (i == retryCount) {
				lastAttempt = true;
			}
			synchronized (AppState.lock) {
				int sessionId = -1;
				try {
					// When session creation fails, all remaining attempts are abandoned, not just
					// this one.
					if ((sessionId = createCcPictures()) == -1) {
						return null;
					}
					if (isCancelled()) {
						throw new CancellationException();
					}
	
					onSessionReady(sessionId);
					if (isCancelled()) {
						throw new CancellationException();
					}
				} catch (CancellationException ce) {
					// Errors and cancellations are reported, and the loop then continues with the
					// next attempt unless a picture was found.
					reportMessage(activity.getString(R.string.operation_cancelled_msg));
				} catch (Exception ex) {
					if (ex.getMessage() != null) {
						reportMessage(ex.getMessage());
					} else {
						reportMessage("Unexpected error");
					}
				} finally {
					// The session is destroyed only if it was created, even when the attempt
					// threw.
					if (sessionId != -1) {
						destroySession(sessionId);
					}
				}
			}
			if (pictureFound) {
				Log.i("UTC", "Picture was found in " + i + " iteration");
				break;
			}
		}
		return null;
	}

	@Override
	public boolean accepts(Device device) {
		boolean result = false;

		Log.i("UTC", "IEventNotifier " + device.getDescription().getText());
		if (device.getDescription().getText().compareTo("event.PictureChunk") == 0) {
			onPictureChunk(device);
			result = true;
		} else if (device.getDescription().getText()
				.compareTo("sesCamera.completed") == 0) {
			Integer status = null;
			try {
				status = (Integer) device.getValue("status", 0, Integer.class);
				if (status != null) {
					Log.i("UTC", "Session completed with code " + status);
					// Earlier failures are only logged, so the user sees one error at most, from
					// the last try.
					if (lastAttempt) {
						reportMessage(activity.getString(R.string.general_fault_error) + status);
					}
				}
			} catch (Exception ex) {

			}
			// Only a completion with no status counts as success: the bytes are published and the
			// loop stops after this attempt.
			if (status == null) {
				publishProgress(new TaskResult(imageData.toByteArray()));
				pictureFound = true;
			}
			cancelRequested = true;
			result = true;
		}

		return result;
	}
	
	@Override
	final protected void beforeCall(Device message) {
		Log.i("UTC", "Prepare session");
		Log.i("UTC", "Camera index " + cameraInfo.cameraIndex);
		Log.i("UTC", "Picture index " + pictureInfo.pictureIndex);
		Log.i("UTC", "Time from message " + pictureInfo.timeFrom);
		Log.i("UTC", "Time to message " + pictureInfo.timeTo);
		message.setValue("cameraIndex", 0, cameraInfo.cameraIndex);
		message.setValue("pictureIndex", 0, pictureInfo.pictureIndex);
		message.setValue("time", 0, pictureInfo.timeFrom);
				
		// each attempt moves the requested time one second further back
		Date d = (Date)message.getValue("time", 0, Date.class);
		// The long timeFrom is written, read back as a Date, then moved back by the offset and
		// written again. For a timeFrom of 10000000 ms, the first three calls send 10000000,
		// 9999000 and 9998000.
		long t = d.getTime() - timeOffset;
		timeOffset += 1000;
		d.setTime(t);
	
		message.setValue("time", 0, d);		
		Log.i("UTC", "Time from message as long " + message.getValue("time", 0, Long.class));
		Log.i("UTC", "Time from message as date " + message.getValue("time", 0, Date.class));		
	}	
}
