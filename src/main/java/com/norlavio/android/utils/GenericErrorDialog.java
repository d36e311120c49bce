package com.norlavio.android.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.norlavio.android.R;

/**
 * The generic error message as a dialog fragment, with the same texts as
 * UiHelper.showGenericErrorDialog. Only the OK button closes it.
 */
public class GenericErrorDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.error);
        builder.setIcon(R.drawable.ic_action_error);
        builder.setMessage(R.string.generic_error_message);
        builder.setNeutralButton(R.string.button_ok, null);
        return builder.create();
    }
}
