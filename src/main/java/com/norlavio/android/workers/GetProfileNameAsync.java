/*
 * Looks up the profile name mapping for one user name on a background thread and returns it to a
 * listener on the UI thread. The result is an error flag set when getMapping throws. The helper is
 * closed after the catch either way, and onPostExecute sends either the mapping or an error
 * notice.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.models.ProfileNameMapping;
import com.norlavio.android.utils.DatabaseHelper;

public class GetProfileNameAsync extends AsyncTask<String, Void, Boolean> {
    private Context context;
    private DatabaseTransactionListener databaseTransactionListener;
    private ProfileNameMapping profileNameMapping;


    public GetProfileNameAsync(Context context, DatabaseTransactionListener databaseTransactionListener) {
        this.context = context;
        this.databaseTransactionListener = databaseTransactionListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean error = false;

        DatabaseHelper databaseHelper = new DatabaseHelper(this.context);

        // Read before the try, so execute must be given a user name; a missing argument is not
        // turned into the error flag.
        String username = params[0];
        try {
            // A lookup that returns normally counts as success, whatever mapping it returns.
            this.profileNameMapping = databaseHelper.getMapping(username);
        }
        catch (Exception e) {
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
        // Without a listener the result is dropped; true means the lookup threw.
        if (this.databaseTransactionListener != null) {
            if (result) {
                this.databaseTransactionListener.onTransactionError();
            }
            else {
                this.databaseTransactionListener.onTransactionSuccess(this.profileNameMapping);
            }
        }

    }
}
