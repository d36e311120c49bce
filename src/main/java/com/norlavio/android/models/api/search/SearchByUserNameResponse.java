/*
 * Response to a user-name search: the code and message handled by JsonResponse, plus the matched
 * user, which stays null when built with the empty constructor.
 */
package com.norlavio.android.models.api.search;

import com.norlavio.android.models.api.BaseUser;
import com.norlavio.android.models.api.JsonResponse;

public class SearchByUserNameResponse extends JsonResponse {

    private BaseUser user;

    public SearchByUserNameResponse() {
    }

    public SearchByUserNameResponse(String code, String msg, BaseUser user) {
        super(code, msg);
        this.user = user;
    }

    public BaseUser getUser() {
        return user;
    }

    public void setUser(BaseUser user) {
        this.user = user;
    }
}
