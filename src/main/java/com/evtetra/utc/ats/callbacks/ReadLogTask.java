/*
 * Closes the panel's open session on a background thread through SessionHelper. It then signals
 * the loaded callback on the UI thread and clears the dialog's refresh indicator.
 */
package com.evtetra.utc.ats.callbacks;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.advisor.advanced.pro.R;
import com.evtetra.utc.areastatus.PanelConnection;
import com.evtetra.utc.gui.ConfirmEventsDialog;
import com.evtetra.utc.gui.Refreshable;

public class ReadLogTask extends AsyncTask<Void, EventBatch, Void> {
	private Refreshable listener;
	private final ConfirmEventsDialog fragment;
	private final PanelConnection panel;
	private OnLoadedListener callback;

	public ReadLogTask(ConfirmEventsDialog fragment, PanelConnection panel, OnLoadedListener callback) {
		this.fragment = fragment;
		this.panel = panel;
		this.callback = callback;
		try {
			listener = fragment;
		} catch (ClassCastException e) {
			throw new ClassCastException(fragment.toString()
					+ " must implement TaskHandler");
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			SessionHelper.closeSession(panel);
			// closeSession catches its own exceptions, so progress is published, and onDone runs,
			// even when the destroy request failed.
			publishProgress();
		} catch (Exception e) {
			Log.e("UTC", "Read Log", e);
		}
		return null;
	}
	@Override
	protected void onProgressUpdate(EventBatch... values) {
		// publishProgress() with no arguments delivers a zero-length array, not null, so that call
		// reaches callback.onDone.
		if (values == null) {
			Toast toast = Toast.makeText(fragment.getActivity(),
					fragment.getString(R.string.EV_USRD_FULL), Toast.LENGTH_LONG);
			toast.show();
		} else {
			callback.onDone();
		}
	}	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		listener.refresh(false);		
	}	
	
	/**
	 * Clears the refresh indicator on cancel as well, since AsyncTask then skips onPostExecute.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		listener.refresh(false);
	}	

}
