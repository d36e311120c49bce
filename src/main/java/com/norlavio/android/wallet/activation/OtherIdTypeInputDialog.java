/*
 * Shows a dialog with one text field and an OK button for typing an ID type not in the list. The
 * listener that receives the text must be put in the fragment's arguments under
 * BUNDLE_OTHER_ID_INPUT_LISTENER before the dialog is shown, because onCreateDialog reads it from
 * there. Pressing OK passes the field text, possibly empty, to that listener.
 */
package com.norlavio.android.wallet.activation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.norlavio.android.R;

public class OtherIdTypeInputDialog extends DialogFragment implements DialogInterface.OnClickListener
{
    public static final String BUNDLE_OTHER_ID_INPUT_LISTENER = "other_id_input_listener";

    private OnOtherIdTypeInputListener otherIdTypeInputListener;

    private EditText editTextOtherIdTypeField;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Bundle args = this.getArguments();
        otherIdTypeInputListener = (OnOtherIdTypeInputListener) args.getSerializable(BUNDLE_OTHER_ID_INPUT_LISTENER);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View otherIdTypeInputView = inflater.inflate(R.layout.view_other_id_input, null);

        editTextOtherIdTypeField = (EditText) otherIdTypeInputView.findViewById(R.id.editTextOtherIdInputField);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setPositiveButton(getString(R.string.button_ok), this);
        // The dialog title copies the hosting activity's title.
        alertDialogBuilder.setTitle(getActivity().getTitle());
        alertDialogBuilder.setView(otherIdTypeInputView);
        return alertDialogBuilder.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        // The text is passed on exactly as typed, without trimming.
        String otherIdTypeInput = editTextOtherIdTypeField.getText().toString();
        otherIdTypeInputListener.onOtherIdTypeInput(otherIdTypeInput);
    }
}
