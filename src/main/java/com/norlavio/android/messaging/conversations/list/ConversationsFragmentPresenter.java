/*
 * Loads conversations and switches the list screen among content, empty and error states.
 */
package com.norlavio.android.messaging.conversations.list;

import android.app.Activity;

public interface ConversationsFragmentPresenter {

    void fillData(Activity activity);

    void updateList();

    void hideList();

    void showError();
}
