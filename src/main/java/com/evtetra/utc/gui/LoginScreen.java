/*
 * Login screen that lists stored panels in a spinner, fills or reads the PIN field, and then logs
 * in, shows the EULA, opens the setup wizard for another panel, or removes the selected panel
 * after confirmation. The lifecycle drives the data: onStart binds views and fills the spinner,
 * and onResume reloads AppState.panels, rebuilds the panels and panelNames lists, restores the
 * selection and may log in automatically from an "address" intent extra. Spinner positions index
 * the panels list, whose order is the iteration order of AppState.panels, so both are rebuilt
 * together after each reload. Removing a panel can also start a background unregister request
 * through ConnectTask.
 */
package com.evtetra.utc.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.advisor.advanced.pro.R;
import com.evtetra.utc.core.AppState;
import com.evtetra.utc.core.AppUtils;
import com.evtetra.utc.core.PanelStore;
import com.evtetra.utc.core.SharedPrefs;
import com.evtetra.utc.model.Zone;
import com.uhssystems.ultraconnect.NotifymClient;
import com.brivono.SetupScreenWizard;

import java.util.ArrayList;
import java.util.Map;

/**
 * The selection listeners, readPin, the remove dialog and ConnectTask all read or write the shared
 * AppState.currentPanel, so the spinner selection and that field must be kept in step.
 */
public class LoginScreen extends BaseActivity {
	/**
	 * Listener for the cancel button of the remove panel dialog.
	 */
	private class CancelClickListener implements DialogInterface.OnClickListener {
		/**
		 * Left empty because the dialog closes itself on any button press, so cancelling only has
		 * to do nothing.
		 */
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {}
	}

	/*
	 * Listener for the confirm button of the remove panel dialog.
	 */
	private class RemovePanelListener implements DialogInterface.OnClickListener {
		/**
		 * Kept so the spinner can be rebuilt after a successful delete.
		 */
		private LoginScreen screen;

