/*
 * Three download kinds, each paired with the lower-case string that get() returns; for example,
 * PAID_INIT gives "paid_init".
 */
package com.norlavio.android.models;

public enum CheersDownloadType {

    FREE("free"),
    PAID_INIT("paid_init"),
    PAID("paid");


    private String downloadType;

    CheersDownloadType(String downloadType) {
        this.downloadType = downloadType;
    }

    public String get() {
        return downloadType;
    }
}
