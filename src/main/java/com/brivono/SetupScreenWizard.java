/*
 * Runs the three-step panel setup wizard and stores the result as a panel. step selects the page:
 * 0 is NewPanelFragment, 1 is a connection page chosen by the saved channel, and 2 is
 * SecurityFragment. Pages share data only through SharedPrefs keys. NextStep validates and saves
 * the current page before advancing, and moving past step 2 calls savePanel. savePanel gathers the
 * stored keys, writes the panel through PanelStore and goes on to the EULA or to login. On launch,
 * when panels exist and no new panel was requested through next_panel, the activity forwards to
 * LoginScreen instead.
 */
package com.brivono;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import app.core.Defaults;
import com.advisor.advanced.pro.R;
import com.evtetra.utc.core.AppState;
import com.evtetra.utc.core.AppUtils;
import com.evtetra.utc.core.DatabaseManager;
import com.evtetra.utc.core.PanelStore;
import com.evtetra.utc.core.SharedPrefs;
import com.evtetra.utc.gui.BaseActivity;
import com.evtetra.utc.gui.LoginScreen;

public class SetupScreenWizard extends BaseActivity {

    /**
     * Index of the shown page, from 0 to 2. It reaches 3 after the last page is confirmed, and
     * that value triggers saving.
     */
    int step;

    Button nextButton;
    Button backButton;

    /**
     * The page currently on screen, on which NextStep calls validate and then saveValues.
     */
    WizardFragment currentFragment;

    /**
     * Resets the wizard keys for a new panel: the ports, the Safetel address and the UltraSync
     * password get defaults, and the other listed keys become empty. "commchannel", "pincode",
     * "password", "rememberPin" and "panelId" keep their earlier values.
     */
    private void initDefaults() {
        SharedPrefs.saveInt(this, "next_panel", 0);
        SharedPrefs.saveString(this, "panelname", "");
        SharedPrefs.saveString(this, "address", "");
        SharedPrefs.saveString(this, "port", Defaults.DEFAULT_PORT);
        SharedPrefs.saveString(this, "safeteladdress", Defaults.DEFAULT_SAFETEL_ADDRESS);
        SharedPrefs.saveString(this, "safetelport", Defaults.DEFAULT_SAFETEL_PORT);
        SharedPrefs.saveString(this, "safetellogin", "");
        SharedPrefs.saveString(this, "safetelpassword", "");
        SharedPrefs.saveString(this, "safetelpanelid", "");
        SharedPrefs.saveString(this, "UltraSyncPassword", Defaults.DEFAULT_ULTRASYNC_PASSWORD);
    }


    /**
     * Builds a fresh page for step. For example, when commchannel is "Safetel", step 1 gives
     * SafetelPanelFragment. "Direct" or any value other than Safetel or UltraSync gives
     * IpPanelFragment.
     */
    private void createStepFragment() {
        // No case matches step 3, so currentFragment keeps the last page while savePanel runs.
        switch (step) {
            case 0:
                currentFragment = new NewPanelFragment();
                break;
            case 1:
                String ctr = SharedPrefs.getString(this, "commchannel");
                if (ctr.equals("Safetel")) {
                    currentFragment = new SafetelPanelFragment();
                } else if (ctr.equals("UltraSync")) {
                    currentFragment = new UltraSyncPanelFragment();
                } else {
                    currentFragment = new IpPanelFragment();
                }
                break;
            case 2:
                currentFragment = new SecurityFragment();
                break;

        }
        // Steps 0-2 show a page; moving past the last one saves the panel.
        if (step < 3) {
            showStep();
        } else {
            savePanel();
        }
    }

    /**
     * There is no lower bound here. showStep makes the back button invisible on step 0, so it
     * cannot be clicked there.
     */
    public void BackStep(View v) {
        step--;
        createStepFragment();
    }

    public void NextStep(View v) {
        // saveValues runs only after validate passes, so the next page and savePanel see the
        // values just entered.
        if (currentFragment.validate()) {
            currentFragment.saveValues();
            if (step < 3) {
                step++;
            }
            createStepFragment();
        }
    }

