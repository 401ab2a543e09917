package com.evtetra.utc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import com.evtetra.utc.ats.callbacks.ConnectTask;
import com.evtetra.utc.core.AppState;
import com.evtetra.utc.gui.BaseActivity;
import com.evtetra.utc.model.Zone;
import java.util.Properties;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.PanelStandIn;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
  @Test
  public void login() throws Exception {
    Properties p = new Properties();
    p.setProperty("panel.port", "0");
    try (PanelStandIn panel = PanelStandIn.start(p)) {
      BaseActivity act = Robolectric.buildActivity(BaseActivity.class).setup().get();
      Zone z = new Zone();
      z.shortName = "Direct"; z.code = "127.0.0.1"; z.zoneType = panel.port(); z.description = "000000000000000000000000";
      AppState.currentPanel = z;
      ConnectTask t = new ConnectTask(act, z, "1234");
      t.execute();
      long end = System.currentTimeMillis() + 30000;
      while (t.getStatus() != AsyncTask.Status.FINISHED && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
      }
      shadowOf(Looper.getMainLooper()).idle();
      System.out.println("STATE " + AppState.connectionState + " devices " + AppState.devices + " next " + shadowOf(act).getNextStartedActivity());
      assertEquals(AppState.ConnectionState.LoggedIn, AppState.connectionState);
    }
  }
}
