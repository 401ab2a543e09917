/*
 * Holds one process-wide lookup from a panel model prefix to the AreaProvider driver for that
 * model, plus a static table from a numeric charset selection code to an ISO-8859 charset name.
 * getInstance lazily builds the single registry, and its constructor fills the driver map once.
 * getDevice then resolves a full model string by its first seven characters. The charset table
 * does not depend on the instance and needs no setup.
 */
package com.evtetra.utc.areastatus;

import com.evtetra.utc.ats.driver.AdvancedDriver;
import com.evtetra.utc.ats.driver.AtsX500Driver;
import com.evtetra.utc.ats.driver.BatchAreaProvider;

import java.util.HashMap;

public class PanelRegistry {
	/**
	 * Created on the first getInstance call and returned by every later one.
	 */
	private static PanelRegistry instance = null;

	/**
	 * Keyed by seven-character model names and filled only in initDevices, so the set of supported
	 * models is fixed once the registry is built.
	 */
	private final HashMap<String, AreaProvider> devices = new HashMap<String, AreaProvider>();

	private PanelRegistry() {
		initDevices();
	}

	/**
	 * The first call also builds the driver map, through the private constructor.
	 */
	public static PanelRegistry getInstance() {
			if (instance == null) {
				instance = new PanelRegistry();
			}
			return instance;		
	}

