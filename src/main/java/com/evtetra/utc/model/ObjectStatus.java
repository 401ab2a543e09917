package com.evtetra.utc.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ObjectStatus {
	public int type;
	public int level;
	public List<SystemEvent> events;
	public HashMap<String, List<Integer>> indexes;
	
	
	public ObjectStatus() {
		type = 0;
		level = 0;
		events = new ArrayList<SystemEvent>();
		indexes = new HashMap<String, List<Integer>>();
	}
	
	/**
	 * classId is unboxed into type, so a null argument throws NullPointerException.
	 */
	public ObjectStatus(Integer classId) {
		type = classId;
		level = 0;
		events = new ArrayList<SystemEvent>();
		indexes = new HashMap<String, List<Integer>>();
	}
}
