/*
 * Callbacks for stages and failures of accepting a trade, including wallet balance checks.
 */
package com.norlavio.android.messaging.conversation.list;

public interface TradeFlowListener {

    public void onInsufficientWalletBalance();
    public void onWalletLoadStarted();
    public void onWalletLoadFailed();
    public void onInitAcceptTrade();
    public void onTradeError();

}
