package com.norlavio.android.utils.xmpp;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Stanza;

//listener for sending packets
public class AppPacketSendingListener implements StanzaListener {


    /**
     * Created eagerly; the same instance is returned on every call.
     */
    private static AppPacketSendingListener instance = new AppPacketSendingListener();

    //retain the singleton instance of this class
    private AppPacketSendingListener() {

    }

    /**
     * get the instance of this class
     * @return instance of this class
     */
    public static AppPacketSendingListener getInstance() {
        return instance;
    }

    /**
     * Every sent stanza passes through here and is left unchanged; nothing is recorded.
     */
    @Override
    public void processPacket(Stanza packet) throws SmackException.NotConnectedException {


    }
}
