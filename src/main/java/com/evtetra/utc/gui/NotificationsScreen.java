/*
 * Lets the user turn push notifications for the current panel on or off and choose which of seven
 * event categories they cover, talking to a notification server through four ServerTask
 * subclasses. onStart fetches the current settings when the panel is already enabled and registers
 * the device otherwise; a successful registration continues into onSettingsLoaded, which may start
 * a fetch. Each task builds its request on the worker thread after ensureToken has created the
 * token, then on the UI thread clears currentTask, dismisses progressDialog and routes the
 * response string. Selections travel in pendingSettings, where '1' at position i selects category
 * i. Save sends anything only when pendingSettings or the checkbox differs from
 * AppState.currentPanel.
 */
package com.evtetra.utc.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.advisor.advanced.pro.R;
import com.evtetra.utc.core.AppState;
import com.evtetra.utc.core.AppUtils;
import com.uhssystems.ultraconnect.NotifymClient;
import com.uhssystems.ultraconnect.RegistrationIntentService;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for choosing which event categories produce push notifications, and for registering or
 * unregistering this device. One server task at a time is tracked in currentTask. Each task clears
 * it and dismisses the progress dialog when it finishes.
 */
public class NotificationsScreen extends android.support.v7.app.AppCompatActivity {
  /**
   * Uploads pendingSettings as the chosen event mask. On success onSaveSuccess records the mask on
   * the panel and closes the screen; a response containing "error" is shown in the info view.
   */
  class SendSettingsTask extends ServerTask {
    SendSettingsTask() {
      super();
    }

    @Override
    protected String doInBackground(String... params) {
      return runRequest(params);
    }

    @Override
    protected void onPostExecute(String result) {
      handleResult(result);
    }

    /**
     * Called from runRequest on the worker thread only after ensureToken succeeded, so token is
     * non-null here; pendingSettings is read at this moment, not when the task was created.
     */
    private String buildRequest() {
      return NotifymClient.updateNotifyEvents("https://notify.service.example", AppState.currentPanel.code, token, "Default",
          getPanelId(), AppState.getDeviceId(), pendingSettings, deviceId);
    }

    /**
     * Returns null when this instance is already marked running or no token could be built, and
     * handleResult then just closes the dialog. hideInfo posts to the UI thread because this runs
     * on the worker.
     */
    protected String runRequest(String... params) {
      String response = null;
      if (!isRunning()) {
        setRunning(true);
        hideInfo();
        if (ensureToken()) {
          response = buildRequest();
        }
      }
      return response;
    }

    /**
     * Runs on the UI thread. currentTask is cleared before the early return, so the dialog's
     * cancel listener no longer points at a finished task. Error detection is a plain substring
     * test, so any body containing "error" goes to showError.
     */
    protected void handleResult(String response) {
      setRunning(false);
      progressDialog.dismiss();
      currentTask = null;
      // A null or empty response ends silently, with the info view hidden and the screen still
      // open.
      if (response == null || response.equals("")) return;
      if (response.contains("error")) {
        showError(response);
      } else {
        onSaveSuccess();
      }
    }
  }

  /**
   * Asks the server to unregister this device for the panel. Success marks the panel disabled and
   * closes the screen; an error response ticks the checkbox back on.
   */
  private class DisableNotificationsTask extends ServerTask {
    @Override
    protected String doInBackground(String... params) {
      return runRequest(params);
    }

    @Override
    protected void onPostExecute(String result) {
      handleResult(result);
    }

    private String buildRequest() {
      return NotifymClient.unregisterDevice("https://notify.service.example", AppState.currentPanel.code, token, "Default",
          getPanelId(), AppState.getDeviceId(), deviceId);
    }

    protected String runRequest(String... params) {
      String response = null;
      if (!isRunning()) {
        setRunning(true);
        hideInfo();
        if (ensureToken()) {
          response = buildRequest();
        }
      }
      return response;
    }

    protected void handleResult(String response) {
      setRunning(false);
      progressDialog.dismiss();
      currentTask = null;
      if (response == null || response.equals("")) return;
      if (response.contains("error")) {
        onDisableFailed();
      } else {
        onDisableSuccess();
      }
    }
  }

  /**
   * Reads the panel's current event mask from the server and, on success, pushes it into the panel
   * state and the checkboxes through applyRemoteSettings.
   */
  private class FetchSettingsTask extends ServerTask {
    @Override
    protected String doInBackground(String... params) {
      return runRequest(params);
    }

    @Override
    protected void onPostExecute(String result) {
      handleResult(result);
    }

