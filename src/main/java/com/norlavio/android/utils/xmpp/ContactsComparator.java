/*
 * Sorts contacts by profile name, ignoring case through lowercasing: "bob" sorts before "Carol".
 */
package com.norlavio.android.utils.xmpp;

import com.norlavio.android.models.api.BaseUser;

import java.util.Comparator;

public class ContactsComparator implements Comparator<BaseUser>{

    @Override
    public int compare(BaseUser lhs, BaseUser rhs) {
        return lhs.getProfileName().toLowerCase().compareTo(rhs.getProfileName().toLowerCase());
    }

}
