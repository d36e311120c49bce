package com.norlavio.android.handlers.gift;

import android.content.Context;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.S3Object;
import com.norlavio.android.models.api.gift.CheersGift;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * This class defines the work that an AmazonDownloads thread does.
 */
public class GiftDownloadRunnable implements Runnable {
    // The HTTP download state "failed"
    static final int HTTP_STATE_FAILED = -1;

    private static final String LOG_TAG = GiftDownloadRunnable.class.getName();

    // Sets the initial state for HTTP download processing.
    static final int HTTP_STATE_STARTED = 0;

    // Sets the HTTP download state to "completed"
    static final int HTTP_STATE_COMPLETED = 1;

    // Defines an interface for methods that AmazonServices tasks call
    interface TaskRunnableDownloadMethods {

        /**
         * Sets the Thread that this instance is running on
         *
         * @param currentThread the current Thread
         */
        void setDownloadThread(Thread currentThread);

        /**
         * Returns the current contents of the photo download buffer
         */
        byte[] getByteBuffer();

        /**
         * Sets the byte image data for the task
         */
        void setByteBuffer(byte[] imageBuffer);

        /**
         * Defines the actions for each state of the GiftDownloadTask instance.
         */
        void handleDownloadState(int state);

        /**
         * Get context
         * @return
         */
        Context getContext();

        /**
         * Get bucket name
         * @return
         */
        String getBucketName();

        /**
         * Get key
         * @return
         */
        String getKey();

        /**
         * Get s3 client
         * @return
         */
        AmazonS3Client getS3Client();

        /**
         * Get cheers gift object
         * @return
         */
        CheersGift getCheersGift();

    }

    // A field containing a reference to an object that implements the TaskRunnableDownloadMethods
    // interface.
    final TaskRunnableDownloadMethods downloadTask;

    /**
     * Creates a GiftDownloadRunnable instance that connects with the given
     * GiftDownloadTask instance.
     *
     * @param task an instance of GiftDownloadTask
     */
    GiftDownloadRunnable(TaskRunnableDownloadMethods task) {
        // Holds no state of its own, so the task can reuse this instance for every run.
        downloadTask = task;
    }

    /*
     * Defines this object's task, which is a set of instructions designed to be run on a thread.
     */
    public void run() {

        /*
         * Stores the current Thread in the download task instance, so that
         * the instance can interrupt the Thread.
         */
        downloadTask.setDownloadThread(Thread.currentThread());

        /*
         * Moves the current Thread into the background.
         */
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        /*
         * Gets the image task's byte buffer
         */
        byte[] byteBuffer = downloadTask.getByteBuffer();

        /*
         * Gets the S3 client and the location of the object
         */
        AmazonS3Client amazonS3Client = downloadTask.getS3Client();

        String bucketName = downloadTask.getBucketName();
        String key = downloadTask.getKey();

        try {

            /*
             * Before expending the effort to download, check to see if the thread has been
             * interrupted.
             */
            if (Thread.interrupted()) {
                // Lands in the catch below. Its return still runs the finally block, which reports
                // FAILED when no buffer exists.
                throw new InterruptedException();
            }

            /*
             * If no image exists, fetch it from S3.
             */
            if (null == byteBuffer) {

                /*
                 * Downloading image from s3
                 */
                downloadTask.handleDownloadState(HTTP_STATE_STARTED);

                try {

                    // An InterruptedException thrown inside this block is caught by the Exception
                    // handler below, not by the outer catch; the finally block reports FAILED.
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }

                    // pre-emptive interrupt check to safeguard against interrupt policy of AWS client
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }

                    // S3 errors are unchecked AmazonClientException or AmazonServiceException and
                    // are caught by the Exception handler below.
                    S3Object s3Object = amazonS3Client.getObject(bucketName, key);

                    try {
                        // Reads the whole object into memory, so an object must fit in the heap.
                        byteBuffer = IOUtils.toByteArray(s3Object.getObjectContent());

                        if (Thread.interrupted()) {
                            throw new InterruptedException();
                        }

                    } catch (IOException ex) {
                        // A failed read leaves the buffer empty, which is reported below
                        return;
                    } finally {
                        IOUtils.closeQuietly(s3Object.getObjectContent());
                    }

                } catch (Exception ex) {
                    // Reported as FAILED by the finally block below
                    byteBuffer = null;
                    return;
                }

            }

            // When the task already held a buffer, no request is made: the same buffer is stored
            // back and COMPLETED is reported.
            downloadTask.setByteBuffer(byteBuffer);
            downloadTask.handleDownloadState(HTTP_STATE_COMPLETED);

        } catch (InterruptedException ex) {

            // Stops processing; the failure is reported below
            return;

        } finally {

            // Runs on every exit, including the return in the interrupt catch, so a run that ends
            // without data reports FAILED.
            if (null == byteBuffer) {
                downloadTask.handleDownloadState(HTTP_STATE_FAILED);
            }

            /*
             * Sets the reference to the current Thread to null, releasing its storage
             */
            downloadTask.setDownloadThread(null);

            /*
             * Clears the thread's interrupt flag
             */
            Thread.interrupted();
        }
    }
}
