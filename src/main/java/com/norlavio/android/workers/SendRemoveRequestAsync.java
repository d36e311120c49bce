package com.norlavio.android.workers;

import android.os.AsyncTask;

import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.xmpp.ConnectionProvider;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;

/**
 * Removes the contact with the JID given as the first argument from the roster; a full JID is
 * reduced to the bare JID first. The server then cancels the presence subscriptions both ways.
 */
public class SendRemoveRequestAsync extends AsyncTask<String, Void, Void> {
    private final String TAG = SendRemoveRequestAsync.class.getName();

    public SendRemoveRequestAsync() {

    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            String jid = StringHelper.removeClient(params[0]);
            Roster roster = ConnectionProvider.getInstance().getRoster();

            // Without a logged-in connection, or for a JID not in the roster, nothing is sent.
            if (roster != null) {
                RosterEntry entry = roster.getEntry(jid);
                if (entry != null) {
                    roster.removeEntry(entry);
                }
            }
        } catch (XMPPException e) {
        } catch (SmackException e) {
        }
        return null;
    }
}
