package com.norlavio.android.main.menu;

/**
 * Each select method highlights one tab and disables it.
 */
public interface MenuFragmentView {

    void showLoginPrompt();

    void selectHomeMenuButton();
    void selectWalletMenuButton();
    void selectMessagesMenuButton();
    void selectPeopleMenuButton();
    void selectConnectMenuButton();

    void updateNotificationBadge();
}
