/*
 * Sends an XMPP presence of type unsubscribe to the address given as the first parameter, over the
 * shared connection from ConnectionProvider, and then calls getRoster on the provider. The sender
 * address is the connection's user passed through StringHelper.removeClient. The Boolean result is
 * true only when an XMPPException or SmackException was caught. A missing connection or a caught
 * NullPointerException returns false, the same as a sent packet.
 */
package com.norlavio.android.workers;

import android.os.AsyncTask;

import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.xmpp.ConnectionProvider;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

public class SendUnsubscribeRequestAsync extends AsyncTask<String,Void,Boolean> {
    private final String TAG = SendUnsubscribeRequestAsync.class.getName();

    public SendUnsubscribeRequestAsync(){

    }
    @Override
    protected Boolean doInBackground(String... params) {
        boolean error = false;
        try{
            XMPPTCPConnection connection = ConnectionProvider.getInstance().getConnection();
            String to = params[0];
            if(connection != null){
                Presence subscription = new Presence(Presence.Type.unsubscribe);
                subscription.setFrom(StringHelper.removeClient(connection.getUser()));
                subscription.setTo(to);
                connection.sendPacket(subscription);
                // The roster returned here is not used; the call is made only for whatever it does
                // inside the provider.
                ConnectionProvider.getInstance().getRoster();
            }

        } catch(XMPPException e){
            error = true;
        } catch (SmackException e){
            error = true;
        } catch (NullPointerException e) {
        }
        return error;
    }


}
