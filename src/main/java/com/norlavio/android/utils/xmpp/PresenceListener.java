package com.norlavio.android.utils.xmpp;

import android.content.Context;

import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

public class PresenceListener {
    private static PresenceListener instance = new PresenceListener();

    private PresenceListener(){}

    public static PresenceListener getInstance(){
        return instance ;
    }

    public void setPacketListener(Context context, XMPPTCPConnection xmppTCPConnection){

        StanzaFilter filter1 = new StanzaTypeFilter(Presence.class);

        PresencePacketListener presencePacketListener = PresencePacketListener.getInstance();
        presencePacketListener.init(context);
        try {
            xmppTCPConnection.addAsyncStanzaListener(presencePacketListener, filter1);
        }
        catch (NullPointerException e) {
        }
    }
}
