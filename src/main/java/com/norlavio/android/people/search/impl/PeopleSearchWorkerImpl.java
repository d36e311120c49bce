/*
 * Builds a SearchRequest from the stored user's credentials, the current device location and
 * either a keyword or age, activity and gender criteria. It posts the request to the user search
 * path. The same object is the listener for both the POST and the conversion, so the flow is:
 * startRequest, then onRequestSuccess, then ConvertSearchResultsAsync, then onTaskSuccess, which
 * calls presenter.showResults. An empty or unsuccessful response leads to the no-result prompt. A
 * null body, a transport failure or a conversion error leads to the error prompt.
 */
package com.norlavio.android.people.search.impl;

import android.location.Location;
import android.os.AsyncTask;

import com.norlavio.android.models.CompleteLocation;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.BaseUser;
import com.norlavio.android.models.api.JsonRequest;
import com.norlavio.android.models.api.ResponseCode;
import com.norlavio.android.models.api.ResponseObject;
import com.norlavio.android.models.api.search.SearchRequest;
import com.norlavio.android.models.api.search.SearchResponse;
import com.norlavio.android.people.search.PeopleSearchPresenter;
import com.norlavio.android.people.search.PeopleSearchWorker;
import com.norlavio.android.utils.AppLocationManager;
import com.norlavio.android.utils.HttpHelper;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.workers.ConvertSearchResultsAsync;
import com.norlavio.android.workers.PostRequestAsync;
import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class PeopleSearchWorkerImpl implements PeopleSearchWorker{

    private PeopleSearchPresenter presenter;

    public PeopleSearchWorkerImpl(PeopleSearchPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void searchByName(int currentPageNumber, String keyword) {
        UserProfile user = UserProfileProvider.getInstance().getUserProfile();
        AppLocationManager appLocationManager = AppLocationManager
                .getInstance();
        // The device location can be null. In that case the request is sent without device
        // coordinates.
        Location location = appLocationManager.getLocation();

        SearchRequest request = new SearchRequest();
        request.setDeviceUid(user.getDeviceUid());
        request.setAccessToken(user.getAccessToken());
        request.setKeyword(keyword);
        request.setEmail(user.getEmail());
        request.setPageNumber(currentPageNumber);

        if (location != null) {
            request.setLatitude(location.getLatitude());
            request.setLongitude(location.getLongitude());
        }

        startRequest(request);
    }

    @Override
    public void searchByOtherCriteria(int currentPageNumber, String usernameParam, CompleteLocation locationParam, List<ResponseObject> listOfGenderParam, int startAgeParam, int endAgeParam, int activeDaysParam) {
        UserProfile user = UserProfileProvider.getInstance().getUserProfile();
        AppLocationManager appLocationManager = AppLocationManager
                .getInstance();
        Location location = appLocationManager.getLocation();

        SearchRequest request = new SearchRequest();
        request.setDeviceUid(user.getDeviceUid());
        request.setAccessToken(user.getAccessToken());
        request.setEmail(user.getEmail());
        request.setPageNumber(currentPageNumber);

        // A non-empty username turns the request into a keyword search and omits age, days-active
        // and gender. For example, the name "ann" with ages 20 to 30 sends only the keyword, while
        // an empty name sends the criteria.
        boolean searchByName = usernameParam != null
                && !usernameParam.equals("");

        if (searchByName) {
            request.setKeyword(usernameParam);
        } else {
            request.setStartAge(startAgeParam);
            request.setEndAge(endAgeParam);
            request.setDaysActive(activeDaysParam);

            request.setGender(listOfGenderParam);
        }

        // The selected city's coordinates are sent separately from the device position, so a
        // request can carry both pairs.
        if (locationParam != null) {
            request.setCityLatitude(locationParam.getLatitude());
            request.setCityLongitude(locationParam.getLongitude());
        }

        if (location != null) {
            request.setLatitude(location.getLatitude());
            request.setLongitude(location.getLongitude());
        }

        startRequest(request);
    }

    @Override
    public void onTaskSuccess(Object list) {
        presenter.showResults();
    };

    @Override
    public void onTaskSuccess() {
    }

    @Override
    public void onTaskError() {
        presenter.showSearchErrorPrompt();
    }

    @Override
    public void onRequestSuccess(String message) {
        if (message != null) {
            SearchResponse response = new Gson().fromJson(message,
                    SearchResponse.class);
            // Results are shown only when the code matches SUCCESSFUL and at least one user is
            // returned. A successful but empty page, such as one past the last result, goes to the
            // no-result prompt, which also resets paging.
            boolean success = response.getResponseCode().equals(ResponseCode.SUCCESSFUL.getResponseCode());
            boolean result = response.getUsers() != null
                    && response.getUsers().size() > 0;

            if (success && result) {
                addUsersToSearchResults(response.getUsers());
            } else {
                presenter.showSearchNoResultPrompt();
            }
        } else {
            presenter.showSearchErrorPrompt();
        }
    }

    @Override
    public void onRequestFailure() {
        presenter.showSearchErrorPrompt();
    }

    private void addUsersToSearchResults(List<BaseUser> users) {
        // This worker is passed as the listener, so conversion success and failure come back to
        // onTaskSuccess and onTaskError.
        ConvertSearchResultsAsync task = new ConvertSearchResultsAsync(this);
        try {
            // If the executor rejects the task, nothing is reported back to the presenter.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, users);
        } catch (RejectedExecutionException ex) {
        }
    }

    /**
     * Shared by both search kinds. Each call serializes the request with a new Gson and posts it
     * in a separate PostRequestAsync whose callbacks come back to this worker.
     */
    private void startRequest(SearchRequest request) {
        String jsonRequest = new Gson().toJson(request);
        JsonRequest jsonreq = new JsonRequest(HttpHelper.getSearchUsersPath(),
                jsonRequest);
        PostRequestAsync task = new PostRequestAsync(this);
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonreq);
        } catch (RejectedExecutionException ex) {
        }
    }

}
