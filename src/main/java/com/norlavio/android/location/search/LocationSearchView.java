/*
 * View contract for the search screen, adding result return and loading-indicator toggling to
 * LocationView.
 */
package com.norlavio.android.location.search;

import com.norlavio.android.location.LocationView;
import com.norlavio.android.models.CompleteLocation;

public interface LocationSearchView extends LocationView
{
    void navigateToPreviousScreen(CompleteLocation location);

    void showProgress();

    void hideProgress();
}
