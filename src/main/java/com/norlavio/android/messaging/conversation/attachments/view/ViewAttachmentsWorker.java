/*
 * Declares photo loading and attachment-file saving used by the presenter.
 */
package com.norlavio.android.messaging.conversation.attachments.view;

import android.content.Context;
import android.graphics.Bitmap;

public interface ViewAttachmentsWorker {

    Bitmap loadPhotoAttachments(Context context, String messageType, String path);

    void saveContent(Context context, String messageType, String path);

}
