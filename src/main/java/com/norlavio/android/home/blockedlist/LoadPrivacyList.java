/*
 * Loads the current privacy list items off the main thread and reports the outcome to the
 * blocked-list listener. The background step first checks that the shared XMPP connection exists
 * and is connected, and only then reads the list from PrivacyListHolder. onPostExecute chooses the
 * callback from that connection flag and whether the items are empty.
 */
package com.norlavio.android.home.blockedlist;

import android.os.AsyncTask;

import com.norlavio.android.utils.xmpp.ConnectionProvider;
import com.norlavio.android.utils.xmpp.PrivacyListHolder;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.privacy.PrivacyList;
import org.jivesoftware.smackx.privacy.packet.PrivacyItem;

public class LoadPrivacyList extends AsyncTask<Void, Void, List<PrivacyItem>> {

    private BlockedListActivity.LoadBlockedListListener loadBlockedListListener;
    private boolean hasConnection;

    public LoadPrivacyList(BlockedListActivity.LoadBlockedListListener loadBlockedListListener) {

        this.loadBlockedListListener = loadBlockedListListener;
        hasConnection = false;
    }

    @Override
    protected List<PrivacyItem> doInBackground(Void... params) {
        List<PrivacyItem> privacyItemList = null;

        // Called on the background thread, so the listener must hand any view work to the main
        // thread.
        loadBlockedListListener.onLoadStarted();
        try {
            XMPPTCPConnection smackConnection =
                    ConnectionProvider.getInstance().getConnection();

            if (smackConnection != null && smackConnection.isConnected()) {

                hasConnection = true;
            }
        } catch (XMPPException | SmackException e) {
            // NO OP
        }

        // Without a connection the result stays null; with one but no stored list it is an empty
        // list, reported as empty rather than not connected.
        if (hasConnection) {
            PrivacyList privacyList = PrivacyListHolder.getInstance().getPrivacyList();
            privacyItemList = new ArrayList<>();

            if (privacyList != null) {
                privacyItemList = privacyList.getItems();
            }
        }

        return privacyItemList;
    }

    @Override
    protected void onPostExecute(List<PrivacyItem> privacyItemList) {

        if (hasConnection) {

            if (privacyItemList.isEmpty()) {
                loadBlockedListListener.onListEmpty();
            } else {
                loadBlockedListListener.onListLoaded(privacyItemList);
            }
        } else {
            loadBlockedListListener.onNoConnection();
        }
        // Sent after every outcome, so the progress bar is always hidden.
        loadBlockedListListener.onLoadCompleted();
    }
}
