/*
 * Saves a contact to the local database for the signed-in user. doInBackground stamps the given
 * BaseUser with the current profile's user name as owner, upserts it through DatabaseHelper, then
 * closes the helper. The returned Boolean is an error flag. onPostExecute routes it to the
 * listener and passes the stamped user on success.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.BaseUser;
import com.norlavio.android.utils.AsyncTaskListener;
import com.norlavio.android.utils.DatabaseHelper;
import com.norlavio.android.utils.data.UserProfileProvider;

public class UpsertContactAsync extends AsyncTask<BaseUser, Void, Boolean> {

	private Context context;
	private AsyncTaskListener listener;
	/**
	 * Kept so onPostExecute can hand the same owner-stamped object to the listener.
	 */
	private BaseUser baseUser;
	
	// Constructor
	
	public UpsertContactAsync(Context context) {
		this.context = context;
	}
	
	public UpsertContactAsync(Context context, AsyncTaskListener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	// Overriden methods
	
	@Override
	protected Boolean doInBackground(BaseUser... params) {
		boolean error = false;

		UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		baseUser = params[0];
		
		// With no profile, nothing is written, the owner is left unchanged and the task reports an
		// error.
		if (userProfile != null) {
			String owner = userProfile.getUserName();
			// This changes the caller's own object, so the caller also sees the new owner.
			baseUser.setOwner(owner);
			
			try {
				databaseHelper.upsertContact(baseUser);
			} catch (Exception e) {
				error = true;
			}
			
			if (databaseHelper != null) {
				// The helper is closed whether or not the upsert threw, because the exception is
				// caught above.
				databaseHelper.closeDB();
			} else {
				error = true;
			}
			
		} else {
			error = true;
		}

		return error;
	}

	@Override
	protected void onPostExecute(Boolean error) {
		if (listener != null) {
			// true here means failure; the result is an error flag, not a success flag.
			if (error) {
				listener.onTaskError();
			} else {
				listener.onTaskSuccess(baseUser);
			}
		}
	}
	
}
