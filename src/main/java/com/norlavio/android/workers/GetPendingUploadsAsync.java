/*
 * Fetches the conversations that have pending uploads for a tag and the current user on a
 * background thread, and passes them to an AsyncTaskListener on the UI thread. The tag comes as
 * the first execute argument, and the owner name comes from the UserProfileProvider singleton. The
 * helper is closed in finally, and the result flags failure with true.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.models.Conversation;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.AsyncTaskListener;
import com.norlavio.android.utils.DatabaseHelper;
import com.norlavio.android.utils.data.UserProfileProvider;

import java.util.List;

public class GetPendingUploadsAsync extends AsyncTask<String, Void, Boolean> {

    private Context context;
    private List<Conversation> conversations;

    private AsyncTaskListener listener;


    /**
     * The listener cannot be null, because onPostExecute calls it unconditionally.
     */
    public GetPendingUploadsAsync(Context context, AsyncTaskListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean error = false;

        DatabaseHelper databaseHelper = new DatabaseHelper(this.context);

        if(databaseHelper != null) {
            try {
                UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
                // Exceptions from a missing tag, a null profile or the query are all caught and
                // set the error flag.
                this.conversations = databaseHelper.getPendingUploadsByTag(params[0], userProfile.getUserName());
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
        // false means the query returned, so the list goes to onTaskSuccess.
        if (!result) {
            listener.onTaskSuccess(this.conversations);
        }
        else {
            listener.onTaskError();

        }
    }

}
