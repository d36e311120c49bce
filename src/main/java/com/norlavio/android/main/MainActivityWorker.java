/*
 * Background work behind the main screen: the connectivity check, login, loading startup data, and
 * the server and storage side of accepting, declining, blocking or deleting connection-request
 * notifications.
 */
package com.norlavio.android.main;

import com.norlavio.android.models.Notification;
import com.norlavio.android.models.UserProfile;

public interface MainActivityWorker
{
    void checkNetworkConnection();
    void loginUser(UserProfile userProfile);

    void loadStartupComponents();

    void acceptConnectionRequest(final Notification notification);
    void declineConnectionRequest(final Notification notification);
    void blockConnectionRequest(final Notification notification);
    void deleteNotification(final Notification notification);
}
