/*
 * Request carrying only the fields inherited from BaseRequest, adding none.
 */
package com.norlavio.android.models.api.login;

import com.norlavio.android.models.api.BaseRequest;

public class ForgotPasswordRequest extends BaseRequest {

    public ForgotPasswordRequest() {
    }

}
