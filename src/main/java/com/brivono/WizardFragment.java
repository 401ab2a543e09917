/*
 * Base class for wizard pages: SetupScreenWizard calls validate, and only when it returns true
 * does it call saveValues on the page shown. The helpers check an EditText, show an error alert on
 * failure and return false, so checks can be chained with &&.
 */
package com.brivono;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.EditText;

import com.advisor.advanced.pro.R;
import com.evtetra.utc.core.AppUtils;

public abstract class WizardFragment extends Fragment {

    public abstract boolean validate();

    public abstract void saveValues();

    /**
     * Only an empty string counts as blank; text made only of spaces passes.
     */
    protected boolean isBlank(EditText txt) {
        return (txt.getText().toString().isEmpty());
    }

    protected boolean requireNonBlank(EditText txt, String message) {
        if (isBlank(txt)) {
            AppUtils.showAlert(getActivity(), getString(R.string.error), message);
            return false;
        }
        return true;
    }

    /**
     * Requires exactly count characters. With count 24, text of 23 or 25 characters fails. The
     * view is looked up by id within this page.
     */
    protected boolean checkEditSize(int id, int count, String msg) {
        if (((EditText) getView().findViewById(id)).getText().length() != count) {
            AppUtils.showAlert(getActivity(), getString(R.string.error), msg);
            Log.i("UTC", "EditSize returns false");
            return false;
        }
        Log.i("UTC", "EditSize returns true");
        return true;
    }
}