    private String buildRequest() {
      return NotifymClient.queryNotifyEvents("https://notify.service.example", AppState.currentPanel.code, token, "Default",
          getPanelId(), AppState.getDeviceId(), deviceId);
    }

    /**
     * Expects a JSON object with a string field "raw". Malformed JSON or a missing field is logged
     * and gives null, and handleResult then leaves the screen unchanged.
     */
    String parseRawResponse(String response) {
      String raw = null;
      try {
        JSONObject json = new JSONObject(response);
        raw = json.getString("raw");
      } catch ( JSONException e) {
        e.printStackTrace();
      }
      return raw;
    }

    protected String runRequest(String... params) {
      String response = null;
      if (!isRunning()) {
        hideInfo();
        setRunning(true);
        if (ensureToken()) {
          response = buildRequest();
        }
      }
      return response;
    }

    protected void handleResult(String response) {
      setRunning(false);
      progressDialog.dismiss();
      currentTask = null;
      // Unlike the other tasks, a null or empty response here is reported to the user with a
      // toast.
      if (response == null || response.equals("")) {
        Log.w("AlarmApp", "Error: Null response");
        showToast(true, "Null response");
        return;
      }
      // onSettingsFetchFailed does nothing, so the controls keep their current state.
      if (response.contains("error")) {
        onSettingsFetchFailed();
      } else {
        String received = parseRawResponse(response);
        if (received != null) applyRemoteSettings(received);
      }
    }
  }

  /**
   * Registers this device with the server for the current panel, sending a fixed platform and
   * application id along with the panel's push token. When the panel is not yet enabled, this also
   * serves as the availability check.
   */
  private class RegisterTask extends ServerTask {
    @Override
    protected String doInBackground(String... params) {
      return runRequest(params);
    }

    @Override
    protected void onPostExecute(String result) {
      handleResult(result);
    }

    private String buildRequest() {
      return NotifymClient.registerNotifyDevice("https://notify.service.example", AppState.currentPanel.code, token, "Default",
          getPanelId(), AppState.getDeviceId(), "android", "com.advisor.advanced.pro", AppState.currentPanel.pushToken, "true",
          deviceId);
    }

