/*
 * Drives the wallet screen. It tells the view to show progress, then asks a WalletWorkerImpl,
 * created here with this presenter as its listener, to fetch the wallet over the network. On each
 * callback it reveals the balance and sets prompts, buttons and navigation from the wallet status
 * and user status held by UserProfileProvider. When the network fetch fails, or the profile's
 * wallet data can't be read, it falls back to the worker's locally saved copy, which calls back
 * into onWalletRetrieve(false). Clicks on the wallet controls and on the resend-link dialog read
 * the same shared user profile.
 */
package com.norlavio.android.wallet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.norlavio.android.R;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.Wallet;
import com.norlavio.android.utils.data.SharedPreferencesProvider;
import com.norlavio.android.utils.data.UserProfileProvider;

/**
 * Presenter class for Wallet related features.
 */
public class WalletPresenterImpl implements WalletPresenter {

    private WalletView walletView;
    /**
     * Created once by the constructor and never replaced; because it holds this presenter as its
     * callback target, every result arrives through the on... methods below.
     */
    private WalletWorker walletWorker;

    public WalletPresenterImpl(WalletView walletView) {
        this.walletView = walletView;
        walletWorker = new WalletWorkerImpl(this);
    }

    @Override
    public void retrieveWallet(Context context) {
        // Hides the last-updated text and wallet info until a callback arrives; the retrieve
        // callbacks below show the info again and hide the progress.
        walletView.setLastUpdatedTextVisible(false);
        walletView.setWalletInfoVisible(false);
        walletView.showWalletRetrieveProgress();
        walletWorker.retrieveWallet(context);
    }

    /**
     * Shows the activation tutorial while the stored seen flag is false; this class never sets
     * that flag, so it shows again on each callback that calls this method while the flag stays
     * false.
     */
    private void showTutorialsIfNeeded() {
        boolean shouldShowWalletActivationTutorial = !SharedPreferencesProvider.isWalletActivationTutorialSeen();
        if (shouldShowWalletActivationTutorial) {
            walletView.showWalletActivationTutorial();
        }
    }

    /**
     * The worker calls this after a successful network fetch has written the wallet into the
     * shared profile.
     */
    @Override
    public void onWalletRetrieve() {
        showTutorialsIfNeeded();

        walletView.setLastUpdatedText();
        walletView.hideWalletRetrieveProgress();
        walletView.showWalletBalance();
        walletView.setWalletInfoVisible(true);

        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        // A NullPointerException from a missing profile, wallet, wallet status or user status
        // sends the screen to onWalletRetrieveFailed, which loads the saved copy instead.
        try {
            String walletStatus = userProfile.getWallet().getStatus();
            // At most one status-specific view set runs; a status matching none of these six
            // strings, such as a value missing from the saved copy, leaves the controls as they
            // were.
            if (walletStatus.equals("Inactive")) {
                showInactiveWalletViews();
            } else if (walletStatus.equals("Pending Activation Level 1")) {
                showPendingLevelOneWalletViews();
            } else if (walletStatus.equals("Active Level 1")) {
                showActiveLevelOneWalletViews();
            } else if (walletStatus.equals("Pending Activation Level 2")) {
                showPendingLevelTwoWalletViews();
            } else if (walletStatus.equals("Active Level 2")) {
                showActiveLevelTwoWalletViews();
            } else if (walletStatus.equals("Blocked")) {
                showBlockedWalletViews();
            }

            // Runs after the wallet-status views so it overrides them: a 'Pending Activation Level
            // 2' wallet enables top-up, but a 'Disabled' user then turns top-up and cash-out off
            // again. In the other order the wallet views would re-enable them.
            String userStatus = userProfile.getStatus();
            if (userStatus.equals("Inactive")
                    || userStatus.equals("Disabled")
                    || userStatus.equals("Blocked")) {
                walletView.setTopUpEnabled(false);
                walletView.setCashOutEnabled(false);
            }

        } catch (NullPointerException e) {
            onWalletRetrieveFailed();
        }
    }

