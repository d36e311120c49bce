/*
 * Declares the work behind each share channel, along with checks for recipients, cc, subject and
 * message text. It also covers parsing recipients and cc from EditText fields into arrays, QR code
 * generation that returns a file path, and handling of activity results. The presenter forwards
 * its calls here one to one.
 */
package com.norlavio.android.home.shareapp;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.norlavio.android.models.ShareMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;

public interface ShareAppWorker {
    void sendEmail(Context context, ShareMessage message);
    void shareViaTwitter(Context context, ShareMessage message);
    void shareViaWhatsApp(Context context, ShareMessage message);
    /**
     * api is the WeChat instance that the activity created and registered with its app id.
     */
    void shareViaWeChat(Context context, IWXAPI api, ShareMessage message, boolean isMoments);
    void shareViaFacebook(Context context, ShareMessage message);
    void sendFacebookContacts(Context context, ShareMessage message, boolean sendViaMessenger);
    void shareViaSMS(Context context, ShareMessage message);
    void copyMessageToClipboard(Context context, ShareMessage message);
    ShareMessage extractDataFromFields(EditText recipient, EditText cc, EditText subject,
                                       EditText message);

    boolean isRecipientInvalid(String[] recipients);
    boolean isCcInvalid(String[] cc);
    boolean isSubjectInvalid(String subject);
    boolean isMessageInvalid(String text);

    String[] getRecipientsFromField(EditText recipient);
    String[] getCcFromField(EditText cc);
    String generateQrCode(Context context);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
