package com.norlavio.android.utils.xmpp;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.norlavio.android.Constants;
import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.BaseUser;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.workers.LoadContactsAsync;
import com.norlavio.android.workers.PersistDeleteBaseUserAsync;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.RosterListener;

/**
 * Listener to process updates on the Roster
 * It updates the scheme with the new contacts and presences
 */
public class AppRosterListener implements RosterListener {

    /**
     * Created eagerly. setContext must run before roster callbacks arrive, because every broadcast
     * and task below uses the context.
     */
    private static AppRosterListener instance = new AppRosterListener();
    private Context context;
    private final String TAG = AppRosterListener.class.getName();

    @SuppressWarnings("WeakerAccess")
    private AppRosterListener() {
    }

    //get a singleton instance of this object
    public static AppRosterListener getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * this method is invoked when entries are added to
     * our contacts list
     * @param addresses the list of added entries
     */
    @Override
    public void entriesAdded(Collection<String> addresses) {

        // When contacts are not yet in memory, they are loaded from the database first, so the
        // add-or-update choice sees stored contacts. If that load is rejected, these addresses are
        // dropped.
        if (ContactProvider.getInstance().isLoaded()) {
            upsertEntries(addresses);
        } else {
            EntriesAddedListener entriesAddedListener = new EntriesAddedListener(addresses);
            LoadContactsAsync loadContactsAsync = new LoadContactsAsync(context, entriesAddedListener);

            try {
                loadContactsAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException rejectedException) {
            }

        }
    }

    /**
     * this method is invoked when entries are updated
     * @param addresses the list of updated entries
     */
    @Override
    public void entriesUpdated(Collection<String> addresses) {

        // Same as entriesAdded, except the load path also recomputes connection statuses before
        // upserting.
        if (ContactProvider.getInstance().isLoaded()) {
            upsertEntries(addresses);
        } else {
            EntriesUpdatedListener entriesUpdatedListener = new EntriesUpdatedListener(addresses);
            LoadContactsAsync loadContactsAsync = new LoadContactsAsync(context, entriesUpdatedListener);

            try {
                loadContactsAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException rejectedException) {
            }
        }
    }

