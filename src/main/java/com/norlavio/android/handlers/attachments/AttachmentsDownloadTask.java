package com.norlavio.android.handlers.attachments;

import android.content.Context;

import com.amazonaws.services.s3.AmazonS3Client;
import com.norlavio.android.models.CheersDownload;
import com.norlavio.android.models.CheersDownloadType;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.utils.xmpp.ReceiveMessageListener;

import java.io.File;

import org.jivesoftware.smack.packet.Message;

/**
 * This task downloads an AmazonServices object.
 */
public class AttachmentsDownloadTask implements AttachmentsDownloadRunnable.TaskRunnableDownloadMethods {
    /**
     * Static, so every task shares one manager, and each constructor or initializeDownloaderTask
     * call replaces it for all tasks. It is also the lock for currentThread.
     */
    private static AttachmentsDownloadManager downloadManager;
    private Context context;
    private String profileName;
    private String bucketName;
    private String key;
    private String jid;
    private String token;
    private AmazonS3Client amazonS3Client;
    private CheersDownload cheersDownload;
    private CheersDownloadType cheersDownloadType;
    private Message message;
    private ReceiveMessageListener receiveMessageListener;
    private Conversation conversation;
    private File file;
    /**
     * Null means no data yet. The runnable downloads only when this is null, and recycle() puts it
     * back to null.
     */
    byte[] byteBuffer;
    private Thread currentThread;

    Thread thread;

    // An object that delegates tasks to the "real" class that downloads AmazonServices via HTTP.
    private Runnable downloadRunnable;

    // Creates a Runnable containing the downloadRunnable
    public AttachmentsDownloadTask() {
        // Created once per task and returned by getHTTPDownloadRunnable every time, so the same
        // object can be matched when it is removed from an executor.
        downloadRunnable = new AttachmentsDownloadRunnable(this);
        // Must be non-null before run() starts, because setCurrentThread synchronizes on it and
        // synchronizing on null throws NullPointerException.
        downloadManager = AttachmentsDownloadManager.getInstance();

    }

    /**
     * Initializes the Task
     *
     * @param pool                   An AttachmentsDownloadManager instance containing a thread pool and a Handler,
     *                               for managing tasks and communicating them to the UI thread.
     * @param context                The context for the download
     * @param profileName            The profile name
     * @param bucketName             Name of the bucket where the object is located
     * @param key                    Location of the object within the bucket
     * @param jid                    The jid
     * @param token                  The token
     * @param amazonS3Client         The S3 client used for the download
     * @param cheersDownload         The download
     * @param cheersDownloadType     The type of the download
     * @param message                The message
     * @param receiveMessageListener The message listener
     * @param conversation           The conversation
     * @param file                   The local file
     */
    void initializeDownloaderTask(
                            AttachmentsDownloadManager pool,
                            Context context,
                            String profileName,
                            String bucketName,
                            String key,
                            String jid,
                            String token,
                            AmazonS3Client amazonS3Client,
                            CheersDownload cheersDownload,
                            CheersDownloadType cheersDownloadType,
                            Message message,
                            ReceiveMessageListener receiveMessageListener,
                            Conversation conversation,
                            File file
    ) {
        downloadManager = pool;
        this.context = context;
        this.profileName = profileName;
        this.bucketName = bucketName;
        this.key = key;
        this.jid = jid;
        this.token = token;
        this.amazonS3Client = amazonS3Client;
        this.cheersDownload = cheersDownload;
        this.cheersDownloadType = cheersDownloadType;
        this.message = message;
        this.receiveMessageListener = receiveMessageListener;
        this.conversation = conversation;
        // The byte buffer is not reset here. A task reused without recycle() keeps its old data,
        // and its runnable then skips the download.
        this.file = file;

    }

    // Recycles an existing download task
    void recycle() {
        /*
         * Deletes the existing byte buffer so that a recycled task starts empty.
         */
        byteBuffer = null;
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
     * Returns the current byte buffer.
     *
     * @return The byte buffer currently stored in this task. To avoid memory leaks, don't
     * store the byte buffer in local storage.
     */
    @Override
    public byte[] getByteBuffer() {
        // Returns the stored array itself, so changes a caller makes to it show up in the task.
        return byteBuffer;
    }

    /**
     * Sets the current byte buffer.
     *
     * @param imageBuffer The current byte buffer
     */
    @Override
    public void setByteBuffer(byte[] imageBuffer) {
        byteBuffer = imageBuffer;
    }

    /**
     * Defines the actions for each state of the download task instance.
     *
     * @param state The current state of the task
     */
    @Override
    public void handleDownloadState(int state) {
        // Maps runnable states to manager codes. COMPLETED (1) becomes 2, and STARTED (0) and any
        // unlisted value become 1. The failure codes -1, -2 and -3 keep their values.
        int outState;
        // Converts the download state to the overall state.
        switch (state) {
            case AttachmentsDownloadRunnable.HTTP_STATE_COMPLETED:
                // Download complete
                outState = AttachmentsDownloadManager.DOWNLOAD_COMPLETE;
                break;
            case AttachmentsDownloadRunnable.HTTP_STATE_FAILED_AMAZON_CLIENT:
                outState = AttachmentsDownloadManager.DOWNLOAD_FAILED_AMAZON_CLIENT;
                break;
            case AttachmentsDownloadRunnable.HTTP_STATE_FAILED_AMAZON_SERVICE:
                outState = AttachmentsDownloadManager.DOWNLOAD_FAILED_AMAZON_SERVICE;
                break;
            case AttachmentsDownloadRunnable.HTTP_STATE_FAILED:
                outState = AttachmentsDownloadManager.DOWNLOAD_FAILED;
                break;
            default:
                // Download started
                outState = AttachmentsDownloadManager.DOWNLOAD_STARTED;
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
    public String getProfileName() {
        return profileName;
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
    public String getJid() {
        return jid;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public AmazonS3Client getS3Client() {
        return amazonS3Client;
    }

    @Override
    public CheersDownload getCheersDownload() {
        return cheersDownload;
    }

    @Override
    public CheersDownloadType getCheersDownloadType() {
        return cheersDownloadType;
    }

    @Override
    public Message getCheersMessage() {return message;}

    @Override
    public ReceiveMessageListener getReceiveMessageListener() {return receiveMessageListener;}

    @Override
    public Conversation getConversation() {return conversation;}

    @Override
    public File getLocalFile() {return file;}

    /**
     * Called from run() on the download thread; the manager receives this task object.
     */
    void handleState(int state){ downloadManager.handleState(this, state);}

    Runnable getHTTPDownloadRunnable() {
        return downloadRunnable;
    }

    public Thread getCurrentThread() {
        // Reads and writes of currentThread lock the shared manager, so a thread set by the pool
        // thread is seen by any other thread that reads it under the same lock.
        synchronized (downloadManager) {
            return currentThread;
        }
    }

    public void setCurrentThread(Thread thread) {
        synchronized (downloadManager) {
            currentThread = thread;
        }
    }

}
