package com.evtetra.utc.ats.callbacks;

import app.core.Device;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.advisor.advanced.pro.R;

import java.util.ArrayList;
import java.util.Date;

/*
 * Reads the event log of the panel (open.LOG, select.getLOG, close.LOG)
 * and publishes the entries in batches to the listener.
 */
public class LogReadTask extends AsyncTask<Void, EventBatch, Void> {

    private final com.evtetra.utc.gui.EventLogFragment host;
    private final com.evtetra.utc.areastatus.PanelConnection connection;

    private final int batchSize;

    private final OnEventsReadListener resultSink;
    private com.evtetra.utc.gui.Refreshable taskHandler;
    private ProgressDialog progressDialog;
    /**
     * batchSent pauses reading after each full batch until resume() clears it. Once full or closed
     * is set, resume() does nothing. They are shared between the reading thread and the UI, hence
     * volatile.
     */
    private volatile boolean cancelled, batchSent, full, closed;

    /**
     * The object returned by host.getActivity() must be a Refreshable. Otherwise the constructor throws
     * ClassCastException with the host's name in its message.
     */
    public LogReadTask(com.evtetra.utc.gui.EventLogFragment host, com.evtetra.utc.areastatus.PanelConnection connection,
                       int batchSize,
                       OnEventsReadListener resultSink) {
        this.host = host;
        this.connection = connection;
        this.batchSize = batchSize;
        this.resultSink = resultSink;
        cancelled = false;
        batchSent = false;
        full = false;
        closed = false;
        try {
            taskHandler = (com.evtetra.utc.gui.Refreshable)host.getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    host.toString() + " must implement TaskHandler");
        }
    }

    /**
     * Builds one entry from a getLOG response. Time, log type, event ID and event source are each
     * read twice, once as a number and once as text.
     */
    private com.evtetra.utc.model.LogEntry readEvent(Device response) {
        // Read Time with Date format
        com.evtetra.utc.model.LogEntry le = new com.evtetra.utc.model.LogEntry();
        le.eventCode = (Integer) response.getValue("unique_id", 0, Integer.class);
        le.date = (Date) response.getValue("timeStamp", 0, Date.class);
        // Read Time with unsignedLong format
        le.timestamp = (Long) response.getValue("timeStamp", 0, Long.class);
        // Read Logtype with integer format
        le.subcategory = (Integer) response
                .getValue("logType", 0, Integer.class);
        // Read Logtype with string format
        le.note = (String) response.getValue("logType", 0, String.class);

        // Read EventID with Integer format
        le.category = (Integer) response.getValue(
                "event_ID", 0, Integer.class);
        // Read EventID with String format
        le.text = (String) response.getValue("event_ID", 0, String.class);
        // Read EventSource with Integer format
        le.area = (Integer) response.getValue(
                "event_source", 0, Integer.class);
        // Read EventSource with String format
        le.label = (String) response.getValue("event_source", 0, String.class);

        le.zone = (Integer) response.getValue("source_ID", 0, Integer.class);
        le.user = (Integer) response.getValue("Area", 0, Integer.class);
        // Read event text only when the property is enabled.
        app.core.Status status;
        status = response.getStatus("event_text", 0);
        // If the event_text status is not Ok, the text is set to an empty string, so the field
        // always gets a value.
        if (status == app.core.Status.Ok) {
            Log.i("UTC", "Property event_text is enabled");
            le.description = (String) response.getValue("event_text", 0, String.class);
        } else {
            Log.i("UTC", "Property event_text is disabled");
            le.description = "";
        }
        // If event is Camera picture read pictureID
        if (le.text.compareTo("ev_PICTKN") == 0) {
            le.source = (Integer) response.getValue("detailsPictureId", 0,
                    Integer.class);
        } else {
            le.source = 0; // otherwise assign 0 to detailsPictureId
        }
        Log.i("UTC", "eventsource " + le.area);
        return le;
    }

    /**
     * Each call builds a new dialog and replaces the field. Tapping outside the dialog does not
     * close it.
     */
    private void showProgress() {
        progressDialog = ProgressDialog.show(host.getActivity(), "",
                host.getString(R.string.loading_events_msg), true);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgress();
    }

    /**
     * Runs on the background thread and sends open.LOG, then repeated select.getLOG, then
     * close.LOG. The finally block always sends close.LOG, even after a fault on open.
     */
    protected Void readLog(Void... args) {
        ArrayList<com.evtetra.utc.model.LogEntry> items = new ArrayList<>();
        int firstRead = 1;
        // count stays equal to batchSize. With 20, adding the 20th entry publishes a batch and
        // pauses reading. With 0, the list size never equals 0 after an add, so everything arrives
        // as one batch at the end. With a negative value, nothing is read.
        int count = batchSize;
        try {
            // Open the event log
            Device request = connection.createRequest("open.LOG");
            Device response = connection.sendRequest(request);
            if (response.getDescription().getText().equals("fault")) {
                // The null array reaches showBatch as null, which marks the log as full and shows
                // a toast. The exception then ends the read.
                publishProgress((EventBatch[]) null);

                throw new Exception(
                        host.getString(R.string.you_don_t_have_privileges_to_perform_this_action));
            }
            while (true) {
                // "break reading" leaves only this block, so control falls through to the step
                // that publishes the last batch.
                reading:
                if (count >= 0) {
                    if (!batchSent) {
                        // Read the next log entry
                        request = connection.createRequest("select.getLOG");
                        // The first getLOG request sends direction 0 and every later one sends 3.
                        if (firstRead != 0) {
                            request.setValue("logReadingDirection", 0, 0);
                            firstRead = 0;
                        } else {
                            request.setValue("logReadingDirection", 0, 3);
                        }
                        response = connection.sendRequest(request);

                        // A fault or void response ends the reading.
                        String codec = response.getDescription().getText();
                        if (codec.equals("fault") || codec.equals("void") ||
                                codec.equals("return.void")) {
                            // At the end of the log, close the dialog and leave the block so that
                            // leftover entries are still published.
                            progressDialog.dismiss();
                            break reading;
                        }
                        Log.i("UTC", "ResponseId: " + response.getDescription().getText());
                        com.evtetra.utc.model.LogEntry clogEvent = readEvent(response);
                        items.add(clogEvent);
                        // If once the batch is full, send it to the UI and start a new one.
                        if (items.size() == count) {
                            // While batchSent is set, the loop keeps repeating without reading
                            // until resume() clears it or requestStop() sets cancelled. It is set
                            // before the batch goes out, so a resume() that follows is not lost.
                            batchSent = true;
                            publishProgress(new EventBatch[]{ new EventBatch(items) });
                            items = new ArrayList<com.evtetra.utc.model.LogEntry>();
                        }
                    }
                    // Once cancelled, control falls through, leftover entries are not published,
                    // and the loop ends.
                    if (!cancelled) {
                        continue;
                    }
                }
                // Send the rest of events as a last portion.
                if (items.size() != 0 && !cancelled) {
                    publishProgress(new EventBatch[]{ new EventBatch(items) });
                }
                break;
            }

        } catch (Exception e) {
            progressDialog.dismiss();
            Log.e("UTC", "Read Log", e);
        } finally {
            // Close the event log
            try {
                // closed is set before close.LOG is sent, so resume() no longer shows a dialog
                // after reading has ended.
                closed = true;
                Device closeRequest = connection.createRequest("close.LOG");
                connection.sendRequest(closeRequest);
            } catch(Exception e) {
                if (e.getMessage() != null) {
                    Log.i("UTC", e.getMessage());
                }
            }
        }
        return null;
    }

    // Stops reading further events.
    public void requestStop() {
        // cancel(false) does not interrupt the thread. The loop stops when it sees the flag.
        // AsyncTask then calls onCancelled instead of onPostExecute, so the handler is refreshed
        // either way.
        cancel(false);
        cancelled = true;
    }

    protected void finish(Void result) {
        super.onPostExecute(result);
        taskHandler.refresh(false);
    }

    @Override
    protected void onPostExecute(Void result) {
        finish(result);
    }

    /**
     * A null array means open.LOG returned a fault. Only batches[0] is delivered, since every
     * publish passes exactly one batch.
     */
    protected void showBatch(EventBatch... batches) {
        if (batches == null) {
            full = true;
            Toast.makeText(host.getActivity(), host.getActivity().getApplicationContext()
                    .getString(R.string.EV_USRD_FULL), Toast
                    .LENGTH_LONG).show();
        } else {
            resultSink.onEventsRead(batches[0].events);
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onProgressUpdate(EventBatch... batches) {
        showBatch(batches);
    }

    /**
     * Has no effect after a fault or after the log is closed. Otherwise it lets the loop read the
     * next batch and shows the dialog again.
     */
    public void resume() {
        if (full || closed) {
            return;
        }
        batchSent = false;
        showProgress();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        taskHandler.refresh(false);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return readLog(params);
    }
}
