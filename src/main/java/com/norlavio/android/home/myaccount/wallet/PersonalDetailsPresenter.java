/*
 * Combines every listener the personal details screen registers into one interface, so a single
 * presenter object handles clicks, text changes, editor actions, the checkbox, dialogs, date
 * picks, PIN creation, location search, wallet events and KYC retrieval, plus three methods of its
 * own.
 */
package com.norlavio.android.home.myaccount.wallet;

import android.content.DialogInterface;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norlavio.android.location.search.OnLocationSearchListener;
import com.norlavio.android.registration.DateSetListener;
import com.norlavio.android.utils.PinCreateDialog;
import com.norlavio.android.wallet.OnVmoneyEventListener;

public interface PersonalDetailsPresenter
extends DateSetListener, TextView.OnEditorActionListener, PinCreateDialog.OnPinCreateDialogListener,
View.OnClickListener, DialogInterface.OnClickListener, CompoundButton.OnCheckedChangeListener, TextWatcher,
OnLocationSearchListener, OnVmoneyEventListener, OnKycProfileRetrieveListener {

  void onActivationSendingFailed();

  void onActivationSent();

  void retrieveKycProfile();
}
