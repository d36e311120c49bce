/*
 * Contract for starting a login with credentials and a Facebook flag.
 */
package com.norlavio.android.login;

import android.app.Activity;

public interface LoginWorker {
    void login(Activity context, String username, String password, boolean fbLogin);
}
