package com.norlavio.android.handlers.photo;

import android.graphics.Bitmap;

import com.amazonaws.services.s3.AmazonS3Client;
import com.norlavio.android.utils.BitmapLoader;

import java.lang.ref.WeakReference;

/**
 * One profile photo load: the S3 download runnable, the decode runnable and the data passed
 * between them and the RoundedPhotoManager. Tasks are pooled by the manager and reused after
 * recycle().
 */
public class RoundedPhotoTask implements PhotoDownloadRunnable.TaskRunnableDownloadMethods {

    /**
     * Static, so all tasks share one manager. It is also the lock for mCurrentThread, the same
     * lock removeDownload takes.
     */
    private static RoundedPhotoManager sPhotoManager;

    // Weak, so a pending load does not keep a scrolled-away row alive
    private WeakReference<RoundedPhotoView> mImageWeakRef;
    private String mUsername;
    private AmazonS3Client mS3Client;
    private boolean mCacheEnabled;

    /**
     * Null means no data yet. The download runnable fetches only when this is null.
     */
    byte[] mImageBuffer;
    private Bitmap mDecodedImage;
    private Thread mCurrentThread;

    /**
     * Read by RoundedPhotoManager.cancelAll to find the thread to interrupt.
     */
    Thread mThreadThis;

    // Both runnables are created once per task, so the same download object can be removed
    // from the pool later.
    private Runnable mDownloadRunnable;
    private Runnable mDecodeRunnable;

    RoundedPhotoTask() {
        mDownloadRunnable = new PhotoDownloadRunnable(this);
        mDecodeRunnable = new PhotoDecodeRunnable();
        // Must be set before run(), because the thread accessors synchronize on it.
        sPhotoManager = RoundedPhotoManager.getInstance();
    }

    /**
     * Initializes the task for the user the view currently shows.
     *
     * @param photoManager The manager that runs the pools and the Handler
     * @param photoView    The view that receives the photo
     * @param cacheFlag    Whether the downloaded bytes are kept in the manager's cache
     */
    void initializeDownloaderTask(RoundedPhotoManager photoManager, RoundedPhotoView photoView, boolean cacheFlag) {
        sPhotoManager = photoManager;
        mImageWeakRef = new WeakReference<RoundedPhotoView>(photoView);
        // The same String instance as the view's, which the Handler compares by reference.
        mUsername = photoView.getUsername();
        mS3Client = photoView.getS3Client();
        mCacheEnabled = cacheFlag;
    }

    @Override
    public String getUsername() {
        return mUsername;
    }

    @Override
    public AmazonS3Client getS3Client() {
        return mS3Client;
    }

    boolean isCacheEnabled() {
        return mCacheEnabled;
    }

    @Override
    public byte[] getByteBuffer() {
        return mImageBuffer;
    }

    @Override
    public void setByteBuffer(byte[] byteBuffer) {
        mImageBuffer = byteBuffer;
    }

    Bitmap getImage() {
        return mDecodedImage;
    }

    /**
     * @return The view of this task, or null once the view was collected or the task recycled
     */
    RoundedPhotoView getPhotoView() {
        if (null != mImageWeakRef) {
            return mImageWeakRef.get();
        }
        return null;
    }

    Runnable getHTTPDownloadRunnable() {
        return mDownloadRunnable;
    }

    Runnable getPhotoDecodeRunnable() {
        return mDecodeRunnable;
    }

    /**
     * Clears the view reference and the data, so a recycled task starts empty and late messages
     * for it find no view.
     */
    void recycle() {
        if (null != mImageWeakRef) {
            mImageWeakRef.clear();
            mImageWeakRef = null;
        }
        mImageBuffer = null;
        mDecodedImage = null;
    }

    public Thread getCurrentThread() {
        synchronized (sPhotoManager) {
            return mCurrentThread;
        }
    }

    public void setCurrentThread(Thread thread) {
        synchronized (sPhotoManager) {
            mCurrentThread = thread;
        }
    }

    @Override
    public void setDownloadThread(Thread currentThread) {
        setCurrentThread(currentThread);
    }

    /**
     * Maps the download runnable's state onto the manager's states: COMPLETED (1) becomes
     * DOWNLOAD_COMPLETE, FAILED (-1) DOWNLOAD_FAILED, anything else DOWNLOAD_STARTED.
     */
    @Override
    public void handleDownloadState(int state) {
        int outState;
        switch (state) {
            case PhotoDownloadRunnable.HTTP_STATE_COMPLETED:
                outState = RoundedPhotoManager.DOWNLOAD_COMPLETE;
                break;
            case PhotoDownloadRunnable.HTTP_STATE_FAILED:
                outState = RoundedPhotoManager.DOWNLOAD_FAILED;
                break;
            default:
                outState = RoundedPhotoManager.DOWNLOAD_STARTED;
                break;
        }
        handleState(outState);
    }

    // Passes a state value to the manager
    void handleState(int state) {
        sPhotoManager.handleState(this, state);
    }

    /**
     * Decodes the downloaded bytes into the profile thumbnail on the manager's decode pool and
     * reports TASK_COMPLETE, or DOWNLOAD_FAILED when there is nothing to show.
     */
    private class PhotoDecodeRunnable implements Runnable {

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            byte[] imageBuffer = getByteBuffer();
            Bitmap bitmap = null;

            handleState(RoundedPhotoManager.DECODE_STARTED);

            // The download runnable reports COMPLETED even when it got no bytes, so a null
            // buffer is possible here.
            if (null != imageBuffer) {
                try {
                    bitmap = BitmapLoader.getProfileThumbnail(imageBuffer);
                } catch (Throwable t) {
                    // A corrupt image or an OutOfMemoryError leaves the placeholder in place
                    System.gc();
                }
            }

            if (null == bitmap) {
                handleState(RoundedPhotoManager.DOWNLOAD_FAILED);
            } else {
                mDecodedImage = bitmap;
                handleState(RoundedPhotoManager.TASK_COMPLETE);
            }
        }
    }
}
