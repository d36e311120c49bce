/*
 * Declares what the wallet presenter asks of the screen: navigation targets, status prompts,
 * enabling or hiding each wallet control, progress and tutorial display, and getContext, which the
 * presenter hands to the worker when resending verification.
 */
package com.norlavio.android.wallet;

import android.content.Context;

public interface WalletView {

    Context getContext();

    void navigateToHelpAndSupportScreen();

    void navigateToTransactionsScreen();

    void navigateToTopUpScreen();

    void navigateToCashOutScreen();

    void navigateToWalletActivationScreen();

    void navigateToAdvancedActivation();

    void showVmoneyConnectionFailed();

    void showInactiveWalletPrompt();

    void showPendingActivationLevelOnePrompt();

    void showPendingActivationLevelTwoPrompt();

    void showWalletBlockedPrompt();

    void hideWalletStatus();

    void setLastUpdatedTextVisible(boolean visible);

    void setActivateWalletButtonVisible(boolean visible);

    void setTopUpEnabled(boolean isEnabled);

    void setCashOutEnabled(boolean isEnabled);

    /**
     * Takes no argument; the presenter calls it before each reveal of the wallet info, so the view
     * picks the text itself.
     */
    void setLastUpdatedText();

    void setBalanceClickable(boolean isEnabled);

    void setWalletBalanceCaretVisible(boolean visible);

    void setWalletInfoVisible(boolean visible);

    void showWalletRetrieveProgress();

    void hideWalletRetrieveProgress();

    void showUnverifiedAccountPrompt();

    void showAccountVerificationSuccessPrompt();

    void showWalletActivationTutorial();

    void showWalletBalance();

    void showError();
}
