/*
 * Callback pair reporting a database transaction's outcome, success carrying an untyped result.
 */
package com.norlavio.android.login;

public interface DatabaseTransactionListener {

    public void onTransactionSuccess(Object result);
    public void onTransactionError();
}
