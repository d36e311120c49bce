/*
 * Relays between the main screen and a MainActivityWorkerImpl it creates with the same Activity.
 * Network checks, login, startup loading and notification actions are forwarded to the worker. The
 * worker holds this presenter and calls back methods such as hasInternetConnection,
 * updateNotificationList or removeNotificationFromList, which update the view. Calls therefore
 * flow from view to presenter to worker, and back through the presenter.
 */
package com.norlavio.android.main;

import android.app.Activity;

import com.norlavio.android.models.Notification;
import com.norlavio.android.models.UserProfile;

import java.util.List;

public class MainActivityPresenterImpl implements MainActivityPresenter
{
    Activity context;
    MainActivityView mainActivityView;
    MainActivityWorker mainActivityWorker;

    public MainActivityPresenterImpl(final Activity context, final MainActivityView mainActivityView)
    {
        this.context = context;
        this.mainActivityView = mainActivityView;
        // The worker gets this presenter as its callback target, and it is built in the
        // constructor so it exists before any forwarding method can run.
        mainActivityWorker = new MainActivityWorkerImpl(context, this);
    }

    @Override
    public void showError()
    {
    }

    @Override
    public void checkNetworkConnection()
    {
        mainActivityWorker.checkNetworkConnection();
    }

    @Override
    public void hasInternetConnection()
    {
        // Called by the worker after a successful connectivity check; the failing path only shows
        // a status and initializes nothing.
        mainActivityView.initNetworkDependentElements();
    }

    @Override
    public void hasNoInternetConnection()
    {
        mainActivityView.showNoInternetConnectionStatus();
    }

    @Override
    public void loginUser(UserProfile userProfile)
    {
        mainActivityWorker.loginUser(userProfile);
    }

    @Override
    public void loadStartupComponents()
    {
        mainActivityWorker.loadStartupComponents();
    }

    @Override
    public void updateNotificationList(final List<Notification> notificationList)
    {
        // The badge is refreshed after the whole batch is added, so it is updated once per load
        // rather than once per item.
        mainActivityView.addItemsToNotificationList(notificationList);
        mainActivityView.updateNotificationBadge();
    }

    @Override
    public void acceptConnectionRequest(final Notification notification)
    {
        mainActivityWorker.acceptConnectionRequest(notification);
    }

    @Override
    public void declineConnectionRequest(final Notification notification)
    {
        mainActivityWorker.declineConnectionRequest(notification);
    }

    @Override
    public void blockConnectionRequest(final Notification notification)
    {
        mainActivityWorker.blockConnectionRequest(notification);
    }

    @Override
    public void deleteNotification(final Notification notification)
    {
        mainActivityWorker.deleteNotification(notification);
    }

    @Override
    public void removeNotificationFromList(final Notification notification)
    {
        // Only updates the view. The worker's deleteNotification calls this before queuing the
        // persistence tasks, so the item leaves the list at once.
        mainActivityView.removeItemFromNotificationList(notification);
    }
}
