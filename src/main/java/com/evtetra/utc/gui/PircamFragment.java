/*
 * Lists the panel's cameras and opens an image screen for the one the user taps. onCreate keeps
 * the screen on and starts a CameraPebTask, with this fragment as both its status listener and its
 * callback. Each onStatus call adds one clickable row tagged with a CameraInfo and counts it.
 * onDone shows a toast if no row arrived and clears the keep-screen-on flag. onResume enables the
 * connection when one exists and runs RefreshFlags on a new thread.
 */
package com.evtetra.utc.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.advisor.advanced.pro.R;
import com.evtetra.utc.ats.callbacks.RefreshFlags;
import com.evtetra.utc.ats.camera.CameraInfo;
import com.evtetra.utc.ats.camera.CameraPebTask;
import com.evtetra.utc.ats.camera.SessionCallback;
import com.evtetra.utc.ats.camera.SessionStatusListener;
import com.evtetra.utc.core.AppState;
import com.evtetra.utc.core.AppState.ConnectionState;
import com.evtetra.utc.core.AppUtils;

public class PircamFragment extends BaseFragment implements View.OnClickListener, SessionStatusListener, SessionCallback {
	/**
	 * Number of rows onStatus has added since onCreate reset it; onDone checks it for zero.
	 */
	private int cameraCount = 0;
	LoginRequiredListener listener;

	public interface LoginRequiredListener {
		public void onLoginRequired();
	}

	@Override
	public void onResume() {
		super.onResume();
		AppUtils.updateNotification(context, PircamFragment.class, false);
		Log.i("UTC", "App to foreground");
		AppUtils.applyLanguage(getActivity().getBaseContext());

		Log.i("UTC", "Start the COS");
		if (AppState.connection != null)
			AppState.connection.setEnabled(true);

		new Thread(new RefreshFlags(AppState.connection)).start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.pircam, container, false);
	}

	/**
	 * Requires the fragment's view to exist, because each camera row is appended to its
	 * camerasView container.
	 */
	@Override
	public void onStatus(int pebId, int cameraIndex, String cameraName) {
		LinearLayout cameras = (LinearLayout) getView().findViewById(
				R.id.camerasView);
		View cam = LinearLayout.inflate(getActivity(), R.layout.camera_view, null);
		TextView v1 = (TextView) cam.findViewById(R.id.textView1);
		cam.setTag(new CameraInfo(pebId, cameraIndex, cameraName));
		cam.setOnClickListener(this);
		v1.setText(cameraName);
		cameras.addView(cam);
		cameraCount++;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails at attach time if the host does not implement LoginRequiredListener, because
		// onClick relies on listener when not logged in.
		try {
			listener = (LoginRequiredListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getActivity().getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		cameraCount = 0;
		new CameraPebTask(getActivity(), AppState.connection, this, this).execute();
	}

	@Override
	public void showError(String errorMsg) {
	}

	@Override
	public void onDone() {
		if (cameraCount == 0) {
			Toast peb = Toast.makeText(getActivity(), getString(R.string.emptyPEB),
					Toast.LENGTH_LONG);
			peb.show();
		}

		getActivity().getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * When logged in, passes the tapped row's camera name, camera index and PebID as extras to
	 * PircamImageScreen; otherwise asks the host to log in.
	 */
	@Override
	public void onClick(View v) {
		if (AppState.connectionState != ConnectionState.LoggedIn) {
			listener.onLoginRequired();
		} else {
			CameraInfo cam = (CameraInfo) v.getTag();
			Log.i("UTC", cam.toString());
			Intent cameraImageView = new Intent(getActivity().getBaseContext(),
					PircamImageScreen.class);
			cameraImageView.putExtra("CameraName", cam.name);
			cameraImageView.putExtra("CameraIndex", cam.cameraIndex);
			cameraImageView.putExtra("PebID", cam.pebIndex);
			startActivity(cameraImageView);
		}
	}
}
