/*
 * Shows a full-screen dialog that lists the pending events from AppState.events and sends them for
 * confirmation. The Confirm button starts a single EventLoadTask with that list, and toolbar
 * navigation starts a ReadLogTask. Both tasks receive this dialog as their listener, so onDone
 * closes the dialog and refresh toggles keep-screen-on while they run. Style is set in onCreate,
 * views are wired in onActivityCreated, and the window is stretched in onStart.
 */
package com.evtetra.utc.gui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.advisor.advanced.pro.R;
import com.evtetra.utc.adapter.EventLogAdapter;
import com.evtetra.utc.ats.callbacks.EventLoadTask;
import com.evtetra.utc.ats.callbacks.OnLoadedListener;
import com.evtetra.utc.ats.callbacks.ReadLogTask;
import com.evtetra.utc.core.AppState;
import com.evtetra.utc.model.LogEntry;

import java.util.ArrayList;

public class ConfirmEventsDialog extends DialogFragment implements View.OnClickListener, OnLoadedListener, Refreshable {
	/**
	 * Starts as an empty list and is replaced by the same list object held in AppState.events,
	 * when that is non-null. Whatever it holds at click time is what the confirm task receives.
	 */
	protected ArrayList<LogEntry> events = new ArrayList<LogEntry>();
	/**
	 * Stays null until the first Confirm click and is not reset in this class, so one dialog
	 * instance runs at most one confirmation task.
	 */
	private EventLoadTask confirmTask = null;

	public ConfirmEventsDialog() {

	}

	@Override
	public void onDone() {
		// Called by a task given this dialog as its listener; closing the dialog is the only
		// reaction.
		dismiss();
	}

	public void loadPendingEvents() {
		new ReadLogTask(this, AppState.connection, this).execute();
	}

	@Override
	public void refresh(boolean active) {
		if (active) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			});

		} else {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			});
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar_FSD);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The navigation icon does not close the dialog; it starts a ReadLogTask through
				// loadPendingEvents instead.
				loadPendingEvents();
			}
		});

		toolbar.setNavigationIcon(R.drawable.ic_clear_white_24dp);
		toolbar.setTitle("Events to confirm");

		// When AppState.events is null the list view gets no adapter, and Confirm then sends the
		// initial empty list.
		if (AppState.events != null) {
			events = AppState.events;
			ListView listView = (ListView) getView().findViewById(R.id.list_fsdialog);
			EventLogAdapter logAdapter = new EventLogAdapter(getActivity(), events);
			listView.setAdapter(logAdapter);
		}

		Button confirmButton = (Button) getView().findViewById(R.id.button_FSD_Confirm);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_FSD_Confirm:
			// Only the first click starts the confirmation; later clicks wait for it.
			if (confirmTask == null) {
				confirmTask = new EventLoadTask(this, AppState.connection, this, events);
				confirmTask.execute();
			}

			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style has to be set before the dialog is built, which is why this is done in
		// onCreate.
		setStyle(DialogFragment.STYLE_NORMAL, R.style.FSDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fs_dialog, container, false);

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		// getDialog is null when the fragment is shown embedded instead of as a dialog, and sizing
		// is then skipped.
		if (dialog != null) {
			int width = ViewGroup.LayoutParams.MATCH_PARENT;
			int height = ViewGroup.LayoutParams.MATCH_PARENT;
			// MATCH_PARENT on both axes makes the dialog fill the screen. This is done in onStart
			// because the dialog window exists by then.
			dialog.getWindow().setLayout(width, height);
		}
	}

}
