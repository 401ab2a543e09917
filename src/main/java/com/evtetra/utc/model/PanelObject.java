/*
 * State of one panel object: its id and name, an ObjectStatus, capabilities, and nullable boolean
 * state flags where null means no data. logStatus prints every flag, with "No Data" for null.
 * isArmed and isAlarmOrTamper combine flags, and countEvents sizes the attached status.
 */
package com.evtetra.utc.model;

import android.util.Log;

public class PanelObject {

	public int objectId;
	public String name;
	public ObjectStatus status = new ObjectStatus();
	public AreaCapabilities capabilities = new AreaCapabilities();

	public Boolean fullSet;
	public Boolean partSet;
	public Boolean partSet2;
	public Boolean unset;
	public Boolean tamper;
	public Boolean alarm;
	public Boolean exit;
	public Boolean isolated;
	public Boolean entry;
	public Boolean readyToArm;
	public boolean flagged;
	
	public AlarmType alarmType;
	
	/**
	* Logs the status of all the set booleans in this object.
	**/
	public void logStatus() {
		String fullsetStr = (fullSet == null) ? "No Data" : fullSet.toString();
		String partsetStr = (partSet == null) ? "No Data" : partSet.toString();
		String partset2Str = (partSet2 == null) ? "No Data" : partSet2.toString();
		String unsetStr = (unset == null) ? "No Data" : unset.toString();
		String alarmStr = (alarm == null) ? "No Data" : alarm.toString();
		String tamperStr = (tamper == null) ? "No Data" : tamper.toString();
		String exitStr = (exit == null) ? "No Data" : exit.toString();
		String isolatedStr = (isolated == null) ? "No Data" : isolated.toString();
		String entryStr = (entry == null) ? "No Data" : entry.toString();
		String readyToArmStr = (readyToArm == null) ? "No Data" : readyToArm.toString();
		Log.i("UTC", "ObjectID:" +objectId+", Name:"+name+", FULLSET:" + fullsetStr.toString() + 
				", ISPARTSET:" + partsetStr.toString() + 
				", ISPARTSET2:" + partset2Str.toString() + 
				", ISUNSET:" + unsetStr.toString() + 
				", ISALARM:" + alarmStr.toString() + 
				", ISTAMPER:" + tamperStr + 
				", ISEXIT:" + exitStr.toString() + 
				", ISISOLATED:" + isolatedStr.toString() + 
				", ISENTRY:" + entryStr.toString() + 
				", READY_TO_ARM:" + readyToArmStr.toString());
	}
	
	
	public void setStatus(ObjectStatus status) {
		// Stores the reference itself, so later changes to the passed object show here.
		this.status = status;
	}
	
	public boolean isAlarmOrTamper() { 
		// alarm and tamper are unboxed, so a null one that gets read throws NullPointerException;
		// a true alarm returns before tamper is read.
		return alarm || tamper;
	}
	
	public int countEvents() {
		int count = 0;
		count += status.events.size();
		// Adds the number of keys in indexes, not the lengths of their lists; 3 events plus one
		// key mapping to five integers gives 4.
		count += status.indexes.size();
		return count;
	}


	public boolean isArmed() {
		// Same unboxing rule: any flag read while null throws, and evaluation stops at the first
		// true one.
		return fullSet || partSet || partSet2;
	}
	
	
	public enum AlarmType {
		alarmUnknown,
		alarmFire,
		alarmFireDoor,
		alarmPanic,
		alarmMedical,
		alarmTechnical
	}
	
	
	/**
	* Returns the objectId and name.
	**/
	public String toString() {
		return objectId + " " + name;
	}
}
