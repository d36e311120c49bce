package com.norlavio.android.handlers.photo;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.norlavio.android.utils.StringHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Downloads photos from S3 for later decoding
 *
 * @see PhotoDecodeRunnable
 *
 */
class PhotoDownloadRunnable implements Runnable {
	
    /**
     * Interface that the download task class must implement to interact with
     * the download runnable task.
     */
    interface TaskRunnableDownloadMethods {

        // Gets the username whose photo is downloaded
        String getUsername();

        AmazonS3Client getS3Client();

        // Sets the status message describing the current state
        // of the ImageTask instance
        void handleDownloadState(int state);

        // Sets the current Thread that's hooked to the ImageTask instance
        void setDownloadThread(Thread currentThread);

        /**
         * A non-null buffer means the bytes are already present (from the cache), so run() skips
         * the download and only reports completion.
         */
        byte[] getByteBuffer();
        
        void setByteBuffer(byte[] byteBuffer);
    }

    // Download state values reported to the task
    static final int HTTP_STATE_FAILED = -1;
    /**
     * STARTED is reported only when a download is actually attempted; COMPLETED is reported after
     * the buffer has been stored in the task.
     */
    static final int HTTP_STATE_STARTED = 0;
    static final int HTTP_STATE_COMPLETED = 1;

    private static final String LOG_TAG = "PhotoDownloadRunnable";

    // An object that implements TaskRunnableDownloadMethods in order to communicate
    // with the thread object that instantiated this Runnable
    final TaskRunnableDownloadMethods mPhotoTask;

    // Defines this object's task
    PhotoDownloadRunnable(TaskRunnableDownloadMethods photoTask) {
        mPhotoTask = photoTask;
    }

    @Override
    public void run() {

        /*
         * Stores the current Thread in the the ImageTask instance,
         * so that the instance can interrupt the Thread.
         */
        mPhotoTask.setDownloadThread(Thread.currentThread());

        // Moves the current Thread into the background
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        /*
         * Tries to download the photo if the photo is available and
         * the task wasn't interrupted
         */
        byte[] imageBuffer = mPhotoTask.getByteBuffer();
        String username = mPhotoTask.getUsername();
        AmazonS3Client s3Client = mPhotoTask.getS3Client();

        try {
            // A task interrupted while still waiting in the pool's queue stops here, before it
            // reports any state or touches the network.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            // If there is no byte buffer in the task
            if (null == imageBuffer) {

                // Updates the state to indicate the task has started
                mPhotoTask.handleDownloadState(HTTP_STATE_STARTED);

                try {
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }
                    
                    String bucket = StringHelper.getBucketName();
                    String prefix = StringHelper.getUploadedPrefix(StringHelper.extractNameFromJid(username));
                    
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }

                    // only gets thumbnail scale images
                    List<S3ObjectSummary> s3ObjectSummaries = s3Client.listObjects(bucket, prefix).getObjectSummaries();
                    List<String> filteredObjects = new ArrayList<String>();
                    
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }
                    
                    for (S3ObjectSummary s3ObjectSummary : s3ObjectSummaries) {
                        // Only keys ending in "thumbnail" are kept; a key like "x_thumbnail"
                        // matches, but "thumbnail.png" does not.
                        if (s3ObjectSummary.getKey().endsWith("thumbnail")) {
                            filteredObjects.add(s3ObjectSummary.getKey());
                        }
                    }

                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }
                    
                    // Each matching key overwrites imageBuffer, so the task ends up with the bytes
                    // of the last key in listing order. With no match the buffer stays null.
                    for (String s3Object : filteredObjects) {
                        S3Object object = s3Client.getObject(bucket, s3Object);
                        
                        try {
                            // download bytes as is, no type conversions
                            imageBuffer = IOUtils.toByteArray(object.getObjectContent());

                            if (Thread.interrupted()) {
                                throw new InterruptedException();
                            }
                        } catch (IOException iox) {
                            throw iox;
                        	
                        } catch (InterruptedException ie) {
                            throw ie;
                        } catch (Throwable t) {
                            System.gc();
                        } finally {
                            IOUtils.closeQuietly(object.getObjectContent());
                        }
                    }
                } catch (Exception e) {
                    // Any exception from listing or fetching lands here, including the
                    // InterruptedException thrown by the checks above, rather than in the outer
                    // catch. The buffer is cleared so that the finally block reports the failure.
                    imageBuffer = null;
                }
            }

            if (null == imageBuffer) {
                return;
            }

            // store buffer in task
            mPhotoTask.setByteBuffer(imageBuffer);
            
            // finish resolving buffer
            mPhotoTask.handleDownloadState(HTTP_STATE_COMPLETED);
        } catch (InterruptedException e1) {
            // Interrupted: the finally block reports the state
        } finally {
            // A null buffer at exit means no bytes were obtained, whatever path led here, so
            // failure is reported. This includes an interrupt and an empty match list.
            if (null == imageBuffer) {
                mPhotoTask.handleDownloadState(HTTP_STATE_FAILED);
            }
            // Clearing the thread stops later interrupts from the task reaching this pool thread
            // once it runs other work.
            mPhotoTask.setDownloadThread(null);
            // Clears any pending interrupt flag so it does not carry over into the next runnable
            // on this pooled thread.
            Thread.interrupted();
        }
    }
}