		public RemovePanelListener(LoginScreen screen) {
			this.screen = screen;
		}

		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			// The UltraSync unregister task below takes AppState.currentPanel when it is made, and
			// the id is taken here, both before the delete runs and another panel is selected.
			int panelId = AppState.currentPanel.zoneId;
// UltraSync specific code.
			if (AppState.isUltraSyncPanel()) {
				// The request runs on a background thread and its result is ignored, so the delete
				// below does not wait for it; the empty array is passed because the task reads no
				// parameters.
				new ConnectTask().execute(new String[0]);
			}
// End UltraSync specific code.
			if (PanelStore.deletePanel(panelId)) {
				// Runs only when the delete succeeds; if no panels remain, refreshPanels sends the
				// user to the setup wizard.
				screen.refreshPanels();
			}
		}
	}
	private Button loginButton;
	private TextView pinLabel;
	private Button removePanelButton;
	private Button setupNextButton;
	private EditText pinField;
	private Spinner panelSpinner;
	private ArrayList<Zone> panels;
	private String[] panelNames;
	private DrawerLayout drawerLayout;
	/**
	 * Index in panels of the last zone with priority 1, or -1 when there is none; recomputed by
	 * every buildPanelList call.
	 */
	int selectedIndex = -1;
	Toolbar toolbar;
	/**
	 * Set once in onCreate from AppState.connectionState; any state other than Disconnected counts
	 * as connected.
	 */
	boolean connected = false;
	private Menu menu = null;
	/**
	 * Set in onCreate and passed both to the web key builder and to the unregister request.
	 */
	private String installId;

	/**
	 * Installed in onStart; refreshPanels swaps in an equivalent listener. Both map the spinner
	 * position into panels and prefill the PIN field with localName only when languageFlag is 1,
	 * otherwise with an empty string.
	 */
	AdapterView.OnItemSelectedListener panelSelectListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			Log.d("UTC", "LoginScreen: onItemSelected");
			AppState.currentPanel = panels.get(position);
			String pin = "";
			if (AppState.currentPanel.languageFlag == 1) {
				pin = AppState.currentPanel.localName;
			}
			pinField.setText(pin);
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	};

	private void startScreen(Class classToStart) {
		Intent intent = new Intent(this, classToStart);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

// Refresh the texts of the labels and buttons.
	private void refreshLabels() {
		Log.d("UTC", "LoginScreen: RefreshGui");
		pinLabel.setText(R.string.enter_pin_code_to_log_in);
		loginButton.setText(R.string.log_in_msg);
		setupNextButton.setText(R.string.setup_next_panel_msg);
		removePanelButton.setText(R.string.setup_remove_panel);
	}

// Refresh the list of available panels.
	private void refreshPanels() {
		Log.d("UTC", "LoginScreen: Refresh");
		// With no stored panels, the saved panelId is reset to -1 and the setup wizard opens in
		// place of this screen.
		AppState.panels = PanelStore.loadPanels(this.getContentResolver());
		int numPanels = AppState.panels.size();
		if (numPanels <= 0) {
			SharedPrefs.saveInt(this, "panelId", -1);
			startActivity(new Intent(this, SetupScreenWizard.class));
			finish();
		}

		removePanelButton.setEnabled(numPanels > 0);
		buildPanelList();
		panelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				AppState.currentPanel = panels.get(position);

				if (AppState.currentPanel.languageFlag == 1) {
					pinField.setText(AppState.currentPanel.localName);
				} else {
					pinField.setText("");
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {}
		});

		ArrayAdapter<String> panelNameAdapter;
		panelNameAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, panelNames);
		panelNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		panelSpinner.setAdapter(panelNameAdapter);

		// With no priority-1 panel, the spinner keeps the new adapter's default position, the
		// first item.
		if (selectedIndex > -1) {
			panelSpinner.setSelection(selectedIndex);
		}
	}

	/**
	 * Trims the entry, so a field holding only spaces counts as empty, shows an alert and returns
	 * false. Otherwise it stores the trimmed PIN in currentPanel.defaultName and returns true,
	 * which lets goToArmScreen1 go on.
	 */
	private boolean readPin() {
		Log.d("UTC", "LoginScreen: readPin");
		boolean result = true;
		TextView pinTextView = (TextView) findViewById(R.id.edtPin);
		String currPin = pinTextView.getText().toString().trim();
		if (currPin.trim().equals("")) {
			AppUtils.showAlert(this, "", getString(R.string.enter_correct_pin_msg));
			result = false;
		} else {
			AppState.currentPanel.defaultName = currPin;
		}
		return result;
	}

	/*
	 * Select the panel in the spinner.
	 */
	boolean selectPanel(String address) {
		Log.d("UTC", "LoginScreen: selectPanel");
		// The position matches the spinner only because findPanelPosition and buildPanelList both
		// walk AppState.panels in the same order.
		int pos = findPanelPosition(address);
		if (pos < 0) {
			return false;
		}
		panelSpinner.setSelection(pos);
		AppState.currentPanel = panels.get(pos);
		return true;
	}

	/**
	 * Find panel in list.
	 */
	int findPanelPosition(String code) {
		Log.d("UTC", "LoginScreen: GetPanelPosition");
		int i = 0;
		// Counts entries in iteration order and returns the first whose code matches, so with
		// codes A, B, C a search for "B" returns 1; no match returns -1.
		for (Map.Entry<Integer, Zone> entry : AppState.panels.entrySet()) {
			Zone zone = entry.getValue();
			if (zone.code.equals(code)) {
				return i;
			}
			++i;
		}
		return -1;
	}

	/*
	 * Login button pressed evocation.
	 */
	public void goToArmScreen1(View view) {
		Log.d("UTC", "LoginScreen: goToArmScreen1");
		// The EULA is shown only for panels whose shortName equals the UltraSync type name and
		// only while it has not been accepted; every other case logs in directly. The view is
		// unused, which lets onResume call this with null.
		if (readPin()) {
			if (AppState.currentPanel.shortName.equals(AppState.PanelType.UltraSync.name()) &&
					!SharedPrefs.isEulaAccepted(this)) {
				showEula();
			} else {
				logIn();
			}
		}
	}

