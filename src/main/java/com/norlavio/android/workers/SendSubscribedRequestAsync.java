/*
 * Accepts a subscription by sending "subscribed" presence to a full JID built from the user name
 * in params[0]. It then sets that contact's roster display name to params[1] when the roster has
 * an entry for it. The result is true only when Smack or XMPP throws.
 */
package com.norlavio.android.workers;

import android.os.AsyncTask;

import com.norlavio.android.Constants;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.xmpp.ConnectionProvider;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

public class SendSubscribedRequestAsync extends AsyncTask<String, Void, Boolean> {

    @Override
    protected Boolean doInBackground(String... params) {
        boolean error = false;
        ConnectionProvider connProvider = ConnectionProvider.getInstance();

        try {
            XMPPTCPConnection xmpptcpConnection = connProvider.getConnection();

            if (xmpptcpConnection != null) {
                // Two arguments are required: the user part of the JID and a display name.
                String jid = params[0];
                String name = params[1];
                // For example, "user1" becomes "user1@" + Constants.IM_HOST + "/MobileApp".
                jid = jid + "@" + Constants.IM_HOST + "/MobileApp";

                Presence subscription = new Presence(Presence.Type.subscribed);
                subscription.setFrom(StringHelper.removeClient(xmpptcpConnection.getUser()));
                subscription.setTo(jid);
                subscription.setMode(Presence.Mode.available);
                xmpptcpConnection.sendPacket(subscription);

                Roster roster = ConnectionProvider.getInstance().getRoster();
                // The lookup uses the full JID, including the resource; when getEntry returns
                // null, no name is set.
                RosterEntry rosterEntry = roster.getEntry(jid);
                if (rosterEntry != null) {
                    rosterEntry.setName(name);
                }
            }
        } catch (XMPPException | SmackException e) {
            error = true;
        } catch (NullPointerException e) {

        }

        return error;
    }
}
