/*
 * Starts deleting stored conversation data for the given tag.
 */
package com.norlavio.android.messaging.conversations.list.actions;

import android.app.Activity;

public interface DeleteDialogPresenter {

    void deleteData(final Activity activity, final String tag);
}
