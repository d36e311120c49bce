package com.norlavio.android.models.api.register;

import com.norlavio.android.models.api.login.LoginResponse;

/**
 * Answer to a registration, shaped like LoginResponse: the new account's server user name, email
 * and access token, with the profile and privacy settings nested in answers of their own.
 */
public class RegisterResponse extends LoginResponse {
}
