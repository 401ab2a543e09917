/*
 * Edit screen for the panel held in AppState.currentPanel. loadSettings reads the stored record at
 * currentPanel.zoneId, picks one of three field layouts and fills the inputs from the record.
 * saveSettings validates the inputs, writes them into currentPanel and PanelStore, and returns
 * RESULT_OK with "save" true. Cancel or back returns RESULT_CANCELED with "save" false. The
 * settings field keeps the loaded record, so values the screen does not edit (type, retries,
 * enabled, zoneId) come from it at save time.
 */
package com.evtetra.utc.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.advisor.advanced.pro.R;
import com.evtetra.utc.core.AppState;
import com.evtetra.utc.core.AppUtils;
import com.evtetra.utc.core.PanelStore;
import com.evtetra.utc.model.Zone;

import panel.defaults.DefaultPorts;

public class ControlPanel extends android.support.v7.app.AppCompatActivity {

	/**
	 * Does nothing when the view is absent from the layout.
	 */
	private void setTextFromResource(int resource, int resId) {
		TextView predefTextView = (TextView) findViewById(resource);
		if(predefTextView != null) {
			predefTextView.setText(getString(resId));
		}
	}
	
	/**
	 * A null text or visibility leaves that property unchanged.
	 */
	private void setTextAndVisibility(int resource, String text, Integer visibility) {
		TextView predefTextView = (TextView) findViewById(resource);
		if(predefTextView != null) {
			if(text != null)
				predefTextView.setText(text);
			if(visibility != null)
				predefTextView.setVisibility(visibility);
		}
	}
	
	/**
	 * A login counts as present whenever the record's group field is non-empty; this check takes
	 * priority over the panel type when choosing the layout.
	 */
	private boolean hasSafetelLogin(Zone settings) {
		return settings.group.length() != 0;
	}
	
	private void setViewVisibility(int resource, int visibility) {
        View v = findViewById(resource);
        if(v != null)
            v.setVisibility(visibility);
    }
	
	/**
	 * Each layout writes a default port into tvControlPort. loadSettings, which runs afterwards,
	 * overwrites it with the stored settings.zoneType.
	 */
	private void showSafetelFields() {
		TextView predefTextView = (TextView) findViewById(R.id.textView3);
		if(predefTextView != null) {
			predefTextView.setText(R.string.safetel_server_name);
		}
		
		predefTextView = (TextView) findViewById(R.id.textView4);
		if(predefTextView != null) {
			predefTextView.setText(R.string.safetel_port_number);
		}
		
		setTextAndVisibility(R.id.textView4, getString(R.string.safetel_port_number), View.VISIBLE);
		setTextAndVisibility(R.id.tvControlPort, DefaultPorts.safetelPort, View.VISIBLE);
		
		findViewById(R.id.txtSafeteLogin).setVisibility(View.VISIBLE);
		findViewById(R.id.tvSafetelLogin).setVisibility(View.VISIBLE);
		findViewById(R.id.txtSafetelPassword).setVisibility(View.VISIBLE);
		findViewById(R.id.tvSafetelPassword).setVisibility(View.VISIBLE);
		findViewById(R.id.txtSafetelPanelID).setVisibility(View.VISIBLE);
		findViewById(R.id.tvSafetelPanelID).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides all six Safetel label and input views and shows the installer password label and
	 * input.
	 */
	private void showInstallerFields() {
		TextView predefTextView = (TextView) findViewById(R.id.textView3);
		if(predefTextView != null) {
			predefTextView.setText(getString(R.string.control_panel_dns_name_or_ip_number_msg));
		}
		
		setTextAndVisibility(R.id.textView4, getString(R.string.tcp_port_number_msg), View.VISIBLE);
		setTextAndVisibility(R.id.tvControlPort, DefaultPorts.panelPort, View.VISIBLE);
		
		findViewById(R.id.txtSafeteLogin).setVisibility(View.GONE);
		findViewById(R.id.tvSafetelLogin).setVisibility(View.GONE);
		findViewById(R.id.txtSafetelPassword).setVisibility(View.GONE);
		findViewById(R.id.tvSafetelPassword).setVisibility(View.GONE);
		findViewById(R.id.txtSafetelPanelID).setVisibility(View.GONE);
		findViewById(R.id.tvSafetelPanelID).setVisibility(View.GONE);
		
		findViewById(R.id.textView6).setVisibility(View.VISIBLE);
		findViewById(R.id.tvInstalatorPassword).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Relabels host as a serial number and hides the port. txtSafetelPassword is relabelled but
	 * its input is hidden, and the installer password input stays visible.
	 */
	private void showPartSetFields() {
		setTextFromResource(R.id.textView3, R.string.panel_serial_no);
		setTextAndVisibility(R.id.textView4, getString(R.string.tcp_port_number_msg), View.GONE);
		setTextAndVisibility(R.id.tvControlPort, DefaultPorts.ultraSyncPort, View.GONE);
		setTextFromResource(R.id.txtSafetelPassword, R.string.password);
		
		setViewVisibility(R.id.txtSafeteLogin, View.GONE);
		setViewVisibility(R.id.tvSafetelLogin, View.GONE);
		setViewVisibility(R.id.txtSafetelPanelID, View.GONE);
		setViewVisibility(R.id.tvSafetelPanelID, View.GONE);
		setViewVisibility(R.id.textView6, View.GONE);
		setViewVisibility(R.id.tvInstalatorPassword, View.VISIBLE);
		findViewById(R.id.tvSafetelPassword).setVisibility(View.GONE);
	}
	
	/**
	 * Compares the panel type name stored in shortName with the enum constant's name.
	 */
	private boolean isUltraSync() {
		return settings.shortName.equals(AppState.PanelType.UltraSync.name());
	}
	
	/**
	 * v may be null, because onBackPressed calls this with null.
	 */
	public void cancelSettings(View v)
	{
		Intent result=new Intent();
		result.putExtra("save", false);
		setResult(RESULT_CANCELED, result);
		finish();
		overridePendingTransition(0, 0);
	}
	
	public void onBackPressed()
    {
        cancelSettings(null);
        overridePendingTransition(0, 0);
    }
	
	/**
	 * Loaded record, set in loadSettings. isUltraSync and saveFields read it, so it must be loaded
	 * before either runs.
	 */
	private Zone settings;	
	
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		AppUtils.applyLanguage(getBaseContext());
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.control_panel);			
			
		CheckBox default_chk = (CheckBox) findViewById(R.id.defaultPanel);
		// Forces the default-panel checkbox visible whatever the layout file sets.
		if(default_chk != null)
			default_chk.setVisibility(View.VISIBLE);
		
		loadSettings();
	}

