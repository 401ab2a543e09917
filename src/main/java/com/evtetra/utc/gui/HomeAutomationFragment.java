/*
 * Shows a table of home-automation trigger buttons, lets the user toggle the panel output behind
 * each one, and lets them edit a trigger's label, output number and colour. Definitions live in
 * the triggers map keyed by slot number and are saved as tab-separated lines in the current
 * panel's alias field; loadTriggers reads that text and saveTriggers writes it back through
 * PanelStore. onActivityCreated loads the triggers, or seeds and saves defaults, and then reads
 * each output's live state on a worker thread; refreshTriggerViews redraws on the UI thread. Taps
 * go to onTriggerClick and long presses to showEditDialog. Every user action first checks the
 * login state and otherwise asks the host activity to log in.
 */
package com.evtetra.utc.gui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.advisor.advanced.pro.R;
import com.evtetra.utc.areastatus.AreaStatus;
import com.evtetra.utc.core.AppState;
import com.evtetra.utc.core.AppState.ConnectionState;
import com.evtetra.utc.core.AppUtils;
import com.evtetra.utc.core.PanelStore;
import com.evtetra.utc.model.Selection;
import com.evtetra.utc.model.Zone;

import java.util.HashMap;
import java.util.Map;

public class HomeAutomationFragment extends BaseFragment {
	/**
	 * Keyed by the 1-based slot number that refreshTriggerViews stores in each cell's tag. In each
	 * Selection, index is the panel output number (0 or less means unassigned), text is the label
	 * and position is the colour choice 1–5.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Selection> triggers = new HashMap<Integer, Selection>();
	/**
	 * Progress dialog for the running background read or toggle; the completion callback of that
	 * work dismisses whatever this field holds.
	 */
	protected ProgressDialog pd;
	private Dialog editDialog;
	/**
	 * Slot number of the cell being toggled or edited, taken from its tag; the confirm handler
	 * stores the edited trigger under this key.
	 */
	private Integer selectedTriggerId;
	private EditText nameInput, idInput;
	/**
	 * Colour choice picked in the edit dialog; 0 means none yet, which the confirm handler
	 * rejects.
	 */
	private Integer selectedBorder;

	LoginRequiredListener listener;

	/**
	 * The host activity must implement this (onAttach enforces it); it is called whenever an
	 * action is tried while not logged in.
	 */
	public interface LoginRequiredListener {
		public void onLoginRequired();
	}

	/**
	 * Replaces the map with six default slots labelled from string resources. Slots 1 and 2 get
	 * output numbers 1 and 2 with position 0, and slots 3–6 set only their label.
	 */
	private void initDefaultTriggers() {
		triggers.clear();
		Selection t1 = new Selection();
		t1.position = 0;
		t1.index = 1;
		t1.text = context.getString(R.string.trigger_def_name_1);
		triggers.put(1, t1);

		Selection t2 = new Selection();
		t2.position = 0;
		t2.index = 2;
		t2.text = context.getString(R.string.trigger_def_name_2);
		triggers.put(2, t2);

		Selection t3 = new Selection();
		t3.text = context.getString(R.string.trigger_def_name_3);
		triggers.put(3, t3);

		Selection t4 = new Selection();
		t4.text = context.getString(R.string.trigger_def_name_4);
		triggers.put(4, t4);

		Selection t5 = new Selection();
		t5.text = context.getString(R.string.trigger_def_name_5);
		triggers.put(5, t5);

		Selection t6 = new Selection();
		t6.text = context.getString(R.string.trigger_def_name_6);
		triggers.put(6, t6);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("UTC", "App to foreground");
		AppUtils.updateNotification(context, HomeAutomationFragment.class, false);
		AppUtils.applyLanguage(getActivity().getBaseContext());
		TextView tvMoreDetails = (TextView) getView().findViewById(
				R.id.more_details);
		if (tvMoreDetails != null)
			tvMoreDetails.setText(R.string.home_automation_system_msg);

		TextView tvZoneTitle = (TextView) getView().findViewById(R.id.textView1);
		if (tvZoneTitle != null)
			tvZoneTitle.setText(R.string.home_automation_system_msg);
		// Passes false, so cells keep the long-click listeners attached by the refreshes that pass
		// true.
		refreshTriggerViews(false);
	}

