package com.norlavio.android.handlers.attachments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amazonaws.services.s3.AmazonS3Client;
import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.models.CheersDownload;
import com.norlavio.android.models.CheersDownloadType;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.utils.ConversationHelper;
import com.norlavio.android.utils.DownloadHelper;
import com.norlavio.android.utils.FileHelper;
import com.norlavio.android.utils.TradeHelper;
import com.norlavio.android.utils.xmpp.ReceiveMessageListener;
import com.norlavio.android.utils.xmpp.TransactionStatusSender;
import com.norlavio.android.workers.PersistMessageAsync;

import java.io.File;
import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton for attachment downloads. Download runnables run on a fixed pool of 8
 * threads. Task objects are recycled for reuse, and every state change is handled on the main
 * looper.
 */
public class AttachmentsDownloadManager {

    private static AttachmentsDownloadManager instance = null;

	
	// These tell the Handler the state of a download
    static final int DOWNLOAD_STARTED = 1;
    static final int DOWNLOAD_COMPLETE = 2;
    static final int DOWNLOAD_FAILED = -1;
    static final int DOWNLOAD_FAILED_AMAZON_CLIENT = -2;
    static final int DOWNLOAD_FAILED_AMAZON_SERVICE = -3;
	
    // Number of core threads in the pool
    private static final int CORE_POOL_SIZE = 8;
    
    // Maximum Number of threads allowed in the pool.
    private static final int MAXIMUM_POOL_SIZE = 8;
    
    // Amount of time that a thread will wait for a task before terminating
    private static final int KEEP_ALIVE_TIME = 1;
    
    // Sets the Time Unit to seconds
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    
    // A queue of Runnables to tell threads what to do
    private final BlockingQueue<Runnable> downloadWorkQueue;
    
    // A queue of Tasks
    private final Queue<AttachmentsDownloadTask> downloadTaskWorkQueue;
    
    // A managed pool of background download threads
    private final ThreadPoolExecutor downloadThreadPool;
    
    // An object that manages Messages in a Thread
    private Handler handler;
    
    static {
        
        // Creates a single static instance of AttachmentsDownloadManager
        instance = new AttachmentsDownloadManager();
    }
    
    /**
     * Constructs the work queues and thread pools used to download attachments.
     */
    private AttachmentsDownloadManager() {
        
        // The queue is unbounded and core size equals maximum size, so the pool never grows past 8
        // threads. Extra runnables wait in the queue rather than being rejected for capacity.
        // Keep-alive only applies to threads above the core size, so with these values idle
        // threads are not timed out.
        downloadWorkQueue = new LinkedBlockingQueue<Runnable>();
        // Pool of recycled task objects: startDownload polls from it and recycleTask offers back
        // to it. No upper bound is kept on its size.
        downloadTaskWorkQueue = new LinkedBlockingQueue<AttachmentsDownloadTask>();
        
        /* 
         * Creates a new pool of Thread objects for the download work queue
         */
        downloadThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT, downloadWorkQueue);
        
