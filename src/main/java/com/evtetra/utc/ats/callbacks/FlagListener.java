package com.evtetra.utc.ats.callbacks;

/**
 * Listens for flag state changes.
 */
public interface FlagListener {

  /**
   * Called when the flag state changes.
   * @param state Flag state
   */
  void onStateChanged(boolean state);
}
