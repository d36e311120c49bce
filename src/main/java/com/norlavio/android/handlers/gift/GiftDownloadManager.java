package com.norlavio.android.handlers.gift;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amazonaws.services.s3.AmazonS3Client;
import com.norlavio.android.Constants;
import com.norlavio.android.models.api.gift.CheersGift;
import com.norlavio.android.models.api.gift.CheersGiftFrame;
import com.norlavio.android.workers.PersistGiftFrameUpdateAsync;
import com.norlavio.android.workers.PersistGiftUpdateAsync;

import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This class manages AmazonDownload tasks and a thread pool that downloads images in the background.
 */
public class GiftDownloadManager {

    // Status indicators
    static final int DOWNLOAD_FAILED = -1;
    /**
     * These values are the Handler message "what" codes; GiftDownloadTask maps runnable states
     * onto them.
     */
    static final int DOWNLOAD_STARTED = 1;
    static final int DOWNLOAD_COMPLETE = 2;

    // Sets the size for each thread pool
    private static final int CORE_POOL_SIZE = 8;
    /**
     * Core and maximum size are equal, so the pool runs at most 8 threads. With an unbounded
     * queue, further work waits in the queue instead of adding threads.
     */
    private static final int MAXIMUM_POOL_SIZE = 8;
    /**
     * Keep-alive applies only to threads above the core size. With core equal to maximum, this
     * value has no effect unless core thread timeout is enabled.
     */
    private static final int KEEP_ALIVE_TIME = 1;

    // Sets the Time Unit for pool keep-alive time to seconds
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    // A queue of Runnables
    private final BlockingQueue<Runnable> mDownloadWorkQueue;
    /**
     * Holds idle, recycled tasks for reuse, not pending work. It is unbounded, so offer() in
     * recycleTask always succeeds.
     */
    private final Queue<GiftDownloadTask> mDownloadTaskWorkQueue;

    // A managed pool of background download threads
    private final ThreadPoolExecutor mDownloadThreadPool;

    // An object that manages Handler messages
    private Handler mHandler;

    // A single instance of GiftDownloadManager, used to implement the singleton pattern
    private static GiftDownloadManager sInstance = new GiftDownloadManager();

    /**
     * A private constructor that's called only once to create the GiftDownloadManager instance
     */
    private GiftDownloadManager() {
        // Instantiates the queue of Runnables as a LinkedBlockingQueue
        mDownloadWorkQueue = new LinkedBlockingQueue<Runnable>();
        // Thread-safe, so polling in startDownload and offering in recycleTask need no extra lock.
        mDownloadTaskWorkQueue = new LinkedBlockingQueue<GiftDownloadTask>();

        // Instantiates a new thread pool, specifying the class-defined values for pool size and time unit
        mDownloadThreadPool = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                mDownloadWorkQueue
        );

