/*
 * Starts loading suggested contacts on behalf of the presenter.
 */
package com.norlavio.android.messaging.contacts;

import android.content.Context;

public interface ContactsWorker {
    public void loadData(Context context);
}
