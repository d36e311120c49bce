/*
 * Stores a NotificationTracker's id, user and count in the local database on a background thread
 * through DatabaseHelper.upsertNotificationTracker. It then closes the helper and returns true
 * when the write failed.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.models.api.NotificationTracker;
import com.norlavio.android.utils.DatabaseHelper;

public class UpsertNotificationTrackerTask extends AsyncTask<NotificationTracker, Void, Boolean> {

	private Context context;
	private DatabaseTransactionListener databaseTransactionListener;
	private NotificationTracker notificationTracker;
	
	// Constructors
	
	public UpsertNotificationTrackerTask(Context context) {
		this.context = context;
	}
	
	
	// Lifecycle methods
	
	@Override
	protected Boolean doInBackground(NotificationTracker... params) {
		// The flag starts true and is cleared only after the upsert returns. Any exception leaves
		// it true and is swallowed by the empty catch, including one from an empty params array or
		// a null tracker.
		boolean error  = true;

		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		
		try {
			notificationTracker = params[0];
			
			databaseHelper.upsertNotificationTracker(notificationTracker.getId(), notificationTracker.getUser(), notificationTracker.getCount());
			error = false;
		} catch (Exception e) {}	
		
		if (databaseHelper != null) {
			// The helper is closed whether or not the upsert threw.
			databaseHelper.closeDB();
		} else {
			error = true;
		}

		return error;
	}
}
