package com.evtetra.utc.ats.callbacks;

import com.evtetra.utc.model.LogEntry;

import java.util.ArrayList;

/**
 * Triggered when messages are loaded for the current page.
 */
public interface OnEventsReadListener {
  
  /**
   * Called on completion.
   * @param events LogEntries on the current page
   */
  void onEventsRead(ArrayList<LogEntry> events);
}
