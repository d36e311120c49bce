/*
 * Sits between the attachment screen and the save worker. Loading tells the view which show method
 * to run; saving passes type and path to a worker that reports back through showMessage to the
 * view.
 */
package com.norlavio.android.messaging.conversation.attachments.view;

import android.content.Context;

import com.norlavio.android.models.MessageType;

public class ViewAttachmentsPresenterImpl implements ViewAttachmentsPresenter {

    ViewAttachmentsView viewAttachmentsView;
    ViewAttachmentsWorker viewAttachmentsWorker;

    public ViewAttachmentsPresenterImpl(ViewAttachmentsView viewAttachmentsView) {
        this.viewAttachmentsView = viewAttachmentsView;
        // The worker receives this presenter, so its save results come back through showMessage.
        this.viewAttachmentsWorker = new ViewAttachmentsWorkerImpl(this);

    }

    @Override
    public void loadAttachments(Context context, String messageType, String path) {
        // A type string matching none of the three branches shows nothing.
        if (messageType.equals(MessageType.PHOTO.getMessageType())) {

            viewAttachmentsView.showPhotoAttachment(path);

        } else if (messageType.equals(MessageType.VIDEO.getMessageType())) {

            viewAttachmentsView.showVideoAttachment(path);

        } else if (messageType.equals(MessageType.AUDIO.getMessageType())) {

            viewAttachmentsView.showAudioAttachment(path);

        }
    }

    @Override
    public void showMessage(String message) {
        viewAttachmentsView.showMessage(message);
    }

    @Override
    public void backToParent() {
        viewAttachmentsView.navigateToPrevious();
    }

    @Override
    public void saveToDevice(Context context, String messageType, String path) {
        viewAttachmentsWorker.saveContent(context, messageType, path);
    }
}
