/*
 * Two callbacks reporting whether a login succeeded or failed.
 */
package com.norlavio.android.login;

public interface XmppLoginListener {
    void loginSuccess();
    void loginFailed();
}
