/*
 * Background task typed to take UserProfile arguments; its doInBackground returns null without
 * reading them or the stored context.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.models.UserProfile;

public class PersistLoginUserProfileAsync extends AsyncTask<UserProfile, Void, Void> {

    private Context context;

    public PersistLoginUserProfileAsync(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(UserProfile... params) {
        return null;
    }
}