    /**
     * Same steps as onWalletRetrieve(); the worker's local fallback calls this with false.
     */
    @Override
    public void onWalletRetrieve(boolean isNetworkErrorShown) {
        showTutorialsIfNeeded();

        walletView.setLastUpdatedText();
        walletView.hideWalletRetrieveProgress();
        walletView.showWalletBalance();
        walletView.setWalletInfoVisible(true);

        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        try {
            String walletStatus = userProfile.getWallet().getStatus();
            if (walletStatus.equals("Inactive")) {
                showInactiveWalletViews();
            } else if (walletStatus.equals("Pending Activation Level 1")) {
                showPendingLevelOneWalletViews();
            } else if (walletStatus.equals("Active Level 1")) {
                showActiveLevelOneWalletViews();
            } else if (walletStatus.equals("Pending Activation Level 2")) {
                showPendingLevelTwoWalletViews();
            } else if (walletStatus.equals("Active Level 2")) {
                showActiveLevelTwoWalletViews();
            } else if (walletStatus.equals("Blocked")) {
                showBlockedWalletViews();
            }

            String userStatus = userProfile.getStatus();
            if (userStatus.equals("Inactive")
                    || userStatus.equals("Disabled")
                    || userStatus.equals("Blocked")) {
                walletView.setTopUpEnabled(false);
                walletView.setCashOutEnabled(false);
            }
        } catch (NullPointerException e) {
            // With false, a read failure stops here; calling onWalletRetrieveFailed would ask the
            // worker for the local copy again, which calls back here with false, repeating without
            // end.
            if (isNetworkErrorShown) {
                onWalletRetrieveFailed();
            }
        }
    }

    /**
     * Reached on network failure, an unrecognized response code or a profile read error; it
     * reveals the wallet area, then asks the worker for the saved copy, whose result comes back
     * through onWalletRetrieve(false), or onWalletRetrieveLocallyFailed when the copy belongs to
     * another user.
     */
    @Override
    public void onWalletRetrieveFailed() {
        showTutorialsIfNeeded();

        walletView.setLastUpdatedText();
        walletView.hideWalletRetrieveProgress();
        walletView.showWalletBalance();
        walletView.setWalletInfoVisible(true);

        walletWorker.retrieveWalletLocally();
    }

    @Override
    public void onWalletRetrieveLocallyFailed() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Cash-out opens the cash-out screen only for an 'Active Level 2' wallet; see
            // navigateByWalletLevel.
            case R.id.buttonCashOut:
                navigateByWalletLevel();
                break;
            case R.id.buttonTopUp:
                walletView.navigateToTopUpScreen();
                break;
            case R.id.layoutAmountDetails:
                walletView.navigateToTransactionsScreen();
                break;
            case R.id.textViewHelpSupport:
                walletView.navigateToHelpAndSupportScreen();
                break;
            case R.id.walletActivate:
                UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
                String userStatus = userProfile.getStatus();
                // A null user status counts as unverified, like 'Inactive', so it shows the prompt
                // instead of throwing on equals.
                boolean isAccountUnverified = userStatus == null || userStatus.equals("Inactive");
                if (isAccountUnverified) {
                    walletView.showUnverifiedAccountPrompt();
                } else {
                    walletView.navigateToWalletActivationScreen();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Assumes every dialog routed here is an AlertDialog; the resend runs only when the
        // positive button carries the resend-link label and was the one pressed, so other dialogs
        // sharing this listener do nothing.
        AlertDialog alertDialog = (AlertDialog) dialog;
        boolean isResendActivationButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().equals(alertDialog.getContext().getString(R.string.resend_link));
        boolean isResendOkButtonClicked = whichButton == AlertDialog.BUTTON_POSITIVE;
        if (isResendActivationButton && isResendOkButtonClicked) {
            walletWorker.resendAccountVerification(walletView.getContext());
            // The success prompt appears as soon as the request is queued; the worker sends it
            // with no listener, so no result reaches this presenter.
            walletView.showAccountVerificationSuccessPrompt();
        }
    }

