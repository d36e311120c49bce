/*
 * Loads the full list of profile name mappings on a background thread and hands it to a listener
 * on the UI thread. No argument is needed. listProfileNameMapping is called once, an exception
 * sets the error flag, and the helper is closed after the catch in both outcomes.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.models.ProfileNameMapping;
import com.norlavio.android.utils.DatabaseHelper;

import java.util.List;

public class GetProfileNameMappingAsync extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    private DatabaseTransactionListener databaseTransactionListener;
    /**
     * Filled in the background and read in onPostExecute. It stays null if the query throws.
     */
    private List<ProfileNameMapping> profileNameMappingList;

    public GetProfileNameMappingAsync(Context context, DatabaseTransactionListener databaseTransactionListener) {
        this.context = context;
        this.databaseTransactionListener = databaseTransactionListener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean error = false;

        DatabaseHelper databaseHelper = new DatabaseHelper(this.context);

        try {
            this.profileNameMappingList = databaseHelper.listProfileNameMapping();
        }
        catch (Exception e) {
            // The exception is swallowed; only this flag tells onPostExecute the list is unusable.
            error = true;
        }

        if(databaseHelper != null) {
            databaseHelper.closeDB();
        }
        else {
            error = true;
        }

        return error;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // With a null listener the task finishes without notifying anyone. Otherwise true selects
        // the error callback and false delivers the list.
        if (this.databaseTransactionListener != null) {
            if (result) {
                this.databaseTransactionListener.onTransactionError();
            }
            else {
                this.databaseTransactionListener.onTransactionSuccess(this.profileNameMappingList);
            }
        }
    }
}