    /**
     * Returns true only for a non-null response with no "error" in it, checked case-insensitively.
     * A null response shows a communication-error dialog whose button schedules another attempt 15
     * seconds later. An error response is shown in the info view and the controls are disabled.
     */
    boolean handleRegistration(String response) {
      boolean result = false;
      if (response == null) {
        Log.w("AlarmApp", "UltraSync registration failed: Null response.");
        AppUtils.showDialogWithListener(activity, getString(R.string.error), getString(R.string.communication_error),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                scheduleRetry();
              }
            });
        return result;
      }
      if (response.toLowerCase().contains("error")) {
        Log.w("AlarmApp", "UltraSync registration failed: " + response);
        showError(response);
        disableControls();
      } else {
        result = true;
      }
      return result;
    }

    protected String runRequest(String... params) {
      String response = null;
      if (!isRunning()) {
        setRunning(true);
        hideInfo();
        if (ensureToken()) {
          response = buildRequest();
        }
      }
      return response;
    }

    /**
     * Success continues into onSettingsLoaded, which enables the controls and fetches the current
     * settings unless pendingSettings already matches the panel.
     */
    protected void handleResult(String response) {
      setRunning(false);
      progressDialog.dismiss();
      currentTask = null;
      if (handleRegistration(response)) {
        onSettingsLoaded();
      }
    }
  }

  /**
   * Common base for the four server calls; each result is the raw response string or null. The
   * running flag is per instance, set by runRequest and cleared by handleResult.
   */
  abstract class ServerTask extends AsyncTask<String, Void, String> {
    private boolean running = false;

    protected boolean isRunning() {
      return running;
    }

    protected void setRunning(boolean running) {
      this.running = running;
    }
  }

  /**
   * Display names in the fixed order that maps to character positions in the settings string;
   * filled in onStart before any task can call buildSelection.
   */
  private CharSequence[] categories;
  /**
   * One flag per category, rebuilt from pendingSettings by buildSelection. It is null until the
   * first build, and saveSettings and updateSaveButton check for that.
   */
  private boolean[] selectedCategories;
  /**
   * The mask being edited or sent. Null or empty means nothing has been loaded or chosen, which
   * buildSelection treats as all categories selected.
   */
  private String pendingSettings = null;
  private CheckBox receiveCheckBox;
  private Button selectButton;
  private Button saveButton;
  private TextView infoView;
  private Activity activity;
  private String deviceId;
  /**
   * Built once by ensureToken and reused by every later task on this activity instance.
   */
  private String token = null;
  /**
   * At most one pending registration retry; scheduleRetry replaces it and onStop cancels it.
   */
  private Timer retryTimer = null;
  private ProgressDialog progressDialog;
  /**
   * The task the progress dialog's cancel listener will cancel; each task's handleResult sets it
   * back to null.
   */
  private ServerTask currentTask = null;

  View.OnClickListener selectClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      showCategoryDialog();
    }
  };

  View.OnClickListener infoClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      hideInfo();
    }
  };

  CheckBox.OnCheckedChangeListener checkedListener = new CheckBox.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      updateSaveButton();
    }
  };

  View.OnClickListener saveClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      saveSettings();
    }
  };

  /**
   * Starts RegistrationIntentService, then clears the panel's stored events and enabled flag
   * before closing, so the next onStart takes the registration path.
   */
  private void onDisableSuccess() {
    final Intent intent = new Intent(this, RegistrationIntentService.class);
    startService(intent);
    AppState.currentPanel.enabled = false;
    AppState.currentPanel.notificationEvents = null;
    finish();
  }

  /**
   * Re-ticks the checkbox to match the panel, whose enabled flag is unchanged; the change fires
   * checkedListener and so updateSaveButton.
   */
  private void onDisableFailed() {
    AppUtils.showAlert(activity, getString(R.string.error), getString(R.string.deregistration_failure));
    receiveCheckBox.setChecked(true);
  }

  private void showProgress(String text) {
    // Touching outside does not cancel the dialog, but Back does, and that cancels currentTask. A
    // cancelled AsyncTask does not get onPostExecute, so handleResult does not run for it.
    progressDialog = ProgressDialog.show(activity, "", text, false, true);
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        if (currentTask != null) currentTask.cancel(true);
      }
    });
  }

  /**
   * Uses the server's mask both as the panel's saved state and as the edit baseline. As long as
   * booleansToBits reproduces the same string, hasPendingChange is false afterwards and Save stays
   * off until the user changes something.
   */
  private void applyRemoteSettings(String received) {
    AppState.currentPanel.notificationEvents = received;
    AppState.currentPanel.enabled = true;
    pendingSettings = received;
    buildSelection();
    receiveCheckBox.setChecked(true);
    enableControls();
  }

  /**
   * The order must match the bit positions in the settings string. There are seven entries, which
   * matches the seven-character all-on default in saveSettings.
   */
  private void loadCategoryNames() {
    categories = new CharSequence[] { getString(R.string.alarms), getString(R.string.arm_disarm), getString(R.string.power),
                                      getString(R.string.System), getString(R.string.Video), getString(R.string.faults), getString(R.string.Access) };
  }

  /**
   * First settles pendingSettings: it comes from the flags if they were built, or is all-on when
   * nothing was loaded. With the box ticked, SendSettingsTask runs only if the mask differs from
   * the panel or the panel is not yet enabled. With the box unticked, DisableNotificationsTask
   * runs only if the panel is enabled. Otherwise nothing happens.
   */
  private void saveSettings() {
    if (selectedCategories != null) {
      pendingSettings = AppUtils.booleansToBits(selectedCategories);
    } else if (pendingSettings == null || pendingSettings.equals("")) {
      pendingSettings = "1111111";
    }
    if (receiveCheckBox.isChecked()) {
      if (hasPendingChange() || !AppState.currentPanel.enabled) {
        showProgress(getString(R.string.sending_settings_to_system));
        currentTask = new SendSettingsTask();
        currentTask.execute();
      }
    } else if (AppState.currentPanel.enabled) {
      showProgress(getString(R.string.disabling_receiving_notifications));
      currentTask = new DisableNotificationsTask();
      currentTask.execute();
    }
  }

  /**
   * Example: pendingSettings "101" with seven categories gives true, false, true, then false for
   * the other four, because positions past the end of the string count as off. A null or empty
   * string makes every entry true.
   */
  private void buildSelection() {
    selectedCategories = new boolean[categories.length];
    for (int i = 0; i < categories.length; i++) {
      selectedCategories[i] = pendingSettings == null || pendingSettings.equals("") ||
          i < pendingSettings.length() && pendingSettings.charAt(i) == '1';
    }
  }

  /**
   * Requires pendingSettings to be non-null; a null value on the panel counts as a change.
   */
  private boolean hasPendingChange() {
    return !pendingSettings.equals(AppState.currentPanel.notificationEvents);
  }

  /**
   * Runs on the worker thread, which is why the toast is posted to the main looper. A null result
   * from buildWebKey is not stored, so the next task tries again.
   */
  private boolean ensureToken() {
    if (token == null) {
      token = AppUtils.buildWebKey(AppState.currentPanel, getPackageVersion(), deviceId);
      if (token == null) {
        String message = "Could not connect to UltraSync";
        Log.w("AlarmApp", "Error: " + message);
        showToast(true, message);
        return false;
      }
    }
    return true;
  }

  /**
   * When pendingSettings already equals the panel's saved mask, the box is ticked without a server
   * call. Otherwise the current settings are fetched from the server.
   */
  private void onSettingsLoaded() {
    enableControls();
    if (pendingSettings != null && pendingSettings.equals(AppState.currentPanel.notificationEvents)) {
      boolean checked = pendingSettings != null;
      receiveCheckBox.setChecked(checked);
    } else {
      showProgress(getString(R.string.get_current_settings));
      currentTask = new NotificationsScreen.FetchSettingsTask();
      currentTask.execute();
    }
  }

  /**
   * Disables input and cancels any earlier timer, so only one retry is pending; the RegisterTask
   * is started from the timer's thread 15000 ms later.
   */
  private void scheduleRetry() {
    disableControls();
    final int DELAY = 15000;
    if (retryTimer != null) {
      retryTimer.cancel();
    }
    retryTimer = new Timer();
    retryTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        new RegisterTask().execute();
      }
    }, DELAY);
  }

  // Error responses from the settings query are ignored.
  private void onSettingsFetchFailed() {
  }

  /**
   * Expects "error" to hold a string that is itself JSON with an integer "code", for example
   * {"error":"{\"code\":903}"}. Any parse failure gives -1, which showError handles in its default
   * branch.
   */
  int parseErrorCode(String response) {
    int code = -1;
    try {
      JSONObject json = new JSONObject(response);
      String errorString = json.getString("error");
      JSONObject errorObject = new JSONObject(errorString);
      code = errorObject.getInt("code");
    } catch ( JSONException e) {
      e.printStackTrace();
    }
    return code;
  }

  void bindCheckListener(CompoundButton checkBox, CompoundButton.OnCheckedChangeListener listener) {
    if (checkBox != null) checkBox.setOnCheckedChangeListener(listener);
  }

  /**
   * The mask is copied into the panel state only after the server accepts it. The screen finishes
   * when the user dismisses the success dialog.
   */
  private void onSaveSuccess() {
    Intent intent = new Intent(this, RegistrationIntentService.class);
    startService(intent);
    AppState.currentPanel.notificationEvents = pendingSettings;
    AppState.currentPanel.enabled = true;
    AppUtils.showDialogWithListener(this, getString(R.string.success), getString(R.string.events_updated),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface d, int w) {
            activity.finish();
          }
        });
  }

  /**
   * Posting to the main looper lets worker-thread callers such as ensureToken show a toast;
   * show=false does nothing.
   */
  protected void showToast(boolean show, final String message) {
    if (show) new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
      }
    });
  }

  /**
   * Uses the same nested layout as parseErrorCode but reads the string "message"; returns null on
   * any parse failure.
   */
  String parseErrorMessage(String response) {
    String message = null;
    try {
      JSONObject json = new JSONObject(response);
      String errorString = json.getString("error");
      JSONObject errorObject = new JSONObject(errorString);
      message = errorObject.getString("message");
    } catch ( JSONException e) {
      e.printStackTrace();
    }
    return message;
  }

  /**
   * Save is always turned off first and comes back on only through updateSaveButton when enabling,
   * so it cannot be active while the other controls are off.
   */
  void setControlsEnabled(boolean enabled) {
    receiveCheckBox.setEnabled(enabled);
    selectButton.setEnabled(enabled);
    saveButton.setEnabled(false);
    if (enabled) updateSaveButton();
  }

  /**
   * Known codes replace the server text with a localized string. Any other code shows "Error
   * <code>" above the server message; for a body that is not JSON this gives "Error -1" followed
   * by "null".
   */
  void showError(String response) {
    int code = parseErrorCode(response);
    String message = parseErrorMessage(response);
    switch (code) {
    case 1:
      message = getString(R.string.bad_pin_or_sid);
      break;
    case 2:
      message = getString(R.string.installer_logged_in);
      break;
    case 903:
      message = getString(R.string.no_more_channels);
      break;
    case 904:
      message = getString(R.string.notif_chnl_not_found);
      break;
    case 906:
      message = getString(R.string.notifications_not_supported);
      break;
    case 907:
      message = getString(R.string.system_unreachable);
      break;
    default:
      message = "Error " + Integer.toString(code) + "\n" + message;
      break;
    }
    showStatus(message);
  }

  void showStatus(String text) {
    infoView.setText(text);
    infoView.setVisibility(View.VISIBLE);
  }

  /**
   * Must run after setContentView. The label shows AppState.getDeviceId, not the deviceId field.
   */
  void bindViews() {
    receiveCheckBox = (CheckBox) findViewById(R.id.chb_receive_notif);
    selectButton = (Button) findViewById(R.id.btnSelectCtg);
    saveButton = (Button) findViewById(R.id.btnSave);
    TextView idInfo = (TextView) findViewById(R.id.tvIdInfo);
    infoView = (TextView) findViewById(R.id.tvInfo);
    idInfo.setText("ID: " + AppState.getDeviceId());
  }

  void enableControls() {
    setControlsEnabled(true);
  }

  void disableControls() {
    setControlsEnabled(false);
  }

  /**
   * Also refreshes pendingSettings from the flags as a side effect. Save is enabled while the
   * select button is enabled and one of three cases holds: box ticked but panel not enabled, box
   * unticked but panel enabled, or box ticked with a changed mask. Example: panel enabled, box
   * ticked and mask unchanged makes all three false, so Save stays off.
   */
  void updateSaveButton() {
    if (selectedCategories != null && selectedCategories.length != 0) {
      pendingSettings = AppUtils.booleansToBits(selectedCategories);
    }
    boolean enabled = selectButton.isEnabled() && (receiveCheckBox.isChecked() && !AppState.currentPanel.enabled ||
          !receiveCheckBox.isChecked() && AppState.currentPanel.enabled || receiveCheckBox.isChecked() && hasPendingChange());
    saveButton.setEnabled(enabled);
  }

  void bindListeners() {
    AppUtils.setOnClickListenerSafe(selectButton, selectClickListener);
    AppUtils.setOnClickListenerSafe(saveButton, saveClickListener);
    AppUtils.setOnClickListenerSafe(infoView, infoClickListener);
    bindCheckListener(receiveCheckBox, checkedListener);
  }

  /**
   * Rebuilds the flags from pendingSettings each time it opens. Each tap writes straight into
   * selectedCategories, and OK only recomputes the Save button.
   */
  public void showCategoryDialog() {
    buildSelection();
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(R.string.select_events));
    builder.setIcon(R.drawable.action_menu_icon);
    builder.setMultiChoiceItems(categories, selectedCategories, new DialogInterface.OnMultiChoiceClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        selectedCategories[which] = isChecked;
      }
    });
    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        updateSaveButton();
      }
    });
    builder.create().show();
  }

  @Override
  public void onBackPressed() {
    finish();
  }

  /**
   * Controls start disabled until a task enables them. activity and deviceId are set here, before
   * onStart launches any task that reads them.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.notifications_screen);
    bindViews();
    bindListeners();
    disableControls();
    activity = this;
    deviceId = AppUtils.getUniqueKey(this);
  }

  /**
   * Runs on every return to the screen, so a fetch or a registration starts each time. For an
   * enabled panel that has stored events, the box is ticked before the fetch result arrives.
   */
  @Override
  public void onStart() {
    super.onStart();
    final Intent intent = new Intent(this, RegistrationIntentService.class);
    startService(intent);
    loadCategoryNames();
    if (AppState.currentPanel.enabled) {
      if (AppState.currentPanel.notificationEvents != null) receiveCheckBox.setChecked(true);
      showProgress(getString(R.string.getting_current_settings));
      currentTask = new FetchSettingsTask();
      currentTask.execute();
    } else {
      showProgress(getString(R.string.checking_system_availability));
      currentTask = new RegisterTask();
      currentTask.execute();
    }
  }

  /**
   * Stops a pending retry; a running task is left to finish.
   */
  @Override
  protected void onStop() {
    super.onStop();
    if (retryTimer != null) retryTimer.cancel();
  }

  /**
   * Returns null if the package lookup fails, and that null is passed on to buildWebKey.
   */
  protected String getPackageVersion() {
    String versionName = null;
    try {
      versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    } catch ( PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return versionName;
  }

  void hideInfo() {
    // The tasks call this from their background thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        infoView.setVisibility(View.INVISIBLE);
      }
    });
  }

  /**
   * The display name is sent as the panel id in every request.
   */
  String getPanelId() {
    return AppState.currentPanel.getDisplayName();
  }

}
