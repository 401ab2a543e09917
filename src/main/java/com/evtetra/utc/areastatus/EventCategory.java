/*
 * Categories that PanelConnection.getEventCategory assigns to event codes.
 */
package com.evtetra.utc.areastatus;

public enum EventCategory {
    All,
    Alarm,
    Info,
    Picture,
    Access,
    Set_Partset,
    Unset,
    Trouble,
    Restore,
    Ignored,
    Other;
}
