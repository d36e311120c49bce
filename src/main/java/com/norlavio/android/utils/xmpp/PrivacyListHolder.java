/*
 * Keeps one shared copy of the server-side XMPP privacy list named "blocked_list" and a local set
 * of names derived from its JIDs. getPrivacyList fetches the list, creating it empty when the
 * fetch fails, fills the set and makes the list active. addItemToPrivacyList and
 * removeItemFromPrivacyList rewrite the whole list on the server and then adjust the set to match.
 * All three get the connection from ConnectionProvider and swallow Smack errors, so failures show
 * only as a null return or an unchanged list.
 */
package com.norlavio.android.utils.xmpp;

import com.norlavio.android.utils.StringHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.privacy.PrivacyList;
import org.jivesoftware.smackx.privacy.PrivacyListManager;
import org.jivesoftware.smackx.privacy.packet.PrivacyItem;

public class PrivacyListHolder {

    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it, so every caller shares one set.
     */
    private static PrivacyListHolder instance = new PrivacyListHolder();
    /**
     * Holds StringHelper.extractNameFromJid of each blocked JID, not the raw JIDs; getPrivacyList
     * only adds to it, so names stay until removeItemFromPrivacyList drops them or
     * setBlockedUsersSet replaces the set.
     */
    private HashSet<String> blockedUsersSet;
    private final String TAG = PrivacyListHolder.class.getName();

    public static PrivacyListHolder getInstance() {
        return instance;
    }

    private PrivacyListHolder() {
        blockedUsersSet = new HashSet<String>();
    }

    /**
     * Returns the "blocked_list" list as stored on the server, or null when there is no manager or
     * a Smack error occurs before or while creating it.
     */
    public PrivacyList getPrivacyList() {
        PrivacyList privacyList = null;
        PrivacyListManager privacyListManager;
        try {
            XMPPTCPConnection connection = ConnectionProvider.getInstance().getConnection();
            privacyListManager = PrivacyListManager.getInstanceFor(connection);

            if (privacyListManager == null) {
                return privacyList;
            }

            try {
                // Smack raises XMPPErrorException when the server has no list of this name;
                // catching it leaves privacyList null so the else branch creates one.
                privacyList = privacyListManager.getPrivacyList("blocked_list");
            } catch (XMPPException.XMPPErrorException e) {
            } catch (NullPointerException npe) {}

            if (privacyList != null) {
                List<PrivacyItem> privacyItemList = privacyList.getItems();
                for (PrivacyItem privacyItem : privacyItemList)
                    blockedUsersSet.add(StringHelper.extractNameFromJid(privacyItem.getValue()));

            } else {
                try {
                    // Creates the list with no items, then reads it back so the caller gets the
                    // server's copy rather than null.
                    privacyListManager.createPrivacyList("blocked_list", new ArrayList<PrivacyItem>());
                    privacyList = privacyListManager.getPrivacyList("blocked_list");
                } catch (XMPPException.XMPPErrorException e) {
                } catch (NullPointerException npe) {}
            }
            try {
                // Runs whether the list was found or newly created, so the server applies this
                // list for the session either way.
                privacyListManager.setActiveListName("blocked_list");
            } catch (NullPointerException npe) {}
        } catch (SmackException.NoResponseException e) {
        } catch (XMPPException.XMPPErrorException e) {
        } catch (SmackException.NotConnectedException e) {
        } catch (SmackException e) {
        } catch (XMPPException e) {
        } catch (IllegalArgumentException ex) {}
        return privacyList;
    }

