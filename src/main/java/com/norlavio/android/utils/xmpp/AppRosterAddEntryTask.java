/*
 * Processes one roster address in the background, branching on the subscription type of its roster
 * entry. For a mutual subscription it runs a chain in which each stage is started from the
 * previous stage's listener. First it broadcasts a disconnect event, then it searches for the user
 * with PostRequestAsync, upserts the result through UpsertContactAsync, adds it to the in-memory
 * contacts and starts a SetPresenceTask. For types to and none it only broadcasts that a
 * connection request was sent.
 */
package com.norlavio.android.utils.xmpp;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.norlavio.android.Constants;
import com.norlavio.android.login.PostRequestListener;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.BaseUser;
import com.norlavio.android.models.api.JsonRequest;
import com.norlavio.android.models.api.ResponseCode;
import com.norlavio.android.models.api.search.SearchByUserNameRequest;
import com.norlavio.android.models.api.search.SearchByUserNameResponse;
import com.norlavio.android.utils.AsyncTaskListener;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.workers.PostRequestAsync;
import com.norlavio.android.workers.UpsertContactAsync;
import com.google.gson.Gson;

import java.util.concurrent.RejectedExecutionException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;

//task to add new entry into our contacts
public class AppRosterAddEntryTask extends AsyncTask<String, Void, Boolean>  {

    private Context context;
    public AppRosterAddEntryTask(Context context) {
        this.context = context;
    }

    /**
     * Final stage of the chain, run after the contact upsert. The no-argument success and error
     * callbacks do nothing.
     */
    private AsyncTaskListener upsertResultsListener = new AsyncTaskListener() {
        @Override
        public void onTaskSuccess() {

        }

        @Override
        public void onTaskSuccess(Object data) {
            // data is cast to BaseUser, so the upsert task must report one; any other type throws
            // ClassCastException.
            BaseUser baseUser = (BaseUser) data;

            try {
                // The set of user names guards against duplicates. A user already present is
                // neither re-added nor given a new owner. If anything on this path is null, the
                // catch skips the addition, but the presence step below still runs.
                if (!ContactProvider.getInstance().getContactSet().contains(baseUser.getUserName())) {
                    //add user if he currently doesn't exist in the list
                    UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
                    baseUser.setOwner(userProfile.getUserName());
                    ContactProvider.getInstance().getBaseUserList().add(baseUser);
                    ContactProvider.getInstance().getContactSet().add(baseUser.getUserName());
                }
            } catch (NullPointerException exc) {

            }

            try {

                String jid = StringHelper.createJid(baseUser.getUserName());
                //get the roster
                Roster roster = ConnectionProvider.getInstance().getRoster();

                // Without a roster no presence is set. The Smack not-logged-in and not-connected
                // exceptions and a rejected executor also end the chain silently.
                if (roster != null) {
                    Presence presence = roster.getPresence(jid);
                    SetPresenceTask setPresenceTask = new SetPresenceTask(context, presence);
                    // Runs on the thread pool rather than AsyncTask's default serial executor, so
                    // it doesn't wait behind other queued tasks.
                    setPresenceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jid);
                }

            } catch (SmackException.NotLoggedInException exception) {

            } catch (SmackException.NotConnectedException exception) {

            } catch (RejectedExecutionException rejectedExecutionException) {

            }
        }

        @Override
        public void onTaskError() {

        }
    };

    private PostRequestListener searchResultsListener = new PostRequestListener() {
        @Override
        public void onRequestSuccess(String response) {
            Gson gson = new Gson();
            SearchByUserNameResponse searchByUserNameResponse = gson.fromJson(response, SearchByUserNameResponse.class);

            // Only a successful response code with a non-null user continues to the upsert. Any
            // other result, like onRequestFailure, ends the chain without notice.
            if (ResponseCode.SUCCESSFUL.getResponseCode().equals(searchByUserNameResponse.getResponseCode())) {

                if (searchByUserNameResponse.getUser() != null) {
                    BaseUser baseUser = searchByUserNameResponse.getUser();

                    UpsertContactAsync upsertContactAsync = new UpsertContactAsync(context, upsertResultsListener);

                    // Makes up to five attempts to start the upsert, sleeping Constants.SLEEP_TIME
                    // after each failed one. If all five fail, the user is never upserted.
                    for (int i = 0; i < 5; i++) {
                        try {
                            upsertContactAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, baseUser);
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

        @Override
        public void onRequestFailure() {

        }
    };

    @Override
    protected Boolean doInBackground(String... values) {
        String jid = values[0];

        try {
            //get the roster
            Roster roster = ConnectionProvider.getInstance().getRoster();

            // A missing roster ends the task with true, like every other path, so the result never
            // signals failure.
            if (roster == null) {
                return true;
            }


            RosterEntry rosterEntry = roster.getEntry(jid);


            //check if we both have each other on the roster
            if (rosterEntry.getType() == RosterPacket.ItemType.both) {

                // The search uses only the name part of the jid, which is also the username put in
                // the broadcast.
                String searchString = StringHelper.extractNameFromJid(jid);

                //simulate disconnect message regardless of whether the user is online
                Intent intent = new Intent("disconnect_event");
                intent.putExtra("username", searchString);
                // sendBroadcastSync delivers to registered receivers before returning, so they
                // handle the disconnect event before the search starts.
                LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);

                SearchByUserNameRequest searchByUserNameRequest = SearchByUserNameRequest.generateRequest(searchString);
                JsonRequest jsonRequest = JsonRequest.generateSearchUserByUserNameRequest(searchByUserNameRequest);

                PostRequestAsync postRequestAsync = new PostRequestAsync(context, searchResultsListener);

                // Uses the same five-attempt start as the upsert. Here the sleeps block this
                // task's background thread.
                for (int i = 0; i < 5; i++) {
                    try {
                        postRequestAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);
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
            } else if (rosterEntry.getType() == RosterPacket.ItemType.to || rosterEntry.getType() == RosterPacket.ItemType.none) {
                //the subscription isn't mutual yet, so report the request as sent
                Intent intent = new Intent("connection_request_sent_event");
                // This broadcast carries rosterEntry.getUser() rather than the extracted name used
                // in the mutual case. Other entry types send nothing.
                intent.putExtra("username", rosterEntry.getUser());
                LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
            }

        } catch (SmackException.NotLoggedInException exception) {

        } catch (SmackException.NotConnectedException exception) {

        }
        return true;
    }
}
