package com.norlavio.android.aws.model;

import android.content.Context;
import android.net.Uri;

import com.amazonaws.services.s3.transfer.TransferManager;
import com.norlavio.android.aws.domain.TransferStatus;

/**
 * Base of a single S3 transfer of the content behind a uri. It keeps the context, the uri and the
 * TransferManager that runs the transfer, and gives each model an id of its own. Subclasses do the
 * transfer and report its state.
 */
public abstract class TransferModel {

    /**
     * Ids count up from 1 in creation order, across all models of the process.
     */
    private static int nextId = 1;

    private Context context;
    private Uri uri;
    private TransferManager transferManager;
    private int id;
    private String fileName;

    public TransferModel(Context context, Uri uri, TransferManager transferManager) {
        this.context = context;
        this.uri = uri;
        this.transferManager = transferManager;
        this.id = nextId();

        // The last path segment without its extension, since subclasses append the extension
        // they work out from the content type. "content://media/external/images/media/42" gives
        // "42" and "/sdcard/DCIM/pic.jpg" gives "pic".
        String lastSegment = uri.getLastPathSegment();
        if (lastSegment != null && lastSegment.lastIndexOf('.') > 0) {
            lastSegment = lastSegment.substring(0, lastSegment.lastIndexOf('.'));
        }
        this.fileName = lastSegment;
    }

    private static synchronized int nextId() {
        return nextId++;
    }

    public abstract void abort();

    public abstract TransferStatus getStatus();

    public abstract void pause();

    public abstract void resume();

    public Context getContext() {
        return context;
    }

    public Uri getUri() {
        return uri;
    }

    public TransferManager getTransferManager() {
        return transferManager;
    }

    public int getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }
}