    /**
     * this method is called when an entry is deleted
     * from the contacts list
     * @param addresses the list of deleted contacts
     */
    @Override
    public void entriesDeleted(Collection<String> addresses) {
        // Addresses are matched by the user name taken from each jid.
        final Iterator iterator = addresses.iterator();

        //get the next address
        while (iterator.hasNext()) {
            String jid = (String) iterator.next();
            // Matches are collected first and removed after the scan, so the list is not changed
            // while it is iterated.
            List<BaseUser> pendingBaseUserForRemoval = new ArrayList<BaseUser>();

            for (BaseUser baseUser : ContactProvider.getInstance().getBaseUserList()) {
                //compare and mark for removal if they are the same
                if (baseUser.getUserName().equals(StringHelper.extractNameFromJid(jid))) {
                    pendingBaseUserForRemoval.add(baseUser);
                }

                //notify listeners about this contact
                Intent intent = new Intent("connection_request_event");
                intent.putExtra("username", baseUser.getUserName());
                LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);

            }


            for (BaseUser baseUser : pendingBaseUserForRemoval) {
                //remove from local database
                PersistDeleteBaseUserAsync persistDeleteBaseUserAsync = new PersistDeleteBaseUserAsync(context);
                try {
                    // If the database delete is rejected, the row stays stored while the contact
                    // is still removed from memory below.
                    persistDeleteBaseUserAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, baseUser);
                } catch (RejectedExecutionException rejectedException) {

                }

                //remove from list
                ContactProvider.getInstance().getBaseUserList().remove(baseUser);

                //also from set
                ContactProvider.getInstance().getContactSet().remove(baseUser.getUserName());
            }

        }

        // Sent once after all addresses, even when none matched or the collection is empty.
        Intent intent = new Intent("presence_refresh");
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
    }

    /**
     * this method is called when presence is changed
     * @param presence the new presence
     */
    @Override
    public void presenceChanged(Presence presence) {
        // Each presence change is handled on the pool. A rejected task loses that update.
        UpdatePresenceTask updatePresenceTask = new UpdatePresenceTask();

        try {
            updatePresenceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, presence);
        } catch (RejectedExecutionException rejectedExecutionException) {
        }
    }

    /**
     * this function adds new entries that don't already exist
     * it also updates the entries if they already exist
     * @param addresses the list of entries to add
     */
    private void upsertEntries(Collection<String> addresses)
    {
        // Known user names get a presence refresh and unknown ones a full add. The set is read
        // live, so names added by finished add tasks count for later calls.
        final Iterator iterator = addresses.iterator();

        final Set<String> userNames = ContactProvider.getInstance().getContactSet();
        while (iterator.hasNext()) {
            String jid = (String) iterator.next();
            String userName = StringHelper.extractNameFromJid(jid);

            if (!userNames.contains(userName)) {
                AppRosterAddEntryTask addEntryTask = new AppRosterAddEntryTask(context);

                // At most 5 attempts, 150 ms apart, per address. This can block the caller for
                // about 750 ms per address.
                for (int i = 0; i < 5; i++) {
                    try {
                        addEntryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jid);
                        break;
                    } catch (RejectedExecutionException exception) {
                        try {
                            Thread.sleep(Constants.SLEEP_TIME);
                        } catch (InterruptedException ignored) {}
                    } catch (Exception exception) {
                        try {
                            Thread.sleep(Constants.SLEEP_TIME);
                        } catch (InterruptedException ignored) {}
                    }
                }


            } else {
                AppRosterUpdateEntryTask updateEntryTask = new AppRosterUpdateEntryTask(context);

                for (int i = 0; i < 5; i++) {
                    try {
                        updateEntryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jid);
                        break;
                    } catch (RejectedExecutionException exception) {
                        try {
                            Thread.sleep(Constants.SLEEP_TIME);
                        } catch (InterruptedException ignored) {}
                    } catch (Exception exception) {
                        try {
                            Thread.sleep(Constants.SLEEP_TIME);
                        } catch (InterruptedException ignored) {}
                    }
                }
            }
        }
    }

    /**
     * Set connection status
     */
    private class SetListPresenceTask extends AsyncTask {

        CopyOnWriteArrayList<BaseUser> contactList;
        Collection<String> strings;

        public SetListPresenceTask(CopyOnWriteArrayList<BaseUser> contactList, Collection<String> strings) {
            this.contactList = contactList;
            this.strings = strings;
        }

        @Override
        protected Object doInBackground(Object[] params) {

            CopyOnWriteArrayList<BaseUser> processedContactList = ConnectionStatusHelper.setConnectionStatus(this.contactList);

            ContactProvider.getInstance().setBaseUserList(processedContactList);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread, so the upsert and any pauses in it happen there.
            upsertEntries(strings);
        }
    }


    /**
     * Update Presence
     */
    private class UpdatePresenceTask extends AsyncTask<Presence, Void, Void> {


        @Override
        protected Void doInBackground(Presence... params) {

            //get this user profile
            UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();

            Presence presence = params[0];
            // From holds the full jid. The client part is removed so presence from any client of
            // the user matches.
            String address = presence.getFrom();
            //remove the client prefix in case the user is logged in from
            //multiple places.
            address = StringHelper.removeClient(address);

            for (final BaseUser baseUser : ContactProvider.getInstance().getBaseUserList()) {

                // Only the first contact with this name is updated.
                if (baseUser.getUserName().equals(StringHelper.extractNameFromJid(address))) {

                    ConnectionStatusHelper.setConnectionStatus(presence, baseUser);

                    //only broadcast the status unless the permission is set to "Nobody"
                    if (!userProfile.getShowLastActiveTimePermission().equals("Nobody")) {
                        Intent presenceIntent = new Intent("presence_update");
                        presenceIntent.putExtra("jid", address);

                        //update the UI jid, status
                        if (presence.getType() == Presence.Type.available) {
                            // Every type other than available, including unavailable, is sent as
                            // an empty status.
                            presenceIntent.putExtra("presence_status", "Online");
                        } else {
                            presenceIntent.putExtra("presence_status", "");
                        }

                        LocalBroadcastManager.getInstance(context).sendBroadcastSync(presenceIntent);
                    }


                    //update screens without using the jid
                    Intent intent = new Intent("presence_update");
                    LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
                    break;
                }
            }

            return null;
        }
    }


    /**
     * this is a small class that is called from the async
     * task that loads contacts when an entry is added so we can
     * process the new entry that was added
     */
    private class EntriesAddedListener implements DatabaseTransactionListener {

        Collection<String> entries;
        public EntriesAddedListener(Collection<String> entries) {
            this.entries = entries;
        }

        /**
         * called on successful read from database
         * @param object the CopyOnWriteArrayList containing the contacts read from the database
         */
        @Override
        public void onTransactionSuccess(Object object) {
            // The loader must hand over a CopyOnWriteArrayList, or this cast throws.
            CopyOnWriteArrayList<BaseUser> contacts = (CopyOnWriteArrayList<BaseUser>) object;
            ContactProvider.getInstance().setBaseUserList(contacts);
            // Marked as loaded, so later roster events skip the database load.
            ContactProvider.getInstance().setLoaded(true);


            // Upserted directly, without the status recompute the update path runs.
            upsertEntries(entries);
        }

        /**
         * called on failed transaction
         */
        @Override
        public void onTransactionError() {

        }
    }


    /**
     * this is a small class that is called from the async
     * task that loads contacts when an entry is updated so we can
     * process the updated entry
     */
    private class EntriesUpdatedListener implements DatabaseTransactionListener {

        Collection<String> entries;
        public EntriesUpdatedListener(Collection<String> entries) {
            this.entries = entries;
        }

        /**
         * called on successful read from database
         * @param object the CopyOnWriteArrayList containing the contacts read from the database
         */
        @Override
        public void onTransactionSuccess(Object object) {
            CopyOnWriteArrayList<BaseUser> contacts = (CopyOnWriteArrayList<BaseUser>) object;
            ContactProvider.getInstance().setBaseUserList(contacts);
            ContactProvider.getInstance().setLoaded(true);

            SetListPresenceTask setListPresenceTask = new SetListPresenceTask(contacts, entries);

            try {
                setListPresenceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException rejectedExecutionException) {
            }

        }

        /**
         * called on failed transaction
         */
        @Override
        public void onTransactionError() {

        }
    }
}
