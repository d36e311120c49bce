/*
 * Contract for the search screen. Because it extends the checkbox, scroll, click, editor-action,
 * item-click, focus and range-seek-bar listener interfaces, the implementing view handles its own
 * input events. PeopleSearchPresenterImpl calls the remaining methods to toggle the grid, the
 * progress indicator and the prompts, and to navigate to a user profile.
 */
package com.norlavio.android.people.search;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norlavio.android.models.UserData;
import com.norlavio.android.utils.RangeSeekBar;

public interface PeopleSearchView extends CompoundButton.OnCheckedChangeListener, AbsListView.OnScrollListener, View.OnClickListener
        , TextView.OnEditorActionListener, AdapterView.OnItemClickListener, View.OnFocusChangeListener, RangeSeekBar.OnRangeSeekBarChangeListener<Integer> {
    void showSearchResultsGrid();
    void hideSearchResultsGrid();
    void clearSearchResultGrid();
    void showSearchResults();
    void showSearchErrorPrompt();
    void hideProgress();
    void showSearchNoResultPrompt();
    void showProgress();
    void showSearchFields();
    void navigateToUserProfile(UserData user);
    void navigateToCitySelectionScreen();
}
