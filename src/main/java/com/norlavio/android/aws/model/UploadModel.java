/*
 * Manages a single upload of a content Uri through an S3 TransferManager and keeps its own
 * TransferStatus. The no-argument upload copies the Uri's content into a temporary file in the
 * cache directory and sends it to a common bucket. upload(bucket, key) instead uses the Uri's path
 * directly as the file. Both are also offered as Runnables for a caller to execute. pause keeps a
 * PersistableUpload that resume passes back to the TransferManager; when none is kept, resume
 * starts the upload again.
 */
package com.norlavio.android.aws.model;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.services.s3.transfer.PersistableUpload;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.amazonaws.services.s3.transfer.Upload;
import com.amazonaws.services.s3.transfer.exception.PauseException;
import com.norlavio.android.aws.utils.AWSConstants;
import com.norlavio.android.aws.domain.TransferStatus;
import com.norlavio.android.aws.utils.AuthenticationUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UploadModel extends TransferModel {

    private static final String TAG = UploadModel.class.getSimpleName();

    private Upload upload;
    private PersistableUpload persistableUpload;
    /**
     * The status starts as IN_PROGRESS before any upload exists, but pause does nothing while
     * upload is still null.
     */
    private TransferStatus transferStatus = TransferStatus.IN_PROGRESS;
    /**
     * This may be null when the resolver reports no MIME type or the map knows no extension for
     * it. The key then gets no dot, and createTempFile falls back to its default ".tmp" suffix.
     */
    private String extension;
    /**
     * This holds either the temporary copy or the file at the Uri path. abort and the default
     * listener delete whichever one it holds.
     */
    private File file;

    private ProgressListener progressListener;

    public UploadModel(Context context, Uri uri, TransferManager transferManager) {
        super(context, uri, transferManager);
        extension = MimeTypeMap.getSingleton()
                .getExtensionFromMimeType(context.getContentResolver().getType(uri));

        // The default listener reacts only to completion. Other events, including FAILED, leave
        // the status at IN_PROGRESS.
        progressListener = new ProgressListener() {
            @Override
            public void progressChanged(ProgressEvent progressEvent) {
                if (progressEvent.getEventCode() == ProgressEvent.COMPLETED_EVENT_CODE) {
                    UploadModel.this.transferStatus = TransferStatus.COMPLETED;
                    if (file != null) {
                        file.delete();
                    }
                }
            }
        };
    }

    /**
     * The caller's listener replaces the default one, so this class never sets COMPLETED or
     * deletes the file on completion.
     */
    public UploadModel(Context context, Uri uri, TransferManager transferManager, ProgressListener progressListener) {
        super(context, uri, transferManager);
        extension = MimeTypeMap.getSingleton()
                .getExtensionFromMimeType(context.getContentResolver().getType(uri));
        this.progressListener = progressListener;
    }

    public Runnable getUploadRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                upload();
            }
        };
    }

    public Runnable getUploadRunnable(final String bucket_name, final String key_name) {
        return new Runnable() {
            @Override
            public void run() {
                upload(bucket_name, key_name);
            }
        };
    }

    @Override
    public void abort() {
        // abort does nothing before an upload has started. Once one exists, it applies in any
        // status, including PAUSED, because pause keeps the old Upload.
        if (upload !=  null) {
            transferStatus = TransferStatus.CANCELED;
            upload.abort();
            if (file != null) {
                file.delete();
            }
        }
    }

    @Override
    public TransferStatus getStatus() {
        return transferStatus;
    }

    @Override
    public void pause() {
        // The status is set to PAUSED only once pausing succeeds. If pause throws, the upload
        // keeps running and the status stays IN_PROGRESS.
        if (transferStatus == TransferStatus.IN_PROGRESS) {
            if (upload != null) {
                try {
                    persistableUpload = upload.pause();
                    transferStatus = TransferStatus.PAUSED;
                } catch (PauseException e) {

                }
            }
        }
    }

    @Override
    public void resume() {
        // When no saved state is present, upload() restarts and reuses an existing file instead of
        // copying it again.
        if (transferStatus == TransferStatus.PAUSED) {
            transferStatus = TransferStatus.IN_PROGRESS;
            if (persistableUpload != null) {
                upload = getTransferManager().resumeUpload(persistableUpload);
                upload.addProgressListener(progressListener);
                // The saved state is cleared so that a later pause stores new state.
                persistableUpload = null;
            } else {
                upload();
            }
        }
    }

    public void upload() {
        // If the copy fails, file stays null and upload returns without reporting any event.
        if (file == null) {
            saveTempFile();
        }
        if (file != null) {
            try {
                // For example, prefix "u1/", file name "pic" and extension "jpg" give the key
                // "u1/pic.jpg".
                upload = getTransferManager().upload(AWSConstants.COMMON_BUCKET_NAME, AuthenticationUtils.getPrefix(getContext()) + super.getFileName() + (extension != null ? "." + extension : ""), file);
                upload.addProgressListener(progressListener);
            } catch (Exception e) {
                // An upload that could not start is reported as failed, as the transfer would be.
                progressListener.progressChanged(new ProgressEvent(ProgressEvent.FAILED_EVENT_CODE, 0));
            }
        }
    }

    public void upload(String bucket_name, String key_name) {
        if (file == null) {
            // The Uri path is used as a filesystem path with no copy. Nothing here checks that the
            // file exists; a missing file surfaces through the catch below.
            file = new File(getUri().getPath());
        }
        if (file != null) {
            try {
                upload = getTransferManager().upload(bucket_name, key_name, file);
                upload.addProgressListener(progressListener);
            } catch (Exception e) {
                progressListener.progressChanged(new ProgressEvent(ProgressEvent.FAILED_EVENT_CODE, 0));
            }
        }
    }

    // Copies the content behind the uri into a temporary file in the cache directory
    private void saveTempFile() {
        ContentResolver resolver = getContext().getContentResolver();
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream =  resolver.openInputStream(getUri());
            // The suffix gets no dot, so with "jpg" the name becomes the prefix, then random
            // characters, then "jpg".
            file = File.createTempFile("cheers_temp_file_" + getId(), extension, getContext().getCacheDir());

            outputStream = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];
            int len;
            while((len = inputStream.read(buffer)) != -1){
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();

        } catch (IOException e) {
            // Removing the partial copy and clearing file makes upload() skip the transfer.
            if (file != null) {
                file.delete();
                file = null;
            }
        } finally {
            // Both streams are closed even after a failure, and errors from close are ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {

                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {

                }
            }
        }
    }

}