	/**
	 * Reads at most six lines from the alias, and line i becomes slot i + 1. The map is not
	 * cleared first, so a slot whose line fails to parse keeps what it already held. Example: the
	 * line "7\tGarage\t4" gives output 7, label Garage and colour 4, which draws yellow.
	 */
	public void loadTriggers() {
		// One trigger per line: id, name and color separated by tabs
		String bufTriggers = AppState.currentPanel.alias;
		String[] rows = bufTriggers.split("\n");

		for (int i = 0; i < 6; i++) {
			String[] tuple;
			try {
				// rows[i] throws when the alias has fewer than i + 1 lines, and that slot is then
				// skipped.
				tuple = rows[i].split("\t");
			} catch (Exception e) {
				continue;
			}

			try {
				Selection t = new Selection();
				// Field order matches what saveTriggers writes: output number, label, colour. A
				// line with fewer than three fields or a non-numeric number lands in the catch
				// below.
				t.index = Integer.parseInt(tuple[0], 10);
				t.text = tuple[1];
				t.position = Integer.parseInt(tuple[2], 10);
				triggers.put(i + 1, t);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.home_automation, container, false);
	}

	/**
	 * Writes one "index\tlabel\tposition" line for each map entry, in the map's iteration order.
	 * On reload, loadTriggers assigns slots by line position, not by the stored key. All other
	 * panel fields are passed back unchanged. The alias is also updated in memory, so a later
	 * loadTriggers sees the same text.
	 */
	public void saveTriggers() {
		StringBuilder bufTriggers = new StringBuilder();
		for (Map.Entry<Integer, Selection> e : triggers.entrySet()) {
			Selection t = e.getValue();
			bufTriggers.append(t.index + "\t" + t.text + "\t" + t.position)
					.append("\n");
		}

		String buf = bufTriggers.toString();

		Zone panel = AppState.currentPanel;
		PanelStore.savePanel(getActivity().getContentResolver(), panel.zoneId,
				panel.labelText, panel.shortName, panel.code, panel.zoneType,
				panel.group, panel.icon, panel.color, panel.description,
				panel.localName, panel.languageFlag, panel.timeout, buf,
				panel.retries, panel.priority, panel.enabled ? 1 : 0);
		AppState.currentPanel.alias = buf;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails at attach time if the host does not implement LoginRequiredListener, because every
		// action handler relies on listener when not logged in.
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
	}

	/**
	 * Draws only when logged in and isEnabled is false. Slots are numbered by walking rows then
	 * cells in order, counting only non-null cells, so the n-th cell is slot n and is tagged n.
	 * Long-click handlers are set only when assignListener is true.
	 */
	public void refreshTriggerViews(boolean assignListener) {
		if (AppState.connectionState == ConnectionState.LoggedIn) {
			if (!AppState.isEnabled) {
				int index = 0;
				TableLayout table = (TableLayout) getView().findViewById(
						R.id.HATableLayout01);
				int childCount = table.getChildCount();
				for (int i = 0; i < childCount; i++) {
					TableRow tr = (TableRow) table.getChildAt(i);
					if (tr != null) {
						int rows = tr.getChildCount();
						for (int j = 0; j < rows; j++) {
							ImageView cell = (ImageView) tr.getChildAt(j);
							if (cell != null) {
								cell.setTag(index + 1);
								if (assignListener) {
									cell.setOnLongClickListener(new View.OnLongClickListener() {
										@Override
										public boolean onLongClick(View v) {
											showEditDialog(v);
											return true;
										}
									});
								}

								// A failure while drawing hides only this cell. Control still
								// reaches index++ below, so later cells keep their slot numbers.
								try {
									if (triggers.containsKey(index + 1)) {
										Selection trigger = triggers
												.get(index + 1);

										// An unassigned slot (output 0 or less) draws grey with
										// the on/off icon, and tapping it opens the editor instead
										// of toggling.
										if (trigger.index <= 0) {
											cell.setImageBitmap(AppUtils
													.composeBanner(
															getActivity(),
															R.drawable.btn_grey,
															R.drawable.ha_onoff,
															Color.WHITE,
															trigger.text, ""));
										} else {
											// Position picks the colour: 1 blue, 2 violet, 3
											// green, 4 yellow, 5 red. Any other value, including
											// 0, stays green. The on or off icon reflects active,
											// the last state read from the panel.
											int backgroundResource = R.drawable.ha_btn_green;
											if (trigger.position == 1)
												backgroundResource = R.drawable.ha_btn_blue;
											if (trigger.position == 2)
												backgroundResource = R.drawable.ha_btn_violet;
											if (trigger.position == 3)
												backgroundResource = R.drawable.ha_btn_green;
											if (trigger.position == 4)
												backgroundResource = R.drawable.ha_btn_yellow;
											if (trigger.position == 5)
												backgroundResource = R.drawable.ha_btn_red;

											cell.setImageBitmap(
													AppUtils.composeBanner(
															getActivity(),
															backgroundResource,
															trigger.active ? R.drawable.ha_on
																	: R.drawable.ha_off,
															Color.WHITE,
															trigger.text, ""));
										}
									} else {
										// A slot with no map entry shows a plain grey button, and
										// onTriggerClick opens the editor for it.
										cell.setImageResource(R.drawable.btn_grey);
									}
									// Set the cell visible
									cell.setVisibility(View.VISIBLE);
									cell.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											onTriggerClick(v);
										}
									});
								} catch (Exception e) {
									cell.setVisibility(View.INVISIBLE);
								}
							} else {
								continue;
							}
							index++;
						}
					}
				}
				// Set the table visible
				table.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Returns true when any slot other than triggerId already uses output newId, so re-saving a
	 * trigger with its own number passes. Example: with slot 1 on output 5 and slot 2 on output 7,
	 * editing slot 1 to 7 returns true and editing it to 5 returns false.
	 */
	protected boolean isIdDuplicate(Integer triggerId, int newId) {
		for (Map.Entry<Integer, Selection> e : triggers.entrySet()) {
			Integer key = e.getKey();
			Selection s = e.getValue();

			if (!key.equals(triggerId)) {
				if (newId == s.index) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * An empty or unassigned slot opens the editor. An assigned slot is toggled on a worker
	 * thread: it reads the output's current state, writes the opposite, and then reads it again.
	 * That way active holds what the panel reports rather than what was requested. The view is
	 * then redrawn and the dialog dismissed on the UI thread.
	 */
	public void onTriggerClick(final View view) {
		if (AppState.connectionState != ConnectionState.LoggedIn) {
			listener.onLoginRequired();
		} else {
			selectedTriggerId = (Integer) view.getTag();

			if (!triggers.containsKey(selectedTriggerId)) {
				showEditDialog(view);
			} else {
				final Selection selection = triggers.get(selectedTriggerId);

				if (selection.index <= 0) {
					showEditDialog(view);
				} else {
					// Outside touches do not close this dialog; the worker's UI callback dismisses
					// it after the toggle and read-back.
					pd = ProgressDialog.show(getActivity(), "",
							context.getString(R.string.setting_trigger_state_msg), true);
					pd.setCanceledOnTouchOutside(false);

					Thread t = new Thread() {
						@Override
						public void run() {
							// Toggle the output, then read back its state
							if (!AreaStatus.isRemoteOutputActive(
									AppState.connection, selection.index))
								AreaStatus.setTriggerState(AppState.connection,
										selection.index, true);
							else
								AreaStatus.setTriggerState(AppState.connection,
										selection.index, false);

							boolean active = AreaStatus.isRemoteOutputActive(
									AppState.connection, selection.index);
							selection.active = active;

							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Passes true, which attaches the long-click listeners to the
									// cells again.
									refreshTriggerViews(true);
									pd.dismiss();

								}
							});
						}
					};
					t.start();
				}
			}
		}
	}

	/**
	 * Keeps the table hidden until the first draw. If no trigger parsed, it seeds and saves
	 * defaults and shows an info alert instead of the progress dialog. The worker keeps the screen
	 * on while it reads the state of every assigned output (index > 0). Its UI callback then draws
	 * the table with long-click listeners, clears the keep-screen-on flag and dismisses any dialog
	 * still showing.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TableLayout table = (TableLayout) getView().findViewById(
				R.id.HATableLayout01);

		if (table != null) {
			table.setVisibility(View.INVISIBLE);
		}

		loadTriggers();

		boolean initNeeded = false;
		if (triggers.size() == 0) {
			initDefaultTriggers();
			saveTriggers();
			initNeeded = true;
		}

		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Cleared so that, when defaults were just seeded and no dialog is shown, the worker and
		// callback find null and skip dismissing.
		pd = null;

		if (!initNeeded) {
			pd = ProgressDialog.show(getActivity(), "", context.getString(R.string.reading_triggers_msg), true);
			pd.setCanceledOnTouchOutside(false);
		}

		Thread t = new Thread() {
			@Override
			public void run() {
				for (Map.Entry<Integer, Selection> e : HomeAutomationFragment.this.triggers
						.entrySet()) {
					Selection s = e.getValue();

					if (s.index > 0) {
						s.active = AreaStatus.isRemoteOutputActive(
								AppState.connection, s.index);
					}
				}

				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}

				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshTriggerViews(true);
						getActivity().getWindow().clearFlags(
								WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
					}
				});
			}
		};
		t.start();

		if (initNeeded) {
			AppUtils.showAlert(context,
					getString(R.string.info_msg),
					getString(R.string.home_automation_init_msg));
		}
	}

	/**
	 * Parses the clicked view's tag as an integer and stores it in selectedBorder. For tags 1–5 it
	 * outlines idInput with the matching border drawable. idInput is created by showEditDialog,
	 * which must run first.
	 */
	public void onBorderSelected(View view) {
		if (AppState.connectionState != ConnectionState.LoggedIn) {
			listener.onLoginRequired();
		} else {
			int borderWidth = 10;
			if (view != null) {
				selectedBorder = Integer.valueOf(view.getTag().toString());

				switch (selectedBorder) {
				case 1:
					idInput.setBackground(context.getResources().getDrawable(
							R.drawable.border1));
					break;
				case 2:
					idInput.setBackground(context.getResources().getDrawable(
							R.drawable.border2));
					break;
				case 3:
					idInput.setBackground(context.getResources().getDrawable(
							R.drawable.border3));
					break;
				case 4:
					idInput.setBackground(context.getResources().getDrawable(
							R.drawable.border4));
					break;
				case 5:
					idInput.setBackground(context.getResources().getDrawable(
							R.drawable.border5));
					break;

				default:
					break;
				}

				// Colored borders get a wider padding
				if (selectedBorder >= 1 && selectedBorder <= 5)
					borderWidth = 10;
				else
					borderWidth = 8;

				// dp-to-pixel conversion, rounded with +0.5. At density 2.0, 10 dp gives
				// (int)(20.5) = 20 px; a tag outside 1–5 uses 8 dp, which gives 16 px.
				float scale = getResources().getDisplayMetrics().density;
				borderWidth = (int) (borderWidth * scale + 0.5f);
				idInput.setPadding(borderWidth, borderWidth, borderWidth,
						borderWidth);
			}
		}
	}

	/**
	 * Builds a non-cancelable dialog for the tapped slot, prefilled from its trigger. An assigned
	 * trigger fills both fields and replays its colour. An unassigned or missing trigger leaves
	 * selectedBorder at 0, so a colour must be picked. All five colour buttons share one listener
	 * that calls onBorderSelected.
	 */
	protected void showEditDialog(View view) {
		if (AppState.connectionState != ConnectionState.LoggedIn) {
			listener.onLoginRequired();
		} else {
			// The tag is parsed from its text here but cast to Integer below, so it must be the
			// Integer that refreshTriggerViews sets.
			selectedTriggerId = Integer.parseInt(view.getTag().toString(), 10);

			editDialog = new Dialog(getActivity());
			editDialog.setContentView(R.layout.trigger_edit_dialog);
			editDialog.setTitle(R.string.change_settings_msg);
			editDialog.setCancelable(false);

			nameInput = (EditText) editDialog
					.findViewById(R.id.triggerNameForm);
			idInput = (EditText) editDialog.findViewById(R.id.triggerIdForm);

			Integer id = (Integer) view.getTag();
			if (triggers.containsKey(id)) {
				Selection s = triggers.get(id);

				if (s.index <= 0) {
					selectedBorder = 0;
					nameInput.setText(s.text);
					idInput.setText("");
				} else {
					selectedBorder = s.position;
					idInput.setText(String.valueOf(s.index));
					nameInput.setText(s.text);
					// A plain View carrying the saved position as its tag lets onBorderSelected
					// apply that colour exactly as a button click would.
					View fake = new View(context);
					fake.setTag(selectedBorder);
					onBorderSelected(fake);
				}
			} else {
				selectedBorder = 0;
				idInput.setText("");
				nameInput.setText("");
			}
			
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBorderSelected(v);
				}
			};

			Button b1 = (Button) editDialog.findViewById(R.id.button1);
			b1.setOnClickListener(onClickListener);

			Button b2 = (Button) editDialog.findViewById(R.id.button2);
			b2.setOnClickListener(onClickListener);

			Button b3 = (Button) editDialog.findViewById(R.id.button3);
			b3.setOnClickListener(onClickListener);

			Button b4 = (Button) editDialog.findViewById(R.id.button4);
			b4.setOnClickListener(onClickListener);

			Button b5 = (Button) editDialog.findViewById(R.id.button5);
			b5.setOnClickListener(onClickListener);

			Button confirm = (Button) editDialog
					.findViewById(R.id.triggerEditFormOK);
			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AppState.connectionState != ConnectionState.LoggedIn) {
						listener.onLoginRequired();
					} else {
						// Label, output number and a chosen colour are all required before any
						// range check.
						if (nameInput.getText().toString().trim().equals("")
								|| idInput.getText().toString().trim()
										.equals("") || selectedBorder < 1) {
							AppUtils.showAlert(
									context,
									context.getString(R.string.error),
									context.getString(R.string.input_trigger_name_number_and_choose_color_msg));
						} else {
							final Selection t = new Selection();
							t.text = nameInput.getText().toString().trim();
							try {
								t.index = Integer.parseInt(idInput.getText()
										.toString().trim());
							} catch (NumberFormatException e) {
								// Too long for an int, so outside the range below.
								t.index = -1;
							}

							// Output numbers must be 1–255. Values such as 0 or 300, or text that
							// parseInt rejects (index -1), show the range alert.
							if (t.index < 1 || t.index > 255) {
								AppUtils.showAlert(
										context,
										context.getString(R.string.error),
										getString(R.string.invalid_trigger_range_input_msg));
							} else {
								t.position = selectedBorder;

								if (isIdDuplicate(selectedTriggerId, t.index)) {
									AppUtils.showAlert(
											HomeAutomationFragment.this.context,
											context.getString(R.string.error),
											context.getString(R.string.trigger_id_already_defined_msg));
								} else {
									// Replaces the slot's entry and saves the whole map before
									// closing. A worker then reads the new output's state, and the
									// table is redrawn without re-adding long-click listeners.
									triggers.put(selectedTriggerId, t);
									saveTriggers();
									editDialog.dismiss();

									pd = ProgressDialog
											.show(getActivity(),
													"",
													context.getString(R.string.refreshing_trigger_state_msg),
													true);
									pd.setCanceledOnTouchOutside(false);

									Thread th = new Thread() {
										@Override
										public void run() {
											t.active = AreaStatus
													.isRemoteOutputActive(
															AppState.connection,
															t.index);

											getActivity().runOnUiThread(new Runnable() {
												@Override
												public void run() {
													refreshTriggerViews(false);
													pd.dismiss();
												}
											});
										}
									};
									th.start();
								}
							}
						}
					}
				}
			});
			Button cancel = (Button) editDialog
					.findViewById(R.id.triggerEditFormCancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editDialog.cancel();
				}
			});
			editDialog.show();
		}
	}
}
