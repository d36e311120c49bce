/*
 * Starts an asynchronous load of conversations using the given context.
 */
package com.norlavio.android.messaging.conversations.list;

import android.content.Context;

public interface ConversationsFragmentWorker {

    void getConversations(Context context);
}
