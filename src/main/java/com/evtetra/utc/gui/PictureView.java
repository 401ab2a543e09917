/*
 * Shows a picture passed in the launching intent's extras and lets the user save it to the
 * device's image store, while a one-second timer tracks time spent in the background. When the app
 * goes to the background, or Home is pressed, the connection is disabled, a notification is
 * updated and secondsLeft is reset to the panel timeout. Each later background tick counts it
 * down. When it reaches zero, the shared static lockExpired is set, and the next onResume sends
 * the user back to the login screen.
 */
package com.evtetra.utc.gui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.advisor.advanced.pro.R;
import com.evtetra.utc.areastatus.AreaStatus;
import com.evtetra.utc.core.AppState;
import com.evtetra.utc.core.AppUtils;

import java.io.ByteArrayInputStream;
import java.util.Timer;
import java.util.TimerTask;

public class PictureView extends Activity {
  /**
   * Handles both buttons of the save prompt; only the positive button saves.
   */
  private class SaveConfirmListener implements DialogInterface.OnClickListener {
    private final PictureView owner;

    public SaveConfirmListener(PictureView owner) {
      this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      switch (which) {
      case DialogInterface.BUTTON_POSITIVE:
        owner.saveToGallery();
        break;
      case DialogInterface.BUTTON_NEGATIVE:
        break;
      }
    }
  }

  /**
   * Static, so it is shared by every instance and outlives this activity; returnToLogin resets it.
   */
  protected static boolean lockExpired = false;
  private Timer countdownTimer;
  private boolean stopped;
  private byte[] pictureBytes = null;
  private String pictureDate = "";
  /**
   * Seconds left before lockExpired is set; it counts down only while stopped is set and the app
   * is in the background.
   */
  private int secondsLeft;
  private Context context;

  /**
   * Saves the ImageView's drawing cache, not a fresh decode of pictureBytes, with pictureDate as
   * the title. Any exception shows the error toast instead of the success toast.
   */
  private void saveToGallery() {
    try {
      if ( pictureBytes != null ) {
        final ImageView collageView = ( ImageView )
            findViewById( R.id.imageView1 );

        collageView.setDrawingCacheEnabled( true );
        Bitmap bitmap = collageView.getDrawingCache();
        MediaStore.Images.Media.insertImage( getContentResolver(), bitmap,
            pictureDate, getString( R.string.image_from ) );
        scanMediaFile();
      }
      Toast.makeText( this, getString( R.string.picture_saved ), Toast.LENGTH_LONG )
           .show();
    } catch ( Exception e ) {
      Toast.makeText( this, getString( R.string.picture_save_error ),
          Toast.LENGTH_LONG ).show();
    }
  }

  private void scanMediaFile() {
    sendBroadcast( new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE ) );
  }

  /**
   * Resets the static flag, disconnects area status and replaces this screen with the login screen
   * with no transition animation.
   */
  protected void returnToLogin() {
    lockExpired = false;
    AreaStatus.disconnect();
    startActivity( new Intent( this, LoginScreen.class ) );
    finish();
    overridePendingTransition( 0, 0 );
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Consumes the Home key and starts the same background countdown that the timer starts, taking
    // secondsLeft from the panel timeout.
    if ( event.getKeyCode() == KeyEvent.KEYCODE_HOME ) {
      AppUtils.updateNotification( context, ManagementScreen.class, true );
      stopped = true;
      Log.i( "AlarmApp", "Stop the COS" );
      if ( AppState.connection != null ) {
        AppState.connection.setEnabled( false);
      }
      secondsLeft = AppState.currentPanel.timeout;
      return true;
    }
    return super.dispatchKeyEvent( event );
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Only below API level 14 does the window become a keyguard dialog; from level 14 the timer's
    // background check takes over.
    if (Build.VERSION.SDK_INT < 14) {
      Window window = getWindow();
      window.setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppUtils.applyLanguage(getBaseContext());
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.picture_view);
    context = this;

    // Both extras are optional. Without "picture" bytes the view stays empty, and savePicture then
    // shows the please-load toast.
    Bundle extras = getIntent().getExtras();
    byte[] byteArray = null;
    if (extras != null) {
      byteArray = extras.getByteArray("picture");
      pictureDate = extras.getString("pictureDate");
    }

    if (byteArray != null) {
      pictureBytes = byteArray;
      Bitmap imageBMP = BitmapFactory.decodeStream(
          new ByteArrayInputStream(byteArray));
      ImageView imageView = (ImageView) findViewById(R.id.imageView1);
      imageView.setImageBitmap(imageBMP);
      Toast.makeText(this, getString(R.string.touch_the_picture), Toast.LENGTH_LONG)
           .show();
    }
    // Runs every second, starting one second after creation. Example: with timeout 30, the tick
    // that detects the background sets secondsLeft to 30 and at once counts it to 29, so
    // lockExpired is set on the 30th background tick.
    countdownTimer = new Timer();
    countdownTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        if (!stopped && Build.VERSION.SDK_INT >= 14 && AppUtils.isAppInBackground(context)) {
          AppUtils.updateNotification(context, ManagementScreen.class, true);
          Log.i("AlarmApp", "Stop the COS");
          if (AppState.connection != null) {
            AppState.connection.setEnabled(false);
          }
          stopped = true;
          secondsLeft = AppState.currentPanel.timeout;
        }
        if (stopped && AppUtils.isAppInBackground(context)) {
          secondsLeft--;
          Log.i("AlarmApp", "App in background, counting : " + secondsLeft);
          if (secondsLeft <= 0) {
            lockExpired = true;
          }
        }
      }
    }, 1000, 1000);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    countdownTimer.cancel();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // lockExpired may have been set by the timer during an earlier stay in the background.
    if (lockExpired) {
      returnToLogin();
    }
  }


  /**
   * Without write permission this only requests it, with request code 0, and does not save; the
   * save prompt appears on a later tap once permission is granted.
   */
  public void savePicture(View v) {
    if (pictureBytes != null) {
      if (android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(),
          Manifest.permission.WRITE_EXTERNAL_STORAGE)
          != PackageManager.PERMISSION_GRANTED) {
        android.support.v4.app.ActivityCompat.requestPermissions(this,
            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 0);
      } else {
        SaveConfirmListener dialogClickListener = new SaveConfirmListener(this);
        new AlertDialog.Builder(this).setMessage(getString(R.string.want_save_picture))
            .setPositiveButton(getString(R.string.yes), dialogClickListener)
            .setNegativeButton(getString(R.string.no), dialogClickListener).show();
      }
    } else {
      Toast.makeText(this, getString(R.string.please_load), Toast.LENGTH_LONG).show();
    }
  }
}
