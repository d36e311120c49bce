/*
 * Builds a two-field dialog for creating a numeric code and checks the entries before passing the
 * code on. onCreateDialog makes the fields and a positive button with no handler, and onStart then
 * attaches the handler that validates and dismisses only on success. setOnPinCreateListener must
 * be called before the user confirms, because the success branch calls the listener without a null
 * check.
 */
package com.norlavio.android.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norlavio.android.R;

/**
 * Asks for a new 4-digit security code twice. The dialog stays open until both entries are
 * 4 digits and equal; the code is then handed to the listener.
 */
public class PinCreateDialog extends DialogFragment {

    /**
     * Used both as the typing cap in createPinField and as the exact length required on confirm,
     * so entries can never be longer and only shorter ones fail the check.
     */
    private static final int PIN_LENGTH = 4;

    private OnPinCreateDialogListener onPinCreateDialogListener;

    private EditText editTextPin;
    private EditText editTextPinConfirm;

    public interface OnPinCreateDialogListener {
        void onPinCreate(String pin);
        void onGenericError();
    }

    public void setOnPinCreateListener(OnPinCreateDialogListener onPinCreateDialogListener) {
        this.onPinCreateDialogListener = onPinCreateDialogListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No layout holds these fields, so they are built here
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        // Turns 16 dp into pixels, e.g. density 2.0 gives 32 px; the bottom stays 0 because the
        // dialog's buttons sit below.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, 0);

        editTextPin = createPinField("Security code");
        editTextPinConfirm = createPinField("Confirm security code");
        content.addView(editTextPin);
        content.addView(editTextPinConfirm);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.security_code);
        builder.setMessage("Enter a 4-digit security code.");
        builder.setView(content);
        // The positive button's listener is replaced in onStart, so a wrong entry keeps the
        // dialog open.
        builder.setPositiveButton(R.string.button_ok, null);
        builder.setNegativeButton(R.string.button_cancel, null);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        // Done in onStart because the dialog is shown by then and getButton can return the button;
        // this handler does not dismiss by itself, so a failed check leaves the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = editTextPin.getText().toString();
                String pinConfirm = editTextPinConfirm.getText().toString();

                // Length is checked first, so "12" and "12" mark the first field, and "1234" and
                // "1243" mark the confirm field. The confirm field needs no length check of its
                // own, since it must equal a 4-digit entry.
                if (pin.length() != PIN_LENGTH) {
                    editTextPin.setError("The security code must have 4 digits.");
                } else if (!pin.equals(pinConfirm)) {
                    editTextPinConfirm.setError("The security codes do not match.");
                } else {
                    // The listener gets the code before the dialog closes.
                    onPinCreateDialogListener.onPinCreate(pin);
                    dismiss();
                }
            }
        });
    }

    private EditText createPinField(String hint) {
        EditText editText = new EditText(getActivity());
        editText.setHint(hint);
        // Shows a digit keyboard and masks the typed digits.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PIN_LENGTH)});
        return editText;
    }
}
