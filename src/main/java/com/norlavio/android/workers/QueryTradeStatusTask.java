/*
 * Sends one trade status query per conversation over XMPP on a background thread. Each query uses
 * the conversation's trade token and its sender after StringHelper.removeClient. Nothing is
 * returned and no callback reports the results.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.models.Conversation;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.xmpp.TransactionStatusSender;

import java.util.List;

public class QueryTradeStatusTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private List<Conversation> conversations;

    public QueryTradeStatusTask(Context context, List<Conversation> conversations) {
        this.context = context;
        this.conversations = conversations;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // An empty list sends nothing, and a null list throws on the background thread.
        for(Conversation conversation : conversations) {
            String jid = StringHelper.removeClient(conversation.getFrom());
            String token = conversation.getTradeToken();

            // Send status query IQ packet
            TransactionStatusSender.sendStatusQueryIQ(jid, token);
        }
        return null;
    }
}
