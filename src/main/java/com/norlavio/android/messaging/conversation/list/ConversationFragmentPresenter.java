package com.norlavio.android.messaging.conversation.list;

import android.app.Activity;
import android.content.Context;

import com.norlavio.android.models.Conversation;

/**
 * Contains method requiring implementation for handling {@link com.norlavio.android.messaging.conversation.list.ConversationFragmentView}
 */
public interface ConversationFragmentPresenter {
    /**
     * Retrieve the conversations
     * @param user String
     */
    void fillData(Activity context, String user);

    /**
     * Called when trade request is to be accepted
     *
     * @param context      {@link android.content.Context}
     * @param jid          String
     * @param conversation {@link com.norlavio.android.models.Conversation}
     */
    void acceptTradeRequest(Context context, String jid, Conversation conversation);

    /**
     * Called when trade request is to be declined
     *
     * @param context      {@link android.content.Context}
     * @param jid          String
     * @param conversation {@link com.norlavio.android.models.Conversation}
     */
    void declineTradeRequest(Context context, String jid, Conversation conversation);

    /**
     * Called to check if the message content is to be downloaded
     *
     * @param context          {@link android.content.Context}
     * @param conversation     {@link com.norlavio.android.models.Conversation}
     * @param clickListener    {@link com.norlavio.android.messaging.conversation.list.ConversationFragment.ConversationClickListener}
     */
    void checkIfForDownload(Context context, Conversation conversation, ConversationFragment.ConversationClickListener clickListener);

    /**
     * Called to check if message is to be resent
     *
     * @param context          {@link android.content.Context}
     * @param conversation     {@link com.norlavio.android.models.Conversation}
     * @param resendCheckListener {@link com.norlavio.android.messaging.conversation.list.ConversationFragment.ResendCheckListener}
     */
    void checkIfForResend(Context context, Conversation conversation, ConversationFragment.ResendCheckListener resendCheckListener);
}
