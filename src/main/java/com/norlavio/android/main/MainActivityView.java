/*
 * Operations the main screen exposes to its presenter: setting up controls, listeners, fragments
 * and the notification list; switching fragments; the drawer and error display; connection-status
 * banners; notification list edits, badge and progress; and the push-notification tutorial. In the
 * shown presenter, initNetworkDependentElements runs after a successful connectivity check and
 * showNoInternetConnectionStatus after a failed one.
 */
package com.norlavio.android.main;

import com.norlavio.android.models.Notification;

import java.util.List;

public interface MainActivityView
{
    void initControls();
    void initListeners();

    void initFragments();
    void initNotificationsList();

    void loadMenuFragment(boolean refresh);

    void loadHomeFragment();
    void loadPeopleFragment();
    void loadConnectFragment();
    void loadMessageFragment();
    void loadWalletFragment();

    void navigateToContacts();

    void showError();

    void toggleDrawer();

    void showNoNetworkConnectionStatus();
    void showNoInternetConnectionStatus();
    void initNetworkDependentElements();
    void showConnectingStatus();
    void showDisconnectedStatus();
    void showReconnectedStatus();
    void hideConnectionStatus();

    void addItemsToNotificationList(List<Notification> notificationList);
    void addItemToNotificationList(Notification notification);
    void removeItemFromNotificationList(Notification notification);

    void updateNotificationList();
    void updateNotificationBadge();
    void showNotificationProgress();
    void hideNotificationProgress();

    void showPushNotificationTutorial();
}
