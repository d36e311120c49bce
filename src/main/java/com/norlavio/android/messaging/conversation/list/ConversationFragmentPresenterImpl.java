/*
 * Mediates between the conversation screen and its worker: view actions go to the worker, with
 * this object passed as the listener for conversation retrieval and trade flow, and those
 * callbacks become view calls. Progress shows before a fetch and hides on either outcome. The
 * wallet dialog opens when loading starts and closes on failure, insufficient balance or trade
 * start.
 */
package com.norlavio.android.messaging.conversation.list;

import android.app.Activity;
import android.content.Context;

import com.norlavio.android.models.Conversation;

import java.util.List;

public class ConversationFragmentPresenterImpl implements ConversationFragmentPresenter, ConversationFragmentListener, TradeFlowListener {
    ConversationFragmentView view;
    ConversationFragmentWorker worker;

    public ConversationFragmentPresenterImpl(ConversationFragmentView view) {
        this.view = view;
        // The worker holds a reference back to this presenter for its callbacks.
        worker = new ConversationFragmentWorkerImpl(this);
    }

    @Override
    public void fillData(Activity context, String user) {
        view.showProgress();
        worker.getConversations(context, this, user);
    }

    @Override
    public void acceptTradeRequest(Context context, String jid, Conversation conversation) {
        worker.acceptTradeRequest(context, jid, conversation, this);
    }

    @Override
    public void declineTradeRequest(Context context, String jid, Conversation conversation) {
        // No listener is passed, so a decline triggers no wallet or trade callbacks.
        worker.declineTradeRequest(context, jid, conversation);
    }

    @Override
    public void checkIfForDownload(Context context, Conversation conversation, ConversationFragment.ConversationClickListener clickListener) {
        worker.checkIfForDownload(context, conversation, clickListener);
    }

    @Override
    public void checkIfForResend(Context context, Conversation conversation, ConversationFragment.ResendCheckListener resendCheckListener) {
        worker.checkIfForResend(context, conversation, resendCheckListener);
    }

    @Override
    public void conversationRetrieveError() {
        view.hideProgress();
        view.showError();
    }

    @Override
    public void conversationRetrieveSuccess(List<Conversation> conversations) {
        // Rows are added before progress hides, and the view appends them rather than replacing
        // the list.
        view.addItemsToList(conversations);
        view.hideProgress();
    }

    @Override
    public void onWalletLoadStarted() {
        view.showWalletLoadingDialog();
    }

    @Override
    public void onWalletLoadFailed() {
        view.hideWalletLoadingDialog();
        view.showFailedWalletLoad();
    }

    @Override
    public void onInsufficientWalletBalance() {
        view.hideWalletLoadingDialog();
        view.showTopupOptions();
    }

    @Override
    public void onInitAcceptTrade() {
        view.hideWalletLoadingDialog();
    }

    @Override
    public void onTradeError() {

    }
}
