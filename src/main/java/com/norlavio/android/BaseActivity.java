/*
 * Base activity that turns three local broadcast actions into a message dialog. Each receiver
 * loads a string resource, wraps it in a MessageDialogFragment and shows it through the support
 * fragment manager under the shared TAG. The receivers are live only between onStart and onStop,
 * so subclasses that override those methods must call super for the dialogs to appear.
 */
package com.norlavio.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.norlavio.android.utils.MessageDialogFragment;

public class BaseActivity extends FragmentActivity {


    /**
     * Evaluates to "FragmentActivity", not this class's own name; every dialog shown here uses it
     * as its fragment tag.
     */
    public static final String TAG = FragmentActivity.class.getSimpleName();

    /**
     * Handles the "invalid_session" action by showing the login-on-other-device message.
     */
    private BroadcastReceiver invalidSessionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // show commits a fragment transaction, which throws IllegalStateException once the
            // activity state has been saved; because receivers stay registered until onStop, a
            // broadcast in that window lands in this catch and no dialog appears.
            try {
                String message = getString(R.string.login_on_other_device);
                DialogFragment dialog = MessageDialogFragment.newInstance(message);
                // Makes the fragment display as its own dialog window rather than inline in a
                // layout.
                dialog.setShowsDialog(true);
                dialog.show(getSupportFragmentManager(), TAG);
            } catch (IllegalStateException e) {

            }
        }

    };

    /**
     * Handles the "invalid_status" action the same way, with the user-status error message.
     */
    private BroadcastReceiver invalidStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String message = getString(R.string.invalid_user_status_error_message);
                DialogFragment dialog = MessageDialogFragment.newInstance(message);
                dialog.setShowsDialog(true);
                dialog.show(getSupportFragmentManager(), TAG);
            } catch (IllegalStateException e) {

            }
        }

    };

    /**
     * Handles the "invalid_seed" action the same way, with the seed error message.
     */
    private BroadcastReceiver invalidSeedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                String message = getString(R.string.invalid_seed_error_message);
                DialogFragment dialog = MessageDialogFragment.newInstance(message);
                dialog.setShowsDialog(true);
                dialog.show(getSupportFragmentManager(), TAG);
            } catch (IllegalStateException e) {

            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Receivers stay registered from onStart until onStop, so a broadcast arriving while the
        // activity is paused but still visible still shows a dialog. These action strings must
        // match the ones senders use.
        LocalBroadcastManager.getInstance(this).registerReceiver(invalidSessionReceiver, new IntentFilter("invalid_session"));
        LocalBroadcastManager.getInstance(this).registerReceiver(invalidStatusReceiver, new IntentFilter("invalid_status"));
        LocalBroadcastManager.getInstance(this).registerReceiver(invalidSeedReceiver, new IntentFilter("invalid_seed"));

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registrations in onStart, so no dialog is shown once the activity is
        // stopped.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(invalidSessionReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(invalidStatusReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(invalidSeedReceiver);
    }
}
