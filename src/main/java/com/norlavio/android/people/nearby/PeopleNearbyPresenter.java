/*
 * Calls a nearby-users view makes into its presenter, plus result methods that clear loading state
 * and forward outcomes to the view.
 */
package com.norlavio.android.people.nearby;

import android.content.Context;

public interface PeopleNearbyPresenter {
    void fillData(Context context);

    void refreshListData(boolean hasMoreData);

    void updateList();

    void showError();

    void showConnectionError();

    void showNoResult();

    void showRequestTimedOut();

    void showProgress();

    void resetPageNumber();

    void showNoLocation();

}
