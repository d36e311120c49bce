package com.norlavio.android.models.api.search;

import com.norlavio.android.models.api.BaseUser;
import com.norlavio.android.models.api.JsonResponse;

import java.util.List;

/**
 * Holds the inherited code and message plus the users a search found, null when the answer has
 * no list.
 */
public class SearchResponse extends JsonResponse {

    private List<BaseUser> users;

    public SearchResponse() {
        super();
    }

    public List<BaseUser> getUsers() {
        return users;
    }
}
