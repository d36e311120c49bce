/*
 * Static helpers that each build an AlertDialog from string resources and show it at once, for
 * account verification, image capture, date, KYC, wallet activation and generic errors. Every
 * method wraps building and showing in a try that swallows any Exception, so callers get no signal
 * on whether the dialog appeared. Buttons without a listener only dismiss the dialog, while
 * buttons with one forward the click to the caller.
 */
package com.norlavio.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.norlavio.android.R;
import com.norlavio.android.home.myaccount.wallet.PersonalDetailsPresenterImpl;

public class DialogProvider {

	/**
	 * Both buttons share one listener, so it must tell resend from OK by the which argument,
	 * DialogInterface.BUTTON_POSITIVE versus BUTTON_NEGATIVE.
	 */
	public static void showUnverifiedAccountDialog(Context c, DialogInterface.OnClickListener listener) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			builder.setMessage(c.getString(R.string.wallet_activation_unverified_account_reminder));
			builder.setTitle(c.getString(R.string.change_email_success_title));
			builder.setPositiveButton(R.string.resend_link, listener);
			builder.setNegativeButton(R.string.button_ok, listener);
			builder.create().show();
		} catch (Exception ignored) {}
	}

	public static void showImageCaptureFailurePrompt(Context c) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			builder.setIcon(R.drawable.ic_action_error);
			builder.setMessage(c.getString(R.string.take_picture_failed));
			builder.setTitle(c.getString(R.string.error));
			builder.setPositiveButton(R.string.button_ok, null);
			builder.create().show();
		} catch (Exception ignored) {}
	}

	public static void showDateIsBeforeTresholdDialog(Context c) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			builder.setTitle(c.getString(R.string.error));
			builder.setMessage(c.getString(R.string.date_error_treshold));
			builder.setPositiveButton(R.string.button_ok, null);
			builder.create().show();
		} catch (Exception ignored) {}
	}

	/**
	 * Unlike the other error dialogs, the OK click is forwarded to the caller's listener, so the
	 * caller can react once the user acknowledges.
	 */
	public static void showKycRetrieveFailedDialog(Context c, DialogInterface.OnClickListener listener) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			builder.setTitle(c.getString(R.string.wallet_info));
			builder.setMessage(c.getString(R.string.wallet_kyc_retrieve_failed));
			builder.setPositiveButton(R.string.button_ok, listener);
			builder.create().show();
		} catch (Exception ignored) {}
	}

	public static void showWalletActivationCountryRestrictionReminderDialog(Context c, final PersonalDetailsPresenterImpl.ActivationRequestListener l) {
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			builder.setTitle(c.getString(R.string.activate_wallet_reminder));
			builder.setMessage(R.string.wallet_activation_country_restriction_reminder);
			// The neutral button routes the click to the activation listener's onOkClick; l must
			// be final to be captured, and it is called only on click, after this method has
			// returned.
			builder.setNeutralButton(c.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					l.onOkClick();
				}
			});
			builder.create().show();
		}catch (Exception ignored){}
	}

	public static void showGenericErrorDialog(Context c) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			builder.setMessage(R.string.generic_error_message);
			builder.setTitle(R.string.error);
			builder.setNeutralButton(c.getString(R.string.button_ok), null);
			builder.create().show();
		} catch (Exception ignored) {}
	}

}
