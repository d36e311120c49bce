package com.norlavio.android.aws.domain;

/**
 * State of one S3 transfer. UploadModel starts IN_PROGRESS, moves to PAUSED and back on
 * pause/resume, and ends COMPLETED or CANCELED.
 */
public enum TransferStatus {
    IN_PROGRESS,
    PAUSED,
    CANCELED,
    COMPLETED
}
