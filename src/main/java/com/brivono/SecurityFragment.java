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

/**
 * Last page: installer password, PIN, and whether the PIN is remembered.
 */
public class SecurityFragment extends WizardFragment {

    CheckBox savePinBox;
    EditText instalatorPasswordField;
    EditText pinField;


    @Override
    public void saveValues() {
        SharedPrefs.saveString(l(), "password", instalatorPasswordField.getText().toString());
        SharedPrefs.saveString(l(), "pincode", pinField.getText().toString());
        SharedPrefs.saveInt(l(), "rememberPin", savePinBox.isChecked() ? 1 : 0);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_panel_security, container, false);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        l().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean validate() {
        // The PIN is required only when remember is checked. The installer password must be
        // exactly 24 characters, and this check runs even when the field is hidden for UltraSync.
        return (!savePinBox.isChecked() || requireNonBlank(pinField, "Empty PIN"))
                && checkEditSize(R.id.tvInstalatorPassword, 24, "Incorrect instalator password");
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        savePinBox = (CheckBox)z().findViewById(R.id.scSavePIN);
        instalatorPasswordField = (EditText) z().findViewById(R.id.tvInstalatorPassword);
        pinField = (EditText) z().findViewById(R.id.tvPIN);

        // The field is reset to a default each time the page is built, so an earlier entry is not
        // kept after going back.
        instalatorPasswordField.setText((SharedPrefs.getString2(l(), "commchannel")
                .equals("Direct IP") ? Defaults.DEFAULT_DIRECT_INSTALATOR_PASSWORD : Defaults.DEFAULT_INSTALATOR_PASSWORD));

        TextView textView = (TextView) z().findViewById(R.id.textView14);
        // UltraSync hides the installer password, because savePanel uses "UltraSyncPassword" for
        // that channel instead of "password".
        if (SharedPrefs.getString2(l(), "commchannel").equals("UltraSync")) {
            instalatorPasswordField.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        } else {
            instalatorPasswordField.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
        }
    }
}