// Check for panel to be delete and present alert confirmation.
	public void goToDeletePanel(View view) {
		Log.d("UTC", "LoginScreen: goToDeletePanel");
		String panelName = panelSpinner.getSelectedItem().toString();
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginScreen.this);
		alertDialogBuilder.setTitle(getString(R.string.remove_panel_title));
		// The selected panel's spinner label is inserted into the localized confirmation text.
		alertDialogBuilder.setMessage(String.format(getString(R.string.remove_panel_confirmation), panelName));
		alertDialogBuilder.setPositiveButton(getString(R.string.yes), new RemovePanelListener(LoginScreen.this));
		alertDialogBuilder.setNegativeButton(getString(R.string.no), new CancelClickListener());
		alertDialogBuilder.show();
	}

// Next Setup button pressed, goto the setup wizard.
	public void goToNextPanel(View view) {
		Log.d("UTC", "LoginScreen: goToNextPanel");
		SharedPrefs.saveInt(this, "panelId", -1);
		SharedPrefs.saveInt(this, "next_panel", 10);
		// The wizard opens without finishing this screen, so Back from the wizard returns here.
		Intent intent = new Intent(this, SetupScreenWizard.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

// Activates the navigation drawer / help menu.
	public void setupDrawer() {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_login_layout);
		NavigationView navigationView = (NavigationView)findViewById(R.id.management_navigation);
		navigationView.setNavigationItemSelectedListener(
			new NavigationView.OnNavigationItemSelectedListener() {
				// This method will trigger on item Click of navigation menu
				@Override
				public boolean onNavigationItemSelected(MenuItem menuItem) {
					switch(menuItem.getItemId()) {
						case R.id.login_popup_settings:
							startScreen(SettingsScreen.class);
							break;
						case R.id.login_popup_help:
							startScreen(Help.class);
							break;
						case R.id.login_popup_about:
							startScreen(About.class);
							break;
					}
					drawerLayout.closeDrawer(GravityCompat.START);
					// Returning false leaves the tapped item unchecked in the navigation view.
					return false;
				}
			}
		);
	}

// Build the local list of panels.
	void buildPanelList() {
		Log.d("UTC", "LoginScreen: buildPanelList");
		panelNames = new String[AppState.panels.size()];
		panels = new ArrayList<Zone >();
		// Reset first so an index from an earlier list is not kept when the new list has no
		// priority-1 panel.
		selectedIndex = -1;
		int i = 0;
		for (Map.Entry<Integer, Zone> entry : AppState.panels.entrySet()) {
			Zone zone = entry.getValue();
			panels.add(zone);
			panelNames[i] = zone.labelText;
			if (zone.priority == 1) {
				// If several zones have priority 1, the last one wins. When none has it,
				// selectedIndex stays -1.
				selectedIndex = i;	// Pick as default 'i' (0 to num of panels - 1)
			}

			++i;
		}
	}

// Assign the pointers to the screen objects on this view.
	void bindViews() {
		// Must run before anything touches the view fields; onStart calls it, and onStart always
		// runs before onResume.
		Log.d("UTC", "LoginScreen: setControls");
		pinLabel = (TextView) findViewById(R.id.tvEnterPin);
		pinField = (EditText) findViewById(R.id.edtPin);
		panelSpinner = (Spinner) findViewById(R.id.spinnerPanelName);
		loginButton = (Button) findViewById(R.id.btnLogin);
		setupNextButton = (Button) findViewById(R.id.btnSetupNext);
		removePanelButton = (Button) findViewById(R.id.btnRemovePanel);
	}

// Calls when control moves from other currentActivity to this currentActivity.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("UTC", "LoginScreen: onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
			case(0): {
				if (resultCode == Activity.RESULT_OK) {
// Refresh spinner list of panels and adjust to new or other selection.
					AppState.panels = PanelStore.loadPanels(this.getContentResolver());
					buildPanelList();
					// The position is read while the old adapter is still set, because setting a
					// new adapter resets the selection; setSelection(x) then restores it, so if
					// the third panel was selected, x is 2 before and after the reload.
					int x = panelSpinner.getSelectedItemPosition();
					AppState.currentPanel = panels.get(x);
					if (AppState.currentPanel.languageFlag == 1) {
						pinField.setText(AppState.currentPanel.localName);
					} else {
						pinField.setText("");
					}
					ArrayAdapter<String> panelNameAdapter;
					panelNameAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, panelNames);
					panelNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					panelSpinner.setAdapter(panelNameAdapter);
					panelSpinner.setSelection(x);
				}
				break;
			}
		}
		// Reapplied after any returning screen, since that screen may have changed the language
		// setting.
		AppUtils.applyLanguage(this);
		if (menu != null) {
			menu.clear();
			onCreateOptionsMenu(menu);
		}
	}

	@Override
	public void onBackPressed() {
		// finishAffinity also closes the activities below this one in the task, so Back leaves the
		// app rather than going to an earlier screen.
		finishAffinity();
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d("UTC", "LoginScreen: onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

// It is called when the activity is starting.
// Put initialization logic that have to be made only once the activity starts here.
	@Override
	public void onCreate(Bundle bundle) {
		Log.d("UTC", "LoginScreen: onCreate");
		super.onCreate(bundle);
		connected = AppState.connectionState != AppState.ConnectionState.Disconnected;
		AppUtils.applyLanguage(getBaseContext());
		setContentView(R.layout.login_screen);
		installId = AppUtils.getUniqueKey(this);
		// Logs the platform device identifier for diagnostics only; the stored installId comes
		// from AppUtils.getUniqueKey.
		Log.i("UTC", "Android Id" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		toolbar = (Toolbar) findViewById(R.id.login_toolbar);
		toolbar.hideOverflowMenu();
		toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
		setSupportActionBar(toolbar);

// Open the navigation drawer from the toolbar icon.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopup(v);
			}
		});
		// Must run before the toolbar icon is tapped, because showPopup uses the drawerLayout set
		// here.
		setupDrawer();
	}

	@Override
	public void onDestroy() {
		Log.d("UTC", "LoginScreen: onDestroy");
		super.onDestroy();
	}

