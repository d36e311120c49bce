/*
 * Attaches an async stanza listener to a connection that passes only CanTradeIQ stanzas to
 * CanTradeIQPacketListener. ConnectionProvider calls setPacketListener after registering
 * CanTradeIQProvider, and each call adds a further listener pair.
 */
package com.norlavio.android.utils.xmpp;

import android.content.Context;

import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

public class CanTradeIQListener {

    private static CanTradeIQListener instance = new CanTradeIQListener();

    public static CanTradeIQListener getInstance() {
        return instance;
    }

    public void setPacketListener(Context context, XMPPTCPConnection connection) {
        StanzaFilter filter = new CanTradeIQFilter();
        CanTradeIQPacketListener listener = new CanTradeIQPacketListener(context);
        connection.addAsyncStanzaListener(listener, filter);
    }

    private class CanTradeIQFilter implements StanzaFilter {

        @Override
        public boolean accept(Stanza stanza) {
            boolean transactionStatusIQReceived = false;
            // Only IQs parsed by CanTradeIQProvider are CanTradeIQ instances, so this depends on
            // the provider being registered first.
            if (stanza instanceof CanTradeIQ) {
                transactionStatusIQReceived = true;
            }
            return transactionStatusIQReceived;
        }

    }

}
