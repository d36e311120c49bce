/*
 * Notifies the dialog that a conversation deletion has completed successfully.
 */
package com.norlavio.android.messaging.conversations.list.actions;

public interface DeleteDialogCallback {

    void onDeleteSuccess();
}
