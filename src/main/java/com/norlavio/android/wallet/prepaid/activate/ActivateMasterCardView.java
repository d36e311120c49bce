/*
 * Screen operations driven by the activation presenter, which shows progress before a request and
 * hides it before each outcome is displayed.
 */
package com.norlavio.android.wallet.prepaid.activate;

public interface ActivateMasterCardView {

    void showProgress();

    void hideProgress();

    void navigateBack();

    void showMessage(String message);

    void showSessionExpired();

    void showGenericError();

    void showInsufficientBalanceDialog();

    void showDailyLimitExceededDialog();

    void showInvalidActivationKeyDialog();

    void showActivationConfirmationDialog();
}
