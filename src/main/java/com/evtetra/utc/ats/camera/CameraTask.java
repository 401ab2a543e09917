package com.evtetra.utc.ats.camera;

import app.core.Device;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.WindowManager;

import com.advisor.advanced.pro.R;

import java.util.Date;
import java.util.concurrent.CancellationException;

/**
 * Base for panel camera jobs run as an AsyncTask. It shows a cancellable progress dialog, then on
 * the background thread holds AppState.lock while it creates a picture session, lets the subclass
 * use it through onSessionReady, and always destroys it afterwards. Errors and results both travel
 * as TaskResult through publishProgress. String values go to callback.showError, and any other
 * value goes to the subclass's onUpdate. After normal completion the dialog is dismissed,
 * keep-screen-on is cleared and callback.onDone is called.
 */
public abstract class CameraTask extends AsyncTask<Void, TaskResult, Void>
        implements DialogInterface.OnCancelListener {
    protected final Activity activity;
    protected final com.evtetra.utc.areastatus.PanelConnection connection;
    private final SessionCallback callback;
    /**
     * Volatile because waitForCancel on the background thread reads it, and a subclass may set it
     * from elsewhere to end the wait.
     */
    protected volatile boolean cancelRequested = false;
    /**
     * Read only in onPreExecute, so it must be set before execute() to appear in the dialog.
     */
    protected String message = "";
    private boolean indeterminate = false;
    protected ProgressDialog progressDialog = null;

    public CameraTask(Activity activity, com.evtetra.utc.areastatus.PanelConnection connection,
					  SessionCallback callback) {
        this.activity = activity;
        this.connection = connection;
        this.callback = callback;
    }

    /*
     * Example:
     * If message name (string) = a_string_01 then
     * return value should be a string content from R.string.a_string_01
    */
    private String getStringByName(String stringName) {
        // getIdentifier returns 0 when no such string exists, and getString(0) then throws;
        // reportFault catches that and falls back to a generic text.
        String packageName = activity.getPackageName();
        int resId =
		activity.getResources().getIdentifier(stringName, "string", packageName);
        return activity.getString(resId);
    }

    protected int createCcPictures() {

        // Create ccSession
        Device request = connection.createRequest("createCC.PICTURES");
        try {
            Device response = connection.sendRequest(request);
            // Returns the session id from the result value, or -1 on a fault, an unexpected codec
            // or an exception, each of which is reported first.
            if (checkResponse(response, "return.short")) {
                return (Integer)response.getValue("result", 0,
                        Integer.class);
            }
        } catch (Exception e) {
            reportMessage(e.getMessage());
        }
        return -1;
    }

    /*
     * Calls method designed for tasks like createSESSION and
     * returns an integer.
     */
    protected int callAndGetResult(String operationName, int sessionID) {
        Device request = newRequest(operationName, sessionID);
        // Hook that lets a subclass add values to the request before it is sent; the default does
        // nothing.
        beforeCall(request);
        Device response;
        try {
            response = connection.sendRequest(request);
            if (!checkResponse(response, "return.short")) {
                return -1;
            }
        } catch (Exception e) {
            reportMessage(e.getMessage());
            return -1;
        }
        return (Integer) response.getValue("result", 0,Integer.class);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return runTask(params);
    }

    protected Void runTask(Void... params) {
        // The lock is held for the whole session, including onSessionReady, so other code using
        // AppState.lock waits until the session is destroyed.
        synchronized (com.evtetra.utc.core.AppState.lock) {
            int sesCameraID = -1;
            try {
                // Create the Content Container.
                sesCameraID = createCcPictures();
                if (sesCameraID == -1) {
                    return null;
                }

                // Cancellation is only checked between steps; a running onSessionReady is not
                // interrupted.
                if (isCancelled()) {
                    throw new CancellationException();
                }

                // Let the subclass use the session.
                onSessionReady(sesCameraID);

                if (isCancelled()) {
                    throw new CancellationException();
                }

            } catch (CancellationException e) {
                reportMessage(activity.getString(R.string.operation_cancelled_msg));
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    reportMessage(e.getMessage());
                } else {
                    reportMessage("Unexpected error");
                }
            } finally {
                // The session is destroyed whenever it was created, whether the task finished,
                // failed or was cancelled.
                if (sesCameraID != -1) {
                    destroySession(sesCameraID);
                }
            }
        }
        return null;
    }

    protected abstract void onSessionReady(int sessionID);

    protected void reportMessage(String msg) {
        // Messages go through publishProgress so that showError runs on the UI thread.
        publishProgress(new TaskResult(msg));
    }

    /**
     * AsyncTask does not call onPostExecute after cancel(), so on the dialog-cancel path onCancel
     * clears the keep-screen-on flag itself.
     */
    protected void finishTask(Void result) {
        super.onPostExecute(result);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        progressDialog.dismiss();
        callback.onDone();
    }

    @Override
    protected void onPostExecute(Void result) {
        finishTask(result);
    }

    protected void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("");
        if (message.length() != 0) {
            progressDialog.setMessage(message);
        }
        // With indeterminate set, the dialog uses the horizontal style and no number text.
        if (indeterminate) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgressNumberFormat(null);
        }
        progressDialog.setCanceledOnTouchOutside(false);
        // Pressing back on the dialog calls onCancel, because touches outside it do not cancel it.
        progressDialog.setOnCancelListener(this);
        progressDialog.show();
        Log.i("UTC", "Show progress bar");
    }

    protected void publishUpdate(TaskResult... values) {
        super.onProgressUpdate(values);
        // The type of the first value decides the route: a String is shown as an error, and
        // anything else is passed to the subclass.
        if (values[0].value instanceof String) {
            callback.showError(values[0].value.toString());
        } else {
            onUpdate(values);
        }
    }

    @Override
    protected void onProgressUpdate(TaskResult... values) {
        publishUpdate(values);
    }

    protected boolean startCamera(int sessionID, int pictSessionID) {
        boolean result = true;

        Device request = newRequest("sesCamera.start", sessionID);
        request.setValue("pictSessionID", 0, pictSessionID);
        try {
            Device response = connection.sendRequest(request);
            // Only a fault response counts as failure; any other codec is treated as success.
            if (response.getDescription().getText().compareTo("fault") == 0) {
                reportFault(response);
                //The following log is to debug based on fault codes
                Log.i("UTC", "FaultCode from panel "+((Integer) response.getValue("faultCode",0,
                        Integer.class)).intValue());
                result = false;
            }
        } catch (Exception e) {
            reportMessage(activity.getString(R.string.general_fault_error));
            result = false;
        }
        return result;
    }

    protected boolean checkResponse(Device response, String expectedCodec) {
        // Returns true only when the codec matches exactly. For a fault, the fault text is
        // reported; for any other mismatch, the received codec is reported.
        if (response.getDescription().getText().compareTo("fault") == 0) {
            reportFault(response);
            return(false);
        } else if (response.getDescription().getText().compareTo(expectedCodec) != 0) {
            reportMessage("Unexpected response : " + response.getDescription().getText());
            return (false);
        }
        return (true);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // cancel(false) does not interrupt the background thread; the work notices it through
        // isCancelled() checks.
        cancel(false);
        com.evtetra.utc.core.AppUtils.showAlert(activity, activity.getString(R.string.info_msg),
                activity.getString(R.string.operation_cancelled_msg));
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected Device newRequest(String name, int sessionID) {
        Device request = connection.createRequest(name);
        request.setValue("sessionID", 0, sessionID);
        return (request);
    }

    protected void destroySession(int sessionID) {
        Device request = newRequest("destroyCC.SESSION", sessionID);
        try {
            connection.sendRequest(request);
        } catch (Exception ignored) {
        }
    }

    protected void cancelCamera(int sessionID, int pictSessionID) {
        Device request = newRequest("sesCamera.cancel", sessionID);
        request.setValue("pictSessionID", 0, pictSessionID);
        try {
            connection.sendRequest(request);
        } catch (Exception ignored) {
        }
    }

    /**
     * Empty by default; callAndGetResult calls it before each send.
     */
    protected void beforeCall(Device request) { }

    protected abstract void onUpdate(TaskResult... values);

    /**
     * Polls every 100 ms and returns only once the task is cancelled, when it sends
     * sesCamera.cancel, or once cancelRequested has been set.
     */
    protected void waitForCancel(int sessionID, int pictSessionID) {
        while (true) {
            try {
                if (isCancelled()) {
                    cancelRequested = true;
                    cancelCamera(sessionID, pictSessionID);
                    break;
                }
                // An interrupted sleep is ignored and polling goes on.
                Thread.sleep(100);
            } catch (Exception ignored) {
            }

            // Terminate the loop if cancel was already requested
            if (cancelRequested) {
                break;
            }
        }
    }

    protected void reportFault(Device response) {
        int faultCode = (Integer) response.getValue
		  ("faultCode", 0, Integer.class);
        String message = "";
        try {
            // For example, fault code 12 looks up the string resource general_fault_error_12. If
            // there is none, the general_fault_error text is shown with 12 appended.
            message = getStringByName("general_fault_error_" + faultCode);
        } catch (Exception e) {
            // This means there is no error text for the returned error code.
            message = "";
        }
        if (message.isEmpty()) {
            reportMessage(activity.getString(R.string.general_fault_error)
                    + faultCode);
        } else {
            reportMessage(message);
        }
    }

    protected void publishPicture(Device response)
    {
        int sessionID = (Integer)response.getValue("sessionID",0, Integer.class);
        int pictureID = (Integer)response.getValue("pictureID", 0, Integer.class);
        int size = (Integer)response.getValue("size", 0, Integer.class);
        // The same time value is read twice, once as a number and once as a Date, and both are
        // stored in the PictureInfo.
        long longtime = (Long)response.getValue("time", 0, Long.class);
        Date date = (Date)response.getValue("time", 0, Date.class);
        int zone = (Integer)response.getValue("zone", 0, Integer.class);
        int eventType = (Integer)response.getValue("eventType", 0, Integer.class);
        int imageSequence = (Integer)response.getValue("imageSequence", 0, Integer.class);

        Log.i("UTC", "Picture ID " + pictureID);
        PictureInfo picture
		  = new PictureInfo(sessionID, pictureID, size, date, longtime, zone,
							eventType, imageSequence);
        // The picture goes to the subclass's onUpdate on the UI thread.
        publishProgress(new TaskResult(picture));
    }
}
