package com.norlavio.android.handlers.photo;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.LruCache;

import com.norlavio.android.utils.BitmapCache;

import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This is a singleton pattern for managing the download of photographic data.
 * Core strategy lends to the producer/consumer thread pool model.
 *
 */

public class RoundedPhotoManager {

	/**
	 * Photo Download State Indicators
	 */
	static final int DOWNLOAD_FAILED = -1;
	static final int DOWNLOAD_STARTED = 1;
	static final int DOWNLOAD_COMPLETE = 2;
	static final int DECODE_STARTED = 3;
	static final int TASK_COMPLETE = 4;

	/**
	 * Thread Pool Configuration
	 */
	// 4 MB Cache Size
	private static final int IMAGE_CACHE_SIZE = 1024 * 1024 * 4;
	// Sets the initial threadpool size to 8
	private static final int CORE_POOL_SIZE = 8;
	// Sets the maximum threadpool size to 8
	private static final int MAXIMUM_POOL_SIZE = 8;
	// Sets the amount of time an idle thread waits before terminating
	private static final int KEEP_ALIVE_TIME = 1;
	// Sets the Time Unit to seconds
	private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
	// Sets the initial decode thread pool size to the number of cores
	private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();

	/**
	 * Converts byte buffers to photographic assets by spawning concurrent
	 * decoding threads.
	 * 
	 * @see PhotoDecodeRunnable
	 */
	private final BlockingQueue<Runnable> mDecodeWorkQueue;

	/**
	 * Downloads photographic data from S3 asynchronously
	 * 
	 * @see PhotoDownloadRunnable
	 */
	private final BlockingQueue<Runnable> mDownloadWorkQueue;

	/**
	 * Pool of reusable photo tasks
	 * 
	 */
	private final Queue<RoundedPhotoTask> mPhotoTaskWorkQueue;

	private final ThreadPoolExecutor mDecodeThreadPool;
	private final ThreadPoolExecutor mDownloadThreadPool;
	/**
	 * Capacity is counted in bytes because sizeOf returns the array length. 4 MB is 4,194,304
	 * bytes, which holds about 204 thumbnails of 20 KB each.
	 */
	private final LruCache<String, byte[]> mPhotoCache;

	// A static object that can be used to access the current object
	private static RoundedPhotoManager sInstance = null;

	// Identifies the TAG for logging
	private final String TAG = RoundedPhotoManager.class.getName();

	/**
	 * Message handler framework allows for thread communications.
	 */
	private Handler mHandler;

	static {
		// The instance is built when the class loads, so getInstance() never returns null. Its
		// Handler uses the main looper, which is reachable from any thread.
		sInstance = new RoundedPhotoManager();
	}

	/**
	 * Singleton instance.
	 * 
	 * @return sInstance - singleton instance of RoundedPhotoManager
	 */
	public static RoundedPhotoManager getInstance() {
		return sInstance;
	}

	// Handles state messages for tasks
	@SuppressLint("HandlerLeak")
	public void handleState(RoundedPhotoTask photoTask, int state) {
		switch (state) {
		// Starts decoding, then notifies the UI thread like the other states
		case DOWNLOAD_COMPLETE:
			// The decode runs on the decode pool. The case then falls through so the UI thread is
			// also sent a DOWNLOAD_COMPLETE message.
			mDecodeThreadPool.execute(photoTask.getPhotoDecodeRunnable());
		// continues with DECODE_STARTED case input
		case DECODE_STARTED:
		// Any state not listed is forwarded to the UI thread unchanged.
		default:

			mHandler.obtainMessage(state, photoTask).sendToTarget();
			break;
		// Caches the bytes if enabled and notifies the UI thread
		case TASK_COMPLETE:

			// Raw bytes are cached, keyed by username, so a later startDownload for the same user
			// skips the download and goes straight to decoding.
			if (photoTask.isCacheEnabled()) {
                getInstance().mPhotoCache.put(photoTask.getUsername(), photoTask.getByteBuffer());
            }
			
			Message completeMessage = mHandler.obtainMessage(state, photoTask);
			completeMessage.sendToTarget();

			break;
		}
	}

