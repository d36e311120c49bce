/*
 * Connects the share activity to the worker. Every share, field-extraction, QR and activity-result
 * call is forwarded to a ShareAppWorkerImpl, and every show* call is forwarded to the view. The
 * constructor hands this presenter to the worker, which gives the worker a path back to the show*
 * methods and so to the activity's toasts. The class keeps no state beyond these two fields, and
 * methods return the worker's results directly.
 */
package com.norlavio.android.home.shareapp;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.norlavio.android.models.ShareMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;

public class ShareAppPresenterImpl implements ShareAppPresenter {
    private ShareAppView view;
    private ShareAppWorker worker;

    /**
     * The worker is created here with this presenter; the view must be set before any show* call
     * reaches it.
     */
    public ShareAppPresenterImpl(ShareAppView view) {
        this.view = view;
        worker = new ShareAppWorkerImpl(this);
    }

    @Override
    public void share(Context context, ShareMessage message) {
        // Email sharing is called share here and sendEmail in the worker.
        worker.sendEmail(context, message);
    }

    @Override
    public void shareViaTwitter(Context context, ShareMessage message) {
        worker.shareViaTwitter(context, message);
    }

    @Override
    public void shareViaWhatsApp(Context context, ShareMessage message) {
        worker.shareViaWhatsApp(context, message);
    }

    @Override
    public void shareViaWeChat(Context context, IWXAPI weChatShareAPI, ShareMessage message,
                               boolean isMoments) {
        worker.shareViaWeChat(context, weChatShareAPI, message, isMoments);
    }

    @Override
    public void shareViaFacebook(Context context, ShareMessage message) {
        worker.shareViaFacebook(context, message);
    }

    @Override
    public void sendFacebookContacts(Context context, ShareMessage message,
                                     boolean sendViaMessenger) {
        worker.sendFacebookContacts(context, message, true);
    }

    @Override
    public void shareViaSMS(Context context, ShareMessage message) {
        worker.shareViaSMS(context, message);
    }

    @Override
    public void copyMessageToClipboard(Context context, ShareMessage message) {
        worker.copyMessageToClipboard(context, message);
    }

    public void showNoEmailAppAvailable() {
        view.showNoEmailAppAvailablePrompt();
    }

    @Override
    public void showInvalidRecipientsPrompt() {
        view.showInvalidRecipientPrompt();
    }

    @Override
    public void showInvalidCcPrompt() {
        view.showInvalidCcPrompt();
    }

    @Override
    public void showInvalidSubjectPrompt() {
        view.showInvalidSubjectPrompt();
    }

    @Override
    public void showInvalidMessagePrompt() {
        view.showInvalidMessagePrompt();
    }

    @Override
    public void showCopiedToClipboardMessage() {
        view.showCopiedToClipboardMessage();
    }

    @Override
    public void showFailedToCopyToClipboardMessage() {
        view.showFailedToCopyToClipboardMessage();
    }

    public void showMessageSent() {
        view.showMessageSent();
    }

    public void showMessageSendingFailed() {
        view.showMessageSendingFailed();
    }

    public ShareMessage extractDataFromFields(EditText recipient, EditText cc, EditText subject,
                                              EditText message) {
        // Returns whatever ShareMessage the worker builds from the four fields.
        return worker.extractDataFromFields(recipient, cc, subject, message);
    }

    public String generateQrCode(Context context) {
        // Passes through the worker's file path, which the activity stores in the share message.
        return worker.generateQrCode(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded after the activity has called super, so the worker sees every result the
        // activity receives.
        worker.onActivityResult(requestCode, resultCode, data);
    }
}
