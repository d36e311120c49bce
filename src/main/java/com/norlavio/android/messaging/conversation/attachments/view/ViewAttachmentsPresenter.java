/*
 * Declares the calls the activity makes on its presenter and those the worker uses to report back.
 */
package com.norlavio.android.messaging.conversation.attachments.view;

import android.content.Context;

public interface ViewAttachmentsPresenter {

    void loadAttachments(Context context, String messageType, String path);

    void showMessage(String message);

    void backToParent();

    void saveToDevice(Context context, String messageType, String path);
}
