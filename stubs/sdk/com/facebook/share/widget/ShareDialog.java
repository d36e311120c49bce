/*
 * Stand-in for the Facebook Android SDK 4.x com.facebook.share.widget.ShareDialog. show() starts an
 * ACTION_SEND Intent with the link (see LinkShareIntent) from the activity; a link can always be
 * shared that way.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareLinkContent> contentType) {
        return true;
    }

    public void show(ShareLinkContent content) {
        activity.startActivity(LinkShareIntent.create(content));
    }
}
