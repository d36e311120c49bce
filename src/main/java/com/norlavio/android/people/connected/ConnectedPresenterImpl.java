/*
 * Joins ConnectedView and ConnectedWorker: requests from the view go to the worker, and the
 * worker's results come back as view calls. A lookup first shows progress, then ends either in
 * navigateToUserProfile or in hideProgress followed by showError. The profile-name check goes from
 * the view's comparison back to the worker's mapping update.
 */
package com.norlavio.android.people.connected;

import android.content.Context;

import com.norlavio.android.models.api.BaseUser;

public class ConnectedPresenterImpl implements ConnectedPresenter {

    private ConnectedView view;
    private ConnectedWorker worker;

    public ConnectedPresenterImpl(ConnectedView view) {
        this.view = view;
        // The worker is created here with this presenter as its callback, so each presenter owns
        // exactly one worker.
        worker = new ConnectedWorkerImpl(this);
    }

    @Override
    public void getUserDetails(Context context, String username) {
        view.showProgress();
        worker.getUserDetails(context, username);
    }

    @Override
    public void onUserRetrieved(BaseUser baseUser) {
        view.navigateToUserProfile(baseUser);
    }

    @Override
    public void onUserRetrieveFail() {
        view.hideProgress();
        view.showError();
    }

    @Override
    public void checkIfProfileNameChanged(String responseProfileName) {
        view.compareAppProfileNameToResponseProfileName(responseProfileName);
    }

    @Override
    public void onProfileNameChanged(Context context) {
        worker.updateProfileNameMaps(context);
    }
}
