package com.evtetra.utc.ats.callbacks;

/**
 * Triggered when the event load task has finished.
 */
public interface OnLoadedListener {
  
  /**
   * Invoked on completion.
   */
  void onDone();
}
