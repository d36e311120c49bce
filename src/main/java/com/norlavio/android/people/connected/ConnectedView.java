/*
 * Screen operations the presenter drives: loading and redrawing the list, empty and content
 * states, progress, errors and profile navigation.
 */
package com.norlavio.android.people.connected;

import com.norlavio.android.models.api.BaseUser;

public interface ConnectedView {

    void showError();

    void showEmpty();

    void showContent();

    void populateList();

    void updateList();

    void refreshList();

    void showProgress();

    void hideProgress();

    void navigateToUserProfile(BaseUser baseUser);

    void compareAppProfileNameToResponseProfileName(String responseProfileName);

}
