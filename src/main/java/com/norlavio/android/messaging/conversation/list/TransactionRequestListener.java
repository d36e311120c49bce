/*
 * Click callbacks for a conversation row's content, accept and decline actions, by list position.
 */
package com.norlavio.android.messaging.conversation.list;

public interface TransactionRequestListener {

    public void onContentClick(int position);
    public void onTradeAcceptClick(int position);
    public void onTradeDeclineClick(int position);

}
