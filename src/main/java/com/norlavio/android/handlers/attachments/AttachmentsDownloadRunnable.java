package com.norlavio.android.handlers.attachments;

import android.content.Context;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.S3Object;
import com.norlavio.android.models.CheersDownload;
import com.norlavio.android.models.CheersDownloadType;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.utils.xmpp.ReceiveMessageListener;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.jivesoftware.smack.packet.Message;

/**
 * This class defines the work that an AmazonDownloads thread does.
 */
public class AttachmentsDownloadRunnable implements Runnable {
    // The HTTP download state "failed"
    static final int HTTP_STATE_FAILED = -1;

    private static final String LOG_TAG = AttachmentsDownloadRunnable.class.getName();

    // Sets the initial state for HTTP download processing.
    static final int HTTP_STATE_STARTED = 0;

    // Sets the HTTP download state to "completed"
    static final int HTTP_STATE_COMPLETED = 1;

    /**
     * Reported when S3 answers getObject with an error response; AttachmentsDownloadTask passes -3
     * on unchanged.
     */
    static final int HTTP_STATE_FAILED_AMAZON_SERVICE = -3;

    /**
     * Reported when the S3 request fails on the client side, for example when no response arrives;
     * it is passed on unchanged as -2.
     */
    static final int HTTP_STATE_FAILED_AMAZON_CLIENT = -2;

    // Defines an interface for methods that AmazonServices tasks call
    interface TaskRunnableDownloadMethods {

        /**
         * Sets the Thread that this instance is running on
         *
         * @param currentThread the current Thread
         */
        void setDownloadThread(Thread currentThread);

        /**
         * Returns the current contents of the download buffer
         */
        byte[] getByteBuffer();

        /**
         * Sets the byte data for the task
         */
        void setByteBuffer(byte[] imageBuffer);

        /**
         * Defines the actions for each state of the AmazonServicesTask instance.
         */
        void handleDownloadState(int state);

        /**
         * Returns the context of the task
         */
        Context getContext();

        /**
         * Get profile name
         * @return
         */
        String getProfileName();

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
         * Get jid
         * @return
         */
        String getJid();

        /**
         * Get token
         * @return
         */
        String getToken();

        /**
         * Get s3 client
         * @return
         */
        AmazonS3Client getS3Client();

        /**
         * Get cheers download
         * @return
         */
        CheersDownload getCheersDownload();

        /**
         * Get cheers download type
         * @return
         */
        CheersDownloadType getCheersDownloadType();

        /**
         * Get cheers message
         * @return
         */
        Message getCheersMessage();

        /**
         * Get cheers message listener
         * @return
         */
        ReceiveMessageListener getReceiveMessageListener();

        /**
         * Get conversation
         * @return
         */
        Conversation getConversation();

        /**
         * Get file
         * @return
         */
        File getLocalFile();

    }

    // A field containing a reference to an object that implements the TaskRunnableDownloadMethods
    // interface.
    final TaskRunnableDownloadMethods downloadTask;

    /**
     * Creates an AttachmentsDownloadRunnable instance that connects with the given
     * download task instance.
     *
     * @param downloadTask an instance of the download task
     */
    AttachmentsDownloadRunnable(TaskRunnableDownloadMethods downloadTask) {
        // Keeps no download state of its own and reads everything from the task on each run, so
        // the task reuses this one instance every time it is recycled and run again.
        this.downloadTask = downloadTask;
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
         * Gets the task's byte buffer
         */
        byte[] byteBuffer = downloadTask.getByteBuffer();

        /*
         * Gets the S3 client and the location of the object
         */
        AmazonS3Client amazonS3Client = downloadTask.getS3Client();

        String bucketName = downloadTask.getBucketName();
        String key = downloadTask.getKey();

        // Set when a specific S3 failure state has already been sent, so the finally block does
        // not send a generic FAILED on top of it.
        boolean isAmazonServiceException = false;
        boolean isAmazonClientException = false;
        // Set when a generic FAILED state has already been sent.
        boolean isFailedStateSent = false;

        try {

            /*
             * Before expending the effort to download, check to see if the thread has been
             * interrupted.
             */
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            /*
             * If no data exists, fetch it from S3.
             */
            if (null == byteBuffer) {

                /*
                 * Downloading object from s3
                 */
                downloadTask.handleDownloadState(HTTP_STATE_STARTED);

                    // An InterruptedException thrown inside this block is an Exception, so the
                    // handler at the end of this block catches it and reports FAILED there, not
                    // the outer catch.
                    try {
                        // pre-emptive interrupt check to safeguard againt interrupt policy of AWS client
                        if (Thread.interrupted()) {
                            throw new InterruptedException();
                        }

                        S3Object s3Object = null;

                        // AmazonServiceException extends AmazonClientException, so its catch must
                        // come first; the compiler rejects the reverse order.
                        try {
                            s3Object = amazonS3Client.getObject(bucketName, key);
                        } catch (AmazonServiceException ex) {
                            downloadTask.handleDownloadState(HTTP_STATE_FAILED_AMAZON_SERVICE);
                            isAmazonServiceException = true;
                        } catch (AmazonClientException ex) {
                            downloadTask.handleDownloadState(HTTP_STATE_FAILED_AMAZON_CLIENT);
                            isAmazonClientException = true;
                        }

                        if (s3Object != null) {
                            try {
                                byteBuffer = IOUtils.toByteArray(s3Object.getObjectContent());

                                if (Thread.interrupted()) {
                                    byteBuffer = null;
                                    throw new InterruptedException();
                                }

                            } catch (IOException ex) {
                                downloadTask.handleDownloadState(HTTP_STATE_FAILED);
                                isFailedStateSent = true;
                            } finally {
                                // Closing releases the object's content stream on every path.
                                s3Object.close();
                            }
                        }

                    } catch (Exception ex) {
                        if (!isFailedStateSent) {
                            downloadTask.handleDownloadState(HTTP_STATE_FAILED);
                        }
                        isFailedStateSent = true;
                    }

            }

            // When the task already held a buffer, no request is made: the same buffer is stored
            // back and COMPLETED is reported. Without a buffer a failure state was reported
            // instead, so the task is not reported (and recycled) a second time.
            downloadTask.setByteBuffer(byteBuffer);
            if (byteBuffer != null) {
                downloadTask.handleDownloadState(HTTP_STATE_COMPLETED);
            }

        } catch (InterruptedException ex) {

            downloadTask.handleDownloadState(HTTP_STATE_FAILED);
            isFailedStateSent = true;

        } finally {

            // With booleans, & gives the same result as && but evaluates every operand. A null
            // buffer is reported as FAILED unless a failure state was already sent.
            if (null == byteBuffer & !isAmazonServiceException & !isAmazonClientException & !isFailedStateSent) {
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
