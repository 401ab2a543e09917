/*
 * Shows the panel's event log from the local events_log table. When the activity is created the
 * table is emptied, the list is bound and a LogReadTask starts. The task delivers entries to
 * onEventsRead, which saves them and rebuilds the list from the table. The rebuild uses the
 * category filter from the options menu and adds sentinel rows: "-1" for an empty table and "-2"
 * for load more. Tapping "-2" resumes or restarts the task, and pausing stops it. Tapping a PICTKN
 * row stops the task and fetches the picture, which onPictureData opens in PictureView; other rows
 * show a description dialog.
 */
package com.evtetra.utc.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.advisor.advanced.pro.R;
import com.evtetra.utc.adapter.EventListAdapter;
import com.evtetra.utc.areastatus.EventCategory;
import com.evtetra.utc.ats.callbacks.LogReadTask;
import com.evtetra.utc.ats.callbacks.OnEventsReadListener;
import com.evtetra.utc.ats.camera.CameraInfo;
import com.evtetra.utc.ats.camera.PictureDataListener;
import com.evtetra.utc.ats.camera.PictureInfo;
import com.evtetra.utc.ats.camera.RetryingReadPictureTask;
import com.evtetra.utc.ats.camera.SessionCallback;
import com.evtetra.utc.core.AppState;
import com.evtetra.utc.core.AppUtils;
import com.evtetra.utc.core.PanelStore;
import com.evtetra.utc.model.LogEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class EventLogFragment extends BaseFragment implements AdapterView.OnItemClickListener, PictureDataListener, SessionCallback, OnEventsReadListener {

	/**
	 * Set in onAttach; a host activity that does not implement the interface makes attaching
	 * throw.
	 */
	LoginRequiredListener listener;

	/**
	 * While true, onItemClick ignores every tap; onActivityCreated sets it to false.
	 */
	public boolean locked;
	private LogReadTask loadTask = null;
	protected int listPosition;
	private EventListAdapter adapter;
	private ListView listView;

	/**
	 * The same list object is handed to the adapter, so reloadEvents refills it in place and the
	 * adapter must then be notified.
	 */
	protected ArrayList<HashMap<String, String>> events = new ArrayList<HashMap<String, String>>();
	boolean refreshing = false;
	protected boolean firstRun = true;
	private PictureInfo pendingEvent = null;
	private EventCategory filter = EventCategory.All;

	public interface LoginRequiredListener {
		void onLoginRequired();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (LoginRequiredListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.eventlog_screen, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.event_filter_menu, menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("UTC", "App to foreground");
		firstRun = false;
		// The adapter is created in onActivityCreated, which runs before onResume, so it is
		// non-null here.
		adapter.notifyDataSetChanged();
	}

	// Stops the log reading task.
	@Override
	public void onPause() {
		super.onPause();
		if (loadTask != null) {
			loadTask.requestStop();
			// A stopped task can't be resumed; "load next" starts a new one.
			loadTask = null;
		}
	}

	/**
	 * filter events by category
	 */
	private boolean matchesFilter(HashMap<String, String> row) {
		EventCategory category = classify(row);
		// Ignored events are hidden even under All. For example, with the filter set to Alarm, a
		// row classified as Trouble returns false.
		return (filter == EventCategory.All || filter == category) && category != EventCategory.Ignored;
	}

	/**
	 * classify event
	 */
	private EventCategory classify(HashMap<String, String> row) {
		String txt_code = row.get("TXT_CODE");
		Log.i("UTC", "Event code : " + txt_code);
		// The lookup key is "ev_" plus the row's code, so "PICTKN" becomes "ev_PICTKN". The
		// resulting id is then mapped to a category.
		Integer v = AppState.connection.lookupId("ev_" + txt_code);
		Log.i("UTC", "Event value :" + v.toString());
		return AppState.connection.getEventCategory(v);
	}

	public void reloadEvents() {
		int r = 0;
		events.clear();

		Cursor c = null;
		try {
			// Reads at most 2000 rows, oldest id first. The column order fixes the getString
			// indices 0 to 7 used below.
			c = AppState.database.database.rawQuery("select l.id, l.clasification, l.timeStamp, l.event_text, l.event_ID, l.timelong, l.pictureid, l.source_ID from events_log l order by l.id asc limit 0, 2000", new String[] {});

			if (c != null) {
				if (c.moveToFirst()) {
					do {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("ID", c.getString(0));
						map.put("CLASIFICATION", c.getString(1));
						map.put("TS", c.getString(2));
						Log.i("UTC", "date from log " + c.getString(2));
						map.put("TXT_ADD", c.getString(3));
						map.put("TXT_CODE", c.getString(4));
						map.put("TXT_TIME", c.getString(5));
						map.put("PICTUREID", c.getString(6));
						map.put("SOURCEID", c.getString(7));
						// The counter r counts every row read, not only the shown ones. So "-1"
						// appears only when the table is empty, not when the filter hides all
						// rows.
						if (matchesFilter(map)) {
							events.add(map);
						}
						r++;
					} while (c.moveToNext());
				}

				if (r == 0) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("ID", "-1");
					events.add(map);
				}
				c.close();
			}

			// The "-2" load-more row is always appended last when no exception occurs. On an
			// exception the list keeps the rows added so far and has no "-2" row.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ID", "-2");
			events.add(map);

		} catch (Exception e) {
			if (c != null)
				c.close();
			Log.e("UTC", "Event log reload", e);
		}
	}

	public void loadEvents() {
		// When not logged in, the host is asked to log in and nothing is loaded.
		if (AppState.connectionState != AppState.ConnectionState.LoggedIn) {
			listener.onLoginRequired();
		} else {
			// An existing task is resumed; a new one starts after a picture click or a pause has
			// cleared it.
			if (loadTask != null) {
				loadTask.resume();
			} else {
				// The retry count comes from the current panel.
				loadTask = new LogReadTask(this, AppState.connection, AppState.currentPanel.getRetries(), this);
				loadTask.execute();
			}
		}
	}

	@Override
	public void onEventsRead(ArrayList<LogEntry> eventStore) {
		// Entries are stored in the database before the UI work is posted, because reloadEvents
		// reads them back from there.
		for (LogEntry entry : eventStore) {
			PanelStore.saveEvent(entry);
		}

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				reloadEvents();
				adapter.notifyDataSetChanged();
				Log.i("UTC", "New list position: " + listPosition);
				// Scrolls to the last row, which is the "-2" load-more row. The keep-screen-on
				// flag set in onActivityCreated is cleared here.
				if (listView.getCount() != 0) {
					listView.setSelection(listView.getCount() - 1);
				}
				refreshing = false;
				getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}

	@Override
	public void showError(String error) {
		Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
		Log.i("UTC", error);
	}

	@Override
	public void onDone() {
	}

	@Override
	public void onPictureData(byte[] photo) {
		// A null photo is ignored and pendingEvent stays set.
		if (photo != null) {
			Intent i = new Intent(getActivity().getApplicationContext(), PictureView.class);
			// pendingEvent was set in onItemClick before the picture task started.
			i.putExtra("pictureDate", pendingEvent.timeTo.toString());
			i.putExtra("picture", photo);
			startActivity(i);
			pendingEvent = null;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		firstRun = false;
		locked = false;

		// The local log is wiped on every activity creation, so the list stays empty until the
		// first task delivery.
		AppState.database.database.execSQL("delete from events_log");
		AppState.database.database.execSQL("VACUUM");

		listView = (ListView) getView().findViewById(R.id.list);
		adapter = new EventListAdapter(getActivity(), events);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// Stays on until onEventsRead clears it.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (loadTask == null) {
			loadTask = new LogReadTask(this, AppState.connection, AppState.currentPanel.getRetries(), this);
			loadTask.execute();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		EventCategory cat;
		switch (item.getItemId()) {
		case R.id.menu_all:
			cat = EventCategory.All;
			break;
		case R.id.menu_alarm:
			cat = EventCategory.Alarm;
			break;
		case R.id.menu_picture:
			cat = EventCategory.Picture;
			break;
		case R.id.menu_set_partset:
			cat = EventCategory.Set_Partset;
			break;
		case R.id.menu_unset:
			cat = EventCategory.Unset;
			break;
		case R.id.menu_access:
			cat = EventCategory.Access;
			break;
		case R.id.menu_trouble:
			cat = EventCategory.Trouble;
			break;
		case R.id.menu_restore:
			cat = EventCategory.Restore;
			break;
		case R.id.menu_info:
			cat = EventCategory.Info;
			break;
		case R.id.menu_other:
			cat = EventCategory.Other;
			break;
		default:
			cat = EventCategory.All;
			break;
		}

		// The menu item is checked even when the filter is unchanged.
		item.setChecked(true);

		// The table is re-read only when the category actually changes.
		if (cat != filter) {
			filter = cat;
			Log.i("UTC", "Reload events from db");
			reloadEvents();
			adapter.notifyDataSetChanged();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		if (!locked) {

			Log.i("UTC", "onItemClick");
			Log.i("UTC", "Position : " + pos);

			// pos indexes events directly, which matches the rows because the adapter uses the
			// same list.
			HashMap<String, String> map = events.get(pos);
			Log.i("UTC", "Position : " + map.get("ID"));

			// The "no events" placeholder ignores taps.
			if (map.get("ID").equals("-1")) {

			} else if (map.get("ID").equals("-2")) {
				loadEvents();
			} else {
				// Sentinel rows never reach this branch, so the ID parses as a number here.
				int eventId = Integer.valueOf(map.get("ID"));

				if (map.get("TXT_CODE").compareTo("PICTKN") == 0) {
					// The log task is stopped before the picture fetch, and a later "-2" tap
					// starts a fresh one.
					if (loadTask != null) {
						loadTask.requestStop();
						loadTask = null;
					}
					if (AppState.connectionState != AppState.ConnectionState.LoggedIn) {
						listener.onLoginRequired();
					} else {
						CameraInfo camera = new CameraInfo(0,Integer.parseInt(map.get("SOURCEID")),""); 
						// The timelong column becomes the picture's time value.
						Long picId = Long.parseLong(map.get("TXT_TIME"));
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							// TS must match "yyyy-MM-dd HH:mm:ss". A parse failure is only logged,
							// and no picture is requested.
							Date d = sdf.parse(map.get("TS"));
							Log.i("UTC","Date from file " + d.toString());
							pendingEvent = new PictureInfo(0, Integer.parseInt(map.get("PICTUREID")), 16000, d, picId, 0, 0, 0);
							// This fragment serves as both the picture-data listener and the
							// session callback for the task.
							new RetryingReadPictureTask(getActivity(), AppState.connection, this, this, camera, pendingEvent, 10).execute();
						} catch (Exception e) {
							Log.e("UTC", "Date...", e);
						}
					}
				} else {
					// The description is looked up by the row's numeric id.
					String message = PanelStore.getEventDescription(getActivity(),eventId);

					AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
					alertDialog.setTitle(map.get("CLASIFICATION"));
					alertDialog.setMessage(message);
					alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					// The icon, like the title, is chosen from the row's classification.
					alertDialog.setIcon(AppUtils.getStatusIcon(map.get("CLASIFICATION")));
					alertDialog.show();
				}
			}
		}
	}

}
