/*
 * Writes a CheersDownload to the local database in the background and reports what was stored.
 * doInBackground passes the input to DatabaseHelper.upsertDownload, keeps the returned object in
 * processedDownload, closes the helper and returns an error flag. onPostExecute gives the listener
 * the processed download on success, or calls onUpsertError.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.models.CheersDownload;
import com.norlavio.android.utils.DatabaseHelper;
import com.norlavio.android.utils.UpsertDownloadListener;

public class UpsertDownloadAsync extends AsyncTask<CheersDownload, Void, Boolean> {

	private Context context;
	private UpsertDownloadListener upsertDownloadListener;
	/**
	 * Both constructors start this as an empty CheersDownload. If the upsert throws, it stays that
	 * empty object.
	 */
	private CheersDownload processedDownload;
	
	// Constructors
	
	public UpsertDownloadAsync(Context context) {
		this.context = context;
		processedDownload = new CheersDownload();
	}
	
	public UpsertDownloadAsync(Context context, UpsertDownloadListener upsertDownloadListener) {
		this.context = context;
		this.upsertDownloadListener = upsertDownloadListener;
		processedDownload = new CheersDownload();
	}
	
	
	// Overriden methods
	
	@Override
	protected Boolean doInBackground(CheersDownload... params) {
		boolean error = false;

		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		CheersDownload download = params[0];
		
		// The object returned by upsertDownload, not the input, is what the success listener later
		// receives.
		try {
			// Updating the local database with the most recent download
			
			processedDownload = databaseHelper.upsertDownload(download);
							
		} catch (Exception e) {
			error = true;
		}		
		
		if (databaseHelper != null) {
			// Reached whether or not the upsert threw, so the helper is always closed after the
			// attempt.
			databaseHelper.closeDB();
		} else {
			error = true;
		}

		return error;
	}
	
	@Override
	protected void onPostExecute(Boolean error) {
		if (upsertDownloadListener != null) {
			// The Boolean is an error flag: false means the upsert returned normally.
			if (!error) {
				upsertDownloadListener.onUpsertSuccess(processedDownload);
			} else {
				upsertDownloadListener.onUpsertError();
			}		
		}
	}

}
