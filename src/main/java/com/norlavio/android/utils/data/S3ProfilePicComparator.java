/*
 * Orders profile pictures so that keys containing "currentProfile" come first and all others
 * follow in reverse string order of key.
 */
package com.norlavio.android.utils.data;

import com.norlavio.android.models.S3ProfilePic;

import java.util.Comparator;

public class S3ProfilePicComparator implements Comparator<S3ProfilePic> {
    @Override
    public int compare(S3ProfilePic lhs, S3ProfilePic rhs) {
        // E.g. keys "b" and "a", neither with the marker: rhs.compareTo(lhs) is positive, so "b"
        // sorts before "a".
        return lhs.getKey().contains("currentProfile") != rhs.getKey().contains("currentProfile") ? (lhs.getKey().contains("currentProfile") ? -1 : 1) : rhs.getKey().compareTo(lhs.getKey());
    }
}
