/*
 * Declares the screen states the blocked-list screen switches between, plus progress toggling.
 */
package com.norlavio.android.home.blockedlist;

public interface BlockedListView {

    void showContent();

    void showEmpty();

    void showNotConnected();

    void showError();

    void showProgress();

    void hideProgress();
}
