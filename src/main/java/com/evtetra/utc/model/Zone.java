package com.evtetra.utc.model;

import com.evtetra.utc.core.AppState;

public class Zone {
    public String alias;
    public int languageFlag;
    public String localName;
    public String defaultName;
    public String shortName;
    public String longName;
    public String labelText;
    public int zoneId;

    /**
     * Whether the panel's notifications are registered (DB column pnRegistered).
     */
    public boolean enabled = false;

    /**
     * The device's push token and the notification categories chosen, one '0' or '1' each; both
     * live only while the app runs.
     */
    public String pushToken;
    public String notificationEvents;

    public int priority;
    public String code;
    public String description;
    public String group;
    public String icon;
    public String color;

    public int timeout;
    public int retries;

    public int getTimeout() {
        // Zero or a negative value falls back to AppState.reconnectDelay.
        return (timeout > 0 ? timeout : AppState.reconnectDelay);
    }

    public int getRetries() {
        // Zero or a negative value falls back to 10 retries.
        return (retries > 0 ? retries : 10);
    }

    public int zoneType;

    public String extra;

    public String getDisplayName() {
        // A languageFlag of 1 selects localName; any other value gives defaultName.
        return (languageFlag == 1 ? localName : defaultName);
    }
}
