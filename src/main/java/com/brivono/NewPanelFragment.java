/*
 * First wizard page, which collects the panel name and the communication channel. In
 * onActivityCreated the name field is filled from preferences and the channel spinner is rebuilt
 * with three fixed labels. saveValues then writes the name under "panelname" and the channel under
 * "commchannel". SetupScreenWizard reads both keys later to choose the connection page and to
 * store the panel, and SecurityFragment reads the channel.
 */
package com.brivono;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.advisor.advanced.pro.R;
import com.evtetra.utc.core.AppState;
import com.evtetra.utc.core.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

public class NewPanelFragment extends WizardFragment {
    private Spinner channelSpinner;

    EditText panelNameField;

    private final String directIpChannel = "Direct IP";
    private final String safetelChannel = "Safetel";
    private final String ultraSyncChannel = "UltraSync";

    /**
     * Binds the spinner and fills it in the order UltraSync, Direct IP, Safetel. It always selects
     * the first entry, so a previously saved channel is not shown as selected.
     */
    private void initChannelSpinner() {
        channelSpinner = (Spinner) getView().findViewById(R.id.communicationChannel);
        List<String> spinnerArray = new ArrayList<>();

        spinnerArray.add(ultraSyncChannel);
        spinnerArray.add(directIpChannel);
        spinnerArray.add(safetelChannel);
        String[] spinnerValues = spinnerArray.toArray(new String[0]);

        ArrayAdapter<String> adapterChannel = new ArrayAdapter<>(
                getActivity(),
                android.R.layout.simple_spinner_item, spinnerValues);
        adapterChannel.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);

        channelSpinner.setAdapter(adapterChannel);

        channelSpinner.setSelection(0);
    }

    @Override
    public void saveValues() {
        SharedPrefs.saveString(getActivity(), "panelname", panelNameField.getText().toString());

        // The "Direct IP" label is stored as the Direct channel name.
        String channel = channelSpinner.getSelectedItem().toString();
        // Other labels are saved unchanged. For example, "Safetel" stays "Safetel", which is the
        // exact string SetupScreenWizard compares against.
        if(channel.equals(directIpChannel)){
            channel  = AppState.PanelType.Direct.name();
        }
        SharedPrefs.saveString(getActivity(), "commchannel",channel);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_panel, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean validate() {
        // Only the name is checked, because the spinner always has one of its three entries
        // selected.
        return requireNonBlank(panelNameField, getString(R.string.enter_control_panel_name_msg));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        panelNameField = (EditText) getView().findViewById(R.id.tvControlPanelName);
        panelNameField.setText(SharedPrefs.getString(getActivity(), "panelname"));
        initChannelSpinner();
    }
}
