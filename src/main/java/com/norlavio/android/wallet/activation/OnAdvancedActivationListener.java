/*
 * Callbacks for the final outcome of an activation submission.
 */
package com.norlavio.android.wallet.activation;

public interface OnAdvancedActivationListener
{
    public void onAdvancedActivationSuccess();
    public void onAdvancedActivationFailed();
}
