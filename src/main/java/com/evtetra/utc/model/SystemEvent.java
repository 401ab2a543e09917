package com.evtetra.utc.model;

import android.util.Log;

import app.core.Device;

import com.evtetra.utc.areastatus.PanelConnection;
import com.evtetra.utc.core.AppState;

/**
 * Raw Comparable, so compareTo throws ClassCastException for anything that is not a SystemEvent.
 */
public class SystemEvent implements Comparable {
	/**
	* Name of the event code from eventTypeID
	**/
	public String eventTypeName;

	/**
	* Integer representation of the event code.
	**/
	public int eventTypeId;

	public String classIdText;

	public int classId;

	public int objectNumber;

	public String objectName;

	public int order = 0;

	public SystemEvent(Device dev) {
		// Each key is read twice, as a String and as an Integer; the integer values drive the
		// ordering in compareTo.
		eventTypeName = (String) dev.getValue("eventTypeID", 0, String.class);
		eventTypeId = (Integer) dev.getValue("eventTypeID", 0, Integer.class);
		classIdText = (String) dev.getValue("classID", 0, String.class);
		classId = (Integer) dev.getValue("classID", 0, Integer.class);
		objectNumber = (Integer) dev.getValue("objNum", 0, Integer.class);
		
		// Class 1 objects take their name from the zoneNames map
		if (classId == 1) {
			// load the block of 16 holding this object if its name is missing
			if (!AppState.zoneNames.containsKey(objectNumber)) {
				try {
					// Objects are loaded in blocks of 16. For example, object 37 gives block 2,
					// whose first object number is 33.
					int areaNum = ((objectNumber - 1) / 16);
					
					
					PanelConnection conn = AppState.connection;
					conn.getAreaProvider().loadZoneNames(conn, (areaNum*16) + 1);
				} catch (Exception e) {
					// A failed load is only logged, so objectName is null when the map still lacks
					// this number.
					Log.e("UTC",e.toString());
				}
			}
			objectName = AppState.zoneNames.get(objectNumber);
		}
	}

 	/**
 	* Compares by order, then by class and object number.
 	**/
	private int compareOrder(SystemEvent other) {
		if (order > other.order) { return 1; }
		if (order < other.order) { return -1; }
		return compareClass(other);
	}

	private int compareClass(SystemEvent other) {
		if (classId > other.classId) {return 1; }
		if (classId < other.classId) {return -1; }
		return compareObjectNumber(other);
	}

	private int compareObjectNumber(SystemEvent other) {
		if (objectNumber > other.objectNumber) {return 1; }
		if (objectNumber < other.objectNumber) {return -1; }
		return 0;
	}

	public int compareEventType(SystemEvent other) {
		if (eventTypeId > other.eventTypeId) {return 1; }
		if (eventTypeId < other.eventTypeId) {return -1; }
		return compareOrder(other);
	}

	// Sorts by event type, then order, class and object number
	public int compareTo(Object sourceObject) {
		SystemEvent sourceElement = (SystemEvent)sourceObject;
		return compareEventType(sourceElement);
	}
}
