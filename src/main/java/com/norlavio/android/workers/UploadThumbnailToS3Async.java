/*
 * Runs the same S3 upload as the file worker, but also reports whether it failed. doInBackground
 * records in a field whether building or running the UploadModel threw. onPostExecute then calls
 * the listener's error or success callback on the UI thread. The listener is optional: with the
 * one-argument constructor the outcome is not reported.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.norlavio.android.aws.model.UploadModel;
import com.norlavio.android.aws.utils.AuthenticationUtils;
import com.norlavio.android.utils.AsyncTaskListener;

public class UploadThumbnailToS3Async extends AsyncTask<String, Void, Void> {

	private Context context;
	private TransferManager transferManager;	
	/**
	 * Written on the worker thread in doInBackground and read in onPostExecute. AsyncTask runs
	 * onPostExecute only after doInBackground returns.
	 */
	private boolean error;
	private AsyncTaskListener asyncTaskListener;
	
	// Constructors
	
	public UploadThumbnailToS3Async(Context context) {
		this.context = context;
		this.transferManager = new TransferManager(AuthenticationUtils.getS3Client(context));
	}
	
	public UploadThumbnailToS3Async(Context context, AsyncTaskListener asyncTaskListener) {
		this.context = context;
		this.transferManager = new TransferManager(AuthenticationUtils.getS3Client(context));
		this.asyncTaskListener = asyncTaskListener;
	}
	
	
	// Lifecycle methods
	
	@Override
	protected Void doInBackground(String... params) {
		
		String fileDirPath = params[0];
		String bucket = params[1];
		String keyName = params[2];

		Uri uri = Uri.parse("file://" + fileDirPath);

		error = false;
		// Exceptions from building the model or running the upload become the error flag instead
		// of crashing the worker. Argument reading above sits outside the try, so a short params
		// array still throws.
		try {
			final UploadModel uploadModel = new UploadModel(context, uri, transferManager, new ProgressListener() {
				
				@Override
				public void progressChanged(ProgressEvent progressEvent) {
					// The transfer manager's threads are released once the upload completes (4) or fails (8).
					if (progressEvent.getEventCode() == 4 || progressEvent.getEventCode() == 8) {
						transferManager.shutdownNow(false);
					}
				}
			});
			
			// The error flag reflects only exceptions that escape run().
			uploadModel.getUploadRunnable(bucket, keyName).run();
		} catch (Exception e) {
			error = true;
		}
		
		return null;
	}
	
	
	@Override
	protected void onPostExecute(Void result) {
		// With the one-argument constructor the listener is null, and the outcome is dropped.
		if (asyncTaskListener != null) {
			if (error) {
				asyncTaskListener.onTaskError();
			} else {
				asyncTaskListener.onTaskSuccess();
			}
		}
	}
	
}
