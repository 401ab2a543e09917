/*
 * Downloads one picture from the panel in chunks and hands the bytes to a PictureDataListener.
 * onSessionReady prepares a load session and installs this task as the response filter. Each
 * "event.PictureChunk" appends to imageData and publishes a byte count that onUpdate turns into a
 * progress percentage. On "sesCamera.completed" the collected bytes are published as a byte array,
 * and the hosting activity is refreshed when the task finishes or is cancelled.
 */
package com.evtetra.utc.ats.camera;

import app.core.Device;

import android.app.Activity;
import android.util.Log;

import com.evtetra.utc.areastatus.PanelConnection;
import com.evtetra.utc.areastatus.ResponseFilter;
import com.evtetra.utc.gui.Refreshable;

import java.io.ByteArrayOutputStream;

public class ReadPictureTask extends CameraTask implements ResponseFilter {
	
	/**
	 * The chunks are joined here in arrival order; the chunk offset plays no part.
	 */
	protected final ByteArrayOutputStream imageData;
	private final PictureDataListener dataListener;
	protected final CameraInfo cameraInfo;
	final PictureInfo pictureInfo;
	/**
	 * Running total of bytes written, published as an Integer for the progress bar.
	 */
	int bytesRead = 0;
	private Refreshable taskHandler;

	public ReadPictureTask(Activity context,
			PanelConnection panelConnection, SessionCallback sessionCallback,
			PictureDataListener pictureDataListener, CameraInfo cameraInfo,
			PictureInfo pictureInfo) 
	{
		super(context, panelConnection, sessionCallback);
		imageData = new ByteArrayOutputStream();
		Log.i("UTC", "Picure size " + pictureInfo.pictureSize);

		try {
			// The activity must also implement Refreshable; otherwise construction fails with a
			// ClassCastException.
			taskHandler = (Refreshable) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement TaskHandler");
		}
		
		this.dataListener = pictureDataListener;		
		// The dialog starts as indeterminate because no byte counts exist before the first chunk
		// arrives.
		setIndeterminate(true);
		this.cameraInfo = cameraInfo;
		this.pictureInfo = pictureInfo;
	}

	@Override
	protected void onSessionReady(int sessionId) {
		Log.i("UTC", "Execute read picture session");
	
		// A -1 result means the load session could not be prepared, so no filter is installed.
		int rId = callAndGetResult("sesCamera.prepareLoadPicture", sessionId);
		if (rId != -1) {
			connection.setResponseFilter(this);
			if (startCamera(sessionId, rId)) {
				waitForCancel(sessionId, rId);
			}
			connection.setResponseFilter(null);			
		}
	}
	
	/**
	 * The activity is refreshed after the base class's finish handling.
	 */
	protected void finishTask(Void result) {

		super.finishTask(result);
		taskHandler.refresh(false);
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
			// A non-null status is reported as an error, but the bytes are still published, so the
			// listener may get a partial picture. Failures while reading the status are ignored.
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
			publishProgress(new TaskResult(imageData.toByteArray()));
			cancelRequested = true;
			result = true;
		}
		return result;
	}

	@Override
	public Device filterResponse(Device device) {
		Device result = null;

		// Only the completion message is answered, with a "return.bool" of true.
		if (device.getDescription().getText().compareTo("sesCamera.completed") == 0) {
			result = connection.createRequest("return.bool");
			result.setValue("result", 0, true);
		}

		return result;
	}
	
	protected void onUpdate(TaskResult ...values) {
		if ((values[0] != null) && (values[0].value != null)) {
			if (values[0].value instanceof byte[]) {
				dataListener.onPictureData((byte [])values[0].value);
			} else if (values[0].value instanceof Integer) {
				// For example, 4500 bytes of a 10000-byte picture gives 45. If pictureSize is 0,
				// the float division yields Infinity or NaN, and neither passes the check below.
				float percent = ((float) (Integer) values[0].value / pictureInfo.pictureSize) * 100;
				// The bar is moved only below 90%, so from that point it stays at its last value
				// until completion.
				if (percent < 90) {
					progressDialog.setProgress((int) percent);	
				}				
			}
		}		
	}
	
	protected void beforeCall(Device message) {
		Log.i("UTC", "Prepare session");
		Log.i("UTC", "Camera index " + cameraInfo.cameraIndex);
		Log.i("UTC", "Picture index " + pictureInfo.pictureIndex);
		Log.i("UTC", "Time from message " + pictureInfo.timeFrom);
		
		message.setValue("cameraIndex", 0, cameraInfo.cameraIndex);
		message.setValue("pictureIndex", 0, pictureInfo.pictureIndex);
		message.setValue("time", 0, pictureInfo.timeFrom);		
	}
	
	/**
	 * Chunks that lack data or a length are skipped, and the offset is only logged.
	 */
	final void onPictureChunk(Device chunk) {
		Integer idx = (Integer)chunk.getValue("offset", 0, Integer.class);
		byte[] buff = (byte[])chunk.getValue("pictureChunkData", 0, byte[].class);
		Integer chunkSize = (Integer)chunk.getValue("bufferLength", 0, Integer.class);	
		
		Log.i("UTC", "Load image data offset : " +idx+" size : " + chunkSize);
		if (buff == null || chunkSize == null) {
			return;
		}
		// The length is clamped to 0 at the bottom and to the buffer size at the top; for example,
		// a declared 600 with a 512-byte buffer writes 512, and a declared -5 writes nothing.
		int length = Math.min(Math.max(chunkSize, 0), buff.length);
		bytesRead += length;
		// The count is published before the chunk is written to imageData.
		publishProgress(new TaskResult(bytesRead));
		imageData.write(buff, 0, length);
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// A cancelled download refreshes the activity just as a finished one does.
		taskHandler.refresh(false);
	}
	
	@Override
	protected void onPostExecute(Void result) {
		finishTask(result);
	}
}
