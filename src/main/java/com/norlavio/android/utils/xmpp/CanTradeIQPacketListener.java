/*
 * Turns each received CanTradeIQ into a local broadcast with action can_trade and a boolean extra
 * of the same name.
 */
package com.norlavio.android.utils.xmpp;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Stanza;

public class CanTradeIQPacketListener implements StanzaListener {

    private Context context;

    public CanTradeIQPacketListener(Context context) {
        this.context = context;
    }

    @Override
    public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
        // The cast holds because CanTradeIQFilter admits only CanTradeIQ instances.
        CanTradeIQ iq = (CanTradeIQ) packet;
        Intent intent = new Intent("can_trade");
        intent.putExtra("can_trade", iq.isCanTrade());
        // Sync dispatch runs the registered receivers before this returns, on Smack's listener
        // thread.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
    }

}
