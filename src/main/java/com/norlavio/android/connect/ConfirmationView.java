/*
 * Lets a confirmation screen be told to move on after its request succeeds.
 */
package com.norlavio.android.connect;

public interface ConfirmationView {

    void navigateToNext();
}
