/*
 * Part of the stand-in for the Facebook Android SDK 4.x share dialogs: the ACTION_SEND Intent that
 * carries a ShareLinkContent (EXTRA_SUBJECT the title, EXTRA_TEXT the description and the link,
 * the image link in the extra "imageUrl").
 */
package com.facebook.share.widget;

import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

final class LinkShareIntent {

    private LinkShareIntent() {
    }

    static Intent create(ShareLinkContent content) {
        String text = content.getContentUrl() == null ? "" : content.getContentUrl().toString();
        if (content.getContentDescription() != null) {
            text = content.getContentDescription() + " " + text;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, content.getContentTitle());
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (content.getImageUrl() != null) {
            intent.putExtra("imageUrl", content.getImageUrl().toString());
        }
        return intent;
    }
}
