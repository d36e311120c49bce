/*
 * The screen side of the nearby-users pairing: state switches the presenter drives, plus the grid
 * click, scroll and pull-to-refresh listeners the view must handle itself.
 */
package com.norlavio.android.people.nearby;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.norlavio.android.models.UserData;

public interface PeopleNearbyView extends AdapterView.OnItemClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
    void showError();

    void showConnectionError();

    void showNoResult();

    void updateList();

    void showNearbyUsers();

    void navigateToProfile(UserData parse);

    void showProgress();

    void hideProgress();

    void showNoLocation();

    void showRequestTimedOut();

}