	/**
	 * Returns the charset name for a selection code, or null for any code without a case, such as
	 * 0, 19, 30 or 240. Callers must handle null before using the name. The listed codes fall in
	 * blocks: 1 to 29 without 19, 64 to 91 without 72 to 75, 136 to 151, and 192 to 239. Many
	 * codes share the same charset.
	 */
	public static String getCharsetForCode(int selectedCharset) {
		String charset = null;
		switch (selectedCharset) {
			case 1:
				charset = "iso-8859-1";
				break;
			case 2:
				charset = "iso-8859-1";
				break;
			case 3:
				charset = "iso-8859-1";
				break;
			case 4:
				charset = "iso-8859-5";
				break;
			case 5:
				charset = "iso-8859-5";
				break;
			case 6:
				charset = "iso-8859-1";
				break;
			case 7:
				charset = "iso-8859-2";
				break;
			case 8:
				charset = "iso-8859-2";
				break;
			case 9:
				charset = "iso-8859-1";
				break;
			case 10:
				charset = "iso-8859-4";
				break;
			case 11:
				charset = "iso-8859-1";
				break;
			case 12:
				charset = "iso-8859-6";
				break;
			case 13:
				charset = "iso-8859-1";
				break;
			case 14:
				charset = "iso-8859-7";
				break;
			case 15:
				charset = "iso-8859-8";
				break;
			case 16:
				charset = "iso-8859-2";
				break;
			case 17:
				charset = "iso-8859-1";
				break;
			case 18:
				charset = "iso-8859-1";
				break;
			case 20:
				charset = "iso-8859-4";
				break;
			case 21:
				charset = "iso-8859-4";
				break;
			case 22:
				charset = "iso-8859-2";
				break;
			case 23:
				charset = "iso-8859-2";
				break;
			case 24:
				charset = "iso-8859-5";
				break;
			case 25:
				charset = "iso-8859-2";
				break;
			case 26:
				charset = "iso-8859-2";
				break;
			case 27:
				charset = "iso-8859-11";
				break;
			case 28:
				charset = "iso-8859-9";
				break;
			case 29:
				charset = "iso-8859-5";
				break;
			// Codes 64 to 71 give iso-8859-1; 72 to 75 have no case and return null.
			case 64:
				charset = "iso-8859-1";
				break;
			case 65:
				charset = "iso-8859-1";
				break;
			case 66:
				charset = "iso-8859-1";
				break;
			case 67:
				charset = "iso-8859-1";
				break;
			case 68:
				charset = "iso-8859-1";
				break;
			case 69:
				charset = "iso-8859-1";
				break;
			case 70:
				charset = "iso-8859-1";
				break;
			case 71:
				charset = "iso-8859-1";
				break;
			case 76:
				charset = "iso-8859-1";
				break;
			case 77:
				charset = "iso-8859-1";
				break;
			case 78:
				charset = "iso-8859-1";
				break;
			case 79:
				charset = "iso-8859-1";
				break;
			case 80:
				charset = "iso-8859-1";
				break;
			case 81:
				charset = "iso-8859-1";
				break;
			case 82:
				charset = "iso-8859-1";
				break;
			case 83:
				charset = "iso-8859-1";
				break;
			// Codes 84 to 87 alternate between iso-8859-2 and iso-8859-5; the rest of the 76 to 91
			// block gives iso-8859-1.
			case 84:
				charset = "iso-8859-2";
				break;
			case 85:
				charset = "iso-8859-5";
				break;
			case 86:
				charset = "iso-8859-2";
				break;
			case 87:
				charset = "iso-8859-5";
				break;
			case 88:
				charset = "iso-8859-1";
				break;
			case 89:
				charset = "iso-8859-1";
				break;
			case 90:
				charset = "iso-8859-1";
				break;
			case 91:
				charset = "iso-8859-1";
				break;
			// Every code from 136 to 151 gives iso-8859-1.
			case 136:
				charset = "iso-8859-1";
				break;
			case 137:
				charset = "iso-8859-1";
				break;
			case 138:
				charset = "iso-8859-1";
				break;
			case 139:
				charset = "iso-8859-1";
				break;
			case 140:
				charset = "iso-8859-1";
				break;
			case 141:
				charset = "iso-8859-1";
				break;
			case 142:
				charset = "iso-8859-1";
				break;
			case 143:
				charset = "iso-8859-1";
				break;
			case 144:
				charset = "iso-8859-1";
				break;
			case 145:
				charset = "iso-8859-1";
				break;
			case 146:
				charset = "iso-8859-1";
				break;
			case 147:
				charset = "iso-8859-1";
				break;
			case 148:
				charset = "iso-8859-1";
				break;
			case 149:
				charset = "iso-8859-1";
				break;
			case 150:
				charset = "iso-8859-1";
				break;
			case 151:
				charset = "iso-8859-1";
				break;
			// Codes 192 to 207 all give iso-8859-6; the next block, 208 to 239, gives iso-8859-1.
			case 192:
				charset = "iso-8859-6";
				break;
			case 193:
				charset = "iso-8859-6";
				break;
			case 194:
				charset = "iso-8859-6";
				break;
			case 195:
				charset = "iso-8859-6";
				break;
			case 196:
				charset = "iso-8859-6";
				break;
			case 197:
				charset = "iso-8859-6";
				break;
			case 198:
				charset = "iso-8859-6";
				break;
			case 199:
				charset = "iso-8859-6";
				break;
			case 200:
				charset = "iso-8859-6";
				break;
			case 201:
				charset = "iso-8859-6";
				break;
			case 202:
				charset = "iso-8859-6";
				break;
			case 203:
				charset = "iso-8859-6";
				break;
			case 204:
				charset = "iso-8859-6";
				break;
			case 205:
				charset = "iso-8859-6";
				break;
			case 206:
				charset = "iso-8859-6";
				break;
			case 207:
				charset = "iso-8859-6";
				break;
			case 208:
				charset = "iso-8859-1";
				break;
			case 209:
				charset = "iso-8859-1";
				break;
			case 210:
				charset = "iso-8859-1";
				break;
			case 211:
				charset = "iso-8859-1";
				break;
			case 212:
				charset = "iso-8859-1";
				break;
			case 213:
				charset = "iso-8859-1";
				break;
			case 214:
				charset = "iso-8859-1";
				break;
			case 215:
				charset = "iso-8859-1";
				break;
			case 216:
				charset = "iso-8859-1";
				break;
			case 217:
				charset = "iso-8859-1";
				break;
			case 218:
				charset = "iso-8859-1";
				break;
			case 219:
				charset = "iso-8859-1";
				break;
			case 220:
				charset = "iso-8859-1";
				break;
			case 221:
				charset = "iso-8859-1";
				break;
			case 222:
				charset = "iso-8859-1";
				break;
			case 223:
				charset = "iso-8859-1";
				break;
			case 224:
				charset = "iso-8859-1";
				break;
			case 225:
				charset = "iso-8859-1";
				break;
			case 226:
				charset = "iso-8859-1";
				break;
			case 227:
				charset = "iso-8859-1";
				break;
			case 228:
				charset = "iso-8859-1";
				break;
			case 229:
				charset = "iso-8859-1";
				break;
			case 230:
				charset = "iso-8859-1";
				break;
			case 231:
				charset = "iso-8859-1";
				break;
			case 232:
				charset = "iso-8859-1";
				break;
			case 233:
				charset = "iso-8859-1";
				break;
			case 234:
				charset = "iso-8859-1";
				break;
			case 235:
				charset = "iso-8859-1";
				break;
			case 236:
				charset = "iso-8859-1";
				break;
			case 237:
				charset = "iso-8859-1";
				break;
			case 238:
				charset = "iso-8859-1";
				break;
			case 239:
				charset = "iso-8859-1";
				break;
			// An unlisted code returns null rather than a default charset.
			default:
				charset = null;
				break;
		}
		return charset;
	}

	/**
	 * Called once, from the private constructor. ATS1000 and ATS2000 share the AdvancedDriver
	 * class and ATS1500 and ATS3500 share AtsX500Driver, but each key gets its own instance named
	 * after that key.
	 */
	private void initDevices() {
		devices.put("ATS1000", new AdvancedDriver("ATS1000"));
		devices.put("ATS2000", new AdvancedDriver("ATS2000"));
		devices.put("ATS1500", new AtsX500Driver("ATS1500"));
		devices.put("ATS3500", new AtsX500Driver("ATS3500"));
		devices.put("ATS4500", new BatchAreaProvider("ATS4500"));
	}

	/**
	 * Only the first seven characters of key are matched, so ATS2000 followed by any suffix
	 * resolves to the ATS2000 driver, and an unknown prefix gives null. key must be non-null and
	 * at least seven characters long, or substring throws StringIndexOutOfBoundsException.
	 */
	public AreaProvider getDevice(String key) {
		key = key.substring(0, 7);
		if (devices.containsKey(key)) {
			return devices.get(key);
		}
		return null;
	}
}
