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

/**
 * Connection page for UltraSync: address and password. The user is never asked for a port.
 */
public class UltraSyncPanelFragment extends WizardFragment {

    EditText hostField;
    EditText passwordField;

    @Override
    public void saveValues() {
        SharedPrefs.saveString(l(), "address", hostField.getText().toString());
        SharedPrefs.saveString(l(), "UltraSyncPassword", passwordField.getText().toString());
        // The port is fixed to DEFAULT_ULTRASYNC_PORT, so savePanel's integer parse always
        // receives that default.
        SharedPrefs.saveString(l(), "port", Defaults.DEFAULT_ULTRASYNC_PORT);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_panel_uhs, container, false);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        l().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean validate() {
        return requireNonBlank(hostField, a(R.string.enter_control_panel_addres_msg))
                && requireNonBlank(passwordField, a(R.string.enter_port_number_msg));
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        hostField = (EditText) z().findViewById(R.id.tvControlPanelHost);
        hostField.setText(SharedPrefs.getString2(l(), "address"));

        passwordField = (EditText) z().findViewById(R.id.tvControlPort);
        String port = SharedPrefs.getString2(l(), "UltraSyncPassword");
        // An empty stored password falls back to Defaults.DEFAULT_ULTRASYNC_PASSWORD.
        if (port.equals("")) {
            port = Defaults.DEFAULT_ULTRASYNC_PASSWORD;
        }
        passwordField.setText(port);
    }
}
