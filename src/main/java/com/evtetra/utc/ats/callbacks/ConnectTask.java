/*
 * Connects the app to an alarm panel on a background thread while a cancellable progress dialog
 * shows the current stage. doInBackground runs a fixed chain: open the transport and a first
 * client, read the device description, pick a connector by product model, check the firmware,
 * rebuild the client with the model's payload and charset on the same transport, set the protocol
 * version, change the session key, log in with the PIN, then read area ids and names into
 * AppState. The steps share the panel, link and panelConnector fields and the static AppState
 * fields, and later steps depend on values set by earlier ones. Any failure records failed, error
 * and timedOut and disconnects; onPostExecute then either starts the next activity or shows an
 * error dialog.
 */
package com.evtetra.utc.ats.callbacks;

import app.core.Channel;
import app.core.CodecInfo;
import app.core.Device;
import app.codec2.BlobReader;
import app.codec.TimerMode;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import com.advisor.advanced.pro.R;
import com.evtetra.utc.areastatus.AreaProvider;
import com.evtetra.utc.areastatus.AreaStatus;
import com.evtetra.utc.areastatus.PanelConnection;
import com.evtetra.utc.areastatus.PanelRegistry;
import com.evtetra.utc.areastatus.RemoteHandler;
import com.evtetra.utc.ats.connection.AtsClient;
import com.evtetra.utc.ats.connection.NioConnection;
import com.evtetra.utc.ats.connection.RelayClient;
import com.evtetra.utc.ats.connection.SslConnection;
import com.evtetra.utc.gui.BaseActivity;
import com.evtetra.utc.gui.Refreshable;
import com.evtetra.utc.model.PanelObject;
import com.evtetra.utc.model.Zone;
import com.evtetra.utc.core.AppState;
import com.evtetra.utc.core.AppState.ConnectionState;
import com.evtetra.utc.core.AppState.PanelType;
import com.evtetra.utc.core.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

