/*
 * Fetches one page of nearby users, either for a signed-in profile or for a guest, and reports
 * each outcome to the presenter. In the signed-in path, getNearbyUsers builds a request with
 * credentials and gender filters, and TryNearbyRequest polls AppLocationManager for a fix in the
 * background before it posts. In the guest path, a LocationClient connects and its onConnected
 * callback posts the last known location to the guest search path. Both paths end in
 * onRequestSuccess or onRequestFailure. On success, convertUsers runs ConvertBaseUsersAsync under
 * a 15-second watchdog. The pageNumber field is shared: each entry call overwrites it, and the
 * later callbacks read it.
 */
package com.norlavio.android.people.nearby;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.norlavio.android.Constants;
import com.norlavio.android.login.PostRequestListener;
import com.norlavio.android.models.NearbyFilters;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.BaseUser;
import com.norlavio.android.models.api.JsonRequest;
import com.norlavio.android.models.api.ResponseCode;
import com.norlavio.android.models.api.ResponseObject;
import com.norlavio.android.models.api.search.SearchNearbyRequest;
import com.norlavio.android.models.api.search.SearchResponse;
import com.norlavio.android.utils.AppLocationManager;
import com.norlavio.android.utils.AsyncTaskListener;
import com.norlavio.android.utils.HttpHelper;
import com.norlavio.android.utils.data.PeopleNearbyProvider;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.workers.ConvertBaseUsersAsync;
import com.norlavio.android.workers.PostRequestAsync;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class PeopleNearbyWorkerImpl implements PeopleNearbyWorker,
        PostRequestListener {
    private final String TAG = PeopleNearbyWorkerImpl.class.getName();

    private PeopleNearbyPresenter presenter;
    private Gson gson;
    /**
     * Page most recently requested. The background request builders read it when they finish;
     * convertUsers clears the provider's list only when it is 1.
     */
    private long pageNumber;
    /**
     * Used only by the guest path. Each guest call replaces it after disconnecting the previous
     * client.
     */
    private LocationClient locationClientForGuests;

    public PeopleNearbyWorkerImpl(PeopleNearbyPresenter presenter) {
        this.gson = new Gson();
        this.presenter = presenter;
    }

    @Override
    public void getNearbyUsers(Context context, UserProfile userProfile,
                               long pageNumber) {
        // Stored before any async work starts, so that TryNearbyRequest and convertUsers see this
        // call's page.
        this.pageNumber = pageNumber;

        SearchNearbyRequest searchNearbyRequest = new SearchNearbyRequest();
        searchNearbyRequest.setEmail(userProfile.getEmail());
        searchNearbyRequest.setAccessToken(userProfile.getAccessToken());
        searchNearbyRequest.setDeviceUid(userProfile.getDeviceUid());

        // The null check uses the profile passed in, but the filters that follow are read from the
        // profile held by UserProfileProvider.
        boolean hasFilters = userProfile.getNearbyFilters() != null;
        if (hasFilters) {
            NearbyFilters filters = UserProfileProvider.getInstance()
                    .getUserProfile().getNearbyFilters();
            // The connected flag is the inverse of show-all: showing everyone sends false, and a
            // restricted view sends true. Without filters, neither this flag nor any gender is
            // set.
            searchNearbyRequest.setConnected(!filters.isShowAll());
            // Each included gender adds one entry with a fixed id and label. For example, male and
            // transgender checked sends two entries with ids 1 and 3.
            if (filters.isMaleIncluded()) {
                ResponseObject object = new ResponseObject();
                object.setId(1L);
                object.setName("Male");
                searchNearbyRequest.addGender(object);
            }
            if (filters.isFemaleIncluded()) {
                ResponseObject object = new ResponseObject();
                object.setId(2L);
                object.setName("Female");
                searchNearbyRequest.addGender(object);
            }
            if (filters.isTransgenderIncluded()) {
                ResponseObject object = new ResponseObject();
                object.setId(3L);
                object.setName("Transgender");
                searchNearbyRequest.addGender(object);
            }

        }

        // Passing this as the listener routes the HTTP response to onRequestSuccess and
        // onRequestFailure below.
        TryNearbyRequest searchNearby = new TryNearbyRequest(this);
        try {
            // If the pool rejects the task, the exception is swallowed and the presenter receives
            // no callback at all.
            searchNearby.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    searchNearbyRequest);
        } catch (RejectedExecutionException ex) {

        }
    }

    @Override
    public void getNearbyUsersForGuests(Context context, long pageNumber) {
        this.pageNumber = pageNumber;
        // Disconnecting the old client first keeps an earlier connection from firing its own
        // onConnected and posting a second request.
        if (locationClientForGuests != null) {
            locationClientForGuests.disconnect();
        }
        locationClientForGuests = new LocationClient(context,
                connectionSuccessListener, connectionFailedListener);
        locationClientForGuests.connect();
    }

    private GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener = new GooglePlayServicesClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            // A failed Play services connection is reported the same way as having no location
            // fix.
            presenter.showNoLocation();
        }
    };

    private GooglePlayServicesClient.ConnectionCallbacks connectionSuccessListener = new GooglePlayServicesClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            SearchNearbyRequest searchNearbyRequest = new SearchNearbyRequest();

            // The last known location can be null when the device has no fix. In that case nothing
            // is posted and showNoLocation is shown. The guest request carries only coordinates
            // and the page, with no credentials.
            Location location = locationClientForGuests.getLastLocation();
            if (location != null) {
                searchNearbyRequest.setLatitude(location.getLatitude());
                searchNearbyRequest.setLongitude(location.getLongitude());
                searchNearbyRequest.setPageNumber(pageNumber);

                String jsonRequest = gson.toJson(searchNearbyRequest);
                JsonRequest request = new JsonRequest(
                        HttpHelper.getSearchNearbyUsersForGuestsPath(),
                        jsonRequest);

                PostRequestAsync task = new PostRequestAsync(
                        PeopleNearbyWorkerImpl.this);
                try {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            request);
                } catch (RejectedExecutionException ex) {

                }
            } else {
                presenter.showNoLocation();
            }
        }

        @Override
        public void onDisconnected() {

        }
    };

    @Override
    public void onRequestSuccess(String response) {
        // A null body and a non-success response code both end in showError.
        if (response != null) {
            SearchResponse searchResponse = gson.fromJson(response,
                    SearchResponse.class);
            if (ResponseCode.SUCCESSFUL.getResponseCode().equals(
                    searchResponse.getResponseCode())) {
                // No result is shown only when the response is empty and the list already on
                // screen is empty too. For example, page 2 returning zero users while 20 are shown
                // still goes to convertUsers, so the existing list is kept.
                boolean isNoResults = (searchResponse.getUsers() == null || searchResponse
                        .getUsers().size() == 0)
                        && PeopleNearbyProvider.getInstance().getNearbyList()
                        .isEmpty();

                if (isNoResults) {
                    presenter.showNoResult();
                } else {
                    convertUsers(searchResponse.getUsers());
                }
            } else {
                presenter.showError();
            }
        } else {
            presenter.showError();
        }
    }

    @Override
    public void onRequestFailure() {
        // Called for transport-level failure, which is reported separately from a server error
        // response.
        presenter.showConnectionError();
    }

    /**
     * Clears the shared nearby list on page 1 so a fresh search replaces the old one, while later
     * pages append. The users are then converted off the main thread, and the list is refreshed
     * with true on success or false on error.
     */
    private void convertUsers(List<BaseUser> users) {
        if (pageNumber == 1) {
            PeopleNearbyProvider.getInstance().getNearbyList().clear();
        }

        final ConvertBaseUsersAsync task = new ConvertBaseUsersAsync(
                new AsyncTaskListener() {
                    @Override
                    public void onTaskSuccess(Object o) {
                        presenter.refreshListData(true);
                    }

                    @Override
                    public void onTaskSuccess() {
                    }

                    @Override
                    public void onTaskError() {
                        presenter.refreshListData(false);
                    }
                });
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, users);
        } catch (RejectedExecutionException ex) {
        }

        // Cancel the conversion if it is still running after 15 seconds
        Handler handler = new Handler();
        // new Handler() binds to the looper of the thread that calls convertUsers. After 15000 ms
        // it checks the task: if it is still RUNNING, it cancels it with interruption and reports
        // a timeout; a finished task is left alone.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (task.getStatus() == AsyncTask.Status.RUNNING) {
                    task.cancel(true);
                    presenter.refreshListData(false);
                    presenter.showRequestTimedOut();
                }
            }
        }, 15000L);
    }

    /**
     * Waits for a location fix off the UI thread, then starts the actual POST. It returns true
     * only when no fix arrived within Constants.LOCATION_TRIES polls.
     */
    private class TryNearbyRequest extends
            AsyncTask<SearchNearbyRequest, Void, Boolean> {

        /**
         * Receives the response of the PostRequestAsync started from doInBackground.
         */
        PostRequestListener postRequestListener;

        private TryNearbyRequest(PostRequestListener postRequestListener) {
            this.postRequestListener = postRequestListener;
        }

        @Override
        protected Boolean doInBackground(SearchNearbyRequest... params) {
            AppLocationManager appLocationManager = AppLocationManager
                    .getInstance();

            int count = 0;
            // Starts as true and is cleared only when a fix is found, so running out of tries
            // leaves it true.
            boolean timedOut = true;

            SearchNearbyRequest searchNearbyRequest = params[0];

            // Poll for a location fix up to 30 times, 150 ms apart
            while (count < Constants.LOCATION_TRIES) {
                Location location = appLocationManager.getLocation();
                if (location != null) {
                    timedOut = false;
                    searchNearbyRequest.setLatitude(location.getLatitude());
                    searchNearbyRequest.setLongitude(location.getLongitude());
                    // The page is read from the outer field at the moment the fix arrives, not
                    // when the task was created.
                    searchNearbyRequest.setPageNumber(pageNumber);

                    SearchNearbyRequest request = searchNearbyRequest;
                    String jsonRequest = gson.toJson(request);
                    JsonRequest jsonreq = new JsonRequest(
                            HttpHelper.getSearchNearbyUsersPath(), jsonRequest);
                    // Started from the background thread. The response still goes to
                    // postRequestListener, which is the enclosing worker.
                    PostRequestAsync task = new PostRequestAsync(
                            postRequestListener);
                    try {
                        task.executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR, jsonreq);
                    } catch (RejectedExecutionException ex) {
                    }
                    // Stops after the first fix, so at most one request is posted per task.
                    break;
                }

                try {
                    // Reached only while there is no fix. An interrupt just ends this wait early,
                    // and polling continues.
                    Thread.sleep(Constants.SLEEP_TIME);
                } catch (InterruptedException ex) {
                }
                count++;
            }

            return timedOut;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Only the no-fix case is handled here; a found fix reports through the request
            // callbacks instead.
            if (result) {
                presenter.showNoLocation();
            }
        }
    }

}
