/*
 * Turns the remote participant's chat-state notifications into a status text on the conversation
 * presenter. The status is keyed by the participant address after removeClient. Composing shows
 * "Typing..." and paused shows "Online". Gone, other states and incoming message bodies change
 * nothing here.
 */
package com.norlavio.android.messaging.conversation.keyboard;

import com.norlavio.android.messaging.conversation.MessagingConversationPresenter;
import com.norlavio.android.utils.StringHelper;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.ChatStateListener;

public class ChatStateMessageListener implements ChatMessageListener, ChatStateListener {
    MessagingConversationPresenter messagingConversationPresenter;

    public ChatStateMessageListener(MessagingConversationPresenter messagingConversationPresenter) {
        this.messagingConversationPresenter = messagingConversationPresenter;
    }

    @Override
    public void stateChanged(Chat chat, ChatState chatState) {
        String to = StringHelper.removeClient(chat.getParticipant());
        if (ChatState.composing.equals(chatState)) {
            // The paused state sent by KeyboardWorkerImpl.sendCancelledNotification is the one
            // that arrives here and restores "Online".
            messagingConversationPresenter.update(to, "Typing...");
        } else if (ChatState.paused.equals(chatState)) {
            messagingConversationPresenter.update(to, "Online");
        } else if(ChatState.gone.equals(chatState)) {
        }
    }

    @Override
    public void processMessage(Chat chat, Message message) { }
}