    /**
     * Both vMoney error codes from the worker land here; progress is hidden, but the wallet info
     * stays hidden as retrieveWallet left it and no local fallback is tried.
     */
    @Override
    public void onVmoneyConnectionFailed() {
        showTutorialsIfNeeded();

        walletView.hideWalletRetrieveProgress();
        walletView.showVmoneyConnectionFailed();
    }

    /**
     * This callback and onVmoneyMobileNumberAlreadyUsed below only run the tutorial check and
     * change no wallet controls.
     */
    @Override
    public void onVmoneySignUpFailed() {
        showTutorialsIfNeeded();
    }

    @Override
    public void onVmoneyMobileNumberAlreadyUsed() {
        showTutorialsIfNeeded();
    }

    /**
     * Each show...WalletViews method sets the same six controls plus a status prompt, so switching
     * status fully replaces the earlier state; only the two Active states and Pending Level 2 make
     * the balance clickable and show the last-updated text.
     */
    private void showInactiveWalletViews() {
        walletView.showInactiveWalletPrompt();
        walletView.setActivateWalletButtonVisible(true);
        walletView.setCashOutEnabled(false);
        walletView.setTopUpEnabled(false);
        walletView.setBalanceClickable(false);
        walletView.setLastUpdatedTextVisible(false);
        walletView.setWalletBalanceCaretVisible(false);
    }

    private void showActiveLevelOneWalletViews() {
        walletView.hideWalletStatus();
        walletView.setActivateWalletButtonVisible(false);
        walletView.setCashOutEnabled(true);
        walletView.setTopUpEnabled(true);
        walletView.setBalanceClickable(true);
        walletView.setLastUpdatedTextVisible(true);
        walletView.setWalletBalanceCaretVisible(true);
    }

    private void showPendingLevelOneWalletViews() {
        walletView.showPendingActivationLevelOnePrompt();
        walletView.setActivateWalletButtonVisible(false);
        walletView.setCashOutEnabled(false);
        walletView.setTopUpEnabled(false);
        walletView.setBalanceClickable(false);
        walletView.setLastUpdatedTextVisible(false);
        walletView.setWalletBalanceCaretVisible(false);
    }

    /**
     * Pending Level 2 keeps top-up and the balance details usable but blocks cash-out until the
     * wallet reaches Active Level 2.
     */
    private void showPendingLevelTwoWalletViews() {
        walletView.showPendingActivationLevelTwoPrompt();
        walletView.setActivateWalletButtonVisible(false);
        walletView.setCashOutEnabled(false);
        walletView.setTopUpEnabled(true);
        walletView.setBalanceClickable(true);
        walletView.setLastUpdatedTextVisible(true);
        walletView.setWalletBalanceCaretVisible(true);
    }

    private void showActiveLevelTwoWalletViews() {
        walletView.hideWalletStatus();
        walletView.setActivateWalletButtonVisible(false);
        walletView.setCashOutEnabled(true);
        walletView.setTopUpEnabled(true);
        walletView.setBalanceClickable(true);
        walletView.setLastUpdatedTextVisible(true);
        walletView.setWalletBalanceCaretVisible(true);
    }

    /**
     * Unlike the other locked states, Blocked keeps the balance caret visible while making the
     * balance unclickable.
     */
    private void showBlockedWalletViews() {
        walletView.setActivateWalletButtonVisible(false);
        walletView.showWalletBlockedPrompt();
        walletView.setCashOutEnabled(false);
        walletView.setTopUpEnabled(false);
        walletView.setBalanceClickable(false);
        walletView.setLastUpdatedTextVisible(false);
        walletView.setWalletBalanceCaretVisible(true);
    }

    private void navigateByWalletLevel() {
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        Wallet wallet = userProfile.getWallet();
        // Any status other than exactly 'Active Level 2', including 'Active Level 1', leads to
        // advanced activation.
        boolean isActiveLevelTwo = wallet.getStatus().equals("Active Level 2");
        if (isActiveLevelTwo) {
            walletView.navigateToCashOutScreen();
        } else {
            walletView.navigateToAdvancedActivation();
        }
    }
}
