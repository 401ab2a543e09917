/*
 * Loads one page of log entries with AreaStatus.loadZones on a background thread while a progress
 * dialog is shown. The page is wrapped in an EventBatch and published, so on the UI thread
 * handleProgress passes it to listener.onEventsRead and dismisses the dialog. On failure the
 * dialog is dismissed and the error logged, with no listener call. Unlike EventLoadTask, it
 * refreshes nothing when it finishes.
 */
package com.evtetra.utc.ats.callbacks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.advisor.advanced.pro.R;
import com.evtetra.utc.areastatus.AreaStatus;
import com.evtetra.utc.areastatus.PanelConnection;
import com.evtetra.utc.model.LogEntry;

import java.util.ArrayList;

/**
 * Fetches a single page of messages from the panel.
 */
public class EventPageTask extends AsyncTask<Void, EventBatch, Void> {

  private final android.support.v4.app.FragmentActivity activity;
  private final PanelConnection panel;
  private ProgressDialog dialog;
  private final OnEventsReadListener listener;
  /**
   * Fixed at construction; reading another page needs a new task.
   */
  private int page;

  /**
   * Constructs the task.
   * @param activity Parent activity
   * @param panel Panel connection
   * @param listener Event handling listener
   * @param page Page number
   */
  public EventPageTask(android.support.v4.app.FragmentActivity activity, PanelConnection panel, OnEventsReadListener listener, int page) {
    this.page = page;
    this.activity = activity;
    this.panel = panel;
    this.listener = listener;

  }

  private void showDialog() {
    dialog = ProgressDialog.show(activity, "", activity.getString(R.string.loading_events_msg), true);
    dialog.setCanceledOnTouchOutside(false);
  }

  protected Void readLog(Void... params) {
    try {
      ArrayList<LogEntry> logEntry = AreaStatus.loadZones(panel, page);
      // The page is delivered through progress, so it reaches handleProgress as values[0].
      publishProgress(new EventBatch(logEntry));
    } catch (Exception e) {
      dialog.dismiss();
      Log.e("UTC", "Read Log", e);
    }
    return null;
  }

  /**
   * Adds nothing after completion; delivery has already happened in handleProgress.
   */
  protected void finish(Void result) {
    super.onPostExecute(result);
  }

  protected void handleProgress(EventBatch... values) {
    if(values == null) {
      Toast.makeText(activity, activity.getString(R.string.EV_USRD_FULL), Toast.LENGTH_LONG).show();
    } else {
      // Only the first batch is read, as readLog publishes exactly one.
      listener.onEventsRead(values[0].events);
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
