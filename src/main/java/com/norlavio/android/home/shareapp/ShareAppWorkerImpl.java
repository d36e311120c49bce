/*
 * Carries out the share actions for the share screen: each share method turns a ShareMessage into
 * an intent, a dialog or an SDK request for email, SMS, the clipboard or a social app, and reports
 * outcomes back through the presenter. Email and Twitter attach an image from the message's QR
 * code file path. generateQrCode builds such an image by encoding profile fields as JSON and
 * writing a PNG to external storage, returning its path or an empty string. The callback manager
 * created by sendFacebookContacts is read by onActivityResult, so the host activity must forward
 * its results here for the Messenger callback to run.
 */
package com.norlavio.android.home.shareapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import com.norlavio.android.models.ShareMessage;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.AppClipboardManager;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.utils.qrcode.QRCodeEncoder;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.joda.time.LocalDate;
import org.joda.time.Years;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for the business logic for Share App Activity.
 */
public class ShareAppWorkerImpl implements ShareAppWorker {
    public final static String TAG = ShareAppActivity.class.getSimpleName();
    /**
     * Receives every user-facing outcome (sent, failed, copied, no mail app) and is set once in
     * the constructor.
     */
    private ShareAppPresenter presenter;
    /**
     * Null until sendFacebookContacts runs, and replaced on each of its calls; onActivityResult
     * forwards results only while it is set.
     */
    private CallbackManager callbackManager;

