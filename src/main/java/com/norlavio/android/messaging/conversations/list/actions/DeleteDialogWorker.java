/*
 * Deletes stored conversations for a tag, reporting the outcome to the listener.
 */
package com.norlavio.android.messaging.conversations.list.actions;

import android.content.Context;

public interface DeleteDialogWorker {

    void deleteData(final Context activity, final String tag, final DeleteDialogListener listener);
}
