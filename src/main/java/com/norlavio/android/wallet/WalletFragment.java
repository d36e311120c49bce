/*
 * Shows the user's wallet: balance, activation status, last-update time, and buttons for top-up,
 * cash-out, activation and help. The fragment decides nothing itself; it creates a
 * WalletPresenterImpl, registers it as the click listener on every interactive view, and
 * implements WalletView so the presenter can call back to toggle views, show dialogs and start
 * screens. Balance and last-update values are read from the UserProfileProvider singleton rather
 * than passed in. The presenter is asked to retrieve the wallet in onStart and again in
 * onActivityResult, so the display refreshes whenever the fragment becomes visible or a launched
 * screen returns.
 */
package com.norlavio.android.wallet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlavio.android.R;
import com.norlavio.android.home.helpsupport.HelpSupportActivity;
import com.norlavio.android.home.myaccount.wallet.PersonalDetailsActivity;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.Wallet;
import com.norlavio.android.tutorial.TutorialFragment;
import com.norlavio.android.utils.DialogProvider;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.wallet.activation.AdvancedActivationActivity;
import com.norlavio.android.wallet.history.TransactionHistoryActivity;
import com.norlavio.android.wallet.topup.PaymentMethodSelectionActivity;
import com.flurry.android.FlurryAgent;

/**
 * 
 * @(#)WalletFragment.java
 *
 * 
 * Fragment for wallet
 * 
 */
public class WalletFragment extends Fragment implements WalletView {

	/**
	 * Request codes handed to startActivityForResult and matched in onActivityResult; only top-up
	 * and cash-out get a success dialog there, while every returning request still triggers a
	 * wallet refresh.
	 */
	public static final int BUNDLE_REQUEST_CODE_CASHOUT = 102;
	public static final int BUNDLE_REQUEST_CODE_TOPUP = 101;
	public static final int BUNDLE_REQUEST_CODE_ADVANCED_ACTIVATION = 103;

	private static final String TAG = WalletFragment.class.getName();

	/**
	 * Read from the "from_gifts" argument in onCreate; when true, showWalletActivationTutorial
	 * does nothing. newInstance supplies an empty bundle, so this stays false unless a caller adds
	 * the key.
	 */
	private boolean fromGifts;

	/**
	 * Created in onActivityCreated and used as the listener for all clickable views, as the dialog
	 * listener for the unverified-account prompt, and as the target of retrieveWallet.
	 */
	private WalletPresenter walletPresenter;
	
	private TextView textViewWalletStatusText;
	private TextView textViewWalletBalance;
	private TextView textViewWalletBalanceCurrency;
	private RelativeLayout layoutAmountDetails;
	private ProgressBar progressBarAmount;
	private RelativeLayout layoutAmountIcon;
	private TextView textViewLastUpdated;
	private Button buttonTopUp;
	private Button buttonCashOut;
	private Button buttonActivateWallet;
	
	public static WalletFragment newInstance() {

		WalletFragment fragment = new WalletFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both flags require RESULT_OK, so a cancelled top-up or cash-out shows no dialog but
		// still reaches the refresh below.
		boolean topUp = resultCode == Activity.RESULT_OK && requestCode == BUNDLE_REQUEST_CODE_TOPUP;
		boolean cashOut = resultCode == Activity.RESULT_OK && requestCode == BUNDLE_REQUEST_CODE_CASHOUT;

		if (topUp) {
			// Missing extra yields 0, which matches no case in showTopUpSuccessfulDialog and so
			// gets the generic success message.
			final int paymentMethodId = data.getIntExtra("PAYMENT_METHOD_ID", 0);
			
			showTopUpSuccessfulDialog(paymentMethodId);
		}
		else if (cashOut) {
			showCashOutSuccessfulDialog();
		}
		
		// Refreshes for any request code and result, including activation returns that have no
		// branch above.
		walletPresenter.retrieveWallet(getActivity().getApplicationContext());

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// findItem returns null when the host menu lacks these items; the resulting
		// NullPointerException is swallowed, and any item hidden before the failure stays hidden.
		try {
			menu.findItem(R.id.action_nearby_filter).setVisible(false);
			menu.findItem(R.id.action_search_again).setVisible(false);
		} catch (NullPointerException exception) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			fromGifts = getArguments().getBoolean(
					"from_gifts", false);
		}

		// Without this, onCreateOptionsMenu is never called and the host's filter and search items
		// stay visible.
		setHasOptionsMenu(true);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent and not attached; the fragment manager attaches the returned
		// view itself.
		View view = inflater.inflate(R.layout.fragment_wallet, null, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Must run before initializeViews, which passes walletPresenter to setOnClickListener;
		// swapping the order would register null listeners.
		initializePresenter();

		initializeViews();
		
		FlurryAgent.logEvent("ViewWallet");
	}

