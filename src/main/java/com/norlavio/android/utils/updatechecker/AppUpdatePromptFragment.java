/*
 * Shows a two-button alert dialog whose title, message and button labels travel in the fragment's
 * arguments, so it is created through newInstance and onCreateDialog reads them back. The listener
 * set with setData lives only in a field, not in the arguments, so a fragment recreated by the
 * system starts with it null until setData is called again. Each button click therefore checks the
 * listener before reporting accept or cancel.
 */
package com.norlavio.android.utils.updatechecker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * The update prompt: a title, a message and two buttons whose texts are given by the caller.
 * The buttons are reported to the AppUpdatePromptFragmentInterface set with setData.
 */
public class AppUpdatePromptFragment extends DialogFragment {

    /**
     * These keys are shared by newInstance, which writes them, and onCreateDialog, which reads
     * them; the two must use the same names.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_NEGATIVE = "negative";

    private AppUpdatePromptFragmentInterface appUpdatePromptFragmentInterface;

    public interface AppUpdatePromptFragmentInterface {
        void onAccept();
        void onCancel();
    }

    /**
     * The labels go into the arguments bundle rather than fields, so they are still there when the
     * fragment is recreated.
     */
    public static AppUpdatePromptFragment newInstance(String title, String message, String positive, String negative) {
        AppUpdatePromptFragment fragment = new AppUpdatePromptFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_POSITIVE, positive);
        args.putString(ARG_NEGATIVE, negative);
        fragment.setArguments(args);
        return fragment;
    }

    public void setData(AppUpdatePromptFragmentInterface appUpdatePromptFragmentInterface) {
        this.appUpdatePromptFragmentInterface = appUpdatePromptFragmentInterface;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Precondition: the fragment was made with newInstance; otherwise getArguments returns
        // null and the getString calls below fail.
        Bundle args = getArguments();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(args.getString(ARG_TITLE));
        builder.setMessage(args.getString(ARG_MESSAGE));
        builder.setPositiveButton(args.getString(ARG_POSITIVE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Null when setData was never called, in which case the click only closes the
                // dialog.
                if (appUpdatePromptFragmentInterface != null) {
                    appUpdatePromptFragmentInterface.onAccept();
                }
            }
        });
        builder.setNegativeButton(args.getString(ARG_NEGATIVE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (appUpdatePromptFragmentInterface != null) {
                    appUpdatePromptFragmentInterface.onCancel();
                }
            }
        });
        // AlertDialog closes itself after either button's listener returns, so neither listener
        // dismisses it.
        return builder.create();
    }
}
