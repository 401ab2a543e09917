/*
 * Activity that lists the pictures stored on one camera, shows a chosen picture, and can take a
 * new picture or save the shown one to the gallery. On create it builds the camera from intent
 * extras and starts a CameraDirTask with this screen as listener. Each reported entry becomes a
 * clickable row through onPictureInfo. Clicking a row starts a ReadPictureTask whose bytes fill
 * the image view in onPictureData. takePicture routes its results through a TakePictureCallback
 * that adds the new row and then reads that picture. selectedChunk records the last requested
 * entry and gates saving, which needs the storage permission and a confirmation.
 */
package com.evtetra.utc.gui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.advisor.advanced.pro.R;
import com.evtetra.utc.activity.BaseActivity;
import com.evtetra.utc.ats.callbacks.RefreshFlags;
import com.evtetra.utc.ats.camera.CameraDirTask;
import com.evtetra.utc.ats.camera.CameraInfo;
import com.evtetra.utc.ats.camera.PictureDataListener;
import com.evtetra.utc.ats.camera.PictureInfo;
import com.evtetra.utc.ats.camera.PictureInfoListener;
import com.evtetra.utc.ats.camera.ReadPictureTask;
import com.evtetra.utc.ats.camera.SessionCallback;
import com.evtetra.utc.ats.camera.TakePictureTask;
import com.evtetra.utc.core.AppState;
import com.evtetra.utc.core.AppUtils;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class PircamImageScreen extends BaseActivity implements
		ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener, 
		PictureInfoListener, PictureDataListener, SessionCallback {
	/**
	 * Camera built in onCreate from the intent extras and passed to every task, so all of them
	 * address the same camera.
	 */
	private CameraInfo camera;
	/**
	 * Entry of the last picture requested for reading, set by a row click or by a finished
	 * take-picture session; while it is null, confirmSavePicture refuses to save.
	 */
	private PictureInfo selectedChunk = null;
	/**
	 * Maps each event code to a localized label and is filled by initEventNames; codes missing
	 * from the map are shown as plain numbers.
	 */
	@SuppressLint("UseSparseArrays")
	private final HashMap<Integer, String> eventNames = new HashMap<Integer, String>();

	/**
	 * Rebuilds the map from string resources so labels follow the current language; it must run
	 * before the first onPictureInfo call reads it.
	 */
	private void initEventNames() {
		eventNames.clear();
		eventNames.put(1, getString(R.string.BURGLARY));
		eventNames.put(2, getString(R.string.TAMPER));
		eventNames.put(3, getString(R.string.FAULT));
		eventNames.put(4, getString(R.string.FIRE));
		eventNames.put(5, getString(R.string.PANIC));
		eventNames.put(6, getString(R.string.MEDICAL));
		eventNames.put(7, getString(R.string.ON_DEMAND));
		eventNames.put(8, getString(R.string.ON_DEMAND2));
		eventNames.put(9, getString(R.string.WALKTEST));
		eventNames.put(10, getString(R.string.TEST_CALL));
		eventNames.put(11, getString(R.string.DL_ALARM));
		eventNames.put(12, getString(R.string.SMS));
		eventNames.put(13, getString(R.string.NOTREQ));
	}

	/**
	 * Saves what the image view currently shows, taken from its drawing cache rather than the
	 * downloaded bytes, with the entry's timeTo text as title; any exception ends in the error
	 * toast.
	 */
	private void savePictureToGallery() {
		try {
			if (selectedChunk != null) {
				ImageView imageView = (ImageView) findViewById(R.id.imageView1);
				imageView.setDrawingCacheEnabled(true);
				Bitmap b = imageView.getDrawingCache();
				MediaStore.Images.Media.insertImage(getContentResolver(),
						b, selectedChunk.timeTo.toString(), "Image from pircam");
				
				scanMediaFile();
			}
			final Toast toast = Toast.makeText(this,
					getString(R.string.picture_saved), Toast.LENGTH_LONG);
			toast.show();
		} catch (Exception e) {
			final Toast toast = Toast.makeText(this,
					getString(R.string.picture_save_error), Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	private void scanMediaFile(){
		 Intent intent=new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	     sendBroadcast(intent);
	}
	
	private void showCameraName(){
		TextView textView = (TextView)findViewById(R.id.textView1);
		textView.setText(camera.name);
	}
	
	/**
	 * Keeps the screen on while the directory downloads; onDone clears the flag again.
	 */
	private void startDirectoryLoad(){
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		new CameraDirTask(this, AppState.connection, this, this, camera).execute();
	}

	@Override
	public void onPictureInfo(PictureInfo info) {
		LinearLayout chunkView = (LinearLayout)findViewById(R.id.chunkView);
		Date d = info.timeTo;
		// Entries show their end time at minute precision.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String dateStr = format.format(d);
		// heightPx is used as the event code: 4 gives the FIRE label, while an unknown code such
		// as 20 is shown as "20".
		String eventName = eventNames.containsKey(info.heightPx) ? eventNames.get(info.heightPx) : Integer.toString(info.heightPx);

		// Each entry gets its own inflated row; the size uses integer division, so 2560 bytes
		// shows "2 Kb" and anything under 1024 bytes shows "0 Kb".
		View directoryView = LinearLayout.inflate(this, R.layout.directory_chunk_view, null);
		((TextView)directoryView.findViewById(R.id.textView1)).setText(dateStr + " " + eventName);
		((TextView)directoryView.findViewById(R.id.textView2)).setText(info.pictureSize/1024 + " Kb");
		// The row carries its entry as tag so onClick knows which picture to read.
		directoryView.setTag(info);
		directoryView.setOnClickListener(this);
		// Index 0 puts each new row at the top, so the last reported entry is listed first.
		chunkView.addView(directoryView, 0);
	}
	
	@Override
	public void onClick(View view) {
		// Reading needs a logged-in session; otherwise only the error dialog with OK and reconnect
		// buttons appears.
		if (AppState.connectionState != AppState.ConnectionState.LoggedIn) {
			AppUtils.showTwoButtonDialog(this, getString(R.string.error),
					getString(R.string.device_connection_error_operation_not_available_msg),
					getString(R.string.ok), null,
					getString(R.string.reconnect_msg), okClickListener);
		} else {
			PictureInfo info = (PictureInfo)view.getTag();
			new ReadPictureTask(this, AppState.connection, this, this, camera, info).execute();
			// Recorded as soon as the read starts, so a save refers to this entry even before its
			// data has arrived.
			selectedChunk = info;
		}
	}
	
	@Override
	public void onPictureData(byte[] data) {
		// decodeStream returns null for bytes it cannot decode, which leaves the image view empty.
		Bitmap b = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
		ImageView imageView = (ImageView)findViewById(R.id.imageView1);
		imageView.setImageBitmap(b);
		
		final Toast toast = Toast.makeText(this, getString(R.string.touch_the_picture), Toast.LENGTH_LONG);
		toast.show();
	}

	@Override
	public void showError(String errorString) {
		final Toast toast = Toast.makeText(this, errorString, Toast.LENGTH_LONG);
		toast.show();

	}

	@Override
	public void onDone() {
		// Lets the screen turn off again once a session run with this screen as callback ends.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Listener for TakePictureTask that forwards info and data to the screen and remembers the new
	 * entry so it can be read when the session ends; as an inner class it also updates the
	 * enclosing screen's selectedChunk.
	 */
	private class TakePictureCallback implements PictureInfoListener, PictureDataListener, SessionCallback {
		private final PircamImageScreen screen;
		private final CameraInfo camera;
		/**
		 * Entry reported by the current take-picture session; it is null when no read is pending.
		 */
		private PictureInfo pictureInfo;
		
		TakePictureCallback(PircamImageScreen screen, CameraInfo camera) {
			this.screen = screen;
			this.camera = camera;
			this.pictureInfo = null;
		}
		
		@Override
		public void onPictureInfo(PictureInfo info) {
			Log.i("UTC", "Picture data from takepicture");
			screen.onPictureInfo(info);
			pictureInfo = info;
		}

		@Override
		public void onPictureData(byte[] data) {
			screen.onPictureData(data);
		}

		@Override
		public void showError(String errorString) {
			final Toast toast = Toast.makeText(screen, errorString, Toast.LENGTH_LONG);
			toast.show();
			// Unlike the screen's own showError, this also logs the message.
			Log.i("UTC", errorString);
		}

		@Override
		public void onDone() {
			Log.i("UTC", "Post...");
			// once a picture has been taken, load it straight away
			if (pictureInfo != null) {
				Log.i("UTC", "Run read picture");
				// The read reuses this callback, so its data still reaches screen.onPictureData.
				screen.refresh(true);
				new ReadPictureTask(screen, AppState.connection, this, this, camera, pictureInfo).execute();
				selectedChunk = pictureInfo;
				// Cleared so that a later onDone from the read session, which also reports here,
				// does not read the same picture again.
				pictureInfo = null;
			}
		}
	}
	
	public void takePicture(View view) {
		if (AppState.connectionState != AppState.ConnectionState.LoggedIn) {
			AppUtils.showTwoButtonDialog(this, getString(R.string.error),
					getString(R.string.device_connection_error_operation_not_available_msg),
					getString(R.string.ok), null,
					getString(R.string.reconnect_msg), okClickListener);
			
		} else {
			// Needs a logged-in session like onClick. The screen stays on during the capture, and
			// a fresh callback per call keeps each session's pending entry separate.
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			TakePictureCallback callback = new TakePictureCallback(PircamImageScreen.this, camera);
			new TakePictureTask(this, AppState.connection, callback, callback, camera).execute();
		}
	}
	
	/**
	 * Routes the confirmation buttons: Yes saves the shown picture, and No just closes the dialog.
	 */
	private class SaveDialogClickListener implements DialogInterface.OnClickListener {
		private final PircamImageScreen screen;
		SaveDialogClickListener(PircamImageScreen screen) {
			this.screen = screen;
		}

		@Override
		public void onClick(DialogInterface dialog, int button) {
			switch (button) {
			case DialogInterface.BUTTON_POSITIVE:
				screen.savePictureToGallery();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				break;
			}
		}
	}
	
	public void confirmSavePicture() {
		// Saving is offered only once an entry has been requested; with nothing selected the user
		// is told to load a picture first.
		if (selectedChunk != null) {
			SaveDialogClickListener dialogListener = new SaveDialogClickListener(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					PircamImageScreen.this);
			builder.setMessage(getString(R.string.want_save_picture))
					.setPositiveButton(getString(R.string.yes), dialogListener)
					.setNegativeButton(getString(R.string.no), dialogListener)
					.show();
		} else {
			final Toast toast = Toast.makeText(this, getString(R.string.please_load), Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	/**
	 * Request code sent with the storage permission request and matched in
	 * onRequestPermissionsResult.
	 */
	private static final int REQUEST_EXTERNAL_STORAGE = 0;
	// the ids for various permissions queries

	public void savePicture(View view) {
		// Without write-storage permission the request is made first, and the confirmation follows
		// from onRequestPermissionsResult; if the permission is already granted, the confirmation
		// opens directly.
		if (ContextCompat.checkSelfPermission(this.getApplicationContext(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
					REQUEST_EXTERNAL_STORAGE);
		} else {
			confirmSavePicture();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_EXTERNAL_STORAGE) {
			// An empty result array means the request was interrupted; a denial or an empty result
			// simply drops the save.
			if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				confirmSavePicture();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.applyLanguage(getBaseContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.pircam_images_portrait);
		
		// CameraInfo is built from the PebID, CameraIndex and CameraName extras, in that order.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String name = extras.getString("CameraName");
			int idx = extras.getInt("CameraIndex");
			int pebID = extras.getInt("PebID");
			camera = new CameraInfo(pebID, idx, name);
		}

		// Names must exist before directory rows arrive, and both showCameraName and the load use
		// the camera built above.
		initEventNames();
		showCameraName();
		startDirectoryLoad();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled and consumed here; any other key returns false, so it is not consumed.
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			break;
		default:
			handled = false;
			break;
		}

		return handled;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reverses the HOME handling in dispatchKeyEvent: marks the app as foreground, restarts
		// the countdown when a panel is set, and re-enables the connection.
		inBackground = false;
		if (AppState.currentPanel != null)
			backgroundCountdown = AppState.currentPanel.timeout;
		AppUtils.updateNotification(context, PircamImageScreen.class, false);
		Log.i("UTC", "App to foreground");
		AppUtils.applyLanguage(getBaseContext());
		Log.i("UTC", "Start the COS");
		if (AppState.connection != null)
			AppState.connection.setEnabled(true);
		// Flags are refreshed on a new background thread on every resume.
		new Thread(new RefreshFlags(AppState.connection)).start();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		boolean handled = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
			// going to the background: show the notification and stop the COS
			AppUtils.updateNotification(context, ManagementScreen.class, true);
			inBackground = true;
			Log.i("UTC", "Stop the COS");
			if (AppState.connection != null)
				AppState.connection.setEnabled(false);
			handled = true;
			// The countdown restarts from the current panel's timeout as the app goes to the
			// background.
			backgroundCountdown = AppState.currentPanel.timeout;
			break;
		default:
			// Other keys take the default dispatch, which is how Back reaches onKeyDown.
			handled = super.dispatchKeyEvent(event);
		}

		return handled;
	}

}
