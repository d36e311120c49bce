/*
 * Lists what the presenter can ask the screen to do: show one of three attachment kinds, toggle
 * panels and progress, show a toast and close.
 */
package com.norlavio.android.messaging.conversation.attachments.view;

public interface ViewAttachmentsView {

    void showProgress();

    void hideProgress();

    void showControls();

    void showTradeDetails();

    void hideTradeDetails();

    void showMessage(String message);

    void showPhotoAttachment(String path);

    void showVideoAttachment(String path);

    void showAudioAttachment(String path);

    void navigateToPrevious();
}