    public ShareAppWorkerImpl(ShareAppPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Typing the intent as message/rfc822 steers the chooser towards mail apps. Recipients and CC
     * go in as arrays, and the QR image is attached as a file URI. If no activity handles the
     * chooser, the presenter shows the no-email-app message rather than letting the exception
     * escape.
     */
    @Override
    public void sendEmail(final Context context, final ShareMessage message) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, message.getRecipients());
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, message.getSubject());
        emailIntent.putExtra(Intent.EXTRA_TEXT, message.getMessage());
        emailIntent.putExtra(Intent.EXTRA_CC, message.getCarbonCopies());
        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" +message.getQrCodeFilePath()));

        try {
            context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            presenter.showNoEmailAppAvailable();
        }
    }

    /**
     * Opens the tweet composer with the short message, the download link and
     * the QR code image.
     */
    @Override
    public void shareViaTwitter(Context context, ShareMessage message) {
        Uri assetUri = Uri.parse("file://"+message.getQrCodeFilePath());
        String post = message.getMessageVeryShortForm();
        TweetComposer.Builder builder = new TweetComposer.Builder(context)
                .text(post + " " + message.getDownloadlink())
                .image(assetUri);
        // show() only opens the composer, and nothing from this path reaches the presenter.
        builder.show();
    }

    /**
     * Starts a plain text send intent targeted at WhatsApp with the short
     * message and the download link.
     */
    @Override
    public void shareViaWhatsApp(Context context, ShareMessage message) {
        String post = message.getMessageVeryShortForm();
        post = post + " " +message.getDownloadlink();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, post);
        sendIntent.setType("text/plain");
        // Precondition: an app with this package must be installed, because startActivity throws
        // ActivityNotFoundException otherwise and nothing here catches it.
        sendIntent.setPackage("com.whatsapp");
        context.startActivity(sendIntent);
    }


    /**
     * Sends the very short form plus the link as a plain text request. isMoments chooses the
     * timeline scene instead of a one-to-one chat session.
     */
    @Override
    public void shareViaWeChat(Context context, IWXAPI api, ShareMessage message, boolean isMoments) {
        String post = message.getMessageVeryShortForm();
        post = post + " " +message.getDownloadlink();

        WXTextObject textObj = new WXTextObject();
        textObj.text = post;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = post;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request its own transaction identifier.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        if (isMoments) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }

        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Shares a link post with title, description and icon image. No callback is registered, so the
     * presenter hears nothing. When the dialog cannot show link content, the call does nothing.
     */
    @Override
    public void shareViaFacebook(final Context context, final ShareMessage message){
        ShareDialog shareDialog = new ShareDialog((Activity)context);

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(message.getPostTitle())
                .setContentUrl(Uri.parse((message.getDownloadlink())))
                .setContentDescription(message.getPost())
                .setImageUrl(Uri.parse(message.getSpecialIconlink()))
                .build();

        if (ShareDialog.canShow(ShareLinkContent.class)) {
            shareDialog.show(content);
        }
    }

    /**
     * Unlike shareViaFacebook, this registers a callback, so success and error reach the presenter
     * while cancel is ignored. The callback runs only after onActivityResult passes the dialog's
     * result to the same callbackManager.
     */
    @Override
    public void sendFacebookContacts(final Context context, ShareMessage message, boolean isFacebook) {
        // A fresh manager on each call; onActivityResult must see this instance for the callback
        // below to fire.
        callbackManager = CallbackManager.Factory.create();
        MessageDialog messageDialog = new MessageDialog((Activity)context);
        messageDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                presenter.showMessageSent();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {
                presenter.showMessageSendingFailed();
            }
        });

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(message.getDownloadlink()))
                .setImageUrl(Uri.parse(message.getIconLink()))
                .setContentDescription(message.getMessengerPost() + " " + message.getDownloadlink())
                .setContentTitle(message.getMessengerPostTitle())
                .build();

        if (MessageDialog.canShow(ShareLinkContent.class)) {
            messageDialog.show(content);
        }
    }






    /**
     * Forwards activity results to the most recently created callback manager. Before any
     * Messenger share it is null, and results are dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Uses the longer short form, not the very short form used for Twitter, WhatsApp and WeChat.
     * It passes the text in the sms_body extra on a view intent of type vnd.android-dir/mms-sms.
     */
    @Override
    public void shareViaSMS(Context context, ShareMessage message) {
        String post = message.getMessageShortForm() + " " +message.getDownloadlink();
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.putExtra("sms_body", post);
        sendIntent.setType("vnd.android-dir/mms-sms");
        context.startActivity(sendIntent);
    }



    /**
     * Any exception while building the text or copying is caught and becomes the failure message.
     * The copied message is shown only when copyToClipboard returns normally.
     */
    @Override
    public void copyMessageToClipboard(Context context, ShareMessage message) {
        try {
            String post = message.getMessageShortForm() + " " + message.getDownloadlink();
            AppClipboardManager appClipboardManager = new AppClipboardManager();
            appClipboardManager.copyToClipboard(context, post);
            presenter.showCopiedToClipboardMessage();
        } catch (Exception e) {
            presenter.showFailedToCopyToClipboardMessage();
        }
    }

    /**
     * To and CC are split by the helpers below, while subject and body are taken verbatim.
     * Checking them is left to the is...Invalid methods.
     */
    @Override
    public ShareMessage extractDataFromFields(EditText to, EditText cc, EditText subject, EditText message) {
        String[] recipients = getRecipientsFromField(to);
        String[] ccRecipients = getCcFromField(cc);

        ShareMessage shareMessage = new ShareMessage();
        shareMessage.setRecipients(recipients);
        shareMessage.setCarbonCopies(ccRecipients);
        shareMessage.setSubject(subject.getText().toString());
        shareMessage.setMessage(message.getText().toString());
        return shareMessage;
    }

    /**
     * True only for a null or zero-length array. Splitting an empty field gives [""], which has
     * length 1 and so counts as valid here.
     */
    @Override
    public boolean isRecipientInvalid(String[] recipients) {
        return (recipients == null ||  recipients.length == 0);
    }

    @Override
    public boolean isCcInvalid(String[] cc) {
        return (cc == null ||  cc.length == 0);
    }

    /**
     * Only an empty string is invalid, so whitespace-only text passes; a null argument throws
     * NullPointerException.
     */
    @Override
    public boolean isSubjectInvalid(String rawSubject) {
        return (rawSubject.length() == 0);
    }

    @Override
    public boolean isMessageInvalid(String rawMessage) {
        return (rawMessage.length() == 0);
    }

    @Override
    public String[] getRecipientsFromField(EditText to) {
        String[] recipients;
        try {
            recipients = to.getText().toString().split("[\\s]*,[\\s]*");
        } catch (Exception e) {
            recipients = new String[0];
        }
        return recipients;
    }

    /**
     * Same splitting rule and fallback as getRecipientsFromField, applied to the CC field.
     */
    @Override
    public String[] getCcFromField(EditText cc) {
        String[] ccRecipients;
        try {
            ccRecipients = cc.getText().toString().split("[\\s]*,[\\s]*");
        } catch (Exception e) {
            ccRecipients = new String[0];
        }
        return ccRecipients;
    }

    /**
     * Age is the number of whole years from the stored birthday timestamp to today. A birthday one
     * day short of 30 years ago gives 29.
     */
    @Override
    public String generateQrCode(Context context) {

        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        Date birthday = new Date(userProfile.getBirthDayTimeStamp());
        LocalDate localDate = new LocalDate(birthday);
        LocalDate now = new LocalDate();
        Years age = Years.yearsBetween(localDate, now);

        JSONObject profileJson = new JSONObject();

        // If a put throws, the later keys are skipped and the partial object is still encoded.
        try {
            profileJson.put("gender", userProfile.getGender());
            profileJson.put("age", String.valueOf(age.getYears()));
            profileJson.put("location", userProfile.getCity());
            profileJson.put("status", userProfile.getAboutMe());
            profileJson.put("jid", userProfile.getJid());
            profileJson.put("profileName", userProfile.getProfileName());
        } catch (JSONException jsonException) {
            // Do nothing
        }


        // The JSON text is the QR payload, with 500 passed as the size argument.
        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(profileJson.toString(), null, "TEXT_TYPE",BarcodeFormat.QR_CODE.toString(), 500);

        // Stays empty when encoding fails, so callers get "" both for encoding failures and for
        // storage failures.
        String s = "";
        try {
            s = storeImage(context, qrCodeEncoder.encodeAsBitmap());
        }
        catch (WriterException e) {

        }
        return s;

    }

    /**
     * Always names the same file, qrcode.png, at the external storage root, so each new code
     * overwrites the last. Returns null only when that root is missing and cannot be created.
     */
    private File getOutputMediaFile(Context context){
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getPath());

        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                return null;
            }
        }

        File mediaFile;
        mediaFile = new File(mediaStorageDir.getPath() + File.separator + "qrcode" + ".png");

        return mediaFile;
    }

    /**
     * Writes the bitmap as PNG and returns its absolute path; a missing file or any IOException
     * gives an empty string. PNG is lossless, so the 90 quality hint is ignored.
     */
    private String storeImage(Context context, Bitmap image) {
        File pictureFile = getOutputMediaFile(context);
        if (pictureFile == null) {
            return "";
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            image.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();

            return pictureFile.getAbsolutePath();
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        }
        return "";
    }
}
