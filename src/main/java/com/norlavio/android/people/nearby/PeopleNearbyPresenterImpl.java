/*
 * Drives paged loading of nearby users between a view and a worker. fillData asks the worker for
 * the current page, choosing the logged-in or the guest request. The result methods clear the
 * loading flag and forward to the view. The worker is built with this presenter as its argument.
 * The page number starts at 1, goes up only when a load reports more data, and goes back to 1 on
 * reset.
 */
package com.norlavio.android.people.nearby;

import android.content.Context;

import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.data.UserProfileProvider;

public class PeopleNearbyPresenterImpl implements PeopleNearbyPresenter{

    private final String TAG = PeopleNearbyPresenterImpl.class.getName();

    private PeopleNearbyView view;
    private PeopleNearbyWorker worker;
    /**
     * Blocks overlapping requests. It is set in fillData and cleared when a load finishes or fails,
     * or by resetPageNumber.
     */
    private boolean isLoading;
    /**
     * The next page to request, counted from 1.
     */
    private long pageNumber;

    public PeopleNearbyPresenterImpl(PeopleNearbyView view) {
        this.isLoading = false;
        this.view = view;
        this.worker = new PeopleNearbyWorkerImpl(this);
        this.pageNumber = 1L;
    }

    /**
     * A call made while a load is in flight is dropped, not queued. A getIsLoggedIn() value of 1
     * picks the user request, and any other value picks the guest one.
     */
    @Override
    public void fillData(Context context) {
        if(!isLoading){
            isLoading = true;
            UserProfile user = UserProfileProvider.getInstance().getUserProfile();
            if (user.getIsLoggedIn() == 1) {
                worker.getNearbyUsers(context,user,pageNumber);
            } else { // user is guest
                worker.getNearbyUsersForGuests(context, pageNumber);
            }
        }
    }

    /**
     * Example: page 1 finishes with hasMoreData true, so pageNumber becomes 2 and the view
     * redraws. With false, the page stays at 1 and view.updateList is not called from here.
     */
    @Override
    public void refreshListData(boolean hasMoreData) {
        view.hideProgress();
        isLoading = false;
        if (hasMoreData) {
            pageNumber += 1;
            view.updateList();
        }
    }

    @Override
    public void updateList() {
        view.updateList();
    }

    @Override
    public void showError() {
        isLoading = false;
        view.showError();
    }

    @Override
    public void showConnectionError() {
        isLoading = false;
        view.showConnectionError();
    }

    @Override
    public void showNoResult() {
        isLoading = false;
        view.showNoResult();
    }

    @Override
    public void showRequestTimedOut() {
        isLoading = false;
        view.showRequestTimedOut();
    }

    @Override
    public void showProgress() {
        view.showProgress();
    }

    /**
     * This also clears isLoading, so a refresh can start a new load even while an earlier one is
     * still out.
     */
    @Override
    public void resetPageNumber() {
        pageNumber = 1L;
        isLoading = false;
    }

    @Override
    public void showNoLocation() {
        isLoading = false;
        view.showNoLocation();
    }
}
