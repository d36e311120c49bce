/*
 * Screen operations the contacts presenter drives: filling and refreshing the list, progress
 * visibility, messages, the empty state and opening a conversation.
 */
package com.norlavio.android.messaging.contacts;

import com.norlavio.android.models.api.BaseUser;

import java.util.List;

public interface ContactsView {
    public void showError();
    public void addItemsToList(List<BaseUser> contactList);
    public void updateList();
    public void navigateToConversation(BaseUser contact);
    public void showProgress();
    public void hideProgress();
    public void showMessage(String message);
    public void showEmpty();
}
