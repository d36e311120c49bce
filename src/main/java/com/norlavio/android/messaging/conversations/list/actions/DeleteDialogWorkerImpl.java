/*
 * Starts the background conversation delete and, without waiting for it, clears the stored message
 * count for the tag.
 */
package com.norlavio.android.messaging.conversations.list.actions;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.data.SharedPreferencesProvider;

import java.util.concurrent.RejectedExecutionException;

public class DeleteDialogWorkerImpl implements DeleteDialogWorker {

    private final String TAG = DeleteDialogWorkerImpl.class.getName();

    @Override
    public void deleteData(final Context activity, final String tag, final DeleteDialogListener
            deleteDialogListener) {
        DeleteConversationsAsync deleteConversationsAsync =
                new DeleteConversationsAsync(activity, tag, deleteDialogListener);

        try {
            // If the executor rejects the task, no delete runs and the listener is not called, but
            // the count below is still cleared.
            deleteConversationsAsync.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException ree) {

        }

        updateTotalMessageCount(tag);
    }

    private void updateTotalMessageCount(final String tag) {
        SharedPreferences sp = SharedPreferencesProvider.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();

        // The key is message_count_ plus the name StringHelper.extractNameFromJid derives from the
        // tag. Removal is applied only when the key exists.
        String jointLabel = StringHelper.extractNameFromJid(tag);
        String spTag = "message_count_" + jointLabel;

        if (sp.contains(spTag)) {
            editor.remove(spTag);
            editor.apply();
        }
    }
}
