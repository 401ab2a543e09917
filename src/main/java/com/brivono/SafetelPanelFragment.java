/*
 * Wizard page for a Safetel connection with five fields: server, port, login, password and panel
 * id. onActivityCreated binds the fields and fills them from preferences, using the default
 * Safetel port and address when those are stored empty. validate requires the port, server, login
 * and password. saveValues writes all five under the safetel-prefixed keys that
 * SetupScreenWizard.savePanel reads for this channel.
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

public class SafetelPanelFragment extends WizardFragment {

    EditText serverField;
    EditText portField;
    EditText loginField;
    EditText passwordField;
    EditText panelIdField;

    @Override
    public void saveValues() {
        SharedPrefs.saveString(getActivity(), "safeteladdress", serverField.getText().toString());
        SharedPrefs.saveString(getActivity(), "safetelport", portField.getText().toString());
        SharedPrefs.saveString(getActivity(), "safetellogin", loginField.getText().toString());
        SharedPrefs.saveString(getActivity(), "safetelpassword", passwordField.getText().toString());
        // The panel id is saved even when empty, because validate does not check it.
        SharedPrefs.saveString(getActivity(), "safetelpanelid", panelIdField.getText().toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_panel_safetel, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean validate() {
        // Checks run in this order and stop at the first blank field, so only one alert appears at
        // a time.
        return requireNonBlank(portField, "Empty Safetel port")
                && requireNonBlank(serverField, "Empty Safetel Server Name")
                && requireNonBlank(loginField, "Empty Safetel login")
                && requireNonBlank(passwordField, "Empty Safetel password");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        serverField = (EditText) getView().findViewById(R.id.tvSafetelServerName);
        portField = (EditText) getView().findViewById(R.id.tvSafetelPort);
        loginField = (EditText) getView().findViewById(R.id.tvSafetelLogin);
        passwordField = (EditText) getView().findViewById(R.id.tvSafetelPassword);
        panelIdField = (EditText) getView().findViewById(R.id.tvSafetelPanelID);

        // Login, password and panel id are shown exactly as stored, possibly empty. Only port and
        // address get defaults.
        loginField.setText(SharedPrefs.getString(getActivity(), "safetellogin"));
        passwordField.setText(SharedPrefs.getString(getActivity(), "safetelpassword"));
        panelIdField.setText(SharedPrefs.getString(getActivity(), "safetelpanelid"));

        // When nothing is stored for the port, the field starts with the default Safetel port, and
        // the address below is handled the same way.
        String port = SharedPrefs.getString(getActivity(), "safetelport");
        if (port.equals("")) {
            port = Defaults.DEFAULT_SAFETEL_PORT;
        }
        portField.setText(port);

        String address = SharedPrefs.getString(getActivity(), "safeteladdress");
        if (address.equals("")) {
            address = Defaults.DEFAULT_SAFETEL_ADDRESS;
        }
        serverField.setText(address);
    }
}
