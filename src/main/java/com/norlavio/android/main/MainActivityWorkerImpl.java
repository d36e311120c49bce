/*
 * Runs the main screen's background work for its presenter, each job as a task on a shared thread
 * pool, with results returned through anonymous listeners. Connectivity results are stored in
 * NetworkStateProvider and reported to the presenter. Startup loading fills ContactProvider and
 * GiftProvider and hands sorted notifications to the presenter, each only when its cache is empty
 * or not loaded. Connection-request actions send presence requests, and blocks also update the
 * privacy list and delete conversations; each action then finishes with deleteNotification, which
 * removes the item from the view before persisting the deletion.
 */
package com.norlavio.android.main;

import android.app.Activity;
import android.os.AsyncTask;

import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.messaging.conversations.list.actions.DeleteConversationsAsync;
import com.norlavio.android.models.Notification;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.BaseUser;
import com.norlavio.android.models.api.gift.CheersGift;
import com.norlavio.android.utils.AsyncTaskListener;
import com.norlavio.android.utils.NetworkStateChecker;
import com.norlavio.android.utils.NotificationComparator;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.data.GiftProvider;
import com.norlavio.android.utils.data.NetworkStateProvider;
import com.norlavio.android.utils.data.NotificationProvider;
import com.norlavio.android.utils.data.SharedPreferencesProvider;
import com.norlavio.android.utils.xmpp.ContactProvider;
import com.norlavio.android.utils.xmpp.LoginHelper;
import com.norlavio.android.utils.xmpp.PrivacyListHolder;
import com.norlavio.android.workers.CheckGiftsAsync;
import com.norlavio.android.workers.GetNotificationsAsync;
import com.norlavio.android.workers.LoadContactsAsync;
import com.norlavio.android.workers.LoadGiftsAsync;
import com.norlavio.android.workers.PersistDeleteNotificationAsync;
import com.norlavio.android.workers.PersistDeleteNotificationTrackerTask;
import com.norlavio.android.workers.SendRemoveRequestAsync;
import com.norlavio.android.workers.SendSubscribedRequestAsync;
import com.norlavio.android.workers.SendUnsubscribedRequestAsync;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

public class MainActivityWorkerImpl implements MainActivityWorker
{
    private final String TAG = MainActivityWorkerImpl.class.getSimpleName();

    private Activity context;
    private MainActivityPresenter mainActivityPresenter;

    public MainActivityWorkerImpl(Activity context, MainActivityPresenter mainActivityPresenter)
    {
        this.context = context;
        this.mainActivityPresenter = mainActivityPresenter;
    }

