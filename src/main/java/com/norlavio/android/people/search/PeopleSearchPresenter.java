/*
 * Contract that PeopleSearchWorkerImpl and the view use to drive a paged people search. The
 * boolean parameter, named hideGrid here, is treated by PeopleSearchPresenterImpl as a
 * first-search flag that clears and hides the results grid. The show and reset methods are called
 * back by the worker when results, errors or empty pages arrive.
 */
package com.norlavio.android.people.search;

import com.norlavio.android.models.CompleteLocation;
import com.norlavio.android.models.UserData;
import com.norlavio.android.models.api.ResponseObject;

import java.util.List;

public interface PeopleSearchPresenter {
    void searchByName(boolean hideGrid, String keyword);
    void searchByOtherCriteria(boolean hideGrid, String username, CompleteLocation location, List<ResponseObject> listOfSelectedGenders, int startAge, int endAge, int daysActive);
    void showResults();
    void resetSearchResultsPageNumber();
    void showSearchErrorPrompt();
    void showSearchNoResultPrompt();
    void showProgress();
    void hideProgress();
    void showSearchFields();
    void navigateToUserProfile(UserData user);

}