@SuppressLint("UseSparseArrays")
public class ConnectTask extends AsyncTask<Void, Void, Void> implements
    DialogInterface.OnCancelListener {
  
  /**
   * Set by fetchAreas and read by buildAreaStates, so it stays null until login has succeeded.
   */
  private List<Integer> areaIds;
  /**
   * The four stage messages below are loaded in onPreExecute on the UI thread and copied into
   * progressMessage before each publishProgress.
   */
  private String connectingMessage;
  /**
   * Holds the first client from createPanel until setupPanel replaces it with the model-specific
   * client.
   */
  private PanelConnection panel;
  private final String pin;
  protected String progressMessage;
  /**
   * error, failed and timedOut are written by connectInBackground and read by showResult to choose
   * between the next activity and the error dialog.
   */
  private Exception error;
  private String loginMessage;
  private String statusMessage;
  private boolean failed = false;
  private boolean timedOut = false;  
  private String readDescriptionMessage;
  private String unsupportedModelFormat;
  private final BaseActivity activity;
  /**
   * The open transport, kept so setupPanel can attach the second client to the same connection.
   */
  private Channel link;
  /**
   * Connection settings; shortName selects the transport and description is passed to
   * changeSessionKey.
   */
  private Zone storedPanel;
  private Refreshable taskHandler;
  private ProgressDialog progressDialog = null;
  /**
   * Null until checkProductModel finds a connector for the reported model; every later step calls
   * it.
   */
  private AreaProvider panelConnector;
  
  public ConnectTask(BaseActivity activity, Zone storedPanel,
      final String pin) {
    this.activity = activity;
    this.storedPanel = storedPanel;
    this.pin = pin;

    // Both maps are replaced at construction, so each connection starts from empty maps;
    // loadStatus fills areaNames.
    AppState.areaNames = new HashMap<Integer, String>();
    AppState.zoneNames = new HashMap<>();
    this.panelConnector = null;
    // The activity must implement Refreshable; the cast is checked here so a wrong host fails at
    // construction rather than after the connection.
    try {
      // Record the current object to handle later events
      taskHandler = (Refreshable) activity;
    } catch (ClassCastException e) {
      // The hosting activity must implement the TaskHandler interface
      throw new ClassCastException(activity.toString()
          + " must implement TaskHandler");
    }
  }

  /**
   * Opens the transport for the configured panel type and creates the panel client.
   * 
   * @param is driver definition
   * @param otherStreams certificate streams
   * @return the panel client
   * @throws Exception
   *           if the transport can't be opened
   */
  private PanelConnection createPanel(final InputStream is, 
      final InputStream... otherStreams) throws Exception {
    // The transport is chosen by matching storedPanel.shortName to a PanelType name. Each branch
    // throws IOException when open() returns false.
    if (storedPanel.shortName.equals(PanelType.Direct.name())) {
      NioConnection conn = new NioConnection(storedPanel);
      if (!conn.open()) {
        throw new IOException();
      }
      link = conn;
    } else if (storedPanel.shortName.equals(PanelType.Safetel.name())) {
      SslConnection ssl = new SslConnection(storedPanel, otherStreams);
      if (!ssl.open()) {
        throw new IOException();
      }
      link = ssl;
    } else if (storedPanel.shortName.equals(PanelType.UltraSync.name())) {
      RelayClient relay = new RelayClient(storedPanel);
      if (!relay.open()) {
        throw new IOException();
      }
      link = relay;
    }
    // This first client uses the fixed ATSx000 timer mode, only to exchange the description;
    // setupPanel builds the real one.
    AtsClient client = new AtsClient(BlobReader.readPayload(is), false,
        TimerMode.ATSx000);
    // "21" applies only to the first client; configurePanel later sets the version the connector
    // gives for the firmware.
    client.setProtocolVersion("21");
    client.attach(link, false);
    return client;
  }

  /**
   * Reads the ids of the areas available to the user.
   * 
   * @throws Exception if the list is empty
   */
  private List<Integer> fetchAreas() throws Exception {
    if(isCancelled()) {
      throw new CancellationException();
    }
    // Called after login, so the list reflects that user's areas.
    List<Integer> areas = panelConnector.listAreaIds(panel);
    // The message "Empty list..." is matched in BaseActivity.showErrorDialog to show the
    // no-privileges alert, so the two strings must stay equal.
    if (areas.size() == 0) {
      throw new Exception("Empty list...");
    }
    return areas;
  }

  private void sendConfig(Device device) throws InterruptedException, ExecutionException, TimeoutException {
    if(isCancelled()) {
      throw new CancellationException();
    }
    // Runs on the rebuilt client after configurePanel and before login.
    panelConnector.changeSessionKey(device, storedPanel.description, panel);
  }

  private void setupPanel(final InputStream is, Device device) throws IOException {
    if(isCancelled()) {
      throw new CancellationException();
    }
    // The stream from openPanelStream is owned here and closed right after the payload is read.
    final CodecInfo payload = BlobReader.readPayload(is);
    is.close();
    TimerMode timers = panelConnector.getTimerMode();
    // The panel language code from the description picks the charset for the new client.
    Integer sysPanelLang = (Integer) device
        .getValue("sysPanelLang", 0, Integer.class);
    String charset = PanelRegistry.getCharsetForCode(sysPanelLang);
    // An unlisted language keeps the charset the first client used.
    if (charset == null) {
      charset = "ISO-8859-2";
    }
    // The model-specific timers and charset replace those of the first client; the first client
    // object is dropped, but link is reused.
    panel = new AtsClient(payload, false, timers, charset);
    panel.setAreaProvider(panelConnector);
    panel.setEventCategories(panelConnector.getEventTypes());
    panel.setIdMap(panelConnector.getIdMap());
    ((AtsClient) panel).attach(link, true);
    // AppState.connection now points to the new client, so its disconnect listener has to be
    // set again here.
    AppState.connection = panel;
    AppState.connection.setEnabled(true);
    AppState.connection.setConnectionListener(new DisconnectHandler(activity
        .getApplicationContext()));
    // readTimeZone returns null when any of its values can't be read.
    AppState.connection.setTimeZone(readTimeZone(device));
  }

  private void loadStatus() throws Exception {
    if(isCancelled()) {
      throw new CancellationException();
    }
    // progressMessage must be set before publishProgress, because onProgressUpdate reads it on the
    // UI thread.
    progressMessage = statusMessage;
    publishProgress();
    // Fills AppState.areaNames, which buildAreaStates needs; areaIds must already be set by
    // fetchAreas.
    panelConnector.loadAreaNames(panel, AppState.areaNames);
    buildAreaStates();
  }

  private void checkProtocolVersion(Device device) throws Exception {
    if(isCancelled()) {
      throw new CancellationException();
    }
    // The firmware version is read from the description reply; if rejected, the error text is the
    // localized message followed by that version.
    String fwVer = device.getValue("device.FWID_FirmwareVersion", 0,
        String.class).toString();
    if (!panelConnector.isSupported(fwVer)) {
      throw new Exception(activity
          .getString(R.string.invalid_protocol_version_msg)
          + fwVer);
    }
  }

  /**
   * Builds one PanelObject per area into AppState.devices. With no area ids it falls back to the
   * keys 1..size of areaNames that are present. For example, names keyed {1, 2, 5} give size 3
   * and so areas 1 and 2 only.
   */
  private void buildAreaStates() {
    // Copies areaIds so the fallback below can add to a new list.
    List<Integer> areasList = new ArrayList<Integer>();
    for (Integer i : areaIds) {
      areasList.add(i);
    }
    // Without area ids, use every numbered name
    if (areasList.size() == 0) {
      for (int i = 1; i <= AppState.areaNames.size(); i++) {
        if (AppState.areaNames.containsKey(i)) {
          areasList.add(i);
        }
      }
    }

    List<PanelObject> deviceStates = new ArrayList<PanelObject>();
    for (int i : areasList) {
      PanelObject state = new PanelObject();
      state.name = 
          AppState.areaNames.containsKey(i) ? AppState.areaNames
              .get(i) : "";
      // Each area entry starts with objectId -1, not flagged, and an empty name when areaNames has
      // no entry for its id.
      state.objectId = -1;
      state.flagged = false;
      deviceStates.add(state);
    }
    // Replaces the whole AppState.devices list rather than merging.
    AppState.devices = deviceStates;
  }

  private void checkProductModel(final Device response) throws Exception {
    // Unlike the other steps, this one doesn't check isCancelled. For model "X" the error reads
    // "Model X is unsupported." using the format set in onPreExecute.
    final String model = response
        .getValue("device.FWID_ProductName", 0, String.class).toString();
    panelConnector = PanelRegistry
        .getInstance().getDevice(model);
    if (panelConnector == null) {
      Log.e("UTC", "Panel connector is null");
      throw new Exception(String.format(unsupportedModelFormat, model));
    }
  }

  /**
   * Any exception while reading the five values, such as a missing value, leaves the result null.
   * The constructor takes month before mode for each DST rule, unlike the read order.
   */
  private RemoteHandler readTimeZone(Device device) {
    RemoteHandler timeZone = null;
    try {
      int sysm_utc_offset = (Integer) device.getValue("SYSM_UTC_OFFSET", 0,
          Integer.class);
      int sysm_dst1_mode = (Integer) device.getValue("SYSM_DST1_MODE", 0,
          Integer.class);
      int sysm_dst1_mth = (Integer) device.getValue("SYSM_DST1_MTH", 0,
          Integer.class);
      int sysm_dst2_mode = (Integer) device.getValue("SYSM_DST2_MODE", 0,
          Integer.class);
      int sysm_dst2_mth = (Integer) device.getValue("SYSM_DST2_MTH", 0,
          Integer.class);
      timeZone = new RemoteHandler(sysm_utc_offset, sysm_dst1_mth, sysm_dst1_mode, sysm_dst2_mth, sysm_dst2_mode);
    } catch (Exception e) {
    }
    return timeZone;
  }

  private InputStream openPanelStream() throws IOException {
    if(isCancelled()) {
      throw new CancellationException();
    }    
    // The caller, setupPanel, closes this stream.
    return panelConnector.openAsset(activity);
  }

  private void loadDriver() throws Exception {
    if(isCancelled()) {
      throw new CancellationException();
    }
    progressMessage = connectingMessage;
    publishProgress();
    Log.i("UTC", "Load driver");
    // The driver file feeds createPanel; the two certificate streams go both to createPanel and to
    // uploadFiles.
    final InputStream main = activity.getAssets().open("ats.advanced.drv",
        AssetManager.ACCESS_STREAMING);

    final InputStream ca_old = activity.getAssets().open("sse-ca_old.cer",
        AssetManager.ACCESS_STREAMING);

    final InputStream ca_new = activity.getAssets().open("sse-ca.cer",
        AssetManager.ACCESS_STREAMING);

    Log.i("UTC", "Create panel");
    panel = createPanel(main, ca_old, ca_new);
    // The disconnect listener is set on the first client so it covers the connection from this
    // point; setupPanel sets it again on the replacement.
    AppState.connection = panel;
    AppState.connection.setEnabled(true);
    AppState.connection.setConnectionListener(new DisconnectHandler(activity
          .getApplicationContext()));

    Log.i("UTC", "Open connection");
    panel.uploadFiles(storedPanel, ca_old, ca_new);
    // Connected is recorded only after uploadFiles returns without throwing.
    AppState.connectionState = ConnectionState.Connected;
  }

  /**
   * Declared without throws; the CancellationException it may raise is unchecked.
   */
  private void configurePanel(Device response) {
    if(isCancelled()) {
      throw new CancellationException();
    }
    String fwVer = response.getValue("device.FWID_FirmwareVersion", 0,
        String.class).toString();
    panel.setModelVersion(response.getValue("device.FWID_ProductName", 0,
        String.class).toString());
    // The connector maps the firmware version to the protocol version used from here on.
    String pgver = panelConnector.getProtocolVersion(fwVer);
    panel.setProtocolVersion(pgver);
  }

  private Device readDeviceDescription() throws Exception {
    Log.d("UTC", "ReadDeviceDescription");
    if(isCancelled()) {
      throw new CancellationException();
    }
    progressMessage = readDescriptionMessage;
    publishProgress();
    Log.v("UTC", "Send device.getDescription");
    final Device request = panel.createRequest("device.getDescription");
    final Device response = panel.sendRequest(request);
    // The reply kind is read from getDescription().getText(); anything but device.Description
    // aborts the connection.
    if (!response.getDescription().getText().equals("device.Description")) {
      Log.v("UTC", response.getDescription().getText());
      throw new Exception("Unexpected response.");
    }
    // The name and model are only logged here; checkProductModel reads the model again.
    Log.v("UTC", "Name "
        + response.getValue("device.name", 0, String.class).toString());
    Log.v(
        "UTC",
        "Model "
            + response.getValue("device.FWID_ProductName", 0, String.class)
                .toString());
    return response;
  }

  private void login() throws Exception {
    if(isCancelled()) {
      throw new CancellationException();
    }
    progressMessage = loginMessage;
    publishProgress();
    Device request = panel.createRequest("device.getConnect");
    // Sends the PIN together with all five userAction flags set to 1.
    request.setValue("userPIN", 0, pin);
    request.setValue("userAction_CTRL", 0, 1);
    request.setValue("userAction_DIAG", 0, 1);
    request.setValue("userAction_MONITOR", 0, 1);
    request.setValue("userAction_LOGREAD", 0, 1);
    request.setValue("userAction_UPLOAD", 0, 1);
    // connMethod is set to 3 only when the request has that field and it isn't Disabled; an
    // IllegalArgumentException means the field is absent, and the login goes on without it.
    try {
      if (request.getStatus("connMethod", 0) != app.core.Status.Disabled) {
        request.setValue("connMethod", 0, 3);
      }
    } catch (IllegalArgumentException e) {
      Log.i("UTC", "Panel has no connMethod argument");
    }
    Device response = panel.sendRequest(request);
    Log.v("UTC", "Message info :" + response.getDescription().getText());
    // A fault is only logged with its code; it still fails the check below.
    if (response.getDescription().getText().equals("fault")) {
      Log.e("UTC",
          "Fault code :" + response.getValue("faultCode", 0, Integer.class));
    }
    // Only a return.void reply counts as success; any other reply, fault included, throws the
    // localized check-PIN message.
    if (!response.getDescription().getText().equals("return.void")) {
      throw new Exception(
          activity
              .getString(R.string.can_t_connect_to_panel_check_pin_code_msg));
    }
    AppState.connectionState = ConnectionState.LoggedIn;
  }

  /**
   * Runs on the UI thread after doInBackground ends without cancellation: it refreshes the host,
   * sets AppState.isPaused and dismisses the dialog before choosing the next screen or the error
   * dialog.
   */
  protected void showResult(Void result) {
    super.onPostExecute(result);
    taskHandler.refresh(false);
    AppState.isPaused = true;
    progressDialog.dismiss();
    if (!failed) {
      activity.startNextActivity();
    } else {
      activity.showErrorDialog(error, timedOut);
    }
  }

  protected void updateProgress(Void... values) {
    super.onProgressUpdate(values);
    progressDialog.setMessage(progressMessage);
  }

  /**
   * Closes any previous session first, then runs the steps in a fixed order, because each step
   * uses what an earlier one set.
   */
  protected Void connectInBackground(Void... params) {
    Log.i("UTC", "Disconnecting procedure.. if needed");
    AreaStatus.disconnect();
    Log.i("UTC", "Connecting procedure");
    try {
      loadDriver();
      Device response = readDeviceDescription();
      checkProductModel(response);
      checkProtocolVersion(response);
      InputStream pan = openPanelStream();
      setupPanel(pan, response);
      configurePanel(response);
      sendConfig(response);
      login();
      // areaIds is assigned before loadStatus, since buildAreaStates iterates it.
      areaIds = fetchAreas();
      loadStatus();
    } catch (TimeoutException e) {
      // Connection to the panel timed out
      failed = true;
      timedOut = true;
      error = e;
    } catch (CancellationException e) {
      Log.i("UTC", "Connection cancelled");
      // normal cancellation
    	AreaStatus.disconnect();
      failed = true;
      this.error = e;      
    } catch (Exception e) {
      failed = true;
      // An exception wrapping a TimeoutException also counts as a timeout; any other exception
      // only sets failed.
      if (e.getCause() instanceof TimeoutException) {
        timedOut = true;
      }
      this.error = e;
    }
    // Every failure, cancellation included, ends with a disconnect, so a cancelled task
    // disconnects twice.
    if(failed) {
      AreaStatus.disconnect();
    }
    return null;
  }

  @Override
  protected Void doInBackground(Void... params) {
    return connectInBackground(params);
  }
  
  @Override
  public void onCancel(DialogInterface dialog) {
    // cancel(false) doesn't interrupt the thread: the running request completes and the next
    // isCancelled check throws.
    cancel(false);
    AppUtils.showAlert(activity,
        activity.getString(R.string.info_msg),
        activity.getString(R.string.operation_cancelled_msg));
  }  
  
  /**
   * After cancel, AsyncTask calls this instead of onPostExecute, so showResult doesn't run and
   * only the host is refreshed.
   */
  @Override
  protected void onCancelled() {
    super.onCancelled();
    taskHandler.refresh(false);
  }
    
  @Override
  protected void onPostExecute(Void result) {
    showResult(result);
  }  
  
  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    // The strings are loaded here, before the background thread starts and reads them.
    connectingMessage = activity.getString(R.string.connecting);
    readDescriptionMessage = activity
        .getString(R.string.reading_panel_information);
    loginMessage = activity.getString(R.string.loging);
    statusMessage = activity.getString(R.string.reading_panel_status);
    unsupportedModelFormat = "Model %s is unsupported.";    
    // The dialog is cancelable and calls onCancel on this task when cancelled.
    progressDialog = ProgressDialog.show(
        activity,
        "",
        activity.getString(R.string.connecting_device_msg), false, true, this);
  // With touch-outside disabled, the back key is the way to cancel.
  progressDialog.setCanceledOnTouchOutside(false);    
  }
  
  @Override
  protected void onProgressUpdate(Void... values) {
    updateProgress(values);
  }  
}
