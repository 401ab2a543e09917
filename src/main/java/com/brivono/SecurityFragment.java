/*
 * Last wizard page, holding the installer password, the PIN and a remember-PIN checkbox. The
 * installer password field is always preset to a default that depends on whether the stored
 * channel is "Direct". For UltraSync the field is hidden together with its label. saveValues
 * stores the password, the PIN and the checkbox state as 1 or 0.
 */
package com.brivono;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.core.Defaults;
import com.advisor.advanced.pro.R;
import com.evtetra.utc.core.SharedPrefs;

public class SecurityFragment extends WizardFragment {

    CheckBox savePinBox;
    EditText instalatorPasswordField;
    EditText pinField;


    @Override
    public void saveValues() {
        SharedPrefs.saveString(getActivity(), "password", instalatorPasswordField.getText().toString());
        SharedPrefs.saveString(getActivity(), "pincode", pinField.getText().toString());
        // The checkbox is stored as an int flag, which savePanel passes on as rpin.
        SharedPrefs.saveInt(getActivity(), "rememberPin", savePinBox.isChecked() ? 1 : 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_panel_security, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean validate() {
        // The PIN is required only when the box is checked. The installer password must be exactly
        // 24 characters, and this check runs even when the field is hidden for UltraSync.
        return (!savePinBox.isChecked() || requireNonBlank(pinField, "Empty PIN"))
                && checkEditSize(R.id.tvInstalatorPassword, 24, "Incorrect instalator password");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        savePinBox = (CheckBox)getView().findViewById(R.id.scSavePIN);
        instalatorPasswordField = (EditText) getView().findViewById(R.id.tvInstalatorPassword);
        pinField = (EditText) getView().findViewById(R.id.tvPIN);

        // The saved "password" is never read back here, so each new instance of this page starts
        // the field from the default for the channel.
        instalatorPasswordField.setText((SharedPrefs.getString(getActivity(), "commchannel")
                .equals("Direct") ? Defaults.DEFAULT_DIRECT_INSTALATOR_PASSWORD : Defaults.DEFAULT_INSTALATOR_PASSWORD));

        TextView textView = (TextView) getView().findViewById(R.id.textView14);
        // Compares against the spinner label "UltraSync", which NewPanelFragment saves unchanged.
        if (SharedPrefs.getString(getActivity(), "commchannel").equals("UltraSync")) {
            instalatorPasswordField.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        } else {
            instalatorPasswordField.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
        }
    }
}