	@Override
	public void showVmoneyConnectionFailed() {
		// If the fragment is detached, getActivity or getString fails; every exception is caught,
		// so the dialog is simply not shown.
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			alertDialogBuilder.setTitle(getString(R.string.wallet_info));
			alertDialogBuilder.setMessage(R.string.vmoney_update_failed);
			alertDialogBuilder.setPositiveButton(R.string.button_ok, null);

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
		catch (Exception exception) {
		}		
	}

	@Override
	public void showAccountVerificationSuccessPrompt() {
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			
			alertDialogBuilder.setTitle(getActivity().getTitle());
			alertDialogBuilder.setMessage(R.string.resend_link_message);			
			alertDialogBuilder.setPositiveButton(R.string.button_ok, null);

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
		catch (Exception exception) {
		}		
	}	

	@Override
	public void showWalletActivationTutorial() {
		// The tutorial is skipped when the wallet was opened from the gifts flow.
		if (!fromGifts) {
			try {
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				
				// Tutorial type 1 is the wallet tutorial
				Bundle bundle = new Bundle();
				bundle.putInt("tt", 1);
				
				TutorialFragment tutorialFragment = new TutorialFragment();
				tutorialFragment.setArguments(bundle);
				
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				// Overlays the tutorial on the activity's root container and pushes it onto the
				// back stack, so Back removes it. Committing after state is saved raises
				// IllegalStateException, which is swallowed.
				fragmentTransaction.add(R.id.root, tutorialFragment, "");
				fragmentTransaction.addToBackStack("");
				fragmentTransaction.commit();
				
			} catch (NullPointerException exception) {
			} catch (IllegalStateException exception) {
			}		
		}
	}