	/**
	 * Cancels all Threads from the ThreadPool
	 */
	public static void cancelAll() {

		/*
		 * Creates an array of tasks that's the same size as the task work queue
		 */
		RoundedPhotoTask[] taskArray = new RoundedPhotoTask[sInstance.mDownloadWorkQueue.size()];

		// Populates the array with the task objects in the queue
		sInstance.mDownloadWorkQueue.toArray(taskArray);

		// Stores the array length in order to iterate over the array
		int taskArraylen = taskArray.length;

		/*
		 * Locks on the singleton to ensure that other processes aren't mutating
		 * Threads, then iterates over the array of tasks and interrupts the
		 * task's current Thread.
		 */
		synchronized (sInstance) {

			// Iterates over the array of tasks
			for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++) {

				// Gets the task's current thread
				Thread thread = taskArray[taskArrayIndex].mThreadThis;

				// if the Thread exists, post an interrupt to it
				if (null != thread) {
					thread.interrupt();
				}
			}
		}
	}

	/**
	 * Stops a download Thread and removes it from the threadpool
	 * 
	 * @param downloaderTask The download task associated with the Thread
	 * 
	 * @param username - Jid for profile string
	 */
	public static void removeDownload(RoundedPhotoTask downloaderTask, String username) {

		// If the Thread object still exists and the download matches the Jid
		// for the task
		if (downloaderTask != null && downloaderTask.getUsername().equals(username)) {

			/*
			 * Locks on the singleton to ensure that other processes aren't
			 * mutating Threads.
			 */
			synchronized (sInstance) {

				// Gets the Thread that the downloader task is running on
				Thread thread = downloaderTask.getCurrentThread();

				// If the Thread exists, posts an interrupt to it
				if (null != thread)
					thread.interrupt();
			}
			/*
			 * Removes the download Runnable from the ThreadPool. This opens a
			 * Thread in the ThreadPool's work queue, allowing a task in the
			 * queue to start.
			 */
			sInstance.mDownloadThreadPool.remove(downloaderTask.getHTTPDownloadRunnable());
		}
	}

	/**
	 * 
	 * @param imageView View for async query
	 * @param useThumbnail whether the downloaded bytes are cached
	 * @return newly created or recycled task
	 */
	public static RoundedPhotoTask startDownload(RoundedPhotoView imageView, boolean useThumbnail) {

		// poll() returns null when no recycled task is available; a new task is created only in
		// that case.
		RoundedPhotoTask downloadTask = sInstance.mPhotoTaskWorkQueue.poll();
		
            if (null == downloadTask) {
                downloadTask = new RoundedPhotoTask();
		}
		
		// The cache key is read from the task, so the task must be initialized before the lookup.
		downloadTask.initializeDownloaderTask(getInstance(), imageView, useThumbnail);
		// A miss stores null, which also clears any buffer left over from a reused task and so
		// triggers a fresh download.
		downloadTask.setByteBuffer(sInstance.mPhotoCache.get(downloadTask.getUsername()));
		
		if (downloadTask.getByteBuffer() == null) {
			/*
			 * "Executes" the tasks' download Runnable in order to download the
			 * image. If no Threads are available in the thread pool, the
			 * Runnable waits in the queue.
			 */
			sInstance.mDownloadThreadPool.execute(downloadTask.getHTTPDownloadRunnable());

			// Setting the placeholder image for the image view
			imageView.setImageDrawable(imageView.getDefaultDrawable());
		} else {

			// A cache hit reuses the DOWNLOAD_COMPLETE path, so decoding still runs off the UI
			// thread.
			sInstance.handleState(downloadTask, DOWNLOAD_COMPLETE);
		}

		// Returns a task object, either newly-created or one from the task
		// pool
		return downloadTask;
	}

	/**
	 * Private constructor sets up the work queues, thread pools, cache and handler
	 */
	private RoundedPhotoManager() {

		// With unbounded queues, neither pool grows past its core size and execute() never
		// rejects. The one-second keep-alive does not retire core threads.
		mDownloadWorkQueue = new LinkedBlockingQueue<Runnable>();
		mDecodeWorkQueue = new LinkedBlockingQueue<Runnable>();
		mPhotoTaskWorkQueue = new LinkedBlockingQueue<RoundedPhotoTask>();
		
		// Creates a thread pool manager for downloading photos
        mDownloadThreadPool = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                mDownloadWorkQueue);
        
        // Creates a thread pool manager for decoding photos
        mDecodeThreadPool = new ThreadPoolExecutor(
                NUMBER_OF_CORES,
                NUMBER_OF_CORES,
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                mDecodeWorkQueue);
        
        mPhotoCache = new LruCache<String, byte[]>(IMAGE_CACHE_SIZE) {
        	
			@Override
		    protected int sizeOf(String username, byte[] bitmap) {
		        // Entries are weighed by byte count. A single array larger than the whole capacity
		        // is evicted right after being put.
		        return bitmap.length;
		    }
		};
		
		// Instantiates a new anonymous Handler object and defines its
        // handleMessage() method. The Handler *must* run on the UI thread, because it moves photo
        // Bitmaps from the PhotoTask object to the View object.
        mHandler = new Handler(Looper.getMainLooper()) {

            // Runs on the main thread, so it may touch the view directly.
            @Override
            public void handleMessage(Message inputMessage) {

                // Gets the image task from the incoming Message object.
                RoundedPhotoTask photoTask = (RoundedPhotoTask) inputMessage.obj;

                // Gets the ImageView for this task
                RoundedPhotoView localView = photoTask.getPhotoView();

                // The task may no longer have a view; the message is then dropped without
                // recycling the task.
                if (null != localView) {

                    // Gets the username the view currently shows
                    String username = localView.getUsername();

                    // Only updates the view if it still belongs to the task's user
                    if (photoTask.getUsername() == username) {
                        // Sets up the ImageView if the Bitmap exists
                        switch (inputMessage.what) {

                            // The decoding is done
                            case RoundedPhotoManager.TASK_COMPLETE:

                                /*
                                 * Displays the decoded Bitmap in the view and
                                 * adds it to the bitmap cache.
                                 */
                            	
                            	if (localView.getTag().equals(photoTask.getUsername())) {
                                    // The tag check keeps a view that has since been rebound to
                                    // another user from being given this bitmap.
                                    localView.setImageBitmap(photoTask.getImage());
                                    
                                    try {
                                    	// A BitmapCache failure is ignored; the view has already
                                    	// been updated.
                                    	BitmapCache bitmapCache = BitmapCache.getInstance();
                                    	bitmapCache.addBitmapToCache(photoTask.getUsername(), photoTask.getImage());
                                    } catch (IOException iox) {
                                    }
            					}
                            	
                                // recycle complete task
                                recycleTask(photoTask);
                                
                                // The task goes back to the pool here, so it must not be used
                                // after this message.
                                break;

                            // The Task failed
                            case RoundedPhotoManager.DOWNLOAD_FAILED:

                                // Attempts to re-use the Task object
                                recycleTask(photoTask);
                                // Failed tasks are recycled as well; the view keeps the
                                // placeholder set in startDownload.
                                break;

                            // Handler's default handleMessage does nothing, so other states leave
                            // the view unchanged.
                            default:
                                // Otherwise, calls the super method
                                super.handleMessage(inputMessage);
                        }
                    }
                }
            }
        };
	}
	
	/**
	 * Recycles tasks by clearing their fields and placing them back into the queue
	 * 
	 * @param photoTask Task to be recycled
	 */
    void recycleTask(RoundedPhotoTask photoTask) {
        // Frees up memory in the task
        photoTask.recycle();

        // Puts the task object back into the queue for re-use.
        mPhotoTaskWorkQueue.offer(photoTask);
    }
}
