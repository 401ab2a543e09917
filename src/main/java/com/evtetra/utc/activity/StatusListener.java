/*
 * Callback for status changes; BaseActivity implements it and also calls it from okClickListener.
 */
package com.evtetra.utc.activity;

public interface StatusListener {
    void onStatusChanged();
}
