/*
 * Wizard page for a direct IP connection. It reads the stored host and port into two text fields
 * when the activity is created, requires both to be non-blank on validate, and writes them back to
 * shared preferences on saveValues. The fields are bound only in onActivityCreated, so validate
 * and saveValues rely on that having run first.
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

public class IpPanelFragment extends WizardFragment {

    EditText hostField;
    EditText portField;

    @Override
    public void saveValues() {
        SharedPrefs.saveString(getActivity(), "address", hostField.getText().toString());
        SharedPrefs.saveString(getActivity(), "port", portField.getText().toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_panel_ip, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean validate() {
        // The check short-circuits: when the host is blank, only its alert is shown and the port
        // is not checked.
        return requireNonBlank(hostField, getString(R.string.enter_control_panel_addres_msg))
                && requireNonBlank(portField, getString(R.string.enter_port_number_msg));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hostField = (EditText) getView().findViewById(R.id.tvControlPanelHost);
        hostField.setText(SharedPrefs.getString(getActivity(), "address"));

        portField = (EditText) getView().findViewById(R.id.tvControlPort);
        String port = SharedPrefs.getString(getActivity(), "port");
        // An empty stored port means no value was saved, so the field starts with the default port
        // instead.
        if (port.equals("")) {
            port = Defaults.DEFAULT_PORT;
        }
        portField.setText(port);
    }
}