	@Override
	public void setWalletBalanceCaretVisible(boolean visible) {
		if (visible) {
			Rect bounds = new Rect();
			bounds.centerX();
			bounds.centerY();

			// getResources requires an attached fragment; when detached, no caret is added.
			if (isAdded()) {
				Drawable drawable = getResources().getDrawable(R.drawable.balance_arrow);
				drawable.setBounds(bounds);
				// Places the arrow at the right end of the balance text at its intrinsic size,
				// separated by the list-item margin.
				textViewWalletBalance.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
				textViewWalletBalance.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.list_item_margin));
			}
		} else {
			// Clears any caret and its padding, so the balance text is no longer offset.
			textViewWalletBalance.setCompoundDrawables(null, null, null, null);
			textViewWalletBalance.setCompoundDrawablePadding(0);
		}
	}	

	@Override
	public void setBalanceClickable(boolean clickable) {
		layoutAmountDetails.setClickable(clickable);
	}

	@Override
	public void setLastUpdatedText() {
		// If no profile is cached, the text is left unchanged. An empty lastUpdate also leaves the
		// previous text. Otherwise the text becomes the localized "last updated" label, a space,
		// then the value.
		UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();

		if (userProfile != null) {
			Wallet wallet = userProfile.getWallet();

			String lastUpdate = wallet.getLastUpdate();
			boolean validLastUpdate = !lastUpdate.equals("");

			if (isAdded() && validLastUpdate) {
				textViewLastUpdated.setText(getString(R.string.last_updated) + " "	+ wallet.getLastUpdate());
			}
		}
	}

	@Override
	public void setLastUpdatedTextVisible(boolean visible) {
		// GONE removes the view from layout, so the views below shift up instead of leaving a gap.
		int visibilityFlag = visible ? View.VISIBLE : View.GONE;
		textViewLastUpdated.setVisibility(visibilityFlag);
	}

	@Override
	public void showUnverifiedAccountPrompt() {
		// The presenter implements DialogInterface.OnClickListener, so it receives the dialog's
		// button presses.
		DialogProvider.showUnverifiedAccountDialog(getActivity(), walletPresenter);
	}

	@Override
	public void hideWalletStatus() {
		textViewWalletStatusText.setVisibility(View.GONE);
	}

	@Override
	public void setActivateWalletButtonVisible(boolean visible) {
		if (visible) {
			buttonActivateWallet.setVisibility(View.VISIBLE);
		}
		else {
			buttonActivateWallet.setVisibility(View.GONE);
		}
	}

	@Override
	public void setWalletInfoVisible(boolean visible) {
		// Balance views and progress bar are mutually exclusive: true shows amount, currency and
		// icon and hides the spinner; false shows only the spinner.
		if (visible) {
			textViewWalletBalanceCurrency.setVisibility(View.VISIBLE);
			textViewWalletBalance.setVisibility(View.VISIBLE);
			layoutAmountIcon.setVisibility(View.VISIBLE);
			progressBarAmount.setVisibility(View.GONE);
		}
		else {
			textViewWalletBalanceCurrency.setVisibility(View.GONE);
			textViewWalletBalance.setVisibility(View.GONE);
			layoutAmountIcon.setVisibility(View.GONE);
			progressBarAmount.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void showWalletBalance() {
		// A missing profile, wallet or currency throws NullPointerException, and a detached
		// fragment makes getString throw IllegalStateException. Both are swallowed, and any view
		// updates made before the failure remain.
		try {
			UserProfileProvider userProfileProvider = UserProfileProvider.getInstance();
			Wallet wallet = userProfileProvider.getUserProfile().getWallet();

			textViewWalletBalance.setText(wallet.getAmount());
			textViewWalletBalance.setVisibility(View.VISIBLE);
			textViewWalletBalanceCurrency.setText(getString(R.string.available_balance_in) + " "
					+ wallet.getBaseCurrency().getCurrencyCode());
			textViewWalletBalanceCurrency.setVisibility(View.VISIBLE);
			progressBarAmount.setVisibility(View.GONE);
			layoutAmountIcon.setVisibility(View.VISIBLE);

		} catch (IllegalStateException exception) {
		} catch (NullPointerException exception) {
		}
	}

	@Override
	public void setTopUpEnabled(boolean enabled) {
		buttonTopUp.setEnabled(enabled);
	}

	@Override
	public void setCashOutEnabled(boolean enabled) {
		buttonCashOut.setEnabled(enabled);
	}

	@Override
	public void navigateToCashOutScreen() {
		Intent intent = new Intent(getActivity(), PaymentMethodSelectionActivity.class);
		// Cash-out reuses the payment-method selection screen, told apart from top-up by the
		// extras and the request code.
		intent.putExtra("bundle_key_topup", false);

		startActivityForResult(intent, BUNDLE_REQUEST_CODE_CASHOUT);
	}
	
	@Override
	public void navigateToAdvancedActivation() {
		Intent intent = new Intent(getActivity(), AdvancedActivationActivity.class);
		startActivityForResult(intent, BUNDLE_REQUEST_CODE_ADVANCED_ACTIVATION);
	}	

	@Override
	public void showInactiveWalletPrompt() {
		// Unlike the pending and blocked prompts below, this one shows the activate button.
		buttonActivateWallet.setVisibility(View.VISIBLE);
		textViewWalletStatusText.setVisibility(View.VISIBLE);
		textViewWalletStatusText.setText(R.string.wallet_status_level_1_inactive);
	}

	@Override
	public void navigateToTopUpScreen() {
		Intent intent = new Intent(getActivity(), PaymentMethodSelectionActivity.class);
		intent.putExtra("TOP_UP", true);

		startActivityForResult(intent, BUNDLE_REQUEST_CODE_TOPUP);
	}
	
	@Override
	public void navigateToWalletActivationScreen() {
		Intent intent = new Intent(getActivity(), PersonalDetailsActivity.class);
		intent.putExtra("wallet_activation_mode", true);

		// This request code is not one of the three above, so a return from activation only
		// triggers a refresh.
		startActivityForResult(intent, PersonalDetailsActivity.REQUEST_CODE_ACTIVATION_SENT);
	}	

	@Override
	public void showPendingActivationLevelOnePrompt() {
		// Pending and blocked states hide the activate button so activation cannot be started
		// again.
		textViewWalletStatusText.setText(R.string.wallet_status_level_1_pending);
		textViewWalletStatusText.setVisibility(View.VISIBLE);
		buttonActivateWallet.setVisibility(View.GONE);
	}

	@Override
	public void showPendingActivationLevelTwoPrompt() {
		textViewWalletStatusText.setText(R.string.wallet_status_level_2_pending);
		textViewWalletStatusText.setVisibility(View.VISIBLE);
		buttonActivateWallet.setVisibility(View.GONE);
	}

	@Override
	public void showWalletBlockedPrompt() {
		textViewWalletStatusText.setText(R.string.wallet_status_blocked);
		textViewWalletStatusText.setVisibility(View.VISIBLE);
		buttonActivateWallet.setVisibility(View.GONE);
	}

	/**
	 * Left empty: presenter calls to show or hide retrieval progress and errors have no visible
	 * effect in this fragment.
	 */
	@Override
	public void showWalletRetrieveProgress() {
	}

	@Override
	public void hideWalletRetrieveProgress() {
	}

	@Override
	public void showError() {
	}

	/**
	 * Returns the application context instead of the activity; getActivity must be non-null, so
	 * this may only be called while the fragment is attached.
	 */
	@Override
	public Context getContext() {
		return getActivity().getApplicationContext();
	}
	
	@Override
	public void navigateToTransactionsScreen() {
		Intent intent = new Intent(getActivity(), TransactionHistoryActivity.class);
		getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		startActivity(intent);
	}
	
	@Override
	public void navigateToHelpAndSupportScreen() {
		Intent intent = new Intent(getActivity(), HelpSupportActivity.class);
		startActivity(intent);		
	}

	@Override
	public void onStart() {
		super.onStart();

		// Paired with onEndSession in onStop, so each analytics session spans one visible period.
		FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");	
		
		// Runs on every start, so returning from another activity or from the background refetches
		// the wallet.
		walletPresenter.retrieveWallet(getActivity().getApplicationContext());
	}

	@Override
	public void onStop() {
		super.onStop();
	
		FlurryAgent.onEndSession(getActivity());		
	}	

	private void initializePresenter() {
		walletPresenter = new WalletPresenterImpl(this);
	}

	private void initializeViews() {
		// getView is non-null here because onCreateView has already returned the inflated layout.
		// All clickable views share one presenter listener, so the presenter must tell them apart
		// itself.
		buttonCashOut = (Button) getView().findViewById(R.id.buttonCashOut);
		buttonCashOut.setOnClickListener(walletPresenter);
		
		buttonTopUp = (Button) getView().findViewById(R.id.buttonTopUp);
		buttonTopUp.setOnClickListener(walletPresenter);
		
		textViewWalletStatusText = (TextView) getView().findViewById(R.id.walletStatusText);
		textViewWalletBalance = (TextView) getView().findViewById(R.id.walletBalanceAmount);
		textViewWalletBalanceCurrency = (TextView) getView().findViewById(R.id.walletBalanceCurrency);		
		
		Button buttonTopUp = (Button) getView().findViewById(R.id.buttonTopUp);
		buttonTopUp.setOnClickListener(walletPresenter);
		
		TextView textViewHelpAndSupport = (TextView) getView().findViewById(R.id.textViewHelpSupport);
		textViewHelpAndSupport.setOnClickListener(walletPresenter);		
		
		progressBarAmount = (ProgressBar) getView().findViewById(R.id.progressBarAmount);
		layoutAmountIcon = (RelativeLayout) getView().findViewById(R.id.layoutAmountIcon);
		
		layoutAmountDetails = (RelativeLayout) getView().findViewById(R.id.layoutAmountDetails);
		layoutAmountDetails.setOnClickListener(walletPresenter);
		
		buttonActivateWallet = (Button) getView().findViewById(R.id.walletActivate);
		buttonActivateWallet.setOnClickListener(walletPresenter);		
		
		// The last-updated text gets no listener; only its text and visibility change.
		textViewLastUpdated = (TextView) getView().findViewById(R.id.textViewWalletLastUpdated);	
		
		
	}
	
	private void showTopUpSuccessfulDialog(int paymentMethodId) {
		// Default for any id not matched below, including 0 from a missing extra.
		String message = getString(R.string.wallet_topup_success_others);
		
		// Payment method ids: 6 payment center, 7 GCash, 8 scratch card
		switch (paymentMethodId) {
			case Wallet.TOP_UP_TYPE_PAYMENT_CENTERS:
				message = getString(R.string.wallet_topup_success_payment_center);
				break;
			case Wallet.TOP_UP_TYPE_GCASH:
				message = getString(R.string.wallet_topup_success_gcash);
				break;
			case Wallet.TOP_UP_TYPE_SCRATCH_CARD:
				message = getString(R.string.wallet_topup_success_scratch_card);
				break;
		}
		
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			alertDialogBuilder.setTitle(R.string.success);
			alertDialogBuilder.setMessage(message);
			alertDialogBuilder.setPositiveButton(R.string.button_ok, null);
			// The dialog cannot be dismissed by Back or an outside tap; the user must press OK.
			alertDialogBuilder.setCancelable(false);

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
		catch (Exception exception) {
		}
	}
	
	private void showCashOutSuccessfulDialog() {
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			alertDialogBuilder.setTitle(R.string.success);
			// Same non-cancelable pattern as the top-up dialog, with a fixed message because
			// cash-out has no payment-method variants.
			alertDialogBuilder.setMessage(R.string.wallet_cashout_success);
			alertDialogBuilder.setPositiveButton(R.string.button_ok, null);
			alertDialogBuilder.setCancelable(false);

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
		catch (Exception exception) {
		}    
	}    	
}
