/*
 * Holds a list of user search results that starts empty and is replaced whole by setSearchResults.
 */
package com.norlavio.android.utils.data;

import com.norlavio.android.models.UserData;

import java.util.ArrayList;
import java.util.List;

public final class PeopleSearchProvider {
    private static final PeopleSearchProvider instance = new PeopleSearchProvider();
    private List<UserData> searchResults = new ArrayList<UserData>();

    /**
     * Public, so callers can build instances apart from the shared one from getInstance; each
     * starts with its own empty list.
     */
    public PeopleSearchProvider() {
        super();
        this.searchResults = new ArrayList<>();
    }

    public List<UserData> getSearchResults() {
        return searchResults;
    }

    public void setSearchResults(List<UserData> searchResults) {
        this.searchResults = searchResults;
    }

    public static PeopleSearchProvider getInstance() {
        return instance;
    }
}
