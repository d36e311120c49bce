package com.norlavio.android.wallet.prepaid.load;

/**
 * A view layer to handle events for loading prepaid cards
 * <p>
 */
public interface LoadMasterCardView {
    /**
     * showProgress and hideProgress bracket one load request.
     */
    void showProgress();
    void hideProgress();
    void showMessage(String message);
    void showLoadConfirmationDialog();
    void showDailyLimitExceededDialog();
    void showInsufficientBalanceDialog();
    void showGenericError();
    void showSessionExpired();
    void navigateBack();
}