        // Instantiates a new Handler object on the main thread that receives status messages from the tasks
        mHandler = new Handler(Looper.getMainLooper()) {
            // Handle incoming messages
            @Override
            public void handleMessage(Message inputMessage) {
                // Gets the download task from the message
                GiftDownloadTask downloadTask = (GiftDownloadTask) inputMessage.obj;
                // Gets the Context that was passed to the workers
                Context context;
                CheersGift cheersGift;
                String key;

                // Runs on the main thread, because the Handler is bound to the main Looper.
                switch (inputMessage.what) {
                    case DOWNLOAD_COMPLETE:
                        context = downloadTask.getContext();
                        key = downloadTask.getKey();
                        cheersGift = downloadTask.getCheersGift();
                        /*
                         * Reads the frame index from the key and stores the downloaded data;
                         * index 0 is the thumbnail, any other index is a frame
                         */
                        try {
                            // The key must contain "_" followed by the index and then a ".". For
                            // example, "gift_3.png" gives index 3 and "gift_0.png" gives the
                            // thumbnail. In "a_b_3.png" the second part is "b", which throws
                            // NumberFormatException, so nothing is stored.
                            String[] keys = key.split("_");
                            int index = Integer.parseInt(keys[1].split("\\.")[0]);
                            byte[] byteBuffer = downloadTask.getByteBuffer();

                            if (index == 0) {
                                cheersGift.setThumbnail(byteBuffer);

                                PersistGiftUpdateAsync persistGiftUpdateAsync = new PersistGiftUpdateAsync(context);
                                // Up to 5 submission attempts; the loop stops after the first one
                                // that does not throw. Each failure sleeps 150 ms on the handler
                                // thread, so five failures hold it for 750 ms.
                                for (int i = 0; i < 5; i++) {
                                    try {
                                        persistGiftUpdateAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cheersGift);
                                        break;
                                    }
                                    catch (RejectedExecutionException e) {
                                        try {
                                            Thread.sleep(Constants.SLEEP_TIME);
                                        } catch (InterruptedException ex) {
                                            //Nothing
                                        }
                                    }
                                    catch (Exception ex) {
                                        try {
                                            Thread.sleep(Constants.SLEEP_TIME);
                                        } catch (InterruptedException exc) {
                                            //Nothing
                                        }
                                    }
                                }

                            } else {
                                // Frames are appended as their downloads complete, so list order
                                // follows completion order; each frame carries its own index.
                                CheersGiftFrame cheersGiftFrame = new CheersGiftFrame();
                                cheersGiftFrame.setIndex(index);
                                cheersGiftFrame.setImageBuffer(byteBuffer);
                                cheersGift.getFrames().add(cheersGiftFrame);

                                PersistGiftFrameUpdateAsync persistGiftFrameUpdateAsync = new PersistGiftFrameUpdateAsync(context, cheersGift.getGiftId(), index, byteBuffer);
                                // Same retry rule as for the thumbnail: at most 5 attempts, 150 ms
                                // apart.
                                for (int i = 0; i < 5; i++) {
                                    try {
                                        persistGiftFrameUpdateAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        break;
                                    }
                                    catch (RejectedExecutionException e) {
                                        try {
                                            Thread.sleep(Constants.SLEEP_TIME);
                                        } catch (InterruptedException ex) {
                                            //Nothing
                                        }
                                    }
                                    catch (Exception ex) {
                                        try {
                                            Thread.sleep(Constants.SLEEP_TIME);
                                        } catch (InterruptedException exc) {
                                            //Nothing
                                        }
                                    }
                                }

                            }
                        }
                        catch (NumberFormatException e) {
                            //Nothing
                        }

                        // Recycles the download task object
                        recycleTask(downloadTask);
                        break;

                    // A started task is still running, so it is not recycled here.
                    case DOWNLOAD_STARTED:

                        /*
                         * Handle "started" state here
                         */
                        break;
                   case DOWNLOAD_FAILED:
                       // Failed tasks are recycled too, which clears their buffer and returns them
                       // to the idle queue for reuse.
                       recycleTask(downloadTask);
                       break;
                   default:
                       /*
                        * Otherwise, calls the super method
                        */
                       super.handleMessage(inputMessage);
                }
            }
        };
    }

    /**
     * Returns the singleton instance of GiftDownloadManager.
     *
     * @return The GiftDownloadManager instance
     */
    public static GiftDownloadManager getInstance() {

        // Returns the GiftDownloadManager object to the caller
        return sInstance;
    }

    /**
     * Handles state messages for a particular download task object
     *
     * @param downloadTask A GiftDownloadTask instance
     * @param state     The current state of the task
     */
    public void handleState(GiftDownloadTask downloadTask, int state) {
        Message completeMessage;
        // Every state is posted to the main-thread Handler, so this may be called from a download
        // thread. The work happens later on the main thread, with the task as the message object.
        switch (state) {
            /**
             * The task finished downloading
             */
            case DOWNLOAD_COMPLETE:
                completeMessage = mHandler.obtainMessage(state, downloadTask);
                completeMessage.sendToTarget();
                break;

            default:
                /*
                 * Pass along other messages with the default implementation.
                 */
                mHandler.obtainMessage(state, downloadTask).sendToTarget();
                break;
        }
    }

    /**
     * Cancels all Threads in the ThreadPool
     */
    public static void cancelAll() {
        try {
            /*
             * Creates an array of tasks that's the same size as the task work queue
             */
            GiftDownloadTask[] taskArray = new GiftDownloadTask[sInstance.mDownloadWorkQueue.size()];
            // Populates the array with the task objects in the queue
            sInstance.mDownloadWorkQueue.toArray(taskArray);
            // Stores the array length in order to iterate over the array
            int taskArraylen = taskArray.length;
            /*
             * Locks on the singleton to ensure that other processes aren't mutating Threads, then
             * iterates over the array of tasks and interrupts the task's current Thread.
             */
            synchronized (sInstance) {
                // Iterates over the array of tasks
                for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++) {
                    // Gets the task's current thread
                    Thread thread = taskArray[taskArrayIndex].mThreadThis;
                    // if the Thread exists, post an interrupt to it
                    if (null != thread) {
                        // An interrupt is only a request: the runnable checks Thread.interrupted()
                        // at fixed points and stops at the next one.
                        thread.interrupt();
                    }
                }
            }
        } catch (ArrayStoreException e) {
            // The work queue holds Runnables that are not download tasks
        }
    }

    /**
     * Cancels a download task.
     *
     * @param downloaderTask The AmazonDownload task that contains the Thread
     * @param key            The key being downloaded
     */
    public static void removeDownload(GiftDownloadTask downloaderTask, String key) {
        /*
         * If the task still exists and the download matches the specified key
         */
        if (downloaderTask != null && downloaderTask.getKey().equals(key)) {
            /*
             * Locks on this class to ensure that other processes aren't mutating Threads.
             */
            synchronized (sInstance) {
                // Gets the Thread that the downloader task is running on
                Thread thread = downloaderTask.getCurrentThread();
                // If the Thread exists, posts an interrupt to it
                if (null != thread)
                    thread.interrupt();
            }
            /*
             * Removes the download Runnable from the ThreadPool. This opens a Thread in the
             * ThreadPool's work queue, allowing a task in the queue to start.
             */
            sInstance.mDownloadThreadPool.remove(downloaderTask.getHTTPDownloadRunnable());
        }
    }

    /**
     * Starts a download
     *
     * @param context              The context of the task
     * @param bucketName           Name of the bucket where the object is located
     * @param key                  Location of the object within the bucket
     * @param cheersGift           The gift that receives the downloaded data
     * @param amazonS3Client       The S3 client used for the download
     * @return The task instance that will handle the work.
     */
    static public GiftDownloadTask startDownload(
            Context context,
            String bucketName,
            String key,
            CheersGift cheersGift,
            AmazonS3Client amazonS3Client) {

        // Gets a task from the pool of tasks, returning null if the pool is empty
        GiftDownloadTask downloadTask = sInstance.mDownloadTaskWorkQueue.poll();

        // If the queue was empty, create a new task instead.
        if (null == downloadTask) {
            // The task constructor creates its runnable, so a new task is ready to execute.
            downloadTask = new GiftDownloadTask();
        }

        // Initializes the task
        downloadTask.initializeDownloaderTask(sInstance, context, bucketName, key, cheersGift, amazonS3Client);

        /*
         * Downloads in the thread pool unless the task already holds data.
         */
        if (downloadTask.getByteBuffer() == null) {
            // execute() on a pool with an unbounded queue does not reject while the pool is
            // running; when all 8 threads are busy, the runnable waits in the queue.
            sInstance.mDownloadThreadPool.execute(downloadTask.getHTTPDownloadRunnable());
        } else {
            // A task that already holds data skips the pool, and COMPLETE is posted at once so the
            // handler stores that data.
            sInstance.handleState(downloadTask, DOWNLOAD_COMPLETE);
        }
        // Callers can pass this reference to removeDownload to cancel the download.
        return downloadTask;
    }

    /**
     * Recycles tasks by calling their internal recycle() method and then putting them back into
     * the task queue.
     *
     * @param downloadTask The task to recycle
     */
    void recycleTask(GiftDownloadTask downloadTask) {

        // Frees up memory in the task
        downloadTask.recycle();

        // Puts the task object back into the queue for re-use.
        mDownloadTaskWorkQueue.offer(downloadTask);
    }
}
