/*
 * Holds a list of suggested BaseUser contacts that starts empty, is replaced whole by
 * setSearchResults and is returned as stored by getSearchResults. getInstance gives one shared
 * instance, though the public constructor also lets callers create separate ones, each with its
 * own empty list.
 */
package com.norlavio.android.utils.data;

import com.norlavio.android.models.api.BaseUser;

import java.util.ArrayList;
import java.util.List;

public class SuggestedContactsResultProvider {
        private static final SuggestedContactsResultProvider instance = new SuggestedContactsResultProvider();
        private List<BaseUser> searchResults = new ArrayList<BaseUser>();

        public SuggestedContactsResultProvider() {
            super();
            this.searchResults = new ArrayList<BaseUser>();
        }

        public List<BaseUser> getSearchResults() {
            return searchResults;
        }

        public void setSearchResults(List<BaseUser> searchResults) {
            this.searchResults = searchResults;
        }

        public static SuggestedContactsResultProvider getInstance() {
            return instance;
        }
    }
