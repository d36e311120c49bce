/*
 * Loads every stored download with a given DownloadStatus for the current user on a background
 * thread and hands the list to an optional listener on the UI thread. The status arrives as the
 * first execute argument and the user name comes from the UserProfileProvider singleton. The list
 * is held in a field between doInBackground and onPostExecute. The helper is closed in finally
 * whether the query succeeds or throws, and the Boolean passed along is true on failure.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.models.CheersDownload;
import com.norlavio.android.models.DownloadStatus;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.DatabaseHelper;
import com.norlavio.android.utils.GetDownloadListener;
import com.norlavio.android.utils.data.UserProfileProvider;

import java.util.List;

public class GetDownloadsAsync extends AsyncTask<DownloadStatus, Void, Boolean> {

    private Context context;
    private List<CheersDownload> cheersDownloadList;
    private GetDownloadListener getDownloadListener;

    /**
     * Built without a listener, the task runs its query and no one is told the result.
     */
    public GetDownloadsAsync(Context context) {
        this.context = context;
    }

    public GetDownloadsAsync(Context context, GetDownloadListener getDownloadListener) {
        this.context = context;
        this.getDownloadListener = getDownloadListener;
    }

    @Override
    protected Boolean doInBackground(DownloadStatus... params) {
        boolean error = false;

        DatabaseHelper databaseHelper = new DatabaseHelper(this.context);

        if(databaseHelper != null) {
            try {
                UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();

                DownloadStatus downloadStatus = params[0];
                // Only the first status argument is used. Passing none throws inside the try and
                // is reported as an error.
                this.cheersDownloadList = databaseHelper.getDownloadsByStatus(downloadStatus, userProfile.getUserName());
            } catch (Exception e) {
                error = true;
            } finally {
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
        // Early return: without a listener there is nothing to notify.
        if (this.getDownloadListener == null) {
            return;
        }
        // false means success here, since the result is an error flag.
        if (!result) {
            this.getDownloadListener.onDownloadRetrieveSuccess(this.cheersDownloadList);
        }
        else {
            this.getDownloadListener.onDownloadRetrieveError();
        }
    }

}
