/*
 * Shows the panel's areas as a paged grid of image buttons and lets the user arm or disarm them
 * one at a time or all together. buildScreens splits AppState.devices into pages of eight in
 * screenMap. refreshAreaGrid draws the current page, and updateArmMenu sets the arm-all menu icon
 * from the same map. Arm and disarm commands run on worker threads through armAreas and
 * DisarmTask, then post dialogs back to the UI thread. After a failed arm, the area statuses go
 * into pendingAreas, and showArmConfirm either blocks the action or offers to force it, which
 * re-enters showArmMenu, armAll or a forced single arm; armItemIndex, armMode, forcedArm and the
 * pending fields carry that state between the dialogs and threads.
 */
package com.evtetra.utc.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.advisor.advanced.pro.R;
import com.evtetra.utc.areastatus.AreaStatus;
import com.evtetra.utc.areastatus.AreaStatusUi;
import com.evtetra.utc.ats.callbacks.AreaDetailsTask;
import com.evtetra.utc.ats.callbacks.ArmSessionTask;
import com.evtetra.utc.ats.callbacks.DisarmTask;
import com.evtetra.utc.ats.callbacks.EventPageTask;
import com.evtetra.utc.ats.callbacks.OnEventsReadListener;
import com.evtetra.utc.ats.callbacks.RefreshFlags;
import com.evtetra.utc.core.AppState;
import com.evtetra.utc.core.AppState.ConnectionState;
import com.evtetra.utc.core.AppUtils;
import com.evtetra.utc.model.ObjectStatus;
import com.evtetra.utc.model.PanelObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ArmFragment extends BaseFragment
{
	protected int	armScreenCount;

	/*
	This is used as a flag to signal if the arming action represents:
		-- all the areas (-1) or a single one (its index)
	*/
	private int armItemIndex = 0;

	/*
		Arm mode: 0: full; 1:partial1; 2:partial2
	 */
	private int armMode = 0;

	/**
	 * Whether the next single-area arm is sent forced. It is set when a confirmation is pending,
	 * replaced by isForced when the mode dialog opens, and cleared after a successful arm or a
	 * failed forced one.
	 */
	private boolean forcedArm = false;

	/**
	 * True only when every paged area with a known id has its unset flag set. updateArmMenu
	 * recomputes it, and refreshAreaGrid calls updateArmMenu at its end; showArmMenu reads it to
	 * choose between the arm dialog and disarmAll.
	 */
	private boolean allArmed;

	/*
		The object id of the currently selected area, -1 for all areas
	 */
	private Integer selectedObjectId;

	/**
	 * Set by updateArmMenu to true when any paged area has objectId -1. While it is true the
	 * arm-all item is hidden and onDisarmClicked does nothing.
	 */
	boolean allDisarmed = true;

	ArmListener listener;

	/**
	 * Options menu kept from onCreateOptionsMenu. Until it is set, updateArmMenu only recomputes
	 * the flags and leaves the menu alone.
	 */
	Menu	menu;

	/*
		This map associated screen index with the list of panel objects
	 */

	private final HashMap<Integer,List<PanelObject>> screenMap = new HashMap<>();

	/**
	 * 1-based key into screenMap for the page drawn by refreshAreaGrid; buildScreens resets it to
	 * 1.
	 */
	private int currentScreen = 0;

	/**
	 * Shown from the UI thread and dismissed from worker threads; several paths null it after
	 * dismissing so that a later null check skips a second dismiss.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Refresh task started by startRefresh and cancelled, without interrupting, in onStop.
	 */
	AreaDetailsTask armTask;

	/**
	 * Returns true when any paged area has alarm or tamper set and its alarmType is not
	 * alarmTechnical. Without built pages or outside LoggedIn it returns false without looking; an
	 * exception on one object is logged and that object is skipped.
	 */
	private boolean hasActiveAlarm()
	{
		boolean alarm = false;
		if (screenMap.size() > 0 && AppState.connectionState == ConnectionState.LoggedIn)
			for (final Integer key : screenMap.keySet())
			{
				List<PanelObject> list = screenMap.get(key);
				for (PanelObject listObject : list)
				{
					try
					{
						if (listObject.alarm || listObject.tamper)
						{
							alarm |= listObject.alarmType!=PanelObject.AlarmType.alarmTechnical;
						}
					}
					catch (Exception e)
					{
						Log.i("UTC", "Error", e);
					}
				}
			}
		return alarm;
	}

	/**
	 * Returns true when any paged area has its exit flag set, under the same LoggedIn and
	 * non-empty guards as hasActiveAlarm. The break only leaves the inner list, so later pages are
	 * still scanned, which cannot change a true result.
	 */
	private boolean hasTamper()
	{
		boolean tmp = false;
		if (screenMap.size() > 0 && AppState.connectionState == ConnectionState.LoggedIn)
			for (final Integer key : screenMap.keySet())
			{
				List<PanelObject> list = screenMap.get(key);
				for (PanelObject listObject : list)
				{
					try
					{
						if (listObject.exit)
						{
							tmp = true;
							break;
						}
					}
					catch (Exception e)
					{
						Log.i("UTC", "Error", e);
					}
				}
			}
		return tmp;
	}

	/**
	 * Recomputes allArmed and allDisarmed over every page and picks the arm-all icon: hidden when
	 * allDisarmed holds, the open lock when some area is not unset or hasActiveAlarm or hasTamper
	 * is true, otherwise the closed lock. Areas with objectId -1 count toward allDisarmed and are
	 * left out of allArmed.
	 */
	private void updateArmMenu()
	{
		// Set the alarm icon
		allArmed = true;
		boolean tmp = false;
		for (final Integer key : screenMap.keySet())
		{
			List<PanelObject> list = screenMap.get(key);
			for (PanelObject listObject : list)
			{
				try
				{
					// Unknown status
					if (listObject.objectId == -1)
					{
						tmp = true;
					}
					else
					{
						allArmed &= listObject.unset;
					}
				}
				catch (Exception e)
				{
					Log.i("UTC", "Error", e);
				}
			}
		}
		if (menu != null)
		{
			MenuItem item = menu.findItem(R.id.menu_arm_all);
			allDisarmed = tmp;
			if (allDisarmed)
			{
				item.setVisible(false);
			}
			else if (!allArmed || hasActiveAlarm() || hasTamper())
			{
				if (item != null)
				{
					item.setVisible(true);
					item.setIcon(R.drawable.ic_lock_open_white_24dp);
				}
			}
			else
			{
				if (item != null)
				{
					item.setVisible(true);
					item.setIcon(R.drawable.ic_lock_outline_white_24dp);
				}
			}
		}
	}

	/**
	 * Returns the position in AppState.devices of the area with the given object id, or -1 if none
	 * matches; onAreaClicked passes this position to showArmMenu as itemIndex.
	 */
	private int indexOfArea(int id)
	{
		for (PanelObject panelObject : AppState.devices)
		{
			if (panelObject.objectId == id)
			{
				return AppState.devices.indexOf(panelObject);
			}
		}
		return -1;
	}

	/**
	 * Starts a new AreaDetailsTask and keeps it in armTask so onStop can cancel it.
	 */
	public void startRefresh()
	{
		armTask = new AreaDetailsTask(getActivity());
		armTask.execute();
		// Clearing isPaused stops onResume() from rebuilding and restarting the refresh again until the
		// app is paused.
		AppState.isPaused = false;
	}


	/**
	 * After a pause the pages are rebuilt and the refresh restarted. On every resume the
	 * connection is re-enabled, the grid redrawn and a RefreshFlags runnable started on its own
	 * thread. It relies on the view created in onCreateView.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		if (AppState.isPaused)
		{
			buildScreens();
			refreshAreaGrid();
			startRefresh();
		}
		AppUtils.updateNotification(context, ArmFragment.class,false);
		Log.i("UTC", "App to foreground");
		TextView more = (TextView) getView().findViewById(R.id.more_details);
		if (more != null)
		{
			more.setText(R.string.home_security_screen);
		}
		TextView tv = (TextView) getView().findViewById(R.id.textView1);
		if (tv != null)
		{
			tv.setText(R.string.home_security_screen);
		}
		Log.i("UTC", "Start the COS");
		if (AppState.connection != null)
			AppState.connection.setEnabled(true);
		refreshAreaGrid();
		Thread th = new Thread(new RefreshFlags(AppState.connection));
		th.start();
	}

	// Used to split the list by screens
	public void buildScreens()
	{
		// Rebuilding from scratch drops pages from an older device list. Devices are taken in
		// order in chunks of eight under keys 1, 2, 3; the loop visits indices 0 to 64, so at most
		// 65 devices are paged. For example, 20 devices give pages 1 and 2 with eight each and
		// page 3 with four.
		screenMap.clear();
		List<PanelObject> tmpList = new ArrayList<>();

		int index = 1;
		for (int i = 0; i <= 64; i++)
		{
			if (AppState.devices.size() > i)
				tmpList.add(AppState.devices.get(i));
			if (tmpList.size() == 8)
			{
				screenMap.put(index, tmpList);
				tmpList = new ArrayList<>();
				index++;
			}
		}
		// The last partial chunk gets its own page; with no devices, screenMap stays empty.
		if (tmpList.size() > 0)
		{
			screenMap.put(index, tmpList);
		}
		Log.i("UTC", "Screen count : " + screenMap.size());
		currentScreen = 1;
	}

	/**
	 * onActivityCreated tests the same LoggedIn and more-than-two condition before wiring the
	 * btnLeft and btnRight buttons.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view;
		// Connected and more than 2 areas : use grid view
		if (AppState.connectionState == ConnectionState.LoggedIn && AppState.devices.size() > 2)
		{
			Log.i("UTC", "Loaded : arm_screen_6");
			view = inflater.inflate(R.layout.arm_screen_6, container, false);
		}
		// Not connected or at most 2 areas
		else
		{
			Log.i("UTC", "Loaded : arm_screen_2");
			view = inflater.inflate(R.layout.arm_screen_2, container, false);
		}
		return view;
	}

	/*
	Arm all the areas that can be armed in the given mode
	 */
	public void armAll(final int mode, final boolean isForced)
	{
		// The dialog and the keep-screen-on flag are set on the UI thread before the worker
		// starts; the worker clears the flag through runOnUiThread once it ends.
		progressDialog = ProgressDialog.show(getActivity(), "", context.getString(R.string.arming_all_areas_msg), true);
		progressDialog.setCanceledOnTouchOutside(false);

		Thread armThread = new Thread()
		{
			public void run()
			{
				List<Integer> tmpList = new ArrayList<>();
				for (final Integer key : screenMap.keySet())
				{
					List<PanelObject> list = screenMap.get(key);
					for (PanelObject panelObject : list)
					{
						if (panelObject.unset)
						{
							// Mode 0 (full) needs canFullSet; modes 1 and 2 need canPartSet. Only
							// areas that are currently unset are collected.
							if (mode == 0 && panelObject.capabilities.canFullSet)
								tmpList.add(panelObject.objectId);
							else if (mode > 0 && panelObject.capabilities.canPartSet)
								tmpList.add(panelObject.objectId);
						}
					}
				}
				// Nothing is sent when no unset area can be set in this mode; the worker then only
				// waits and closes the dialog.
				if (tmpList.size() > 0)
				{
					// armItemIndex -1 and the stored armMode let a forced retry from
					// showArmConfirm call armAll again with the same mode.
					armItemIndex = -1;
					armMode	= mode;
					final int result = armAreas(tmpList, mode, isForced);
					Log.i("UTC", "Result " + result);
					// On a negative result, the current statuses of all requested areas are read
					// back into the devices and kept in pendingAreas for showArmConfirm.
					if (result < 0)
					{
						pendingAreas = AreaStatus.loadAreas(AppState.connection, tmpList);
						for (ObjectStatus os:pendingAreas)
						{
							PanelObject panelObject = AppState.findDevice(os.areaId);
							if ( panelObject != null)
								panelObject.setStatus(os);
						}
						try
						{
							Thread.sleep(2000);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						if (progressDialog != null)
						{
							progressDialog.dismiss();
							progressDialog = null;
						}
						getActivity().runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								getActivity().getWindow().clearFlags(
										WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
								// Codes below -28 take the confirmation path: a forced attempt
								// that fails only shows an alert, and an unforced one lets
								// showArmConfirm offer forcing. Codes from -1 to -28 are general
								// faults whose message is looked up by the positive code, so -5
								// shows fault 5.
								if (result < -28)
								{
									if (isForced)
									{
										AppUtils.showAlert(getActivity(), "", getString(R.string.forced_arm_failed_msg));
									}
									else
									{
										showArmConfirm();
									}
								}
								else
								{
									int errorCode = result * -1;
									new Builder(getActivity()).setMessage(getString(R.string.general_fault_error) + AppUtils.getGeneralFaultMessage(context, errorCode))
											.setTitle(R.string.error)
											.setNeutralButton(R.string.ok, null).show();
								}
							}
						});
					}
				}
				// This final wait and cleanup also runs after the failure branch, which has
				// already dismissed and nulled progressDialog, so the null check skips a second
				// dismiss.
				try
				{
					Thread.sleep(2000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						getActivity().getWindow().clearFlags(
								WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				});
				if (progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		};
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		armThread.start();
	}

	// Start the initial screens
	@Override
	public void onStart()
	{
		super.onStart();
		buildScreens();
		refreshAreaGrid();
		startRefresh();
	}

	/**
	 * Entry point for arming. Outside LoggedIn it shows a reconnect dialog. The arm path is taken
	 * for a single selected area, or for all areas when allArmed holds and neither hasActiveAlarm
	 * nor hasTamper is true; any other all-areas request disarms everything instead. The three
	 * list items map by position to modes 0, 1 and 2.
	 */
	public void showArmMenu(final View view, final int itemIndex,
			final boolean isForced)
	{
		final CharSequence[] items =
				{ context.getString(R.string.arm_txt),
						context.getString(R.string.switch_to_stay_mode), context.getString(R.string.switch_to_night_mode) };
		if (AppState.connectionState != ConnectionState.LoggedIn)
		{
			AppUtils.showTwoButtonDialog(getActivity(), "", getString(R.string.device_connection_error_operation_not_available_msg),
					getString(R.string.ok), null, getString(R.string.reconnect_msg), onDismissListener);
		}
		else
		{
			if ((allArmed && !hasActiveAlarm() && !hasTamper())
					|| selectedObjectId != -1)
			{
				final Integer objectId = selectedObjectId;
				final Integer itx = itemIndex;
				Log.i("UTC", "ObjectID = " + selectedObjectId);
				Log.i("UTC", "ItemIndex = " + itemIndex);
				// A single area with events is checked first unless a confirmation is already
				// pending. A set pendingView means this call is the force re-entry from
				// showArmConfirm, which skips the check.
				if (objectId > 0 && pendingView == null)
				{
					int numEvents = 0;
					try
					{
						numEvents = AppState.devices.get(itemIndex).countEvents();
					}
					catch (Exception e)
					{
					}
					// Ask for confirmation before arming an area with events
					if (numEvents > 0 && (!AreaStatus.allZonesActive(
							AppState.devices.get(itemIndex).status) || isForced))
					{
						// The view and index are kept so that a Force answer in showArmConfirm can
						// call this method again with isForced true.
						pendingView = view;
						pendingItemIndex = itemIndex;
						forcedArm = true;
						getActivity().runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								// armMode 0 and the area's own status prepare showArmConfirm to
								// describe this one area's events.
								armItemIndex = itx;
								armMode = 0;
								pendingAreas = new ArrayList<>();
								pendingAreas.add(AppState.devices.get(itx).status);
								showArmConfirm();
							}
						});
						return;
					}
				}
				// Only the force button's re-entry arms forced.
				forcedArm = isForced;
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
						getActivity());
				builder.setTitle("");
				// Arm all areas
				if (objectId == -1)
				{
					// The chosen list position is passed as the mode; armAll checks canFullSet or
					// canPartSet per area itself.
					builder.setItems(items, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, final int item)
						{
							Log.i("UTC", "Arm all");
							armAll(item, false);
						}
					});
				}
				// Arm specified areas
				else
				{
					// Here itemIndex is a position in AppState.devices, as returned by
					// indexOfArea.
					final PanelObject panel = AppState.devices.get(itemIndex);
					builder.setItems(items, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, final int item)
						{
							Log.i("UTC", "Single Area");
							// Check if the user has enough rights for the mode
							// he wants to switch to
							if ((panel != null && !panel.capabilities.canFullSet
									&& item == 0)
									|| (panel != null && !panel.capabilities.canPartSet
									&& item > 0))
							{
								AlertDialog.Builder alert = new AlertDialog.Builder(
										getActivity());
								alert.setMessage(R.string.you_don_t_have_privileges_to_perform_this_action)
										.setTitle(context.getString(R.string.error))
										.setIcon(R.drawable.alert_icon)
										.setNeutralButton(context.getString(R.string.ok), null).show();
							}
							else
							{
								// The worker uses objectId, and the chosen list position as the
								// mode. forcedArm is read when armAreas is called, so it carries
								// the value set just before this dialog opened.
								progressDialog = ProgressDialog.show(getActivity(), "",
										context.getString(R.string.arming_in_progress), true);
								progressDialog.setIndeterminate(false);
								progressDialog.setCanceledOnTouchOutside(false);
								Thread armThread = new Thread()
								{
									public void run()
									{
										armItemIndex = itemIndex;
										armMode = item;
										int result = armAreas(new ArrayList<>(
												Arrays.asList(objectId)),item, forcedArm);
										try
										{
											Thread.sleep(2000);
										}
										catch (InterruptedException e)
										{
											e.printStackTrace();
										}
										progressDialog.dismiss();
										// On failure the area's status is reloaded and stored
										// before the UI thread decides. Below -28, the status goes
										// to pendingAreas and either the forced-fail alert or
										// showArmConfirm follows. Otherwise a general fault
										// message for the positive code is shown.
										if (result < 0)
										{
											ObjectStatus objectStatus = AreaStatus.loadArea(AppState.connection, objectId);
											PanelObject panel = AppState.findDevice(objectId);
											if (panel != null)
												panel.setStatus(objectStatus);
											final ObjectStatus status = objectStatus;
											getActivity().runOnUiThread(new Runnable()
											{
												@Override
												public void run()
												{
													if (result < -28)
													{
														pendingAreas = new ArrayList<>();
														pendingAreas.add(status);
														applyResults(pendingAreas);
														AppState.isRunning = true;
														if (forcedArm)
														{
															forcedArm = false;
															pendingView = null;
															AppUtils.showAlert(getActivity(), "", getString(R.string.forced_arm_failed_msg));
														}
														else
														{
															showArmConfirm();
														}
													}
													else
													{
														// General fault len<0
														int errorCode = result * -1;
														AppUtils.showAlert(context, "", context.getString(R.string.general_fault_error) + AppUtils.getGeneralFaultMessage(context, errorCode));
													}
												}
											});
										}
										else
										{
											// The pending forced arm is done.
											pendingView = null;
											forcedArm = false;
											AppState.isRunning = true;
										}
									}
								};
								armThread.start();
							}
						}
					});
				}
				AlertDialog alert = builder.create();
				alert.show();
			}
			else
			{
				// Some area is armed or has an active alarm: disarm all
				Log.i("UTC", "Disarm all");
				disarmAll();
			}
		}
	}

	/**
	 * The menu is kept so that later updateArmMenu calls from refreshAreaGrid can change the
	 * arm-all icon.
	 */
	@Override
	public void onCreateOptionsMenu(Menu inMenu, MenuInflater inflater)
	{
		menu = inMenu;
		inflater.inflate(R.menu.arm_fragment_menu, inMenu);
		updateArmMenu();
	}

	/**
	 * Any selected item goes to onDisarmClicked with the item's action view.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		onDisarmClicked(item.getActionView());
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Run an arm session and record the zones isolated during the session
	 *
	 * @param areasIds (list of int) the list of object ids
	 * @return the error code (negative value means the session failed)
	 */
	private int armAreas(List<Integer> areasIds, int mode, boolean forced)
	{
		// The connection is disabled while the arm session runs and enabled again once execute
		// returns, for success and error codes alike. Every caller runs this on a worker thread,
		// since execute hands back the code directly.
		if (AppState.connection != null)
			AppState.connection.setEnabled(false);
		ArmSessionTask armSessionTask = new ArmSessionTask(AppState.connection, areasIds,
				mode, forced);
		int errorCode = armSessionTask.execute();
		Log.i("UTC", "Number of isolated areas "
				+ armSessionTask.getAreas().size());
		// Isolated zones reported by the session are handed to AreaStatus even when the session
		// returns an error code.
		AreaStatus.setIsolatedZones(armSessionTask.getAreas());
		if (AppState.connection != null)
			AppState.connection.setEnabled(true);
		Log.i("UTC", "Error code " + errorCode);
		return errorCode;
	}

	/**
	 * Disarm all the areas the user is allowed to disarm
	 */
	public void disarmAll()
	{
		// Follows the same pattern as armAll: the dialog and the keep-screen-on flag are set on
		// the UI thread, and area selection and DisarmTask run on a worker. Unlike the single-area
		// disarm in onAreaClicked, no events view follows.
		progressDialog = ProgressDialog.show(getActivity(), "", context.getString(R.string.dissarming_all_areas_msg), true);
		progressDialog.setCanceledOnTouchOutside(false);
		Thread disarmThread = new Thread()
		{
			public void run()
			{
				List<Integer> tmpList = new ArrayList<>();
				for (final Integer key : screenMap.keySet())
				{
					List<PanelObject> list = screenMap.get(key);
					for (PanelObject panelObject : list)
					{
						// Any area that is in alarm, entry, exit, tamper or any set state is
						// disarmed, but only if the user has canUnset.
						if (panelObject.alarm || panelObject.entry || panelObject.exit
								|| panelObject.fullSet || panelObject.tamper
								|| panelObject.partSet || panelObject.partSet2)
						{
							if (panelObject.capabilities.canUnset)
								tmpList.add(panelObject.objectId);
						}
					}
				}
				// When no area qualifies no command is sent, but the wait and cleanup still run.
				if (tmpList.size() > 0)
				{
					DisarmTask disarmTask = new DisarmTask(AppState.connection, tmpList);
					disarmTask.execute();
				}
				try
				{
					Thread.sleep(2000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						getActivity().getWindow().clearFlags(
								WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				});
				progressDialog.dismiss();
			}
		};
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		disarmThread.start();
	}

	/**
	 * Position in AppState.devices of the last clicked area, set by onAreaClicked; -1 when no area
	 * matched.
	 */
	int selectedItemIndex = -1;

	// Menu action: arm or disarm all the areas
	public void onDisarmClicked(View view)
	{
		// The arm-all item is hidden while allDisarmed holds, and this guard ignores the call in
		// that state too.
		if (!allDisarmed)
		{
			if (AppState.connectionState != ConnectionState.LoggedIn)
			{
				AppUtils.showTwoButtonDialog(getActivity(), "", getString(R.string.device_connection_error_operation_not_available_msg),
						getString(R.string.ok), null, getString(R.string.reconnect_msg), onDismissListener);
			}
			else
			{
				// selectedObjectId -1 with itemIndex -1 makes showArmMenu act on all areas: it
				// arms all or disarms all, depending on allArmed and the alarm checks.
				selectedObjectId = -1;
				showArmMenu(view, -1, false);
			}
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// cancel(false) lets a running refresh step finish; onStart starts a new task afterwards.
		if (armTask != null && !armTask.isCancelled())
		{
			armTask.cancel(false);
		}
	}

	/**
	 * Load the events of the given object
	 */
	public void startObjectTask(int objectId)
	{
		// The host activity is cast to OnEventsReadListener, so it must implement that interface
		// to receive the events.
		EventPageTask eventPageTask = new EventPageTask(getActivity(),
				AppState.connection, (OnEventsReadListener) getActivity(), objectId);
		eventPageTask.execute();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//Get the reconnect period
		if ( AppState.currentPanel != null)
			AppState.reconnectDelay = AppState.currentPanel.getTimeout();
		if (AppState.connection != null)
			AppState.connection.setEnabled(true);
		//Indicate to the system we want to use the options menu
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(final Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// The host activity must implement ArmListener. onActivityCreated calls onDataUpdated on it.
			listener = (ArmListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	/*
		Refresh the area grid of the current screen
	 */
	public void refreshAreaGrid()
	{
		// allArmed is reset here and narrowed per flagged area, then recomputed by updateArmMenu
		// at the end.
		allArmed = true;
		int cnt = 0;
		armScreenCount = 15;
		List<PanelObject> devices = new ArrayList<>();
		// With no pages the grid is drawn from an empty list, so every cell ends up hidden.
		if ( screenMap.size() > 0 )
			devices.addAll( screenMap.get(currentScreen));
		TableLayout tl = (TableLayout) getView()
				.findViewById(R.id.TableLayout01);
		if (tl != null)
		{
			int	tableRowCount = tl.getChildCount();
			int rowCount = 0;
			// Row 0 is skipped. The paging buttons btnLeft and btnRight are skipped wherever they
			// sit, and every other cell is an ImageView bound to the next area in page order.
			for (int rc = 1; rc < tableRowCount; rc++)
			{
				TableRow row = (TableRow) tl.getChildAt(rc);
				if (row == null)
					continue;
				rowCount = row.getChildCount();
				for (int ac = 0; ac < rowCount; ac++)
				{
					try
					{
						View v = row.getChildAt(ac);
						if (v.getId() == R.id.btnLeft || v.getId() == R.id.btnRight)
							continue;
						final ImageView buttonView = (ImageView) v;
						try
						{
							// Cells past the end of the page throw IndexOutOfBoundsException here
							// and are hidden by the catch below; cnt still advances.
							PanelObject panel = devices.get(cnt);
							// Add the question icon
							int resource = -1;
							buttonView.setTag(null);
							// Only flagged areas get a tag, so onAreaClicked ignores taps on areas
							// still loading. The question overlay marks an idle area (no entry,
							// exit, alarm, tamper or armed state) that has events or is unset yet
							// not ready to arm; the _2 or _6 variant follows the page size.
							if (panel.flagged)
							{
								// take into account the opened zones
								int alarmCount = panel.countEvents();
								if (!panel.entry && !panel.exit
										&& !panel.isAlarmOrTamper()
										&& !panel.isArmed())
								{
									if (alarmCount > 0
											|| !panel.readyToArm && !panel.entry
											&& !panel.exit && panel.unset
											&& !panel.isAlarmOrTamper())
									{
										if (devices.size() <= 2)
										{
											resource = R.drawable.question_2;
										}
										else
										{
											resource = R.drawable.question_6;
										}
									}
								}
								else
								{
									resource = -1;
								}
								allArmed &= panel.unset;
								buttonView.setTag(panel.objectId);
							}
							// The size hint is 3 whenever more than one page exists, and otherwise
							// the page's area count. For example, 20 areas on 3 pages pass 3, and
							// a single page of 2 passes 2.
							Bitmap mbitmap = AppUtils
									.composeBanner(getActivity(),
											AreaStatusUi
													.getStatusBackground(
															panel,
															screenMap.size() > 1 ? 3 : devices.size()),
											AreaStatusUi
													.getStatusDrawable(panel,
															screenMap.size() > 1 ? 3 : devices.size()),
											resource, panel.name, AreaStatusUi
													.getStatusText(context, panel));
							buttonView.setBackground(new BitmapDrawable(getResources(),
									mbitmap));
							// Show the loading animation until the area is flagged
							try
							{
								// Unflagged areas show the looping load animation over the banner
								// until a later refresh flags them.
								if (!panel.flagged)
								{
									buttonView.setImageResource( R.drawable.load_animation);
									AnimationDrawable anim = (AnimationDrawable) buttonView.getDrawable();
									anim.start();
								}
								else
								{
									buttonView.setImageDrawable(null);
								}
							}
							catch (Exception ex)
							{
							}
							buttonView.setVisibility(View.VISIBLE);
							buttonView.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									onAreaClicked(v);
								}
							});
						}
						catch (Exception exx)
						{
							// Disable the other icons
							buttonView.setVisibility(View.INVISIBLE);
						}
						cnt++;
					}
					catch (Exception e)
					{
						Log.i("UTC", "Error", e);
					}
				}
			}
			tl.setVisibility(View.VISIBLE);
			updateArmMenu();
		}
	}

	/**
	 Notified once the area grid has been built
	 */
	public interface ArmListener
	{
		void onDataUpdated();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The paging buttons are wired only under the same condition that made onCreateView pick
		// the grid layout. Up to eight areas fit one page and the buttons are hidden; with more,
		// for example nine areas on two pages, back starts disabled and next enabled on page 1.
		if (AppState.connectionState == ConnectionState.LoggedIn && AppState.devices
				.size() > 2)
		{
			// Configure the 2 next / back buttons
			View btnBack = getView().findViewById(
					R.id.btnLeft);
			View btnNext = getView().findViewById(
					R.id.btnRight);
			btnBack.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					previousScreen();
				}
			});
			btnNext.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					nextScreen();
				}
			});
			if ( AppState.devices.size() <= 8 )
			{
				btnBack.setVisibility(View.GONE);
				btnNext.setVisibility(View.GONE);
			}
			else
			{
				btnBack.setVisibility(View.VISIBLE);
				btnNext.setVisibility(View.VISIBLE);
				((Button) btnBack).setText("<<");
				((Button) btnNext).setText(">>");
				currentScreen = 1;
				btnBack.setEnabled(false);
				btnNext.setEnabled(true);
			}
		}
		// Pages are built here and again in onStart, so the grid follows the latest
		// AppState.devices.
		buildScreens();
		refreshAreaGrid();
		listener.onDataUpdated();
	}

	/**
	 * Moves back one page unless already on page 1 and redraws, then updates the buttons. With 3
	 * pages, going from 2 to 1 disables back and keeps next enabled.
	 */
	public void previousScreen()
	{
		if (currentScreen > 1)
		{
			currentScreen--;
			refreshAreaGrid();
		}
		View btnBack = getView().findViewById(R.id.btnLeft);
		View btnNext = getView().findViewById(R.id.btnRight);
		if ( currentScreen == 1 )
		{
			btnBack.setEnabled(false);
		}
		if ( currentScreen < screenMap.size() )
		{
			btnNext.setEnabled(true);
		}
	}

	/**
	 * With 3 pages, going from 2 to 3 enables back and disables next; on the last page the call
	 * only refreshes the button states.
	 */
	public void nextScreen()
	{
		if (currentScreen < screenMap.size())
		{
			currentScreen++;
			refreshAreaGrid();
		}
		View btnBack = getView().findViewById(R.id.btnLeft);
		View btnNext = getView().findViewById(R.id.btnRight);
		if ( currentScreen > 1 )
		{
			btnBack.setEnabled(true);
		}
		if ( currentScreen == screenMap.size() )
		{
			btnNext.setEnabled(false);
		}
	}

	/**
	 * pendingView marks a single-area force re-entry into showArmMenu, pendingAreas holds the
	 * statuses that showArmConfirm summarises, and pendingItemIndex is the area's position in
	 * AppState.devices.
	 */
	private View pendingView;
	private List<ObjectStatus> pendingAreas;
	private Integer pendingItemIndex;

	/*
	Open an error or a confirmation dialog for the pending areas
	 */
	public void showArmConfirm()
	{
		// Force button: with pendingView set, showArmMenu reopens the mode dialog forced.
		// Otherwise armItemIndex -1 means armAll in the stored mode, forced, and any other index
		// arms that device forced on a worker. Cancel clears the pending view and index.
		DialogInterface.OnClickListener okCancelListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
				//Force arming
				case DialogInterface.BUTTON_POSITIVE:
					if (pendingView != null)
					{
						// pendingView is still set during this call, which makes showArmMenu skip
						// the events check; it is cleared only afterwards.
						showArmMenu(pendingView, pendingItemIndex, true);
						// The mode dialog is open; a later arm asks for confirmation again.
						pendingView = null;
					}
					else
					{
						if (armItemIndex == -1)
						{
							armAll(armMode, true);
						}
						else
						{
							//Show the progress dialog
							progressDialog = ProgressDialog.show(getActivity(), "",
									getString(R.string.arming_in_progress), true);

							progressDialog.setCanceledOnTouchOutside(false);
							Thread armThread = new Thread()
							{
								public void run()
								{
									final int result = armAreas(
											new ArrayList<>(Arrays
													.asList(AppState.devices.get(
															armItemIndex).objectId)),armMode, true);
									try
									{
										Thread.sleep(2000);
									}
									catch (InterruptedException e)
									{
										e.printStackTrace();
									}
									progressDialog.dismiss();
									dialog.dismiss();
									// A forced single-area failure reloads and applies the status
									// and always ends with the forced-fail alert, without another
									// confirmation.
									if (result < 0)
									{
										ObjectStatus objectStatus = AreaStatus.loadArea(
												AppState.connection, AppState.devices.get(armItemIndex).objectId);
										PanelObject panel = AppState.devices
												.get(armItemIndex);
										if (panel != null)
											panel.setStatus(objectStatus);
										final ObjectStatus status = objectStatus;
										getActivity().runOnUiThread(new Runnable()
										{
											@Override
											public void run()
											{
												List<ObjectStatus> areas = new ArrayList<>();
												areas.add(status);
												applyResults(areas);
												AppState.isRunning = true;
												AppUtils.showAlert(getActivity(),getString(R.string.error),
														getString(R.string.forced_arm_failed_msg));
											}
										});
									}
									else
									{
										AppState.isRunning = true;
									}
								}
							};
							armThread.start();
						}
					}
                    break;

				//Cancel
				case DialogInterface.BUTTON_NEGATIVE:
					pendingView = null;
					pendingItemIndex = -1;
					dialog.dismiss();
				default:
					break;

				}
			}
		};
		// Two levels: event types that block arming give an error with no force option, and
		// otherwise plain events give a warning whose positive button forces the arm. With
		// neither, no dialog appears.
		int errorCount = AreaStatus.countEventTypes(pendingAreas);
		if (errorCount>0)
		{
			String faultDetails = AreaStatus.buildAreaSummary(getActivity(), pendingAreas);
			new Builder(getActivity())
					.setMessage(context.getString(R.string.cant_perform_the_action_msg)+faultDetails)
					.setTitle(R.string.error)
					.setNeutralButton(R.string.ok, null)
					.setIcon(R.drawable.alert_icon).show();
		}
		else
		{
			errorCount = AreaStatus.countEvents(pendingAreas);
			if ( errorCount > 0)
			{
				String faultDetails = AreaStatus.buildEventText(getActivity(), pendingAreas);
				new Builder(getActivity())
						.setMessage(faultDetails)
						.setTitle(context.getString(R.string.warning))
						.setPositiveButton(context.getString(R.string.force_it_msg), okCancelListener)
						.setNegativeButton(context.getString(R.string.cancel), okCancelListener)
						.setOnCancelListener(new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog)
							{
								pendingView = null;
								dialog.dismiss();
							}
						})
						.setIcon(R.drawable.alert_icon).show();
			}
			// else, OK
		}
	}

	/**
	 * Apply the results of the arm action to the internal device list
	 */
	private void applyResults(List<ObjectStatus> list)
	{
		// Only areas found by id in AppState.devices are updated; unknown ids are skipped.
		if (list == null || list.size() == 0)
			return;
		for (ObjectStatus objectStatus : list)
		{
			PanelObject panel = AppState.findDevice(objectStatus.areaId);
			if (panel != null)
			{
				panel.setStatus(objectStatus);
			}
		}
	}

	/**
	 * Area clicked: disarm it if it is armed or in alarm, else show the arm menu
	 */
	public void onAreaClicked(final View view)
	{
		if (AppState.connectionState != ConnectionState.LoggedIn)
		{
			AppUtils.showTwoButtonDialog(getActivity(), "",
					getString(R.string.device_connection_error_operation_not_available_msg),
					getString(R.string.ok), null, getString(R.string.reconnect_msg), onDismissListener);
		}
		else
		{
			final ImageView imageView = (ImageView) view;
			// The tag is the object id set by refreshAreaGrid for flagged areas; untagged or -1
			// cells do nothing.
			selectedObjectId = (Integer) view.getTag();
			if (selectedObjectId == null || selectedObjectId == -1)
				return;
			selectedItemIndex = indexOfArea(selectedObjectId);
			if (selectedItemIndex != -1)
			{
				final PanelObject panel = AppState.findDevice(selectedObjectId);
				if (panel == null)
					return;
				// A technical alarm alone does not count as an alarm here, so an area with only
				// that and no other active or set state goes to the arm menu.
				boolean isAlarm = panel.alarm
						& panel.alarmType != PanelObject.AlarmType.alarmTechnical;
				if (isAlarm || panel.tamper || panel.entry || panel.fullSet
						|| panel.partSet || panel.partSet2 || panel.exit)
				{
					// Ask for confirmation if the button is pressed & the area
					// had an active alarm

					DialogInterface.OnClickListener okCancelListener = new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							switch (which)
							{
								case DialogInterface.BUTTON_POSITIVE:
									// Show popup that the command is being processed
									progressDialog = ProgressDialog.show(getActivity(), "",
											context.getString(R.string.dissarming_in_progress),
											true);
									progressDialog
											.setCanceledOnTouchOutside(false);

									Thread refreshThread = new Thread()
									{
										public void run()
										{
											DisarmTask task = new DisarmTask(
													AppState.connection, new ArrayList<>(
													Arrays.asList(selectedObjectId)));
											int errorCode = task.execute();
											try
											{
												Thread.sleep(2000);
											}
											catch (InterruptedException e)
											{
												e.printStackTrace();
											}
											if (progressDialog != null)
											{
												progressDialog.dismiss();
												progressDialog = null;
											}
											// A non-zero code from the disarm opens the area's
											// events history on the UI thread through
											// startObjectTask.
											if (errorCode != 0)
											{
												// Show the events history for
												// the area
												getActivity().runOnUiThread(
														new Runnable()
														{
															@Override
															public void run()
															{
																startObjectTask(selectedObjectId);
															}
														});
											}
										}
									};
									refreshThread.start();

									break;
								default:
									break;
							}
						}
					};
					Builder builder = new Builder(getActivity());
					// Without canUnset, only a notice is shown and no disarm is possible.
					if (!panel.capabilities.canUnset)
					{
						// Inform the user that he does not have access to perform
						// this action
						builder.setMessage(context.getString(R.string.operation_not_available))
								.setNeutralButton(R.string.ok, null).show();
					}
					else
					{
						if (panel.alarm || panel.tamper)
						{
							// The message names which condition is present, with alarm taking
							// precedence over tamper.
							builder.setMessage(
									String.format(
											context.getString(R.string.disarm_area_alarm_source),
											panel.alarm ? "ALARM" : "TAMPER"))
									.setIcon(R.drawable.alert_icon)
									.setTitle(R.string.alarm_msg);
							builder.setPositiveButton(
									context.getString(R.string.ack_and_disarm),
									okCancelListener).setNegativeButton(
									context.getString(R.string.no),
									okCancelListener);
						}
						else
						{
							builder.setTitle(R.string.confirmation_msg).setMessage(
									String.format(
											context.getString(R.string.disarm_area_format),
											panel.name));
							builder.setPositiveButton(
									context.getString(R.string.yes),
									okCancelListener).setNegativeButton(
									context.getString(R.string.no),
									okCancelListener);
						}
						builder.show();
					}
				}
				else
				{
					// Areas in no alarm, tamper, entry, exit or set state go to the arm mode
					// dialog through showArmMenu.
					showArmMenu(imageView, selectedItemIndex, false);
				}
			}
		}
	}
}
