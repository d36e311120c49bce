/*
 * Does the network work for the presenter. getUserDetails posts a search-by-username request on
 * the thread pool, and SearchListener parses the JSON reply. A found user is reported to the
 * presenter and saved as a contact; any other outcome is reported as a failure. Saving the contact
 * broadcasts "presence_refresh" so the list reloads. The user from the last successful search is
 * kept and reused by updateProfileNameMaps.
 */
package com.norlavio.android.people.connected;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.norlavio.android.login.PostRequestListener;
import com.norlavio.android.models.ProfileNameMapping;
import com.norlavio.android.models.api.BaseUser;
import com.norlavio.android.models.api.JsonRequest;
import com.norlavio.android.models.api.ResponseCode;
import com.norlavio.android.models.api.search.SearchByUserNameRequest;
import com.norlavio.android.models.api.search.SearchByUserNameResponse;
import com.norlavio.android.utils.AsyncTaskListener;
import com.norlavio.android.workers.PostRequestAsync;
import com.norlavio.android.workers.UpsertContactAsync;
import com.norlavio.android.workers.UpsertProfileNameMappingAsync;
import com.google.gson.Gson;

import java.util.concurrent.RejectedExecutionException;

public class ConnectedWorkerImpl implements ConnectedWorker {

    private ConnectedPresenter presenter;
    /**
     * Set only by a successful search; updateProfileNameMaps reads it, so it needs a search to
     * have succeeded first.
     */
    private BaseUser baseUser;

    public ConnectedWorkerImpl(ConnectedPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void getUserDetails(Context context, String username) {
        SearchByUserNameRequest searchRequest = SearchByUserNameRequest.generateRequest(username);
        JsonRequest jsonRequest = JsonRequest.generateSearchUserByUserNameRequest(searchRequest);

        SearchListener searchListener = new SearchListener(context);

        PostRequestAsync task = new PostRequestAsync(context, searchListener);
        try {
            // A task the pool rejects is dropped without notice, and the presenter hears neither
            // success nor failure.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);
        } catch (RejectedExecutionException e) {

        }
    }

    @Override
    public void updateProfileNameMaps(Context context) {
        ProfileNameMapping profileNameMapping = new ProfileNameMapping();
        // Maps the last searched user's username to the profile name that came back in that
        // search.
        profileNameMapping.setUsername(baseUser.getUserName());
        profileNameMapping.setProfileName(baseUser.getProfileName());

        UpsertProfileNameMappingAsync task = new UpsertProfileNameMappingAsync(context);

        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, profileNameMapping);
        } catch (RejectedExecutionException e) {

        }
    }

    private class SearchListener implements PostRequestListener {
        private Context context;

        public SearchListener(Context context) {
            this.context = context;
        }

        @Override
        public void onRequestSuccess(String response) {
            // A null response triggers no presenter callback at all.
            if(response != null) {
                Gson gson = new Gson();
                SearchByUserNameResponse searchResponse = gson.fromJson(response,
                                                                        SearchByUserNameResponse.class);

                // Only a SUCCESSFUL code that also carries a user counts as found; a success
                // without a user, or any other code, reports failure.
                if (ResponseCode.SUCCESSFUL.getResponseCode().equals(searchResponse.getResponseCode())) {
                    if (searchResponse.getUser() != null) {
                        baseUser = searchResponse.getUser();
                        // The presenter is told before the contact is saved, so the profile screen
                        // opens without waiting for the upsert.
                        presenter.onUserRetrieved(baseUser);

                        UpsertResultListener upsertResultListener = new UpsertResultListener(context);
                        UpsertContactAsync task = new UpsertContactAsync(context, upsertResultListener);
                        try {
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, baseUser);
                        } catch (RejectedExecutionException e) {

                        }
                    } else {
                        presenter.onUserRetrieveFail();
                    }
                } else {
                    presenter.onUserRetrieveFail();
                }
            }
        }

        @Override
        public void onRequestFailure() {
            presenter.onUserRetrieveFail();
        }

    }

    private class UpsertResultListener implements AsyncTaskListener {
        private Context context;

        public UpsertResultListener(Context context) {
            this.context = context;
        }

        /**
         * Does nothing; only the callback that carries an object triggers the refresh broadcast.
         */
        @Override
        public void onTaskSuccess() {

        }

        @Override
        public void onTaskSuccess(Object object) {
            Intent refreshIntent = new Intent("presence_refresh");
            // sendBroadcastSync delivers to the registered receivers on the calling thread before
            // it returns; the fragment's updateList then posts its work to the main looper.
            LocalBroadcastManager.getInstance(context).sendBroadcastSync(refreshIntent);
        }

        @Override
        public void onTaskError() {

        }
    }
}
