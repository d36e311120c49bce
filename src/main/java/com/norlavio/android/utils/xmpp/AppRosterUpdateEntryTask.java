/*
 * Refreshes the presence of one roster contact. It reads the contact's current presence from the
 * roster and hands it, with the jid, to a SetPresenceTask on the thread pool.
 */
package com.norlavio.android.utils.xmpp;

import android.content.Context;
import android.os.AsyncTask;

import java.util.concurrent.RejectedExecutionException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;

//task to update the presence of an existing entry
public class AppRosterUpdateEntryTask extends AsyncTask<String, Void, Boolean> {

    private Context context;
    public AppRosterUpdateEntryTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... values) {
        String jid = values[0];
        try {
            Roster roster = ConnectionProvider.getInstance().getRoster();

            // No roster means nothing to update. Like every other path, including the swallowed
            // Smack exceptions and a rejected executor, it returns true.
            if (roster == null) {
                return true;
            }

            Presence presence = roster.getPresence(jid);
            SetPresenceTask setPresenceTask = new SetPresenceTask(context, presence);

            try {
                // A rejected start is dropped, so this presence refresh is lost until the next
                // call.
                setPresenceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jid);
            } catch (RejectedExecutionException rejectedExecutionException) {
            }

        } catch (SmackException.NotLoggedInException exception) {

        } catch (SmackException.NotConnectedException exception) {

        }
        return true;
    }
}