        // Instantiates a new anonymous Handler object bound to the main looper, so that
        // state messages from the download threads are handled on the UI thread.
        handler = new Handler(Looper.getMainLooper()) {
        	
        	/*
        	 * handleMessage() defines the operations to perform when
        	 * the Handler receives a new Message to process.
        	 */
        	@Override
        	public void handleMessage(Message inputMessage) {
        		
        		// Gets the download task from the incoming Message object. 
        		AttachmentsDownloadTask downloadTask = (AttachmentsDownloadTask) inputMessage.obj;

                // A message is acted on only while the task's download key still equals the task
                // key. Otherwise it is dropped without running any handler and without recycling
                // the task.
                CheersDownload cheersDownload = downloadTask.getCheersDownload();
                String downloadKey = downloadTask.getKey();
                if(cheersDownload != null && cheersDownload.getKey().equals(downloadKey)) {
                    switch (inputMessage.what) {
                        // The S3 service request has failed
                        case DOWNLOAD_FAILED_AMAZON_SERVICE:
                            handleS3ServiceFailed(downloadTask);
                            // Terminal states recycle the task right after their handler returns.
                            // DOWNLOAD_STARTED does not, because the same task will post again.
                            recycleTask(downloadTask);
                            break;
                        // The S3 client has failed
                        case DOWNLOAD_FAILED_AMAZON_CLIENT:
                            handleS3ClientFailed(downloadTask);
                            recycleTask(downloadTask);
                            break;
                        // Download started
                        case DOWNLOAD_STARTED:
                            handleDownloadStarted(downloadTask);
                            break;
                        // The download is done
                        case DOWNLOAD_COMPLETE:
                            handleDownloadComplete(downloadTask);
                            recycleTask(downloadTask);
                            break;
                        // The download has failed
                        case DOWNLOAD_FAILED:
                            handleDownloadFailed(downloadTask);
                            recycleTask(downloadTask);
                            break;
                        default:
                            // Otherwise, calls the super method
                            super.handleMessage(inputMessage);
                    }
                }
        	}
        };
    }
    
    /**
     * Returns the singleton instance of AttachmentsDownloadManager
     * @return The AttachmentsDownloadManager instance
     */
    public static AttachmentsDownloadManager getInstance() {

        // The instance is built in the static initializer, so loading the class creates it and
        // this never returns null.
        return AttachmentsDownloadManager.instance;
    }
    
    /**
     * Cancels all Threads in the ThreadPool
     */
    public static void cancelAll() {
        try {
            // The array is sized from a snapshot of the queue, so only runnables still waiting are
            // covered, not ones already running. If any queued element is not an
            // AttachmentsDownloadTask, toArray throws ArrayStoreException and no thread is
            // interrupted.
            AttachmentsDownloadTask[] taskArray = new AttachmentsDownloadTask[instance.downloadWorkQueue.size()];
            // Populates the array with the task objects in the queue
            instance.downloadWorkQueue.toArray(taskArray);
            // Stores the array length in order to iterate over the array
            int taskArraylen = taskArray.length;

            /*
             * Locks on the singleton AttachmentsDownloadManager
             */
            synchronized (instance) {
                // Iterates over the array of tasks
                for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++) {
                    // Gets the task's current thread
                    Thread thread = taskArray[taskArrayIndex].thread;
                    // If the Thread exists
                    if (null != thread) {
                        // Interrupts the Thread
                        thread.interrupt();
                    }
                }
            }
        } catch (ArrayStoreException e) {
            // The queue holds runnables that are not download tasks
        }
    }

	/**
	 * Cancels a Thread and removes it from the ThreadPool
	 *
	 * @param downloaderTask
	 *            The download task associated with the Thread
	 * @param downloadKey
	 *            The download key
	 */
	public static void removeDownload(AttachmentsDownloadTask downloaderTask, String downloadKey) {
		// If the Thread object still exists and the download matches the
		// specified key
		if (downloaderTask != null && downloaderTask.getKey().equals(downloadKey)) {
            /*
             * Locks on this class to ensure that other processes aren't
             * mucking with the Thread
             */
			synchronized (instance) {
				// The interrupt happens under the same instance lock that cancelAll uses. A null
				// task or a key mismatch does nothing at all. Removing from the pool only succeeds
				// while the runnable is still queued; a running one is only interrupted.
				Thread thread = downloaderTask.getCurrentThread();
				if (thread != null) {
					// Interrupts the Thread
					thread.interrupt();
				}
			}
			// Removes the download Runnable from the ThreadPool
			instance.downloadThreadPool.remove(downloaderTask.getHTTPDownloadRunnable());
		}
    }

    /**
     * Starts an attachment download
     *
     * @param loadContext
     * @param profileName
     * @param s3Bucket
     * @param s3Key
     * @param jid
     * @param downloadToken
     * @param s3Client
     * @param cheersDownload
     * @param downloadType
     * @param cheersMessage
     * @param receiveMessageListener
     * @param sentConversation
     * @param localFile
     * @return An {AttachmentsDownloadTask} instance that can be used to cancel the task.
     */
    public static AttachmentsDownloadTask startDownload(
            Context loadContext,
            String profileName,
            String s3Bucket,
            String s3Key,
            String jid,
            String downloadToken,
            AmazonS3Client s3Client,
            CheersDownload cheersDownload,
            CheersDownloadType downloadType,
            org.jivesoftware.smack.packet.Message cheersMessage,
            ReceiveMessageListener receiveMessageListener,
            Conversation sentConversation,
            File localFile
    ) {
        /*
         * Gets a task from the pool of tasks, returning null if the pool is empty
         */
        AttachmentsDownloadTask downloadTask = instance.downloadTaskWorkQueue.poll();

        // If the queue was empty, create a new task instead.
        if (null == downloadTask) {
            // A fresh task is created only when there is no recycled one to reuse.
            downloadTask = new AttachmentsDownloadTask();
        }
        // Initializes the task
        downloadTask.initializeDownloaderTask(
                AttachmentsDownloadManager.instance,
                loadContext,
                profileName,
                s3Bucket,
                s3Key,
                jid,
                downloadToken,
                s3Client,
                cheersDownload,
                downloadType,
                cheersMessage,
                receiveMessageListener,
                sentConversation,
                localFile
        );

        // A task that already holds bytes after initialization skips the network. Completion is
        // posted through the handler, so it is still processed on the main thread, not in the
        // caller's frame.
        if (downloadTask.getByteBuffer() == null) {
            instance.downloadThreadPool.execute(downloadTask.getHTTPDownloadRunnable());
        } else {
            instance.handleState(downloadTask, DOWNLOAD_COMPLETE);
        }
        // Returns a task object, either newly-created or one from the task pool
        return downloadTask;
    }
    
    /**
     * Handles state messages for a particular task object
     * @param downloadTask A task object
     * @param state The state of the task
     */
	public void handleState(AttachmentsDownloadTask downloadTask, int state) {
		// Both branches post the same message. Every state reaches handleMessage asynchronously on
		// the main looper, carrying the task as obj.
		switch (state) {
		// The task finished downloading
		case DOWNLOAD_COMPLETE:
            Message completeMessage = handler.obtainMessage(state, downloadTask);
            completeMessage.sendToTarget();
			break;

		// In all other cases, pass along the message without any other action.
		default:
			handler.obtainMessage(state, downloadTask).sendToTarget();
			break;
		}
    }
	
	/**
	 * Once offered back to the pool, the task may be handed to another download by the next
	 * startDownload. Callers must not use it after this.
	 */
	void recycleTask(AttachmentsDownloadTask downloadTask) {
		downloadTask.recycle();
		downloadTaskWorkQueue.offer(downloadTask);
	}

    private void handleDownloadStarted(AttachmentsDownloadTask downloadTask) {
        Context loadContext = downloadTask.getContext();
        CheersDownload cheersDownload = downloadTask.getCheersDownload();
        DownloadHelper.setAsDownloadOngoing(loadContext, cheersDownload);
    }

    private void handleDownloadComplete(AttachmentsDownloadTask downloadTask) {
        CheersDownloadType downloadType = downloadTask.getCheersDownloadType();

        // Types are matched by their get() values. A type equal to none of the three is ignored.
        if(downloadType.get().equals(CheersDownloadType.FREE.get())) {
            onFreeDownloaded(downloadTask);
        } else if(downloadType.get().equals(CheersDownloadType.PAID_INIT.get())) {
            onPaidInitDownloaded(downloadTask);
        } else if(downloadType.get().equals(CheersDownloadType.PAID.get())) {
            onPaidDownloaded(downloadTask);
        }
    }

	private void handleDownloadFailed(AttachmentsDownloadTask downloadTask) {
		Context loadContext = downloadTask.getContext();
        CheersDownload cheersDownload = downloadTask.getCheersDownload();
        CheersDownloadType downloadType = downloadTask.getCheersDownloadType();
        org.jivesoftware.smack.packet.Message cheersMessage = downloadTask.getCheersMessage();

        String messageInString = downloadTask.getJid();
        Conversation sentConversation = downloadTask.getConversation();
        String downloadToken = downloadTask.getToken();

        // FREE marks the download failed and shows a retry status. PAID_INIT reports the failure
        // to the sender with an IQ. PAID persists a failed record.
        if(downloadType.get().equals(CheersDownloadType.FREE.get())) {
            DownloadHelper.setAsDownloadFailed(loadContext, cheersDownload);
            ConversationHelper.updateDeliveryStatus(
                    loadContext,
                    cheersMessage.getFrom(),
                    cheersMessage.getStanzaId(),
                    "Download Failed - Click to retry."
            );
        } else if(downloadType.get().equals(CheersDownloadType.PAID_INIT.get())) {
            TransactionStatusSender.sendDownloadFailedIQ(cheersMessage.getFrom(), downloadToken, "");
        } else if(downloadType.get().equals(CheersDownloadType.PAID.get())) {
            DownloadHelper.persistAsDownloadFailed(loadContext, messageInString, sentConversation, downloadToken, null);
        }
	}

    private void handleS3ServiceFailed(AttachmentsDownloadTask downloadTask) {
        Context loadContext = downloadTask.getContext();
        CheersDownload cheersDownload = downloadTask.getCheersDownload();
        CheersDownloadType downloadType = downloadTask.getCheersDownloadType();
        org.jivesoftware.smack.packet.Message cheersMessage = downloadTask.getCheersMessage();

        String messageInString = downloadTask.getJid();
        Conversation sentConversation = downloadTask.getConversation();
        String downloadToken = downloadTask.getToken();

        // Same per-type split as handleDownloadFailed. FREE tells the user the content expired
        // instead of offering a retry.
        if(downloadType.get().equals(CheersDownloadType.FREE.get())) {
            DownloadHelper.setAsS3ServiceFailed(loadContext, cheersDownload);
            ConversationHelper.updateDeliveryStatus(
                    loadContext,
                    cheersMessage.getFrom(),
                    cheersMessage.getStanzaId(),
                    "Download Failed - Content expired."
            );
        } else if(downloadType.get().equals(CheersDownloadType.PAID_INIT.get())) {
            TransactionStatusSender.sendS3ServiceFailedIQ(cheersMessage.getFrom(), downloadToken, "");
        } else if(downloadType.get().equals(CheersDownloadType.PAID.get())) {
            DownloadHelper.persistAsS3ServiceFailed(loadContext, messageInString, sentConversation, downloadToken, null);
        }
    }

	private void handleS3ClientFailed(AttachmentsDownloadTask downloadTask) {
		// Client-side S3 failures get exactly the same handling as generic download failures.
		handleDownloadFailed(downloadTask);
	}

    private void onFreeDownloaded(AttachmentsDownloadTask downloadTask) {
        Context loadContext = downloadTask.getContext();
        CheersDownload cheersDownload = downloadTask.getCheersDownload();
        org.jivesoftware.smack.packet.Message cheersMessage = downloadTask.getCheersMessage();

        File localFile = downloadTask.getLocalFile();
        byte[] byteBuffer = downloadTask.getByteBuffer();

        String status = "Received";
        // The download is marked completed before the bytes are saved. The status switches to the
        // retry text when the save call throws or reports failure to the listener.
        DownloadHelper.setAsDownloadCompleted(loadContext, cheersDownload);
        SaveFreeListener saveFreeListener = new SaveFreeListener(downloadTask);
        try {
            FileHelper.saveByteToFile(localFile, byteBuffer, saveFreeListener);
        } catch(Exception e) {
            DownloadHelper.setAsDownloadFailed(loadContext, cheersDownload);
            status = "Download Failed - Click to retry.";
        }
        if(saveFreeListener.saveFailed) {
            DownloadHelper.setAsDownloadFailed(loadContext, cheersDownload);
            status = "Download Failed - Click to retry.";
        }
        ConversationHelper.updateDeliveryStatus(loadContext, cheersMessage.getFrom(), cheersMessage.getStanzaId(), status);
    }

    private void onPaidInitDownloaded(AttachmentsDownloadTask downloadTask) {
        Context loadContext = downloadTask.getContext();
        CheersDownload cheersDownload = downloadTask.getCheersDownload();
        org.jivesoftware.smack.packet.Message cheersMessage = downloadTask.getCheersMessage();

        File localFile = downloadTask.getLocalFile();
        byte[] byteBuffer = downloadTask.getByteBuffer();

        String contactName = downloadTask.getProfileName();
        String downloadToken = downloadTask.getToken();

        // An IOException from the save sends the failure IQ and stops here. A NullPointerException
        // sends the failure IQ, but a Pending conversation pointing at the local file is still
        // persisted below.
        DownloadHelper.setAsDownloadCompleted(loadContext, cheersDownload);
        try {
            FileHelper.saveByteToFile(localFile, byteBuffer);
        } catch (IOException e) {
            TransactionStatusSender.sendDownloadFailedIQ(cheersMessage.getFrom(), downloadToken, "");
            return;
        } catch(NullPointerException e) {
            TransactionStatusSender.sendDownloadFailedIQ(cheersMessage.getFrom(), downloadToken, "");
        }

        // The conversation starts as "Pending". PersistPaidInitListener updates the delivery
        // status to "Received" once the insert succeeds.
        Conversation sentItemConversation = Conversation.generateConversation(
                cheersMessage,
                "Pending",
                contactName,
                localFile.getPath(),
                true
        );
        ReceiveMessageListener receiveMessageListener = downloadTask.getReceiveMessageListener();
        PersistPaidInitListener persistPaidInitListener = new PersistPaidInitListener(downloadTask);
        PersistMessageAsync persistMessageAsync = new PersistMessageAsync(loadContext, receiveMessageListener, persistPaidInitListener);
        try {
            // The message is persisted on the shared AsyncTask pool, not on the download thread
            // pool.
            persistMessageAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sentItemConversation);
        } catch(RejectedExecutionException e) {
            // @todo: log error here
            TransactionStatusSender.sendDownloadFailedIQ(cheersMessage.getFrom(), downloadToken, "");
        }
    }

    private void onPaidDownloaded(AttachmentsDownloadTask downloadTask) {
        Context loadContext = downloadTask.getContext();
        String messageInString = downloadTask.getJid();
        Conversation sentConversation = downloadTask.getConversation();
        String downloadToken = downloadTask.getToken();
        File localFile = downloadTask.getLocalFile();
        byte[] byteBuffer = downloadTask.getByteBuffer();

        SavePaidListener savePaidListener = new SavePaidListener(downloadTask);
        try {
            // A thrown exception persists the failure here. Otherwise SavePaidListener reports the
            // outcome of the save.
            FileHelper.saveByteToFile(localFile, byteBuffer, savePaidListener);
        } catch(Exception e) {
            DownloadHelper.persistAsDownloadFailed(loadContext, messageInString, sentConversation, downloadToken, null);
        }
    }

    /**
     * These listeners keep a reference to the task. handleMessage recycles the task as soon as the
     * completion handler returns, so a callback that fires later and still reads the task reads it
     * after recycle().
     */
    private class SavePaidListener implements FileHelper.FileSavedListener {

        private AttachmentsDownloadTask downloadTask;
        public SavePaidListener(AttachmentsDownloadTask downloadTask) {
            this.downloadTask = downloadTask;
        }

        @Override
        public void onFileSuccessfullySaved() {
            Context loadContext = this.downloadTask.getContext();
            String messageInString = this.downloadTask.getJid();

            Conversation sentConversation = this.downloadTask.getConversation();
            String downloadToken = this.downloadTask.getToken();
            File localFile = this.downloadTask.getLocalFile();

            // The trade is accepted only after the file has been saved, and only then is it copied
            // to the gallery.
            TradeHelper.sendAcceptTradeRequest(loadContext, messageInString, sentConversation, downloadToken, localFile.getPath(), null);
            FileHelper.copyToGallery(loadContext, sentConversation.getSubject(), localFile.getPath());
        }

        @Override
        public void onFileSaveFailed() {
            Context loadContext = this.downloadTask.getContext();
            String messageInString = this.downloadTask.getJid();
            Conversation sentConversation = this.downloadTask.getConversation();
            String downloadToken = this.downloadTask.getToken();
            DownloadHelper.persistAsDownloadFailed(loadContext, messageInString, sentConversation, downloadToken, null);
        }
    }

    private class SaveFreeListener implements FileHelper.FileSavedListener {

        private AttachmentsDownloadTask downloadTask;
        private boolean saveFailed = false;
        public SaveFreeListener(AttachmentsDownloadTask downloadTask) {
            this.downloadTask = downloadTask;
        }

        @Override
        public void onFileSuccessfullySaved() {
            Context loadContext = this.downloadTask.getContext();
            org.jivesoftware.smack.packet.Message cheersMessage = this.downloadTask.getCheersMessage();
            File localFile = this.downloadTask.getLocalFile();
            FileHelper.copyToGallery(loadContext, cheersMessage.getSubject(), localFile.getPath());
        }

        @Override
        public void onFileSaveFailed() {
            saveFailed = true;
        }
    }

    private class PersistPaidInitListener implements DatabaseTransactionListener {

        private AttachmentsDownloadTask downloadTask;
        private final Context loadContext;
        private final org.jivesoftware.smack.packet.Message cheersMessage;
        public PersistPaidInitListener(AttachmentsDownloadTask downloadTask) {
            this.downloadTask = downloadTask;
            this.loadContext = downloadTask.getContext();
            this.cheersMessage = downloadTask.getCheersMessage();
        }

        /**
         * Called when the database insert succeeds; marks the message as received.
         *
         * @param objResult the result of the transaction.
         */
        @Override
        public void onTransactionSuccess(Object objResult) {
            ConversationHelper.updateDeliveryStatus(this.loadContext, this.cheersMessage.getFrom(), this.cheersMessage.getStanzaId(), "Received");

        }

        /**
         * An event being called if the call failed in database transactions.
         */
        @Override
        public void onTransactionError() {

        }
    }
}
