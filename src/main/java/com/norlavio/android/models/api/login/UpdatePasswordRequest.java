package com.norlavio.android.models.api.login;

import com.norlavio.android.models.api.BaseRequest;

/**
 * Base request fields plus the current password and the one to replace it.
 */
public class UpdatePasswordRequest extends BaseRequest {

    private String oldPassword;

    private String newPassword;

    public UpdatePasswordRequest() {
        super();
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
