/*
 * Declares the share screen's presenter, which has three groups of methods. The show* methods
 * raise prompts on the view. The share methods, one per channel, take a context and the prebuilt
 * ShareMessage. The rest cover field extraction, QR code generation and forwarding of activity
 * results. The activity holds one and calls its share methods from its click handler.
 */
package com.norlavio.android.home.shareapp;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.norlavio.android.models.ShareMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;

public interface  ShareAppPresenter {
    void showNoEmailAppAvailable();
    void showInvalidRecipientsPrompt();
    void showInvalidCcPrompt();
    void showInvalidSubjectPrompt();
    void showInvalidMessagePrompt();
    void showCopiedToClipboardMessage();
    void showFailedToCopyToClipboardMessage();
    void showMessageSent();
    void showMessageSendingFailed();

    void share(Context context, ShareMessage message);
    void shareViaTwitter(Context context, ShareMessage message);
    void shareViaWhatsApp(Context context, ShareMessage message);
    /**
     * The activity passes true from its Moments button and false from its Contacts button.
     */
    void shareViaWeChat(Context context, IWXAPI weChatShareAPI, ShareMessage message,
                        boolean isMoments);
    void shareViaFacebook(Context context, ShareMessage message);
    void sendFacebookContacts(Context context, ShareMessage message, boolean sendViaMessenger);
    void shareViaSMS(Context context, ShareMessage message);
    void copyMessageToClipboard(Context context, ShareMessage message);
    
    ShareMessage extractDataFromFields(EditText recipient,
                                       EditText cc,
                                       EditText subject,
                                       EditText message);
    /**
     * Returns the path that the activity stores as the message's QR code file.
     */
    String generateQrCode(Context context);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
