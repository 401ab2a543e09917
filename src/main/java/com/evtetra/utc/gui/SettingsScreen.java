/*
 * Settings menu for the current panel whose entries depend on panel type and connection state.
 * Each click is dispatched by the item's label. A language choice is saved to shared preferences
 * and applied at once. The connection timeout and event log count are edited in number pickers
 * whose identifiers select the matching branch of onNumberSet. That method writes the value to
 * AppState.currentPanel and saves the whole panel through PanelStore. Without a current panel only
 * the language entry is offered.
 */
package com.evtetra.utc.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.advisor.advanced.pro.R;
import com.evtetra.utc.adapter.MenuAdapter;
import com.evtetra.utc.core.AppState;
import com.evtetra.utc.core.AppUtils;
import com.evtetra.utc.core.PanelStore;
import com.evtetra.utc.core.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

public class SettingsScreen extends android.support.v7.app.AppCompatActivity implements
		AdapterView.OnItemClickListener, com.michaelnovakjr.numberpicker.NumberPickerDialog.OnNumberSetListener {

	/**
	 * Labels shown by the list; onItemClick matches on these texts rather than positions because
	 * the set of entries varies.
	 */
	private String[] menuItems;
	private ListView listView;
	/**
	 * Index into the language list that the language dialog preselects; it is read from the "lng"
	 * preference in onCreate and updated on each choice.
	 */
	private int selectedLanguage;

	/**
	 * Example: with isUltraSyncPanel and hasNotifications both false, the list is language,
	 * control panel, connection and event log; with no current panel it is language alone.
	 */
	private void buildMenuItems() {
		if (AppState.currentPanel != null) {
			List<String> menuList = new ArrayList<String>();
			menuList.add(getString(R.string.language_msg));

			if (AppState.isUltraSyncPanel())
				menuList.add(getString(R.string.license));

			menuList.add(getString(R.string.control_panel_msg));
			menuList.add(getString(R.string.connection_msg));
			menuList.add(getString(R.string.event_log_view_msg));

			if (hasNotifications())
				menuList.add(getString(R.string.notifications));

			menuItems = new String[menuList.size()];
			menuItems = menuList.toArray(menuItems);
		} else {
			menuItems = new String[] { getString(R.string.language_msg) };
		}
	}

	private boolean hasNotifications() {
		// True only for a panel whose shortName is UltraSync and which is either logged in or has
		// languageFlag 1; callers need a current panel set.
		return AppState.currentPanel.shortName
				.equals(AppState.PanelType.UltraSync.name())
				&& (AppState.connectionState == AppState.ConnectionState.LoggedIn || AppState.currentPanel.languageFlag == 1);
	}

	private void openEula() {
		Intent intent = new Intent(this, EulaScreen.class);
		startActivity(intent);
	}

	private void openControlPanel() {
		Intent intent = new Intent(this, ControlPanel.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

	private void showLogCountPicker() {
		int current = AppState.currentPanel.retries;
		// Safetel panels cap the picker at AppState.timeoutSeconds, others at AppState.maxEvents;
		// a stored value above the cap opens at the cap, so 80 with a cap of 50 opens at 50.
		int max = AppState.currentPanel.shortName.equals(AppState.PanelType.Safetel
				.name()) ? AppState.timeoutSeconds : AppState.maxEvents;

		if (current > max) {
			current = max;
		}

		com.michaelnovakjr.numberpicker.NumberPickerDialog logCountPicker = new com.michaelnovakjr.numberpicker.NumberPickerDialog(
				this, 1, current, AppState.retryCount, max,
				R.string.ok, R.string.cancel);
		logCountPicker.setTitle(getString(R.string.event_log_view_msg));
		logCountPicker.setMessage(getString(R.string.number_of_messages_downloaded_msg)+" (10-50)");
		// This identifier selects the LOGS branch in onNumberSet.
		logCountPicker.setIdentifier("LOGS");
		logCountPicker.setOnNumberSetListener(this);
		logCountPicker.show();
	}

	@Override
	public void onNumberSet(Object identifier, int number) {

		// The timeout arrives in minutes and is stored in seconds, so 15 becomes 900; the log
		// count is stored as retries. Each branch writes the full panel row, and a null or unknown
		// identifier changes nothing.
		if (identifier != null) {
			if (identifier.toString().equals("TIMEOUT")) {
				AppState.currentPanel.timeout = number * 60;
				PanelStore.savePanel(this.getContentResolver(),
						AppState.currentPanel.zoneId,
						AppState.currentPanel.labelText,
						AppState.currentPanel.shortName,
						AppState.currentPanel.code,
						AppState.currentPanel.zoneType,
						AppState.currentPanel.group,
						AppState.currentPanel.icon, AppState.currentPanel.color,
						AppState.currentPanel.description,
						AppState.currentPanel.localName,
						AppState.currentPanel.languageFlag,
						AppState.currentPanel.timeout,
						AppState.currentPanel.alias,
						AppState.currentPanel.retries,
						AppState.currentPanel.priority,
						AppState.currentPanel.enabled ? 1 : 0);
			}

			if (identifier.toString().equals("LOGS")) {
				AppState.currentPanel.retries = number;
				PanelStore.savePanel(this.getContentResolver(),
						AppState.currentPanel.zoneId,
						AppState.currentPanel.labelText,
						AppState.currentPanel.shortName,
						AppState.currentPanel.code,
						AppState.currentPanel.zoneType,
						AppState.currentPanel.group,
						AppState.currentPanel.icon, AppState.currentPanel.color,
						AppState.currentPanel.description,
						AppState.currentPanel.localName,
						AppState.currentPanel.languageFlag,
						AppState.currentPanel.timeout,
						AppState.currentPanel.alias,
						AppState.currentPanel.retries,
						AppState.currentPanel.priority,
						AppState.currentPanel.enabled ? 1 : 0);
			}
		}
	}

	/**
	 * Stores the chosen language under both "lng_new" and "lng", then sets isReconnecting and
	 * applies the language.
	 */
	DialogInterface.OnClickListener languageListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialogInterface, int listIndex) {
			String languageData = AppUtils.indexToLanguage(listIndex);
			
			SharedPrefs.saveString(SettingsScreen.this, "lng_new",
					languageData);
			
			SharedPrefs.saveString(SettingsScreen.this, "lng",
					languageData);
			
			selectedLanguage = listIndex;
			AppState.isReconnecting=true;
			AppUtils.applyLanguage(SettingsScreen.this);
			dialogInterface.dismiss();
			// Menu labels are read again after the language is applied and the adapter is
			// replaced; onResume is called directly to set the header text again.
			buildMenuItems();
			listView.setAdapter(new MenuAdapter(SettingsScreen.this, menuItems));
			onResume();
			
				
		}
	};

	public void showLanguageDialog() {
		String[] languages = AppUtils.getLanguageNames(this);

		AlertDialog.Builder langBuilder = new AlertDialog.Builder(this);
		langBuilder.setTitle(R.string.set_language_msg);
		langBuilder.setIcon(R.drawable.action_menu_icon);

		// Preselects the current language; tapping an item applies it at once through
		// languageListener, with no confirm button.
		langBuilder.setSingleChoiceItems(languages, selectedLanguage,
				languageListener);

		AlertDialog langDialog = langBuilder.create();
		langDialog.show();
	}

	public void showTimeoutPicker() {
		// The timeout is kept in seconds and shown in minutes, so 900 opens at 15 and integer
		// division drops leftover seconds; 24 * 60 is 1440 minutes, one day.
		int timeoutMinutes = AppState.currentPanel.timeout / 60;
		com.michaelnovakjr.numberpicker.NumberPickerDialog timeoutPicker = new com.michaelnovakjr.numberpicker.NumberPickerDialog(
				this, 1, timeoutMinutes, 1, 24 * 60,
				R.string.ok, R.string.cancel);
		timeoutPicker.setTitle(getString(R.string.connection_msg));
		timeoutPicker.setMessage(getString(R.string.keep_connection_alive_msg));
		// This identifier selects the TIMEOUT branch in onNumberSet.
		timeoutPicker.setIdentifier("TIMEOUT");
		timeoutPicker.setOnNumberSetListener(this);
		timeoutPicker.show();
	}
	
	public void openNotifications(){
		Intent intent = new Intent(this, NotificationsScreen.class);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		finish();
		// Passing 0 for both animations closes the screen without a transition.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfiguration){
		super.onConfigurationChanged(newConfiguration);
	}
	
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		AppUtils.applyLanguage(getBaseContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings_screen);

		// Built before the adapter, which takes the array.
		buildMenuItems();

		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(new MenuAdapter(this, menuItems));
		listView.setOnItemClickListener(this);

		// Only the language dialog uses this index.
		selectedLanguage = AppUtils.languageToIndex(SharedPrefs.getString(this,
				"lng"));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each label is compared with freshly read resource strings; a label with no match does
		// nothing.
		if (menuItems[position].equals(getString(R.string.language_msg))) {
			showLanguageDialog();
		} else if (menuItems[position].equals(getString(R.string.license))) {
			openEula();
		} else if (menuItems[position].equals(getString(R.string.control_panel_msg))) {
			openControlPanel();
		} else if (menuItems[position].equals(getString(R.string.connection_msg))) {
			showTimeoutPicker();
		} else if (menuItems[position].equals(getString(R.string.event_log_view_msg))) {
			showLogCountPicker();
		} else if (menuItems[position].equals(getString(R.string.notifications))){
			openNotifications();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		TextView tv = (TextView) findViewById(R.id.textView1);
		
		// The layout may lack this view, and there may be no current panel.
		if(tv!=null && AppState.currentPanel != null){
			tv.setText(AppState.currentPanel.labelText + ": " + getString(R.string.home_settings));
		}
	}
}
