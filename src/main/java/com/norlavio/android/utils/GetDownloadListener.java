package com.norlavio.android.utils;

public interface GetDownloadListener {

    void onDownloadRetrieveSuccess();

    void onDownloadRetrieveError();
}
