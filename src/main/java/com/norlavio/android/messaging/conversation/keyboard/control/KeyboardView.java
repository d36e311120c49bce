package com.norlavio.android.messaging.conversation.keyboard.control;

/**
 * User has interacted with keyboard. Synchronize these interactions with current state of application.
 */
public interface KeyboardView {

    void notifyParentOnMessageSent();

    void updateSendGiftFlag(boolean enable);

    void updateSendMessageFlag(boolean enable);

    void updateSendTradeFlag(boolean enable);

    /**
     * Drafts are keyed by chat JID, so the same JID should be used for loadDraft, saveDraft and
     * removeDraft.
     */
    void loadDraft(String contextJid);

    void saveDraft(String chatJid, String draft);

    void enableSendControls();

    void disableSendControls();

    void removeDraft(String chatJid);

    void updateRecipientGender(boolean female);

    void showMessage(String text);

    void resetMenu();
}
