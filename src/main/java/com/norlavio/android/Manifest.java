/*
 * Holds one custom permission name string as a nested constant.
 */
package com.norlavio.android;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.norlavio.android.permission.C2D_MESSAGE";
    }
}
