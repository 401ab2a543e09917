/*
 * Keeps process-wide application state in static fields: the selected panel, the loaded panel map,
 * the live connection, known devices, run and connection flags, and tunable defaults. Other code
 * reads and writes these fields directly, and the helper methods only query them.
 */
package com.evtetra.utc.core;

import android.os.Build;

import com.evtetra.utc.areastatus.PanelConnection;
import com.evtetra.utc.model.LogEntry;
import com.evtetra.utc.model.PanelObject;
import com.evtetra.utc.model.Zone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppState {


	public enum PanelType {
		Direct,
		Safetel,
		UltraSync
	}


	/**
	 * Shared monitor object; nothing in this class synchronizes on it, so any locking depends on
	 * callers using it consistently.
	 */
	public static final Object lock = new Object();

	public static Zone currentPanel = null;
	public static HashMap<Integer, Zone> panels = new HashMap<Integer, Zone>();
	public static PanelConnection connection = null;
	public static List<PanelObject> devices = new ArrayList<PanelObject>();

	public static boolean isRunning = false;
	public static boolean isPaused = false;
	public static boolean isReconnecting = false;
	public static boolean isEnabled = false;

	/**
	 * These are not initialized here, so they stay null until they are assigned.
	 */
	public static ArrayList<LogEntry> events;
	public static int openSessionId;
	public static HashMap<Integer, String> areaNames;
	public static HashMap<Integer, String> zoneNames;
	public static ConnectionState connectionState = ConnectionState.Disconnected;
	public static DatabaseManager database;
	public static int counter;
	public static String selectedPanelName;

	public static int reconnectDelay = 60;
	public static boolean isVerbose = false;
	public static int retryCount = 10;
	public static int timeoutSeconds = 30;
	public static int maxEvents = 50;

	public enum ConnectionState {
		Disconnected,
		Connected,
		LoggedIn
	}

	/**
	 * Prefixes AND to Build.SERIAL and upper-cases the result, so a serial ab12 yields ANDAB12.
	 */
	public static String getDeviceId() {
		String deviceSys = "AND";
		deviceSys += Build.SERIAL;
		return deviceSys.toUpperCase();
	}

	/**
	 * False when no panel is selected; otherwise compares the panel's shortName with the
	 * constant's name, UltraSync.
	 */
	public static boolean isUltraSyncPanel() {
		return (AppState.currentPanel != null && AppState.currentPanel.shortName.equals(AppState.PanelType.UltraSync.name()));
	}

	/**
	 * Linear scan that returns the first device with a matching objectId, or null when none
	 * matches.
	 */
	public static PanelObject findDevice(int objectId) {
		PanelObject out = null;
		for (PanelObject item : AppState.devices) {
			if (item.objectId == objectId) {
				out = item;
				break;
			}
		}
		return out;
	}
}
