package com.evtetra.utc.gui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evtetra.utc.activity.StatusListener;

abstract public class BaseFragment extends Fragment {

	public DialogInterface.OnClickListener onDismissListener;
	protected Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shared listener: closes the dialog, then notifies the object from getActivity(), which must
		// implement StatusListener or the cast throws.
		onDismissListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				StatusListener statusListener = (StatusListener) getActivity();
				statusListener.onStatusChanged();
			}
		};
		context = getActivity();
	}
}
