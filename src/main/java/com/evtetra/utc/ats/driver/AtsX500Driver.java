/*
 * Gives the area count, worked out from the model label, and the ATSx500 timer mode; everything
 * else is inherited from AdvancedDriver.
 */
package com.evtetra.utc.ats.driver;

import app.codec.TimerMode;

/**
 * Area provider for ATS1500 (4 areas) and ATS3500 (8 areas) panels. They speak the same catalog
 * and log in the same way as the ATS1000 and ATS2000, with the ATSx500 timers.
 */
public class AtsX500Driver extends AdvancedDriver {

  public AtsX500Driver(String model) {
    super(model);
  }

  @Override
  protected int getAreaCount() {
    // Any label without the tested substring gets 8 areas, unknown models included.
    return label.contains("ATS1500") ? 4 : 8;
  }

  @Override
  public TimerMode getTimerMode() {
    return TimerMode.ATSx500;
  }
}
