/*
 * Uploads one local file to an S3 bucket off the main thread. The caller passes the file path,
 * bucket and key as the three execute arguments. The path becomes a file URI, and an UploadModel
 * built around this task's own TransferManager runs the upload inside doInBackground. A progress
 * listener shuts that manager down when the transfer ends.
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

public class UploadFileToS3Async extends AsyncTask<String, Void, Void> {

	private Context context;
	private TransferManager transferManager;	
	
	
	// Constructor
	
	public UploadFileToS3Async(Context context) {
		this.context = context;
		// Each task builds its own TransferManager, so the shutdown in the listener below affects
		// only this task's manager.
		this.transferManager = new TransferManager(AuthenticationUtils.getS3Client(context));
	}
	
	
	// Overriden methods
	
	@Override
	protected Void doInBackground(String... params) {
		// The params must hold at least three strings in this order: path, bucket, key. With
		// fewer, the worker thread throws ArrayIndexOutOfBoundsException.
		String fileDirPath = params[0];
		String bucket = params[1];
		String keyName = params[2];

		Uri uri = Uri.parse("file://" + fileDirPath);
		UploadModel uploadModel = new UploadModel(context, uri, transferManager, new ProgressListener() {
			
			@Override
			public void progressChanged(ProgressEvent progressEvent) {
				// The transfer manager's threads are released once the upload completes (4) or fails (8).
				if (progressEvent.getEventCode() == 4 || progressEvent.getEventCode() == 8) {
					// Passing false stops the manager's threads but leaves the S3 client it wraps
					// open.
					transferManager.shutdownNow(false);
				}
			}
		});
		
		// Calling run() directly keeps the upload on this background thread, and doInBackground
		// returns only after the runnable finishes.
		uploadModel.getUploadRunnable(bucket, keyName).run();
		
		return null;
	}

}