// Reloads the panels and handles a panel address passed in the intent.
	@Override
	protected void onResume() {
		Log.i("UTC", "LoginScreen : OnResume");
		super.onResume();
		boolean autoLogin = false;
		Bundle bundle = this.getIntent().getExtras();
		// Extras survive on the activity's intent across resumes, so the address is removed from
		// the intent to handle it only once.
		if (bundle != null && bundle.containsKey("address")) {
			// Remove the value so it is handled only once.
			this.getIntent().removeExtra("address");
			String address = bundle.getString("address");
			if (address != null && address.length() > 0) {
				setAddress(address);
				if (selectPanel(address)) {
					// Automatic login needs both a matching panel and a non-empty localName;
					// otherwise the user enters the PIN by hand.
					if (AppState.currentPanel.localName != null && !AppState.currentPanel.localName.equals("")) {

// Skip entering pin if local code is set.
						autoLogin = true;
					}
				}
			}
			// getBoolean gives false when the bundle has no "gotoevents" key.
			gotoEvents = bundle.getBoolean("gotoevents");
		}

		AppUtils.applyLanguage(this);
		AppState.panels = PanelStore.loadPanels(this.getContentResolver());
		buildPanelList();
		// Read before the adapter is replaced, so a selection made by selectPanel or by the user
		// survives the reload.
		int x = panelSpinner.getSelectedItemPosition();
		AppState.currentPanel = panels.get(x);
		if (AppState.currentPanel.languageFlag == 1) {
			pinField.setText(AppState.currentPanel.localName);
		} else {
			pinField.setText("");
		}
		ArrayAdapter<String> panelNameAdapter;
		panelNameAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				panelNames);
		panelNameAdapter.setDropDownViewResource(android
				.R.layout.simple_spinner_dropdown_item);
		panelSpinner.setAdapter(panelNameAdapter);

		panelSpinner.setSelection(x);
		refreshLabels();

		// Runs last, after the spinner, currentPanel and PIN field are filled; readPin still
		// checks the field, so an empty field stops with the alert.
		if (autoLogin) {
			goToArmScreen1(null);
		}
	}

