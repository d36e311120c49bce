/*
 * Contract for the main screen's presenter. It covers network checks and their two outcomes, user
 * login, startup loading and notification handling. Connection-request actions go to the worker,
 * while removeNotificationFromList and updateNotificationList carry results back to the view.
 */
package com.norlavio.android.main;

import com.norlavio.android.models.Notification;
import com.norlavio.android.models.UserProfile;

import java.util.List;

public interface MainActivityPresenter
{
    void showError();

    void checkNetworkConnection();
    void hasInternetConnection();
    void hasNoInternetConnection();

    void loginUser(UserProfile userProfile);

    void loadStartupComponents();

    void updateNotificationList(List<Notification> notificationList);

    void acceptConnectionRequest(Notification notification);
    void declineConnectionRequest(Notification notification);
    void blockConnectionRequest(Notification notification);
    void deleteNotification(Notification notification);
    void removeNotificationFromList(Notification notification);
}
