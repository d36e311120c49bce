/*
 * Receives the outcome of a background conversation delete task.
 */
package com.norlavio.android.messaging.conversations.list.actions;

public interface DeleteDialogListener {

    void conversationsDeleteError();

    void conversationsDeleteSuccess();
}
