/*
 * Starts RegistrationIntentService whenever the application process is created, before any of its
 * activities are created.
 */
package com.evtetra.utc.areastatus;

import android.app.Application;
import android.content.Intent;

import com.uhssystems.ultraconnect.RegistrationIntentService;

public class MyApp extends Application{

  @Override
  public void onCreate() {
    super.onCreate();
    startService(new Intent(this, RegistrationIntentService.class));
  }                 	
}
