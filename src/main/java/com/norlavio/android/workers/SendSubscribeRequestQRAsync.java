/*
 * Sends a presence subscribe request to the JID in params[0], tagged with a custom qrsubscribe
 * extension element, and reports the outcome to an optional AsyncTaskListener. A missing
 * connection, a Smack or XMPP exception, or a NullPointerException all count as errors. The
 * listener is called on the main thread from onPostExecute.
 */
package com.norlavio.android.workers;

import android.os.AsyncTask;

import com.norlavio.android.utils.AsyncTaskListener;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.xmpp.ConnectionProvider;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

public class SendSubscribeRequestQRAsync extends AsyncTask<String, Void, Boolean> {

    /**
     * Stays null with the no-argument constructor; in that case the outcome is computed but
     * reported to no one.
     */
    private AsyncTaskListener asyncTaskListener;

    public SendSubscribeRequestQRAsync() {

    }

    public SendSubscribeRequestQRAsync(AsyncTaskListener asyncTaskListener) {
        this.asyncTaskListener = asyncTaskListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean error = false;
        ConnectionProvider connProvider = ConnectionProvider.getInstance();

        try {
            XMPPTCPConnection xmpptcpConnection = connProvider.getConnection();

            // A null connection sends nothing and returns true.
            if (xmpptcpConnection != null) {
                Presence subscription = new Presence(Presence.Type.subscribe);
                subscription.setFrom(StringHelper.removeClient(xmpptcpConnection.getUser()));
                subscription.setTo(params[0]);
                subscription.setMode(Presence.Mode.available);

                // The extension's toXML returns a fixed literal whose element name and namespace
                // match getElementName and getNamespace, so the element always carries the text
                // true.
                PacketExtension subscribePacketExtension = new PacketExtension() {
                    @Override
                    public String getNamespace() {
                        return "urn:xmpp:qrsubscribe";
                    }

                    @Override
                    public String getElementName() {
                        return "qrsubscribe";
                    }

                    @Override
                    public CharSequence toXML() {
                        return "<qrsubscribe xmlns='urn:xmpp:qrsubscribe'>true</qrsubscribe>";
                    }
                };
                // The extension must be attached before sendPacket, or the request goes out as a
                // plain subscribe.
                subscription.addExtension(subscribePacketExtension);
                xmpptcpConnection.sendPacket(subscription);

                // The roster is requested after sending; the returned value is not kept here.
                ConnectionProvider.getInstance().getRoster();
            } else {
                error = true;
            }
        } catch (XMPPException | SmackException e) {
            error = true;
        } catch (NullPointerException e) {
            // A NullPointerException, for example from a null params[0] or a null user, is also
            // treated as an error.
            error = true;
        }

        return error;
    }

    @Override
    protected void onPostExecute(Boolean error) {
        if (asyncTaskListener != null) {
            if (error) {
                asyncTaskListener.onTaskError();
            } else {
                asyncTaskListener.onTaskSuccess();
            }
        }
    }
}
