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
 * Connection page for every channel that is neither Safetel nor UltraSync. It writes "address" and
 * "port".
 */
public class IpPanelFragment extends WizardFragment {

    EditText hostField;
    EditText portField;

    @Override
    public void saveValues() {
        SharedPrefs.saveString(l(), "address", hostField.getText().toString());
        SharedPrefs.saveString(l(), "port", portField.getText().toString());
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_panel_ip, container, false);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        l().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Only emptiness is checked here. savePanel later parses the port as a decimal integer.
     */
    @Override
    public boolean validate() {
        return requireNonBlank(hostField, a(R.string.enter_control_panel_addres_msg))
                && requireNonBlank(portField, a(R.string.enter_port_number_msg));
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        hostField = (EditText) z().findViewById(R.id.tvControlPanelHost);
        hostField.setText(SharedPrefs.getString2(l(), "address"));

        portField = (EditText) z().findViewById(R.id.tvControlPort);
        String port = SharedPrefs.getString2(l(), "port");
        // An empty stored port falls back to Defaults.DEFAULT_PORT.
        if (port.equals("")) {
            port = Defaults.DEFAULT_PORT;
        }
        portField.setText(port);
    }
}
