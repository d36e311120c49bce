/*
 * Does the file-level work for the attachment screen. saveContent hands the file to FileHelper
 * with this object as listener, and the two listener callbacks turn the outcome into a localized
 * message sent through the presenter to the view.
 */
package com.norlavio.android.messaging.conversation.attachments.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.norlavio.android.R;
import com.norlavio.android.utils.BitmapLoader;
import com.norlavio.android.utils.FileHelper;
import com.norlavio.android.utils.SaveFileListener;

import java.io.File;
import java.io.IOException;

public class ViewAttachmentsWorkerImpl implements ViewAttachmentsWorker, SaveFileListener {

    ViewAttachmentsPresenter viewAttachmentsPresenter;

    public ViewAttachmentsWorkerImpl(ViewAttachmentsPresenter viewAttachmentsPresenter) {
        this.viewAttachmentsPresenter = viewAttachmentsPresenter;
    }

    @Override
    public Bitmap loadPhotoAttachments(Context context, String messageType, String path) {

        Uri uriPath = Uri.parse("file://" + path);
        Bitmap bitmap = null;

        try {
            bitmap = BitmapLoader.getImage(context, uriPath);

        } catch (IOException e) {
        }

        return bitmap;
    }

    @Override
    public void saveContent(Context context, String messageType, String path) {

        File file = new File(path);

        // External storage is used when writable, otherwise FileHelper's other save; either way
        // this object receives the result callback.
        if (FileHelper.isExternalStorageWritable()) {
            FileHelper.saveFileToExternalStorage(context, file, messageType, this);
        } else {
            FileHelper.saveFileToStorage(context, file, messageType, this);
        }


    }

    @Override
    public void onFileSaved(Context context) {

        viewAttachmentsPresenter.showMessage(context.getString(R.string.message_file_saved));
    }

    @Override
    public void onFileSaveFailed(Context context) {

        viewAttachmentsPresenter.showMessage(context.getString(R.string.message_file_save_failed));
    }
}
