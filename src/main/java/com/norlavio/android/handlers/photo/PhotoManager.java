package com.norlavio.android.handlers.photo;

/**
 * Entry point used by the photo grids: PhotoView loads through RoundedPhotoManager, so the
 * cancelling is done there.
 */
public class PhotoManager {

    /**
     * Interrupts the threads of queued photo downloads.
     */
    public static void cancelAll() {
        try {
            RoundedPhotoManager.cancelAll();
        } catch (ArrayStoreException e) {
            // The work queue holds download Runnables, not tasks, as in GiftDownloadManager
        }
    }
}
