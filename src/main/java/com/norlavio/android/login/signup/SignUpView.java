/*
 * Navigation the sign-up screen offers: to registration or to login.
 */
package com.norlavio.android.login.signup;

public interface SignUpView
{
    void navigateToRegister();
    void navigateToLogin();
}
