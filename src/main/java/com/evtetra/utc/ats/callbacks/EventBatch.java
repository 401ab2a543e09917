package com.evtetra.utc.ats.callbacks;

import com.evtetra.utc.model.LogEntry;

import java.util.ArrayList;

/**
 * Container for a set of messages.
 */
public class EventBatch {
  
  /**
   * Events on the current page.
   */
  public final ArrayList<LogEntry> events;

  /**
   * Constructs a new events container.
   * @param events events on the current page
   */
  public EventBatch(ArrayList<LogEntry> events) {
    // The list is kept as given, so the batch shares it with the caller.
    this.events = events;
  }   
}
