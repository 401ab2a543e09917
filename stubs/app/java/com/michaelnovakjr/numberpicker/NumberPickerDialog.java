package com.michaelnovakjr.numberpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

/**
 * Stand-in for the numberpicker library's dialog, under the names the app calls: a dialog with
 * one number picker between min and max, and OK / Cancel buttons. OK hands the tag set with
 * setIdentifier and the chosen number to the listener set with setOnNumberSetListener. Built on
 * Android's own NumberPicker.
 */
public class NumberPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	/** Told the picked number when OK is pressed. */
	public interface OnNumberSetListener {
		void onNumberSet(Object identifier, int number);
	}

	private final NumberPicker picker;
	private Object identifier;
	private OnNumberSetListener listener;

	public NumberPickerDialog(Context context, int theme, int initialValue, int min, int max, int positiveText, int negativeText) {
		super(context, theme);
		picker = new NumberPicker(context);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(Math.max(min, Math.min(max, initialValue)));
		setView(picker);
		setButton(BUTTON_POSITIVE, context.getString(positiveText), this);
		setButton(BUTTON_NEGATIVE, context.getString(negativeText), (OnClickListener) null);
	}

	public void setIdentifier(Object identifier) {
		this.identifier = identifier;
	}

	public void setOnNumberSetListener(OnNumberSetListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (listener != null) {
			listener.onNumberSet(identifier, picker.getValue());
		}
	}
}
