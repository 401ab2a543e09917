/*
 * Wizard page for an UltraSync connection, with a host and a password. onActivityCreated fills the
 * host from "address" and the password from "UltraSyncPassword", using the default password when
 * that is stored empty. validate requires both fields. saveValues stores them together with the
 * fixed UltraSync port under "port", which savePanel parses for this channel.
 */
package com.brivono;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import app.core.Defaults;
import com.advisor.advanced.pro.R;
import com.evtetra.utc.core.SharedPrefs;

public class UltraSyncPanelFragment extends WizardFragment {

    EditText hostField;
    EditText passwordField;

    @Override
    public void saveValues() {
        SharedPrefs.saveString(getActivity(), "address", hostField.getText().toString());
        SharedPrefs.saveString(getActivity(), "UltraSyncPassword", passwordField.getText().toString());
        // The port is not entered on this page, so the UltraSync default is written to "port" for
        // savePanel to read.
        SharedPrefs.saveString(getActivity(), "port", Defaults.DEFAULT_ULTRASYNC_PORT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_panel_uhs, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean validate() {
        return requireNonBlank(hostField, getString(R.string.enter_control_panel_addres_msg))
                && requireNonBlank(passwordField, getString(R.string.enter_password_msg));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hostField = (EditText) getView().findViewById(R.id.tvControlPanelHost);
        hostField.setText(SharedPrefs.getString(getActivity(), "address"));

        // The password field uses the layout view with id tvControlPort, and the local named port
        // holds the stored password.
        passwordField = (EditText) getView().findViewById(R.id.tvControlPort);
        String port = SharedPrefs.getString(getActivity(), "UltraSyncPassword");
        if (port.equals("")) {
            port = Defaults.DEFAULT_ULTRASYNC_PASSWORD;
        }
        passwordField.setText(port);
    }
}
