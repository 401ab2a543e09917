package com.evtetra.utc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import com.advisor.advanced.pro.R;
import com.brivono.SetupScreenWizard;
import com.evtetra.utc.core.AppState;
import com.evtetra.utc.gui.ManagementScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
  @Test
  public void start() throws Exception {
    try (Harness h = Harness.start()) {
    SetupScreenWizard act = Robolectric.buildActivity(SetupScreenWizard.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    ((EditText) act.findViewById(R.id.tvControlPanelName)).setText("Home");
    ((Spinner) act.findViewById(R.id.communicationChannel)).setSelection(1);
    act.findViewById(R.id.btn_next).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    ((EditText) act.findViewById(R.id.tvControlPanelHost)).setText("127.0.0.1");
    ((EditText) act.findViewById(R.id.tvControlPort)).setText("" + h.panel.port());
    act.findViewById(R.id.btn_next).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    ((EditText) act.findViewById(R.id.tvPIN)).setText("1234");
    act.findViewById(R.id.btn_next).performClick();
    Harness.until(() -> AppState.connectionState == AppState.ConnectionState.LoggedIn);
    Harness.until(() -> shadowOf(act).peekNextStartedActivity() != null);
    Intent next = shadowOf(act).getNextStartedActivity();
    System.out.println("NEXT " + next + " panels " + AppState.panels);
    ActivityController<ManagementScreen> mc = Robolectric.buildActivity(ManagementScreen.class, next).setup();
    Harness.until(() -> AppState.devices.size() > 0 && AppState.devices.get(0).flagged);
    System.out.println("DEVICES " + AppState.devices);
    }
  }
}