    /**
     * The server copy is replaced by whatever list is sent, so the current items are read first
     * and the new item is appended to them; skipping the read would wipe earlier blocks.
     */
    public void addItemToPrivacyList(String jid) {
        try {
            XMPPTCPConnection connection = ConnectionProvider.getInstance().getConnection();
            PrivacyListManager privacyListManager = PrivacyListManager.getInstanceFor(connection);
            PrivacyList privacyList = null;
            List<PrivacyItem> privacyItemList = new ArrayList<PrivacyItem>();
            Set<String> privacyItemJidSet = new LinkedHashSet<String>();
            String item;

            if (privacyListManager != null) {
                try {
                    privacyList = privacyListManager.getPrivacyList("blocked_list");
                } catch (XMPPException.XMPPErrorException e) {
                } catch (NullPointerException npe) {}
                if (privacyList == null) {
                    try {
                        privacyListManager.createPrivacyList("blocked_list", new ArrayList<PrivacyItem>());
                        privacyList = privacyListManager.getPrivacyList("blocked_list");
                    } catch (XMPPException.XMPPErrorException e) {
                    } catch (NullPointerException npe) {}
                }
            }

            if (privacyList != null) {
                // privacyItemList now refers to the fetched list's items and the new item goes
                // into that list; if no list could be read it stays the fresh empty ArrayList.
                privacyItemList = privacyList.getItems();
                for (int i = 0; i < privacyItemList.size(); i++) {
                    item = privacyItemList.get(i).getValue();
                    privacyItemJidSet.add(item);
                }
            }

            // Comparison is exact on the item value, so "a@host" and "a@host/phone" count as
            // different JIDs and both can end up in the list.
            if (!privacyItemJidSet.contains(jid)) {

                Random random = new Random();
                // nextInt(Integer.MAX_VALUE) yields 0 to 2147483646, used as the item's order
                // without checking the orders already in the list.
                int itemp = random.nextInt(Integer.MAX_VALUE);
                PrivacyItem privacyItem = null;
                // allow is false and every filter flag is cleared; under XEP-0016 an item with no
                // stanza-type child denies all stanza types from this JID.
                privacyItem = new PrivacyItem(PrivacyItem.Type.jid, jid, false, itemp);
                privacyItem.setFilterIQ(false);
                privacyItem.setFilterPresenceOut(false);
                privacyItem.setFilterPresenceIn(false);
                privacyItem.setFilterMessage(false);
                privacyItemList.add(privacyItem);
            }

            try {
                if (privacyListManager != null) {
                    // The list is written even when jid was already present, and the name enters
                    // the set only after this call returns without throwing.
                    privacyListManager.createPrivacyList("blocked_list", privacyItemList);
                    blockedUsersSet.add(StringHelper.extractNameFromJid(jid));
                }
                // If privacyListManager is null, the NullPointerException here is caught and the
                // method ends with nothing changed.
                privacyListManager.setActiveListName("blocked_list");
            } catch (XMPPException.XMPPErrorException e) {
            } catch (NullPointerException npe) {}
        } catch(SmackException.NoResponseException e) {
        } catch(XMPPException.XMPPErrorException e) {
        } catch (SmackException.NotConnectedException e) {
        } catch(SmackException f) {
        } catch(XMPPException g) {
        } catch (IllegalArgumentException ex) {}
    }

    /**
     * Rebuilds the list without items whose value equals jid exactly and writes it back; a missing
     * list leaves privacyList null, and the resulting NullPointerException is caught by the outer
     * handler.
     */
    public void removeItemFromPrivacyList(String jid) {
        try {
            XMPPTCPConnection connection = ConnectionProvider.getInstance().getConnection();
            PrivacyListManager privacyListManager = PrivacyListManager.getInstanceFor(connection);

            if (privacyListManager != null) {
                PrivacyList privacyList = privacyListManager.getPrivacyList("blocked_list");

                List<PrivacyItem> oldPrivacyItemList = privacyList.getItems();
                List<PrivacyItem> privacyItemList = new ArrayList<PrivacyItem>();
                boolean removed = false;

                for (PrivacyItem privacyItem : oldPrivacyItemList) {
                    if (!privacyItem.getValue().equals(jid))
                        privacyItemList.add(privacyItem);
                    else
                        removed = true;
                }
                // A non-empty list goes through updatePrivacyList, an empty one through
                // createPrivacyList; either way the server copy becomes privacyItemList.
                if (privacyItemList.size() > 0) {
                    privacyListManager.updatePrivacyList("blocked_list", privacyItemList);
                } else {
                    privacyListManager.createPrivacyList("blocked_list", privacyItemList);
                }
                // The set changes only when an item matched, so unblocking a JID that was never
                // listed leaves cached names untouched.
                if (removed)
                    blockedUsersSet.remove(StringHelper.extractNameFromJid(jid));
            }
            try {
                privacyListManager.setActiveListName("blocked_list");
            } catch (XMPPException.XMPPErrorException e) {
            } catch (NullPointerException npe) {}
        } catch (SmackException.NoResponseException e) {
        } catch (XMPPException.XMPPErrorException e) {
        } catch (SmackException.NotConnectedException e) {
        } catch (SmackException e) {
        } catch (XMPPException e) {
        } catch (NullPointerException npe) {
        } catch (IllegalArgumentException ex) {}
    }

    /**
     * Returns the live set, not a copy, so the caller's changes show up in this holder.
     */
    public HashSet<String> getBlockedUsersSet() {
        return blockedUsersSet;
    }

    public void setBlockedUsersSet(HashSet<String> blockedUsersSet) {
        this.blockedUsersSet = blockedUsersSet;
    }
}
