package com.evtetra.utc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import standin.PanelStandIn;

/**
 * The start: the panel stand-in on 127.0.0.1 (port from panel.port, 3001 by default), then the
 * manifest's launcher under Robolectric, whose screen is saved to target/screen.png.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
  @Test
  public void start() throws Exception {
    try (PanelStandIn panel = PanelStandIn.start(System.getProperties())) {
      System.out.println("Panel stand-in " + panel.serial() + " on 127.0.0.1:" + panel.port());
      Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
          .setPackage(RuntimeEnvironment.getApplication().getPackageName());
      List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
      // The first matching launcher is used; if there is none, get(0) throws.
      Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
      Activity shown = Robolectric.buildActivity(launcher, main).setup().get();
      // Runs the work posted to the main looper during setup, so the screen shows its first
      // content.
      shadowOf(Looper.getMainLooper()).idle();
      View screen = shown.getWindow().getDecorView();
      // Measured and laid out to the bitmap's exact size before drawing.
      screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
      screen.layout(0, 0, 480, 800);
      Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
      screen.draw(new Canvas(bitmap));
      // Fails if the target directory does not exist.
      try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("Shown: " + launcher.getName() + ", saved to target/screen.png");
    }
  }
}
