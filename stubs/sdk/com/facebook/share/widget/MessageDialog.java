/*
 * Stand-in for the Facebook Android SDK 4.x com.facebook.share.widget.MessageDialog. show() starts an
 * ACTION_SEND Intent with the link (see LinkShareIntent) for Messenger (package com.facebook.orca),
 * for a result with request code MESSAGE_REQUEST_CODE. When that result reaches the CallbackManager,
 * RESULT_OK is a sent message and anything else a cancel.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class MessageDialog {

    public static final int MESSAGE_REQUEST_CODE = 0xFB11;

    private final Activity activity;

    public MessageDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareLinkContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(MESSAGE_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result());
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(ShareLinkContent content) {
        Intent intent = LinkShareIntent.create(content);
        intent.setPackage("com.facebook.orca");
        activity.startActivityForResult(intent, MESSAGE_REQUEST_CODE);
    }
}