// Calls after the onCreate() has run through to completion.
	@Override
	protected void onStart() {
		Log.d("UTC", "LoginScreen: onStart");
		super.onStart();
		bindViews();
		AppUtils.applyLanguage(this);

		setupNextButton.setEnabled(true);
		AppState.panels = PanelStore.loadPanels(this.getContentResolver());
		// Guards against loadPanels giving null; in that case the spinner and PIN focus listener
		// stay as they were.
		if (AppState.panels != null) {
			int numPanels = AppState.panels.size();
			removePanelButton.setEnabled(numPanels > 0);
			panelSpinner.setOnItemSelectedListener(panelSelectListener);
			buildPanelList();

			ArrayAdapter<String> panelNameAdapter = new ArrayAdapter<String >(this, android.R.layout.simple_spinner_item, panelNames);
			panelNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			panelSpinner.setAdapter(panelNameAdapter);
			if (selectedIndex > -1) {
				panelSpinner.setSelection(selectedIndex);
			}
			pinField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Selecting all text on focus lets typing replace the prefilled PIN.
					if (hasFocus) {
						((EditText) v).selectAll();
					}
				}
			});
		}
	}

//A connection class for UltraSync panels.
	private class ConnectTask extends BusyAsyncTask {
		/**
		 * Captured when the task is constructed, so a later change to AppState.currentPanel does
		 * not change which panel is unregistered.
		 */
		private final Zone panel = AppState.currentPanel;
		private String key;
		/**
		 * Builds the key once and caches it; when buildWebKey returns null it logs a warning and
		 * returns false, so no request is sent.
		 */
		private boolean ensureKey() {
			if (key == null) {
				key = AppUtils.buildWebKey(panel, getAppVersion(), installId);
				if (key == null) {
					Log.w("UTC", "Error: Could not connect to UltraSync");
					return false;
				}
			}
			return true;
		}

		private String fetchStatus() {
			return NotifymClient.unregisterDevice("https://push-service.example",
						panel.code,
						key,
						"Default",
						panel.getDisplayName(),
						AppState.getDeviceId(),
						installId);
		}

		/**
		 * Returns null when the package lookup fails, and that null is passed to the key builder
		 * unchanged.
		 */
		protected String getAppVersion() {
			PackageInfo packageInfo = null;
			String versionName = null;
			try {
				packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				versionName = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			return versionName;
		}

		/**
		 * Returns null when the task is already busy or no key can be built; otherwise it returns
		 * the unregister response. When the key fails, busy stays true until onPostExecute clears
		 * it.
		 */
		protected String runRequest(String... params) {
			if (isBusy()) {
				return null;
			}
			setBusy(true);
			if (!ensureKey()) {
				return null;
			}
			return fetchStatus();
		}

		/**
		 * Only clears the busy flag; the response is not inspected.
		 */
		protected void onResult(String result) {
			setBusy(false);
		}

		/**
		 * Runs on a worker thread, while onPostExecute runs back on the UI thread, which is where
		 * busy is cleared.
		 */
		@Override
		protected String doInBackground(String... params) {
			return runRequest(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onResult(result);
		}
	}

	/**
	 * An AsyncTask for running background tasks that employs a busy semaphore to avoid overlapping processing.
	 *
	 */
	abstract class BusyAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * The flag belongs to each task instance; a new task starts not busy.
		 */
		private boolean busy = false;

		protected void setBusy(boolean busy) {
			this.busy = busy;
		}

		protected boolean isBusy() {
			return busy;
		}
	}

	/**
	 * The view argument is unused; the drawer opens from the start edge.
	 */
	public void showPopup(View v) {
		drawerLayout.openDrawer(GravityCompat.START);
	}
}
