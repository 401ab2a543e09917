/*
 * Holds the six action permissions of an area; canReadAreaState is true when any one is true, and
 * toString lists all six plus that result.
 */
package com.evtetra.utc.model;

public class AreaCapabilities {

	public Boolean canFullSet = false;
	public Boolean canPartSet = false;
	public Boolean canUnset = false;
	public Boolean canInhibit = false;
	public Boolean canIsolate = false;
	public Boolean canForcedSet = false;
	

	public boolean canReadAreaState() {
		// The boxed fields are unboxed here, so any field set to null throws NullPointerException.
		return canFullSet || canPartSet || canUnset || canInhibit || canIsolate || canForcedSet;
	}

	public String toString() {
		StringBuilder ret = new StringBuilder();
		ret.append("canFullSet : " + canFullSet);
		ret.append(" canPartSet : " + canPartSet);
		ret.append(" canUnset : " + canUnset);
		ret.append(" canInhibit : " + canInhibit);
		ret.append(" canIsolate : " + canIsolate);
		ret.append(" canForcedSet : " + canForcedSet);
		ret.append(" Can read area state : " + canReadAreaState());
		return ret.toString();
	}	
}