	private void loadSettings() {
		// Takes the record at the list position given by currentPanel.zoneId from
		// PanelStore.loadPanels.
		settings=(Zone) PanelStore.loadPanels(getContentResolver()).get(AppState.currentPanel.zoneId);
					
		if(hasSafetelLogin(settings))
			showSafetelFields();
		else if(isUltraSync())
			showPartSetFields();
		else
			showInstallerFields();

		// Record fields map to inputs as follows: code is the host, zoneType the port, labelText
		// the name, description the installer password and localName the PIN. group, icon and
		// color are the Safetel login, password and ID.
		EditText et = (EditText) findViewById(R.id.tvControlPanelHost);
		if (et!=null) et.setText(settings.code);
		et = (EditText) findViewById(R.id.tvControlPort);
		if (et!=null) et.setText(String.valueOf(settings.zoneType));
		et = (EditText) findViewById(R.id.tvControlPanelName);
		if (et!=null) et.setText(settings.labelText);
		et = (EditText) findViewById(R.id.tvInstalatorPassword);
		if (et!=null) et.setText(settings.description);
		et = (EditText) findViewById(R.id.tvPincode);
		if (et!=null) et.setText(settings.localName);
		et = (EditText) findViewById(R.id.tvSafetelLogin);
		if (et!=null) et.setText(settings.group);
		et = (EditText) findViewById(R.id.tvSafetelPassword);
		if (et!=null) et.setText(settings.icon);
		et = (EditText) findViewById(R.id.tvSafetelPanelID);
		if (et!=null) et.setText(settings.color);		
		CheckBox chk = (CheckBox) findViewById(R.id.savePin);
		// Stored flags are ints: a value above 0 checks the box, and saveFields writes 1 or 0
		// back.
		if (chk!=null) chk.setChecked(settings.languageFlag>0);			
		CheckBox chk2 = (CheckBox) findViewById(R.id.defaultPanel);
		if (chk2!=null) chk2.setChecked(settings.priority>0);
	}

