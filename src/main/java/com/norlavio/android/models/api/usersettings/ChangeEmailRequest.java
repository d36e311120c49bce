package com.norlavio.android.models.api.usersettings;

import com.norlavio.android.models.api.BaseRequest;

/**
 * Base request fields, with email the current address, plus the address to change it to.
 */
public class ChangeEmailRequest extends BaseRequest {

    private String newEmail;

    public ChangeEmailRequest() {
        super();
    }

    public void setNewEmail(String newEmail) {
        this.newEmail = newEmail;
    }
}
