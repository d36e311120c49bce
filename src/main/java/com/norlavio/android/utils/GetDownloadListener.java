package com.norlavio.android.utils;

public interface GetDownloadListener {

    /**
     * Receives the found download, or the list of downloads, untyped.
     */
    void onDownloadRetrieveSuccess(Object result);

    void onDownloadRetrieveError();
}
