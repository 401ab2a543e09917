/*
 * Applies a list of log entries to the panel through AreaStatus.applyZones on a background thread
 * while an indeterminate progress dialog is shown. On success it publishes an empty progress
 * update; on the UI thread handleProgress then calls listener.onDone and dismisses the dialog. On
 * failure the dialog is dismissed and the error logged, without calling the listener. Both
 * onPostExecute and onCancelled refresh the host through its Refreshable cast.
 */
package com.evtetra.utc.ats.callbacks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.advisor.advanced.pro.R;
import com.evtetra.utc.areastatus.AreaStatus;
import com.evtetra.utc.areastatus.PanelConnection;
import com.evtetra.utc.gui.ConfirmEventsDialog;
import com.evtetra.utc.gui.Refreshable;
import com.evtetra.utc.model.LogEntry;

import java.util.List;

/**
 * Fetches all events from the panel.
 */
public class EventLoadTask extends AsyncTask<Void, EventBatch, Void> {

	/**
	 * The dialog host; its getActivity() gives the context for the progress dialog and the toast.
	 */
	private final ConfirmEventsDialog activity;
  private final PanelConnection panel;
  private ProgressDialog dialog;
  private final OnLoadedListener listener;
  /**
   * The entries passed to AreaStatus.applyZones.
   */
  private List<LogEntry> events;

	/**
	 * Constructs the task.
	 * @param activity Activity to be used
	 * @param panel Panel connection
	 * @param listener event listener
	 * @param events log entries passed to the panel
	 */
	public EventLoadTask(ConfirmEventsDialog activity, PanelConnection panel, OnLoadedListener listener, List<LogEntry> events) {
		this.activity = activity;
		this.panel = panel;
		this.listener = listener;
    this.events = events;
		try {
			// The host must also implement Refreshable; a wrong type fails here, at construction.
			handler = (Refreshable) activity;
		} catch (ClassCastException e) {
			// The hosting activity must implement the TaskHandler interface
			throw new ClassCastException(activity.toString() + " must implement TaskHandler");
		}
	}

  private void showDialog() {
    // With no cancelable argument the dialog can't be cancelled by the user, and touch outside is
    // disabled too.
    dialog = ProgressDialog.show(activity.getActivity(), "", activity.getString(R.string.loading_events_msg), true);
    dialog.setCanceledOnTouchOutside(false);
  }
	
	private Refreshable handler;
    
  @Override
  protected void onCancelled() {
    super.onCancelled();
    handler.refresh(false);
  }
  
  protected Void readLog(Void... params) {
    try {
      AreaStatus.applyZones(panel, events);
      // Called without values, so handleProgress receives an empty array and takes the onDone
      // branch.
      publishProgress();
    } catch (Exception e) {
      dialog.dismiss();
      Log.e("UTC", "Read Log", e);
    }
    return null;
  }
  
  /**
   * Refreshes the host whether applyZones succeeded or failed.
   */
  protected void finish(Void result) {
    super.onPostExecute(result);
    handler.refresh(false);
  }
  
  protected void handleProgress(EventBatch... values) {
    if(values == null) {
      Toast.makeText(activity.getActivity(), activity.getString(R.string.EV_USRD_FULL), Toast.LENGTH_LONG).show();
    } else {
      listener.onDone();
      dialog.dismiss();      
    }
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    showDialog();
  }

  @Override
  protected Void doInBackground(Void... params) {
    return readLog(params);
  }

  @Override
  protected void onPostExecute(Void result) {
    finish(result);
  }

  @Override
  protected void onProgressUpdate(EventBatch... values) {
    handleProgress(values);
  }
}
