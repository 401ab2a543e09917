/*
 * Maps a PanelObject's state flags to how an area tile looks: a status drawable, a status string
 * and a background drawable. Each method checks the flags in a fixed priority order and returns at
 * the first match, so an object with several flags set gets only the highest-ranked one, and the
 * three orders differ. Drawables come in pairs: the _2 variant is used when columns is at most 2,
 * and the _6 variant otherwise.
 */
package com.evtetra.utc.areastatus;

import android.content.Context;

import com.advisor.advanced.pro.R;
import com.evtetra.utc.model.PanelObject;

public class AreaStatusUi {
	/**
	 * The priority is unflagged, then alarm or tamper, then exit, then unset, then partSet2 before
	 * partSet before fullSet, and finally readyToArm decides the rest. For example, an object with
	 * both unset and fullSet true takes the unset branch and never gets the armed drawable. The
	 * entry flag is not consulted here.
	 */
	public static int getStatusDrawable(final PanelObject object, int columns) {
		int drawable = R.drawable.status_house_not_ready_to_arm_2;
		// An unflagged object gets the gray background drawable in place of a status icon.
		if (!object.flagged) {
			drawable = columns <= 2 ? R.drawable.bg_gray_2 : R.drawable.bg_gray_6;
			return drawable;
		} else if (object.alarm || object.tamper) {
			drawable = columns <= 2 ? R.drawable.status_house_alarm_2 : R.drawable.status_house_alarm_6;
			return drawable;
		} else if (object.exit) {
			drawable = columns <= 2 ? R.drawable.status_house_arm_exit_2 : R.drawable.status_house_arm_exit_6;
			return drawable;
		} else if (object.unset) {
			// readyToArm is a Boolean that is unboxed here and below, so it must be non-null
			// whenever these branches are reached.
			if (!object.readyToArm.booleanValue()) {
				drawable = columns <= 2 ? R.drawable.status_house_not_ready_to_arm_2 : R.drawable.status_house_not_ready_to_arm_6;
				return drawable;
			} else if (object.countEvents() > 0) {
				drawable = columns <= 2 ? R.drawable.status_house_not_ready_to_arm_2 : R.drawable.status_house_not_ready_to_arm_6;
				return drawable;
			} else {
				drawable = columns <= 2 ? R.drawable.status_house_arm_2 : R.drawable.status_house_arm_6;
				return drawable;
			}
		} else if (object.partSet2) {
			drawable = columns <= 2 ? R.drawable.status_house_arm_nightmode_2 : R.drawable.status_house_arm_nightmode_6;
			return drawable;
		} else if (object.partSet) {
			drawable = columns <= 2 ? R.drawable.status_house_arm_stay_2 : R.drawable.status_house_arm_stay_6;
			return drawable;
		} else if (object.fullSet) {
			drawable = columns <= 2 ? R.drawable.status_house_armed_2 : R.drawable.status_house_armed_6;
			return drawable;
		} else if (!object.readyToArm.booleanValue()) {
			drawable = columns <= 2 ? R.drawable.status_house_not_ready_to_arm_2 : R.drawable.status_house_not_ready_to_arm_6;
			return drawable;
		} else {
			drawable = columns <= 2 ? R.drawable.status_house_arm_2 : R.drawable.status_house_arm_6;
			return drawable;
		}
	}
	
	/**
	 * Returns an empty string for an unflagged object and the unknown_status text when no flag
	 * matches. Unlike the drawable, entry is checked here, and the set states are tried in the
	 * order fullSet, partSet, partSet2.
	 */
	public static String getStatusText(final Context context, final PanelObject object) {
		String text = context.getString(R.string.unknown_status);
		if (!object.flagged) {
			text = "";
		} else if (object.alarm || object.tamper) {
			// A null alarmType, or any type outside the five listed cases, falls back to the
			// generic alarm text.
			if (object.alarmType == null) {
				text = context.getString(R.string.alarm_status);
			} else {
				switch (object.alarmType) {
				case alarmFire:
					text = context.getString(R.string.fire_alarm);
					break;
				case alarmFireDoor:
					text = context.getString(R.string.firedoor_alarm);
					break;
				case alarmMedical:
					text = context.getString(R.string.medical_alarm);
					break;
				case alarmPanic:
					text = context.getString(R.string.panic_alarm);
					break;
				case alarmTechnical:
					text = context.getString(R.string.technical_alarm);
					break;
				default:
					text = context.getString(R.string.alarm_status);
				}

			}
		} else if (object.exit) {
			text = context.getString(R.string.arming_status);
		} else if (object.entry) {
			text = context.getString(R.string.dissarm_now_status);
		} else if (object.unset) {
			if (!object.readyToArm.booleanValue()) {
				text = context.getString(R.string.not_ready_to_arm_msg);
			} else if (object.countEvents() > 0) {
				text = context.getString(R.string.not_ready_to_arm_msg);
			} else {
				text = context.getString(R.string.ready_to_arm_status);
			}
		} else if (object.fullSet) {
			text = context.getString(R.string.armed_status);
		} else if (object.partSet) {
			text = context.getString(R.string.stay_status);
		} else if (object.partSet2) {
			text = context.getString(R.string.night_status);
		}
		return text;
	}
	
	/**
	 * Gray when unflagged; orange for entry or exit, even during an alarm; red for alarm, tamper
	 * or fullSet; blue for partSet2 without partSet; green for partSet or when no set flag is on.
	 */
	public static int getStatusBackground(final PanelObject object, final int columns) {
		int drawable = columns <= 2 ? R.drawable.bg_red_2 : R.drawable.bg_red_6;
		if (!object.flagged) {
			drawable = columns <= 2 ? R.drawable.bg_gray_2 : R.drawable.bg_gray_6;
			return drawable;
		} else {
			if (object.entry || object.exit) {
				drawable = columns <= 2 ? R.drawable.bg_orange_2 : R.drawable.bg_orange_6;
				return drawable;
			} else {
				if (object.alarm || object.tamper) {
					drawable = columns <= 2 ? R.drawable.bg_red_2 : R.drawable.bg_red_6;
					return drawable;
				} else {
					if (object.fullSet) {
						drawable = columns <= 2 ? R.drawable.bg_red_2 : R.drawable.bg_red_6;
						return drawable;
					} else {
						if (object.partSet) {
							drawable = columns <= 2 ? R.drawable.bg_green_2 : R.drawable.bg_green_6;
							return drawable;
						} else if (object.partSet2) {
							drawable = columns <= 2 ? R.drawable.bg_blue_2 : R.drawable.bg_blue_6;
							return drawable;
						} else {
							drawable = columns <= 2 ? R.drawable.bg_green_2 : R.drawable.bg_green_6;
							return drawable;
						}
					}
				}
			}
		}
	}
}
