/*
 * Status container for one object: area id, fault code, a list of SystemEvent records, and a map
 * of named integer index lists, all starting empty or zero.
 */
package com.evtetra.utc.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ObjectStatus {
	public int areaId;
	public int faultCode;
	public List<SystemEvent> events;
	/**
	 * PanelObject.countEvents counts this map's keys, not the integers in its lists.
	 */
	public HashMap<String, List<Integer>> indexes;
	
	
	public ObjectStatus() {
		areaId = 0;
		faultCode = 0;
		events = new ArrayList<SystemEvent>();
		indexes = new HashMap<String, List<Integer>>();
	}
	
	/**
	 * classId is unboxed into areaId, so a null argument throws NullPointerException.
	 */
	public ObjectStatus(Integer classId) {
		areaId = classId;
		faultCode = 0;
		events = new ArrayList<SystemEvent>();
		indexes = new HashMap<String, List<Integer>>();
	}
}
