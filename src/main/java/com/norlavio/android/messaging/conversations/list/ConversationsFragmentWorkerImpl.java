/*
 * Runs the conversation load in the background and turns its outcome into presenter calls. An
 * empty result hides the list and a non-empty one updates it. Any failure to start or finish the
 * load shows the error state.
 */
package com.norlavio.android.messaging.conversations.list;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.models.Conversations;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.workers.GetConversationsAsync;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class ConversationsFragmentWorkerImpl implements ConversationsFragmentWorker,
        DatabaseTransactionListener {

    ConversationsFragmentPresenter conversationsFragmentPresenter;

    public ConversationsFragmentWorkerImpl(
            ConversationsFragmentPresenter conversationsFragmentPresenter) {
        this.conversationsFragmentPresenter = conversationsFragmentPresenter;
    }

    @Override
    public void getConversations(Context context) {
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        // Without a profile carrying a user name there is nothing to load, so the error state is
        // shown instead of starting the task.
        if (userProfile != null && userProfile.getUserName() != null) {
            GetConversationsAsync task = new GetConversationsAsync(context, this);
            try {
                // Runs on the shared thread pool. If the executor rejects the task, the presenter
                // is told of an error at once rather than leaving progress visible.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException ree) {
                onTransactionError();
            }
        } else {
            onTransactionError();
        }

    }

    @Override
    public void onTransactionSuccess(Object result) {
        List<Conversations> conversationsResult = (List<Conversations>) result;
        if (conversationsResult.isEmpty()) {
            conversationsFragmentPresenter.hideList();
        } else {
            conversationsFragmentPresenter.updateList();
        }
    }

    @Override
    public void onTransactionError() {
        conversationsFragmentPresenter.showError();
    }

}
