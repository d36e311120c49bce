/*
 * Callback from a blocked-list row's button, passing the row's adapter position.
 */
package com.norlavio.android.home.blockedlist;

public interface UnblockRequestListener {

    void onUnblockClick(int position);
}
