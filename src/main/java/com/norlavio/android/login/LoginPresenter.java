/*
 * Single entry point starting a login, by password or Facebook token.
 */
package com.norlavio.android.login;

import android.app.Activity;

public interface LoginPresenter {
    public void login(Activity activity, String username, String password, boolean isFacebookLogin);
}
