/*
 * Background task that deletes the stored conversations matching a tag for the current user. It
 * then reports success or failure to an optional listener on the main thread.
 */
package com.norlavio.android.messaging.conversations.list.actions;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.DatabaseHelper;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.data.UserProfileProvider;

public class DeleteConversationsAsync extends AsyncTask<Void, Void, Boolean> {

    private Context context;

    private String tag;

    private DeleteDialogListener deleteDialogListener;

    /**
     * Without a listener the delete still runs but no result is reported.
     */
    public DeleteConversationsAsync(final Context activity, final String conversationTag) {
        super();
        this.context = activity;
        this.tag = conversationTag;
    }

    public DeleteConversationsAsync(final Context activity, final String conversationTag,
                                    final DeleteDialogListener listener) {
        super();
        this.context = activity;
        this.tag = conversationTag;
        this.deleteDialogListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Stays false unless the delete throws, so the returned Boolean means an error happened,
        // not success.
        boolean errorOccurred = false;

        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        if (databaseHelper != null) {

            try {
                UserProfile profile = UserProfileProvider.getInstance().getUserProfile();
                // The tag is passed through StringHelper.removeClient before matching, and the
                // current profile's user name scopes the delete. A missing profile throws here and
                // is counted as an error.
                databaseHelper.deleteConversationsByTag(StringHelper.removeClient(tag),
                        profile.getUserName());
            } catch (Exception e) {
                errorOccurred = true;
            } finally {
                // Closes the database whether or not the delete failed.
                databaseHelper.closeDB();
            }
        }

        return errorOccurred;
    }

    @Override
    protected void onPostExecute(Boolean errorOccurred) {
        if (deleteDialogListener != null) {
            if (!errorOccurred) {
                deleteDialogListener.conversationsDeleteSuccess();
            } else {
                deleteDialogListener.conversationsDeleteError();
            }
        }
    }
    
}
