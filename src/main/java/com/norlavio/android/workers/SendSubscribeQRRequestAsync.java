/*
 * Sends an XMPP presence subscribe request to the JID in params[0]. The request comes from the
 * connection's user as processed by StringHelper.removeClient. The result is true only when Smack
 * or XMPP throws. A missing connection or a NullPointerException gives false with nothing
 * confirmed.
 */
package com.norlavio.android.workers;

import android.os.AsyncTask;

import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.xmpp.ConnectionProvider;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

public class SendSubscribeQRRequestAsync extends AsyncTask<String, Void, Boolean> {

    @Override
    protected Boolean doInBackground(String... params) {
        boolean error = false;
        ConnectionProvider connProvider = ConnectionProvider.getInstance();

        try {
            XMPPTCPConnection xmpptcpConnection = connProvider.getConnection();

            if (xmpptcpConnection != null) {
                Presence subscription = new Presence(Presence.Type.subscribe);
                subscription.setFrom(StringHelper.removeClient(xmpptcpConnection.getUser()));
                // The target JID is used as given, with no host or resource added.
                subscription.setTo(params[0]);
                subscription.setMode(Presence.Mode.available);
                xmpptcpConnection.sendPacket(subscription);

                // The roster is requested after the presence is sent; the returned value is not
                // kept here.
                ConnectionProvider.getInstance().getRoster();
            }
        } catch (XMPPException | SmackException e) {
            // There is no onPostExecute, so this flag reaches only callers that read the task's
            // result.
            error = true;
        } catch (NullPointerException e) {

        }

        return error;
    }
}
