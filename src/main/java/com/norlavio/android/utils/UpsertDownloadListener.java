package com.norlavio.android.utils;

import com.norlavio.android.models.CheersDownload;

/**
 * Callback pair for storing a download record; on success it receives the processed record.
 */
public interface UpsertDownloadListener {

    public void onUpsertSuccess(CheersDownload cheersDownload);

    public void onUpsertError();
}
