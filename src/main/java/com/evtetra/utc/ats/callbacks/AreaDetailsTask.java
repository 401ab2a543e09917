/*
 * Loads the state of every area from the current panel connection on a background thread and
 * stores each area as a PanelObject in the shared AppState.devices list, then reports any failure
 * to the hosting activity. doInBackground reads AppState.connection, fetches the area ids and asks
 * AreaStatus to check all areas. loadAreas then combines area states, raw status replies and
 * capabilities for each area. Cancellation is checked between panel round trips and surfaces as a
 * CancellationException. The activity must implement AreaDetailsView, and it must extend
 * BaseActivity for the error dialog.
 */
package com.evtetra.utc.ats.callbacks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.advisor.advanced.pro.R;
import com.evtetra.utc.areastatus.AreaProvider;
import com.evtetra.utc.areastatus.AreaStatus;
import com.evtetra.utc.areastatus.PanelConnection;
import com.evtetra.utc.ats.connection.AtsClient;
import com.evtetra.utc.core.AppState;
import com.evtetra.utc.gui.AreaDetailsView;
import com.evtetra.utc.gui.BaseActivity;
import com.evtetra.utc.model.AreaCapabilities;
import com.evtetra.utc.model.ObjectStatus;
import com.evtetra.utc.model.PanelObject;
import app.core.Device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;

public class AreaDetailsTask extends AsyncTask<Void, Void, Void> {
	private AreaProvider device;
	private AreaDetailsView listener;
	private PanelConnection panel;
	private boolean timedOut = false;
	private Exception failure;
	private Activity activity;

	public AreaDetailsTask(Activity activity) {
		this.activity = activity;
		try {
			listener = (AreaDetailsView) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement AreaDetailsTaskHandler");
		}
		device = null;
	}

	/**
	 * Uses the stored name when it is present and non-empty; otherwise it uses the area_nr_msg
	 * string followed by the id, so area 4 with no name becomes that text plus 4.
	 */
	private String getAreaName(int areaId) {
		String text = "";
		if (AppState.areaNames.containsKey(areaId))
			text = AppState.areaNames.get(areaId);
		if (text.equals("")) {
			text = activity.getString(R.string.area_nr_msg) + areaId;
		}
		return text;
	}

	/**
	 * AsyncTask calls this in place of onPostExecute after a cancel, so a cancelled load clears
	 * the busy state but shows no error dialog.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		listener.refresh(false);
	}	

	private List<Integer> fetchAreaIds() throws Exception {
		if (this.isCancelled()) throw new CancellationException();
		List<Integer> validIds = device.listAreaIds(panel);
		// An empty id list counts as a failure and ends the load before any state is read.
		if (validIds.size() == 0) throw new Exception("Empty list...");
		return validIds;
	}

	private void loadAreas(List<Integer> validIds) throws Exception {
		if (this.isCancelled()) throw new CancellationException();
		List<Integer> areas = new ArrayList<Integer>();
		for (Integer id : validIds) {
			areas.add(id);
		}

		// Fallback ids are the areaNames keys from 1 up to the map's size. With names for areas 1,
		// 2 and 5 the size is 3, so only 1 and 2 are added.
		if (areas.size() == 0) {
			for (int i = 1; i <= AppState.areaNames.size(); i++) {
				if (AppState.areaNames.containsKey(i))
					areas.add(i);
			}
		}
		if (this.isCancelled()) throw new CancellationException();
		HashMap<Integer, ObjectStatus> statuses = AreaStatus.getAreaStates(panel, areas);
		if (this.isCancelled()) throw new CancellationException();
		HashMap<Integer, Device> devices = device.fetchRawStates(panel, areas);
		if (this.isCancelled()) throw new CancellationException();		
		HashMap<Integer, AreaCapabilities> capabilities = device.fetchAreaDetails(panel, areas);
		int count = 0;
		Log.i("UTC", "Valid areas : " + areas.size());
		// count is the AppState.devices slot to fill and advances only when an area is stored, so
		// stored areas occupy consecutive slots starting at 0. The list must already hold an entry
		// at each index reached, since entries are read and replaced by index.
		for (Integer areaId : areas) {
			if (AppState.devices.get(count).objectId == -1) {
				PanelObject area = new PanelObject();
				area.status = statuses.get(areaId);
				if (devices.containsKey(areaId)) {
					Device dev = devices.get(areaId);
					// Only replies described as returnSTAT.AREA fill a PanelObject; any other
					// reply leaves the slot untouched and does not advance count.
					if (dev.getDescription().getText().equals("returnSTAT.AREA")) {
						area.objectId = (Integer) dev.getValue("objectID", 0, Integer.class);
						area.fullSet = (Boolean) dev.getValue("AREV_FULLSET", 0, Boolean.class);
						area.partSet = (Boolean) dev.getValue("AREV_PARTSET", 0, Boolean.class);
						area.partSet2 = (Boolean) dev.getValue("AREV_PARTSET2", 0, Boolean.class);
						area.unset = (Boolean) dev.getValue("AREV_UNSET", 0, Boolean.class);
						area.alarm = (Boolean) dev.getValue("AREV_ALARM", 0, Boolean.class);
						area.exit = (Boolean) dev.getValue("AREV_EXIT", 0, Boolean.class);
						area.entry = (Boolean) dev.getValue("AREV_ENTRY", 0, Boolean.class);
						area.tamper = (Boolean) dev.getValue("AREV_TAMPER", 0, Boolean.class);
						area.readyToArm = (Boolean) dev.getValue("AREV_RTS", 0, Boolean.class);
						area.flagged = true;
						area.capabilities = capabilities.get(areaId);
						area.name = getAreaName(areaId);
						Log.i("UTC", "Added to globals : " + area.objectId);
						if (this.isCancelled()) throw new CancellationException();
						AppState.devices.set(count, area);
						count++;
					}
				}
			}
		}
		// onConnected is called before the emptiness check, so the listener is notified even when
		// the load then fails.
		listener.onConnected();
		if (AppState.devices.size() == 0) throw new Exception("Empty list...");
	}

	@Override
	protected Void doInBackground(Void... params) {
		Log.i("UTC", "Connecting procedure");
		try {
			listener.refresh(true);
			panel = AppState.connection;
			device = panel.getAreaProvider();
			List<Integer> validIds = fetchAreaIds();
			AreaStatus.checkAllAreas(panel);
			loadAreas(validIds);
			((AtsClient) panel).runPing();
		} catch (TimeoutException e) {
			timedOut = true;
			failure = e;

		} catch (CancellationException e) {
			Log.i("UTC", "Connection cancelled");
			failure = e;
		} catch (Exception e) {
			// A timeout wrapped inside another exception also counts as a timeout, which triggers
			// the disconnect below and the timeout form of the error dialog.
			if (e.getCause() instanceof TimeoutException) {
				timedOut = true;
			}
			failure = e;
		}
		if (timedOut) {
			AreaStatus.disconnect();			
		}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		listener.refresh(false);
		// A failure is shown the way a failed connect is.
		if (failure != null) {
			((BaseActivity) activity).showErrorDialog(failure, timedOut);
		}
	}	
}
