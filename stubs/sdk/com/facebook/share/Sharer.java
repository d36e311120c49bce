/*
 * Stand-in for the Facebook Android SDK 4.x com.facebook.share.Sharer: its Result is what a
 * completed share reports.
 */
package com.facebook.share;

public interface Sharer {

    final class Result {
    }
}
