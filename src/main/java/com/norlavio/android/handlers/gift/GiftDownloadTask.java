package com.norlavio.android.handlers.gift;

import android.content.Context;

import com.amazonaws.services.s3.AmazonS3Client;
import com.norlavio.android.models.api.gift.CheersGift;

/**
 * This task downloads an AmazonServices object.
 */
public class GiftDownloadTask implements GiftDownloadRunnable.TaskRunnableDownloadMethods {
    /**
     * Static, so all tasks share one manager, and the constructor and initializeDownloaderTask
     * replace it for every task. It is also the lock for mCurrentThread.
     */
    private static GiftDownloadManager sDownloadManager;
    private Context context;
    private String bucketName;
    private String key;
    private AmazonS3Client amazonS3Client;
    private CheersGift cheersGift;
    /**
     * Null means no data yet. The runnable downloads only when this is null, and recycle() resets
     * it.
     */
    byte[] mImageBuffer;
    private Thread mCurrentThread;

    /**
     * Read by GiftDownloadManager.cancelAll to find the thread to interrupt.
     */
    Thread mThreadThis;

    // An object that delegates tasks to the "real" class that downloads AmazonServices via HTTP.
    private Runnable mDownloadRunnable;

    // Creates a Runnable containing the mDownloadRunnable
    GiftDownloadTask() {
        mDownloadRunnable = new GiftDownloadRunnable(this);
        // Must be set before run(), because the thread accessors synchronize on it and
        // synchronizing on null throws NullPointerException.
        sDownloadManager = GiftDownloadManager.getInstance();

    }

    /**
     * Initializes the Task
     *
     * @param pool                  A GiftDownloadManager instance containing a thread pool and a Handler, for managing
     *                              tasks and communicating them to the UI thread.
     * @param context               The context for the download
     * @param bucketName            Name of the bucket where the object is located
     * @param key                   Location of the object within the bucket
     * @param cheersGift            The gift that receives the downloaded data
     * @param amazonS3Client        The S3 client used for the download
     */
    void initializeDownloaderTask(
                                    GiftDownloadManager pool,
                                    Context context,
                                    String bucketName,
                                    String key,
                                    CheersGift cheersGift,
                                    AmazonS3Client amazonS3Client
                                    ) {
        sDownloadManager = pool;
        this.context = context;
        this.bucketName = bucketName;
        this.key = key;
        this.cheersGift = cheersGift;
        // The buffer is not reset here; recycle() does that before the task is reused.
        this.amazonS3Client = amazonS3Client;
    }

    /**
     * Returns the current byte buffer.
     *
     * @return The byte buffer currently stored in this task. To avoid memory leaks, don't
     * store the byte buffer in local storage.
     */
    @Override
    public byte[] getByteBuffer() {
        return mImageBuffer;
    }

    // Recycles an existing download task
    void recycle() {

        /*
         * Deletes the existing byte buffer so that a recycled task starts empty.
         */
        mImageBuffer = null;
    }

    /**
     * Sets the current byte buffer.
     *
     * @param imageBuffer The current byte buffer
     */
    @Override
    public void setByteBuffer(byte[] imageBuffer) {
        mImageBuffer = imageBuffer;
    }

    // Passes a global state value to the download manager
    void handleState(int state) {
        sDownloadManager.handleState(this, state);
    }

    Runnable getHTTPDownloadRunnable() {
        return mDownloadRunnable;
    }

    public Thread getCurrentThread() {
        // Locks the same singleton as removeDownload, so once run() has cleared the thread under
        // this lock, removeDownload finds null and interrupts nothing.
        synchronized (sDownloadManager) {
            return mCurrentThread;
        }
    }

    public void setCurrentThread(Thread thread) {
        synchronized (sDownloadManager) {
            mCurrentThread = thread;
        }
    }

    /**
     * Stores the Thread that this Task is running on. Calling this method with a value of
     * "null" abandons the Thread, so that the Task is no longer running on it
     *
     * @param currentThread The Thread that is currently running the Task, or null if the
     *                      Task is being abandoned.
     */
    @Override
    public void setDownloadThread(Thread currentThread) {
        setCurrentThread(currentThread);
    }

    /**
     * Defines the actions for each state of the GiftDownloadTask instance.
     *
     * @param state The current state of the task
     */
    @Override
    public void handleDownloadState(int state) {
        // COMPLETED (1) becomes DOWNLOAD_COMPLETE (2), FAILED (-1) stays -1, and STARTED (0) or
        // any other value becomes DOWNLOAD_STARTED (1).
        int outState;
        // Converts the download state to the overall state.
        switch (state) {
            case GiftDownloadRunnable.HTTP_STATE_COMPLETED:
                outState = GiftDownloadManager.DOWNLOAD_COMPLETE;
                break;
            case GiftDownloadRunnable.HTTP_STATE_FAILED:
                outState = GiftDownloadManager.DOWNLOAD_FAILED;
                break;
            default:
                outState = GiftDownloadManager.DOWNLOAD_STARTED;
                break;
        }
        // Passes the state to the download manager.
        handleState(outState);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getBucketName() {
        return bucketName;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public CheersGift getCheersGift() {
        return cheersGift;
    }

    @Override
    public AmazonS3Client getS3Client() {
        return amazonS3Client;
    }

}
