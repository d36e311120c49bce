/*
 * Lists the prompts and WeChat panel actions the presenter can ask the share screen for, which the
 * activity shows as toasts and a sliding panel.
 */
package com.norlavio.android.home.shareapp;

public interface ShareAppView {
    void showMessage(String text);
    void showInvalidRecipientPrompt();
    void showInvalidCcPrompt();
    void showInvalidSubjectPrompt();
    void showNoEmailAppAvailablePrompt();
    void showCopiedToClipboardMessage();
    void showFailedToCopyToClipboardMessage();
    void showMessageSent();
    void showMessageSendingFailed();
    void showInvalidMessagePrompt();
    void showWeChatShareOptions();
    void hideWeChatShareOptions();
}