    public void savePanel() {
        String name;
        String addr;
        String port;
        String safetellogin = "";
        String safetelid;
        String rcode;
        String channel;
        String safetelpass = "";
        String directpass;
        int rpin;
        int panelId = SharedPrefs.getInt(this, "panelId");
        // A stored id of zero or less is passed to PanelStore as -1.
        if (panelId <= 0) {
            panelId = -1;
        }

        name = SharedPrefs.getString(this, "panelname");
        channel = SharedPrefs.getString(this, "commchannel");

        if (channel.equals("Safetel")) {
            addr = SharedPrefs.getString(this, "safeteladdress");
        } else {
            addr = SharedPrefs.getString(this, "address");
        }

        if (channel.equals("Safetel")) {
            port = SharedPrefs.getString(this, "safetelport");
        } else {
            port = SharedPrefs.getString(this, "port");
        }
        // The port string is parsed as decimal, and an empty or non-numeric value throws
        // NumberFormatException.
        int intPort = Integer.valueOf(port, 10);

        if (channel.equals("Safetel")) {
            safetellogin = SharedPrefs.getString(this, "safetellogin");
        }
        // The Safetel password key is read for every channel except Direct, including UltraSync.
        // Login and panel id are read only for Safetel.
        if (!channel.equals("Direct")) {
            safetelpass = SharedPrefs.getString(this, "safetelpassword");
        }
        if (channel.equals("Safetel")) {
            safetelid = SharedPrefs.getString(this, "safetelpanelid");
        } else {
            safetelid = "";
        }
        // directpass comes from the UltraSync password for UltraSync and from the installer
        // password for every other channel.
        if (channel.equals("UltraSync")) {
            directpass = SharedPrefs.getString(this, "UltraSyncPassword");
        } else {
            directpass = SharedPrefs.getString(this, "password");
        }
        rcode = SharedPrefs.getString(this, "pincode");
        rpin = SharedPrefs.getInt(this, "rememberPin");
        int pollInterval = 60;
        // PanelStore returns a panel id, which is stored under "panelId" and used below to find
        // the reloaded panel.
        panelId = PanelStore.savePanel(getContentResolver(), panelId, name, channel
                , addr, intPort, safetellogin, safetelpass, safetelid, directpass, rcode, rpin, pollInterval, null,20,0,0);
        SharedPrefs.saveInt(this, "panelId", panelId);
        // Panels are reloaded so that currentPanel is taken from the freshly stored list.
        AppState.panels = PanelStore.loadPanels(getContentResolver());
        AppState.currentPanel = AppState.panels.get(panelId);
        proceedAfterSave();
    }

    public void proceedAfterSave() {
        AppState.currentPanel.defaultName = SharedPrefs.getString(this, "pincode");
        // For UltraSync, the EULA is shown first when it has not been accepted. Every other case
        // goes straight to logIn.
        if (SharedPrefs.getString(this, "commchannel").equals(AppState.PanelType.UltraSync.name()) && !SharedPrefs.isEulaAccepted(this))
            showEula();
        else
            logIn();
    }

    /**
     * Sets the button text and the back button's visibility for step. It then replaces the
     * container content with currentFragment, which createStepFragment must set first.
     */
    public void showStep() {
        switch (step) {
            case 0:
                nextButton.setText(R.string.next_msg);
                backButton.setVisibility(View.INVISIBLE);
                break;
            case 2:
                nextButton.setText(R.string.save_msg);
                backButton.setVisibility(View.VISIBLE);
                break;
            default:
                nextButton.setText(R.string.next_msg);
                backButton.setVisibility(View.VISIBLE);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.scrollView_fragment_container_wizard, currentFragment).commit();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A pending language in lng_new is promoted to lng and then cleared. Otherwise lng is
        // normalised by mapping it to an index and back.
        String lng_new = SharedPrefs.getString(this, "lng_new");
        if (!lng_new.equals("")) {
            SharedPrefs.saveString(this, "lng", lng_new);
            SharedPrefs.saveString(this, "lng_new", "");
        } else {
            String lng = SharedPrefs.getString(this, "lng");
            lng = AppUtils.indexToLanguage(AppUtils.languageToIndex(lng));
            SharedPrefs.saveString(this, "lng", lng);
        }
        AppUtils.applyLanguage(getBaseContext());

        AppState.selectedPanelName = getApplicationContext().getPackageName();
        AppState.database = new DatabaseManager(getApplicationContext());

        if (AppState.database == null)
            Log.i("UTC", "Globals.dh is NULL");
        else
            Log.i("UTC", "create db - " + AppState.database.toString());

        AppState.panels = PanelStore.loadPanels(getContentResolver());

        // next_panel greater than zero means a new panel is being added. Defaults are reset and
        // the wizard stays open even when panels exist.
        int nextPanel = SharedPrefs.getInt(this, "next_panel");
        if (nextPanel > 0) {
            initDefaults();
            SharedPrefs.saveInt(this, "next_panel", 0);
        } else if (AppState.panels.size() > 0) {
            Intent origin = getIntent();
            Intent intent = new Intent(this, LoginScreen.class);
            String addr = null;
            if (origin.getExtras() != null) {
                addr = origin.getExtras().getString("address");
            }
            if (addr != null) {
                intent.putExtra("address", addr);
            }
            if (origin.getExtras() != null && origin.getExtras().getBoolean("gotoevents")) {
                intent.putExtra("gotoevents", true);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // finish does not return, so the layout setup below still runs on this finishing
            // activity.
            finish();
            overridePendingTransition(0, 0);
        }

        setContentView(R.layout.setup_panel_wizard);
        AppState.isVerbose = true;
        step = 0;
        nextButton = (Button) findViewById(R.id.btn_next);
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setVisibility(View.INVISIBLE);
        // The first page is added directly rather than through createStepFragment, so the buttons
        // are set up here instead of by showStep.
        currentFragment = new NewPanelFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.scrollView_fragment_container_wizard, currentFragment).commit();
    }

    /**
     * The activity is restarted with the new intent, so the routing in onCreate runs again for it.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        finish();
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        int nextPanel = SharedPrefs.getInt(this, "next_panel");
        if (nextPanel > 0) {
            SharedPrefs.saveInt(this, "next_panel", 0);
        }
        AppUtils.applyLanguage(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


}
