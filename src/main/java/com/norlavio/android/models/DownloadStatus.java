/*
 * Download states, each with the string stored for it; getStatus(String) maps that string back to
 * its constant.
 */
package com.norlavio.android.models;

public enum DownloadStatus {

    QUEUED("queued"),
    ONGOING("ongoing"),
    COMPLETED("completed"),
    FAILED("failed"),
    FAILED_AMAZON_SERVICE("failed_amazon_service"),
    FAILED_AMAZON_CLIENT("failed_amazon_client");

    private String status;


    DownloadStatus(String status) {
        this.status = status;
    }

    /**
     * Tests each string in turn with case-sensitive equals. "failed" gives FAILED, an unlisted
     * string gives null, and a null argument throws NullPointerException. A new constant needs its
     * own branch here as well.
     */
    public static DownloadStatus getStatus(String status) {

        return (status.equals("queued") ? QUEUED : status.equals("ongoing") ? ONGOING : status.equals("completed") ? COMPLETED
                : status.equals("failed") ? FAILED : status.equals("failed_amazon_service") ? FAILED_AMAZON_SERVICE : status.equals("failed_amazon_client") ? FAILED_AMAZON_CLIENT : null);
    }

    public String getStatus() {
        return status;
    }


}
