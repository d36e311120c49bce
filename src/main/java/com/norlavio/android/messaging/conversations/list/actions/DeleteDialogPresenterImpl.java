/*
 * Passes delete requests to its own worker and registers itself as the result listener. Only
 * success is forwarded to the dialog callback; errors end here with no callback.
 */
package com.norlavio.android.messaging.conversations.list.actions;

import android.app.Activity;

public class DeleteDialogPresenterImpl implements DeleteDialogPresenter, DeleteDialogListener {


    private DeleteDialogCallback deleteDialogCallback;

    private DeleteDialogWorker deleteDialogWorker;

    public DeleteDialogPresenterImpl(DeleteDialogCallback deleteDialogCallback) {
        this.deleteDialogCallback = deleteDialogCallback;
        deleteDialogWorker = new DeleteDialogWorkerImpl();
    }

    @Override
    public void deleteData(final Activity activity, final String tag) {
        // The task runs asynchronously, so this returns before the delete completes.
        deleteDialogWorker.deleteData(activity, tag, this);
    }

    @Override
    public void conversationsDeleteError() {
        // do nothing
    }

    @Override
    public void conversationsDeleteSuccess() {
        deleteDialogCallback.onDeleteSuccess();
    }
}
