/*
 * Upserts one ProfileNameMapping into the local database in the background, then closes the
 * helper. The Boolean result is true on failure.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.models.ProfileNameMapping;
import com.norlavio.android.utils.DatabaseHelper;

public class UpsertProfileNameMappingAsync extends AsyncTask<ProfileNameMapping, Void, Boolean> {

	private Context context;
	
	// Constructor
	
	public UpsertProfileNameMappingAsync(Context context) {
		this.context = context;
	}
	
	// Overriden methods
	
	@Override
	protected Boolean doInBackground(ProfileNameMapping... params) {
		boolean error = false;

		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		// This line is outside the try, so an empty params array throws instead of setting the
		// error flag.
		ProfileNameMapping profileNameMapping = params[0];
		
		try {
			databaseHelper.upsertMapping(profileNameMapping);
		} catch (Exception e) {
			error = true;
		}
		
		if (databaseHelper != null) {
			databaseHelper.closeDB();
		} else {
			error = true;
		}

		return error;
	}

}
