/*
 * Looks up one stored download by its integer id for the current user on a background thread and
 * reports it to an optional listener on the UI thread. doInBackground opens a DatabaseHelper,
 * queries it with the user name taken from the UserProfileProvider singleton, keeps the row in a
 * field and closes the helper in finally. onPostExecute reads that field. The Boolean passed
 * between the two is an error flag, so false means success.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.models.CheersDownload;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.DatabaseHelper;
import com.norlavio.android.utils.GetDownloadListener;
import com.norlavio.android.utils.data.UserProfileProvider;

public class GetDownloadAsync extends AsyncTask<Integer, Void, Boolean> {
    private Context context;
    private CheersDownload cheersDownload;
    private GetDownloadListener getDownloadListener;

    /**
     * Without a listener the task still runs the query, but nothing is told the outcome.
     */
    public GetDownloadAsync(Context context) {
        this.context = context;
    }

    public GetDownloadAsync(Context context, GetDownloadListener getDownloadListener) {
        this.context = context;
        this.getDownloadListener = getDownloadListener;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        boolean error = false;

        DatabaseHelper databaseHelper = new DatabaseHelper(this.context);

        if(databaseHelper != null) {
            try {
                Integer downloadId = params[0];
                UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
                // Any exception here becomes error = true instead of escaping. That includes a
                // missing id argument, and a null profile, which fails on getUserName.
                this.cheersDownload = databaseHelper.getDownloadById(downloadId, userProfile.getUserName());
            } catch (Exception e) {
                error = true;
            } finally {
                // Runs on both success and failure, so the helper is closed once per execution.
                databaseHelper.closeDB();
            }
        }
        else {
            error = true;
        }

        return error;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (this.getDownloadListener != null) {
            // The check is inverted: result false means the lookup did not throw.
            if (!result) {
                this.getDownloadListener.onDownloadRetrieveSuccess(this.cheersDownload);
            }
            else {
                this.getDownloadListener.onDownloadRetrieveError();
            }
        }
    }
}
