package com.norlavio.android.messaging.conversation.list;

import android.content.Context;

import com.norlavio.android.models.Conversation;

/**
 * Contains methods requiring implementation by the class responsible for the business logic implementation of this module
 * Concrete methods define only the signature, implementation may vary from custom to this module's business needs
 */
public interface ConversationFragmentWorker {
    /**
     * Retrieves/fetch conversations
     * @param context {@link android.content.Context}
     * @param listener {@link com.norlavio.android.messaging.conversation.list.ConversationFragmentListener}
     * @param user String
     */
    void getConversations(Context context, ConversationFragmentListener listener, String user);

    /**
     * Called when trade request is to be accepted
     * @param context {@link android.content.Context}
     * @param jid String
     * @param conversation {@link com.norlavio.android.models.Conversation}
     * @param tradeFlowListener {@link com.norlavio.android.messaging.conversation.list.TradeFlowListener}
     */
    void acceptTradeRequest(Context context, String jid, Conversation conversation, TradeFlowListener tradeFlowListener);

    /**
     * Called when trade request is to be declined
     * @param context {@link android.content.Context}
     * @param jid String
     * @param conversation {@link com.norlavio.android.models.Conversation}
     */
    void declineTradeRequest(Context context, String jid, Conversation conversation);
    /**
     * Called to check if the message content is to be downloaded
     * @param context {@link android.content.Context}
     * @param conversation {@link com.norlavio.android.models.Conversation}
     * @param clickListener {@link com.norlavio.android.messaging.conversation.list.ConversationFragment.ConversationClickListener}
     */
    void checkIfForDownload(Context context, Conversation conversation, ConversationFragment.ConversationClickListener clickListener);

    /**
     * Called to check if message is to be resent
     * @param context {@link android.content.Context}
     * @param conversation {@link com.norlavio.android.models.Conversation}
     * @param resendCheckListener {@link com.norlavio.android.messaging.conversation.list.ConversationFragment.ResendCheckListener}
     */
    void checkIfForResend(Context context, Conversation conversation, ConversationFragment.ResendCheckListener resendCheckListener);
}
