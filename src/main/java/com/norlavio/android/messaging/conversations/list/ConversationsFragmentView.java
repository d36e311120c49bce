package com.norlavio.android.messaging.conversations.list;

/**
 * Display states and list refresh hooks a conversation list screen exposes to its presenter.
 */
public interface ConversationsFragmentView {

    void showProgress();

    void hideProgress();

    void showContent();

    void showEmpty();

    void showError();

    void updateList();

    void populateListView();

}
