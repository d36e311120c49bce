/*
 * Non-cancelable DialogFragment offering three gender options from an inflated layout. The
 * listener is read from the fragment arguments under GENDER_DIALOG_LISTENER_KEY each time the
 * dialog is created, so the arguments must be set before showing. A click dismisses the dialog and
 * passes the listener a ResponseObject with id 1, 2 or 3 and the localized label.
 */
package com.norlavio.android.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.norlavio.android.R;
import com.norlavio.android.models.api.ResponseObject;

import java.io.Serializable;

public class GenderDialog extends DialogFragment implements View.OnClickListener {
    private OnGenderSelectedListener mListener;
    public static final String GENDER_DIALOG_LISTENER_KEY = "gender_listener_key";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // getArguments() must be non-null and hold an OnGenderSelectedListener; a Serializable of
        // another type throws ClassCastException.
        mListener = (OnGenderSelectedListener) getArguments().getSerializable(GENDER_DIALOG_LISTENER_KEY);

        if(mListener == null) {
            throw new RuntimeException("All instances of GenderDialog must have an argument Serializable that implements OnGenderSelectedListener");
        }

        View dialogContent = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_gender_dialog, null);

        View maleView = dialogContent.findViewById(R.id.genderMale);
        maleView.setOnClickListener(this);

        View femaleView = dialogContent.findViewById(R.id.genderFemale);
        femaleView.setOnClickListener(this);

        View transgenderView = dialogContent.findViewById(R.id.genderTransgender);
        transgenderView.setOnClickListener(this);

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        // Back presses and outside touches do not close the dialog, so picking an option is the
        // only way out.
        alert.setCancelable(false);
        alert.setView(dialogContent);

        return alert.create();
    }

    @Override
    public void onClick(View v) {
        ResponseObject gender = null;

        switch (v.getId()) {
            case R.id.genderMale:
                gender = new ResponseObject(1L, getString(R.string.male));
                dismiss();
                break;
            case R.id.genderFemale:
                gender = new ResponseObject(2L, getString(R.string.female));
                dismiss();
                break;
            case R.id.genderTransgender:
                gender = new ResponseObject(3L, getString(R.string.transgender));
                dismiss();
                break;
        }

        // Any other view id leaves gender null, and the listener is still called with null without
        // the dialog being dismissed.
        mListener.onGenderSelected(gender);
    }

    /**
     * Extends Serializable so it can be stored in the arguments Bundle.
     */
    public interface OnGenderSelectedListener extends Serializable {
        void onGenderSelected(ResponseObject gender);
    }
}