    @Override
    public void checkNetworkConnection()
    {
        // The result is written to the app-wide NetworkStateProvider before the presenter is told,
        // so readers of that provider agree with the screen. A task error is treated as no
        // connection.
        NetworkStateChecker task = new NetworkStateChecker(context, new AsyncTaskListener()
        {
            @Override
            public void onTaskSuccess(Object object)
            {
                // The task must deliver a Boolean here, because it is unboxed directly.
                final boolean connected = (boolean) object;

                // Set the connection state of this application
                NetworkStateProvider.getInstance().setConnected(connected);

                if (connected)
                    mainActivityPresenter.hasInternetConnection();
                else
                    mainActivityPresenter.hasNoInternetConnection();
            }

            @Override
            public void onTaskSuccess()
            {
            }

            @Override
            public void onTaskError()
            {
                NetworkStateProvider.getInstance().setConnected(false);

                mainActivityPresenter.hasNoInternetConnection();
            }
        });

        try
        {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        catch (RejectedExecutionException e)
        {

        }
    }

    @Override
    public void loginUser(final UserProfile userProfile)
    {
        LoginHelper.getInstance().loginUser();
    }

    @Override
    public void loadStartupComponents()
    {
        // The three loads start independently, and each does nothing if its data is already
        // cached, so a repeat call fetches only what is still missing.
        loadContacts();
        loadGifts();
        loadNotifications();
    }

    @Override
    public void acceptConnectionRequest(final Notification notification)
    {
        String jid = notification.getJid();
        // The username sent with the acceptance is derived from the notification's JID by
        // StringHelper, while the profile name is passed as stored.
        String username = StringHelper.extractNameFromJid(jid);
        String profileName = notification.getProfileName();

        SendSubscribedRequestAsync task = new SendSubscribedRequestAsync();
        try
        {
            // The request is queued and not awaited; the notification is deleted below whatever
            // the request's outcome.
            task.executeOnExecutor(SendSubscribedRequestAsync.THREAD_POOL_EXECUTOR, username, profileName);
        }
        catch (RejectedExecutionException e)
        {

        }

        deleteNotification(notification);
    }

    @Override
    public void declineConnectionRequest(final Notification notification)
    {
        // Declining queues a remove request and an unsubscribed request as two separate pool
        // tasks, which may run in either order, and then deletes the notification.
        try
        {
            new SendRemoveRequestAsync().executeOnExecutor(SendRemoveRequestAsync.THREAD_POOL_EXECUTOR, notification.getJid());
        }
        catch (RejectedExecutionException e)
        {

        }
        try
        {
            new SendUnsubscribedRequestAsync().executeOnExecutor(SendUnsubscribedRequestAsync.THREAD_POOL_EXECUTOR, notification.getJid());
        }
        catch (RejectedExecutionException e)
        {

        }

        deleteNotification(notification);
    }

    @Override
    public void blockConnectionRequest(final Notification notification)
    {
        try
        {
            // Blocking sends the same remove and unsubscribed requests as declining, then adds a
            // privacy-list entry and deletes conversations.
            new SendRemoveRequestAsync().executeOnExecutor(SendRemoveRequestAsync.THREAD_POOL_EXECUTOR, notification.getJid());
        }
        catch (RejectedExecutionException e)
        {

        }
        try
        {
            new SendUnsubscribedRequestAsync().executeOnExecutor(SendUnsubscribedRequestAsync.THREAD_POOL_EXECUTOR, notification.getJid());
        }
        catch (RejectedExecutionException e)
        {

        }

        // Called directly rather than through a task, so the JID is added before the conversation
        // deletion is queued.
        PrivacyListHolder.getInstance().addItemToPrivacyList(notification.getJid());

        try
        {
            // Conversations with the blocked JID are deleted in the background, using the Activity
            // as context.
            new DeleteConversationsAsync(context, notification.getJid()).executeOnExecutor(DeleteConversationsAsync.THREAD_POOL_EXECUTOR);
        }
        catch (RejectedExecutionException e)
        {

        }

        deleteNotification(notification);
    }

    @Override
    public void deleteNotification(final Notification notification)
    {
        // The view is updated first, so the item disappears even while the two persistence tasks
        // below are still queued or running.
        mainActivityPresenter.removeNotificationFromList(notification);

        try
        {
            // The tracker task receives only the profile name, while the next task receives the
            // whole notification; the two run independently.
            new PersistDeleteNotificationTrackerTask(context).executeOnExecutor(PersistDeleteNotificationTrackerTask.THREAD_POOL_EXECUTOR, notification.getProfileName());
        }
        catch (RejectedExecutionException e)
        {

        }

        try
        {
            new PersistDeleteNotificationAsync(context).executeOnExecutor(PersistDeleteNotificationAsync.THREAD_POOL_EXECUTOR, notification);
        }
        catch (RejectedExecutionException e)
        {

        }
    }

    private void loadContacts()
    {
        // Contacts load only when the shared list is empty, so a list that is already filled stays
        // in place. The task uses the application context rather than the Activity.
        if (ContactProvider.getInstance().getBaseUserList().isEmpty())
        {
            LoadContactsAsync loadContactsTask = new LoadContactsAsync(context.getApplicationContext(), new DatabaseTransactionListener()
            {
                @Override
                public void onTransactionSuccess(final Object object)
                {
                    // The cast requires the task to deliver a CopyOnWriteArrayList. The list is
                    // set before the loaded flag is raised.
                    CopyOnWriteArrayList<BaseUser> baseUserList = (CopyOnWriteArrayList<BaseUser>) object;

                    // Set the base user list
                    ContactProvider.getInstance().setBaseUserList(baseUserList);
                    ContactProvider.getInstance().setLoaded(true);
                }

                @Override
                public void onTransactionError()
                {

                }
            });
            try
            {
                loadContactsTask.executeOnExecutor(LoadContactsAsync.THREAD_POOL_EXECUTOR);
            }
            catch (RejectedExecutionException e)
            {

            }
        }
    }

    private void loadGifts()
    {
        // The load runs only while the cheers gift list is empty, and its result is stored as a
        // set via setCheersGiftSet.
        if (GiftProvider.getInstance().getCheersGiftList().isEmpty())
        {
            LoadGiftsAsync task = new LoadGiftsAsync(context, new DatabaseTransactionListener()
            {
                // Belongs to this one listener instance and turns true once any loaded gift is
                // incomplete.
                boolean forReload = false;

                @Override
                public void onTransactionSuccess(final Object object)
                {
                    final List<CheersGift> cheersGiftList = (List<CheersGift>) object;
                    HashSet<CheersGift> cheersGiftSet = new HashSet<>();
                    for (final CheersGift cheersGift : cheersGiftList)
                    {
                        // A gift is kept only when its frame count equals its expected file count.
                        // For example, a gift expecting 5 files with 3 frames is left out and sets
                        // forReload. Gifts that are equal under CheersGift's equality collapse to
                        // one entry in the HashSet.
                        if (cheersGift.getFrames().size() == cheersGift.getNumberOfFiles())
                            cheersGiftSet.add(cheersGift);
                        else
                            forReload = true;
                    }

                    // Set the current user's gift list here
                    GiftProvider.getInstance().setCheersGiftSet(cheersGiftSet);

                    // Check whether gifts have already been loaded (flag is gift_loaded)
                    boolean giftLoaded = SharedPreferencesProvider.getInstance().getSharedPreferences().getBoolean("gift_loaded", false);

                    // getBoolean falls back to false when gift_loaded is absent, so on a first run
                    // the check starts even if every gift is complete. Once the flag is true, only
                    // an incomplete gift, such as 3 of 5 frames, triggers it.
                    if (!giftLoaded || forReload) {
                        // Re-check gifts when not yet loaded or when some gifts are incomplete
                        try
                        {
                            new CheckGiftsAsync(context.getApplicationContext()).executeOnExecutor(CheckGiftsAsync.THREAD_POOL_EXECUTOR);
                        }
                        catch (RejectedExecutionException e)
                        {

                        }
                    }
                }

                @Override
                public void onTransactionError()
                {

                }
            });
            try
            {
                task.executeOnExecutor(LoadGiftsAsync.THREAD_POOL_EXECUTOR);
            }
            catch (RejectedExecutionException e)
            {

            }
        }
    }

    private void loadNotifications()
    {
        // Runs only while NotificationProvider reports that notifications are not loaded.
        if (!NotificationProvider.getInstance().isLoaded())
        {
            GetNotificationsAsync task = new GetNotificationsAsync(context.getApplicationContext(), new DatabaseTransactionListener()
            {
                @Override
                public void onTransactionSuccess(final Object object)
                {
                    List<Notification> notificationList = (List<Notification>) object;
                    // Sorted with NotificationComparator here, so the presenter and view receive
                    // the list already in comparator order.
                    Collections.sort(notificationList, new NotificationComparator());
                    mainActivityPresenter.updateNotificationList(notificationList);
                }

                @Override
                public void onTransactionError()
                {
                    mainActivityPresenter.showError();
                }
            });
            try
            {
                task.executeOnExecutor(GetNotificationsAsync.THREAD_POOL_EXECUTOR);
            }
            catch (RejectedExecutionException e)
            {

            }
        }
    }
}
