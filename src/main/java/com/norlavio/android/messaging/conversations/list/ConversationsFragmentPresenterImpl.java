/*
 * Mediates between the list view and a worker it builds itself. Loading shows progress and hands
 * off to the worker. The worker's callbacks then pick content, empty or error display on the view.
 */
package com.norlavio.android.messaging.conversations.list;

import android.app.Activity;

public class ConversationsFragmentPresenterImpl implements ConversationsFragmentPresenter {

    ConversationsFragmentView conversationsFragmentView;
    ConversationsFragmentWorker conversationsFragmentWorker;

    public ConversationsFragmentPresenterImpl(ConversationsFragmentView conversationsFragmentView) {
        this.conversationsFragmentView = conversationsFragmentView;
        // The worker gets this presenter as its listener, so its results come back through
        // updateList, hideList or showError.
        conversationsFragmentWorker = new ConversationsFragmentWorkerImpl(this);
    }

    @Override
    public void fillData(final Activity context) {
        conversationsFragmentView.showProgress();
        conversationsFragmentWorker.getConversations(context);
    }

    @Override
    public void updateList() {
        conversationsFragmentView.showContent();
        conversationsFragmentView.updateList();
        conversationsFragmentView.hideProgress();
    }

    @Override
    public void hideList() {
        conversationsFragmentView.showEmpty();
    }

    @Override
    public void showError() {
        conversationsFragmentView.hideProgress();
        conversationsFragmentView.showError();
    }
}
