/*
 * Keeps paging and in-flight state between the search view and PeopleSearchWorkerImpl, which it
 * creates with itself as the callback target. A search call passes the current page to the worker
 * and shows progress. The worker later calls showResults, showSearchErrorPrompt or
 * showSearchNoResultPrompt, each of which clears the loading flag. The page starts at 1, advances
 * after each result page shown, and returns to 1 on an empty result or when the search fields are
 * shown again.
 */
package com.norlavio.android.people.search.impl;

import com.norlavio.android.models.CompleteLocation;
import com.norlavio.android.models.UserData;
import com.norlavio.android.models.api.ResponseObject;
import com.norlavio.android.people.search.PeopleSearchPresenter;
import com.norlavio.android.people.search.PeopleSearchView;
import com.norlavio.android.people.search.PeopleSearchWorker;

import java.util.List;

public class PeopleSearchPresenterImpl implements PeopleSearchPresenter {

    private PeopleSearchView view;
    private PeopleSearchWorker worker;
    /**
     * Next page to request. It is incremented only by showResults.
     */
    private int currentPageNumber;
    /**
     * Guards criteria searches only, and is cleared by every result, error and reset callback.
     * Name searches ignore it.
     */
    private boolean isLoading;

    public PeopleSearchPresenterImpl(PeopleSearchView view) {
        this.view = view;
        this.worker = new PeopleSearchWorkerImpl(this);
        this.currentPageNumber = 1;
        this.isLoading = false;
    }

    @Override
    public void searchByName(boolean isFirstSearch, String keyword) {
        // The worker only starts async tasks, so the view updates below run before any response
        // arrives.
        worker.searchByName(this.currentPageNumber, keyword);
        view.showProgress();
        if (isFirstSearch) {
            view.clearSearchResultGrid();
            view.hideSearchResultsGrid();
        }
    }

    @Override
    public void searchByOtherCriteria(boolean isFirstSearch, String usernameParam, CompleteLocation locationParam, List<ResponseObject> listOfGenderParam, int startAgeParam, int endAgeParam, int activeDaysParam) {
        // Repeated criteria calls while a page is loading are dropped, so for example several
        // scroll events cannot request the same page twice.
        if (!isLoading) {
            isLoading = true;
            worker.searchByOtherCriteria(this.currentPageNumber, usernameParam, locationParam, listOfGenderParam, startAgeParam, endAgeParam, activeDaysParam);
            view.showProgress();
            if (isFirstSearch) {
                view.clearSearchResultGrid();
                view.hideSearchResultsGrid();
            }
        }
    }

    @Override
    public void showResults() {
        isLoading = false;
        view.showSearchResultsGrid();
        view.showSearchResults();
        // Advanced after the page is shown, so showing page 1 makes the next call request page 2.
        currentPageNumber++;
    }

    @Override
    public void showSearchErrorPrompt() {
        isLoading = false;
        view.showSearchErrorPrompt();
    }

    @Override
    public void resetSearchResultsPageNumber() {
        isLoading = false;
        currentPageNumber = 1;
    }

    @Override
    public void showSearchNoResultPrompt() {
        isLoading = false;
        view.showSearchNoResultPrompt();
        // An empty page also resets paging, so the next search starts again at page 1.
        resetSearchResultsPageNumber();
    }

    @Override
    public void showProgress() {
        view.showProgress();
    }

    @Override
    public void hideProgress() {
        view.hideProgress();
    }

    @Override
    public void showSearchFields() {
        view.showSearchFields();
        resetSearchResultsPageNumber();
    }

    @Override
    public void navigateToUserProfile(UserData user) {
        view.navigateToUserProfile(user);
    }
}