	private void saveFields() {
		String control_panel_host=((TextView) findViewById(R.id.tvControlPanelHost)).getText().toString().trim();	
		// Integer.valueOf throws NumberFormatException on non-numeric text such as "80a".
		int control_port=Integer.valueOf(((TextView) findViewById(R.id.tvControlPort)).getText().toString().trim());
		String control_panel_name=((TextView) findViewById(R.id.tvControlPanelName)).getText().toString().trim();
		String control_panel_password=((TextView) findViewById(R.id.tvInstalatorPassword)).getText().toString().trim();
		String control_user_pin=((TextView) findViewById(R.id.tvPincode)).getText().toString().trim();
		// The user number is carried over unchanged from currentPanel.timeout; no input on this
		// screen edits it.
		int userNumber = AppState.currentPanel.timeout;
		String safetel_login=((TextView) findViewById(R.id.tvSafetelLogin)).getText().toString().trim();
		String safetel_password=((TextView) findViewById(R.id.tvSafetelPassword)).getText().toString().trim();
		String safetel_id=((TextView) findViewById(R.id.tvSafetelPanelID)).getText().toString().trim();		
		int savePassword=((CheckBox) findViewById(R.id.savePin)).isChecked()?1:0;
		int default_panel=((CheckBox) findViewById(R.id.defaultPanel)).isChecked()?1:0;		
		String panelType = settings.shortName;
		
		// Updates the in-memory panel as well, so other screens see the new values without
		// reloading the store.
		AppState.currentPanel.labelText = control_panel_name;
		AppState.currentPanel.code = control_panel_host;
		AppState.currentPanel.zoneType = control_port;
		AppState.currentPanel.description=control_panel_password;
		AppState.currentPanel.localName=control_user_pin;		
		AppState.currentPanel.languageFlag=savePassword;
		AppState.currentPanel.timeout=userNumber;
		AppState.currentPanel.priority=default_panel;		
		AppState.currentPanel.group = safetel_login;
		AppState.currentPanel.icon = safetel_password;
		AppState.currentPanel.color = safetel_id; 
		AppState.currentPanel.shortName = panelType;
		
		// Writes the record under the loaded settings.zoneId. retries comes from the loaded
		// record, and enabled is stored as 1 or 0.
		PanelStore.savePanel(
				getContentResolver(),
				settings.zoneId,
				control_panel_name,
				panelType,
				control_panel_host,
				control_port,
				safetel_login,
				safetel_password,
				safetel_id,
				control_panel_password,
				control_user_pin,
				savePassword,
				userNumber,
				null,
				settings.retries,
				default_panel,
				settings.enabled?1:0
			);
		Toast.makeText(this, R.string.settings_saved_msg, Toast.LENGTH_SHORT).show();
	}
	
	public void saveSettings(View v)
	{
		// On failure, validateInput has already shown an alert and the screen stays open with the
		// entries kept.
		if (validateInput())
		{
			saveFields();
			Intent result=new Intent();
			result.putExtra("save", true);
			setResult(RESULT_OK, result);
			finish();
			overridePendingTransition(0, 0);
		}
	}

    /**
     * Checks run in order: host, port, name, installer password, PIN. The first failure shows one
     * alert and skips the rest. The installer password must be exactly 24 characters after
     * trimming unless the type is UltraSync, so 23 fails. A PIN is required only when savePin is
     * checked.
     */
    public boolean validateInput()
    {
       boolean canSave=true;
       TextView predefTextView = (TextView) findViewById(R.id.tvControlPanelHost);
       if (predefTextView.getText().toString().trim().length()==0)
       {
 		   AppUtils.showAlert(this,getString(R.string.error),getString(R.string.enter_control_panel_addres_msg));
 		   canSave=false;
       }
       else
       {
         predefTextView = (TextView) findViewById(R.id.tvControlPort);
         if (predefTextView.getText().toString().trim().length()==0)
         {
 		   AppUtils.showAlert(this,getString(R.string.error),getString(R.string.enter_port_number_msg));
 		   canSave=false;
         }
         else
         {
           predefTextView = (TextView) findViewById(R.id.tvControlPanelName);
           if (predefTextView.getText().toString().trim().length()==0) 
           {
   		     AppUtils.showAlert(this,getString(R.string.error),getString(R.string.enter_control_panel_name_msg));
   		     canSave=false;
           }
           else
           {
               predefTextView = (TextView) findViewById(R.id.tvInstalatorPassword);
               if (!isUltraSync() && predefTextView.getText().toString().trim().length()!=24)
               {
      		     AppUtils.showAlert(this,getString(R.string.error),getString(R.string.enter_instalator_password_msg));
      		     canSave=false;
               }
               else
               {
                 predefTextView = (TextView) findViewById(R.id.tvPincode);
                 if (((CheckBox) findViewById(R.id.savePin)).isChecked() && predefTextView.getText().toString().trim().length()==0)
                 {
        		     AppUtils.showAlert(this,getString(R.string.error),getString(R.string.enter_pin_code_msg));
        		     canSave=false;
                 } 	
               }
           }
         }
       }		  
       return canSave;
    }
}
