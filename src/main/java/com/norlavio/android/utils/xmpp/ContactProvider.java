/*
 * Holds, process-wide, the loaded contact list, the set of their usernames, a pending list and a
 * loaded flag. setBaseUserList stores a new list, marks it loaded and rebuilds the username set
 * from it. clearValues resets all four. The fields are plain and unsynchronized; only the contact
 * list type is concurrent.
 */
package com.norlavio.android.utils.xmpp;

import com.norlavio.android.models.api.BaseUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContactProvider {

    private static ContactProvider instance = new ContactProvider();
    private CopyOnWriteArrayList<BaseUser> baseUserList = new CopyOnWriteArrayList<>();
    private Set<String> contactSet = new HashSet<>();
    private List<BaseUser> pendingBaseUserList = new ArrayList<>();
    private boolean loaded = false;

    public static ContactProvider getInstance() {
        return instance;
    }

    private ContactProvider() {
    }

    public CopyOnWriteArrayList<BaseUser> getBaseUserList() {
        return baseUserList;
    }

    public void setBaseUserList(CopyOnWriteArrayList<BaseUser> baseUserList) {
        // The list is stored as given, so later changes by the caller show up here, while the set
        // stays as built now. Duplicate usernames collapse into one set entry.
        this.loaded = true;
        this.baseUserList = baseUserList;
        contactSet = new HashSet<>();
        for (BaseUser baseUser : baseUserList) {
            contactSet.add(baseUser.getUserName());
        }
    }

    public void clearValues() {
        // New instances are made, so references obtained earlier keep their old contents.
        this.loaded = false;
        baseUserList = new CopyOnWriteArrayList<>();
        contactSet = new HashSet<>();
        pendingBaseUserList = new ArrayList<>();
    }

    public Set<String> getContactSet() {
        return contactSet;
    }

    public void setContactSet(Set<String> contactSet) {
        // Replaces the set on its own, so it can stop matching the contact list.
        this.contactSet = contactSet;
    }

    public List<BaseUser> getPendingBaseUserList() {
        return pendingBaseUserList;
    }

    public void setPendingBaseUserList(List<BaseUser> pendingBaseUserList) {
        this.pendingBaseUserList = pendingBaseUserList;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

}
