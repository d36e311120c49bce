/*
 * Loads the current user's contact list from the database on a background thread and hands it to a
 * listener on the UI thread. The owner's user name comes from the UserProfileProvider singleton,
 * and getContactListByOwner fills a copy-on-write list kept in a field. The helper is closed after
 * the query whether it throws or not. The Boolean result is true on error.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.BaseUser;
import com.norlavio.android.utils.DatabaseHelper;
import com.norlavio.android.utils.data.UserProfileProvider;

import java.util.concurrent.CopyOnWriteArrayList;

public class LoadContactsAsync extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    /**
     * A CopyOnWriteArrayList, so iterators see a snapshot and are not disturbed by later additions
     * or removals.
     */
    private CopyOnWriteArrayList<BaseUser> contactList;
    private DatabaseTransactionListener databaseTransactionListener;

    public LoadContactsAsync(Context context, DatabaseTransactionListener databaseTransactionListener) {
        this.context = context;
        this.databaseTransactionListener = databaseTransactionListener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean error = false;

        DatabaseHelper databaseHelper = new DatabaseHelper(this.context);

        // The profile is fetched outside the try, but getUserName is called inside it, so a null
        // profile is reported as an error rather than thrown.
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();

        try {
            this.contactList = databaseHelper.getContactListByOwner(userProfile.getUserName());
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
        if (this.databaseTransactionListener != null) {
            // true means failure, and a null listener means no callback at all.
            if (result) {
                this.databaseTransactionListener.onTransactionError();
            }
            else {
                this.databaseTransactionListener.onTransactionSuccess(this.contactList);
            }
        }
    }
}
