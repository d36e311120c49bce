/*
 * Connects the send-attachments screen to a worker that the constructor creates. Screen requests
 * are forwarded to that worker, and the outcome methods turn results into view updates. Requests
 * that wait on work call view.showProgress() first. The matching outcome handlers call
 * hideProgress() before showing a result or a message. The media type string chooses PHOTO, VIDEO
 * or AUDIO handling, and any other value is ignored. The default price and the free flag come from
 * shared preferences.
 */
package com.norlavio.android.messaging.conversation.attachments.send;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.norlavio.android.R;
import com.norlavio.android.models.MessageType;
import com.norlavio.android.utils.AsyncTaskListener;
import com.norlavio.android.utils.data.SharedPreferencesProvider;

import java.io.File;

public class SendAttachmentsPresenterImpl implements SendAttachmentsPresenter {

  /**
   * The screen this presenter drives. It is set once in the constructor and used by most methods.
   */
  private SendAttachmentsView view;

  /**
   * Built with a reference to this presenter.
   */
  private SendAttachmentsWorker worker;

  /**
   * Filled from the "last_transaction_price" preference by initControlDefaults.
   */
  private float lastTransactionPrice;

  /**
   * Written by initControlDefaults from the stored price, or by setFreeFlag from the screen.
   */
  private boolean isFree;

  public SendAttachmentsPresenterImpl(SendAttachmentsView view) {
    this.view = view;

    worker = new SendAttachmentsWorkerImpl(this);
  }

  @Override
  public void loadAttachments(Context context, String mediaType, String attachmentPaths) {
    // Photos load asynchronously, so progress shows until LoadPhotoListener reports a Bitmap or an
    // error. Video and audio are passed to the worker and shown right away from their path, with
    // no progress. mediaType must not be null because equals is called on it.
    if(mediaType.equals(MessageType.PHOTO.getMessageType())) {
      view.showProgress();

      AsyncTaskListener listener = new LoadPhotoListener(context);

      worker.loadPhotoAttachments(context, mediaType, attachmentPaths, listener);
    } else if(mediaType.equals(MessageType.VIDEO.getMessageType())) {
      worker.loadVideoAttachments(context, attachmentPaths);

      view.showVideoAttachment(attachmentPaths);
    } else if(mediaType.equals(MessageType.AUDIO.getMessageType())) {
      worker.loadAudioAttachments(context, attachmentPaths);

      view.showAudioAttachment(attachmentPaths);
    }
  }

  @Override
  public void initControlDefaults() {
    SharedPreferences sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();
    sharedPreferences.edit();

    if(sharedPreferences.contains("last_transaction_price")) {
      lastTransactionPrice = sharedPreferences.getFloat("last_transaction_price", 0);

      // The negated test sends negative prices and NaN to the free branch. A stored -1.0 shows "0"
      // and enables free. A stored 2.5 shows "2.5" and disables free. A stored 0.0 passes the test
      // and shows "0.0" with free disabled.
      if(!(lastTransactionPrice >= 0)) {
        view.setTransactionPrice("0");

        isFree = true;
        view.enableFree();
      } else {
        isFree = false;
        view.setTransactionPrice(String.valueOf(lastTransactionPrice));
        view.disableFree();
      }

    } else {
      // With no stored price, the screen starts at "0" with free enabled.
      view.setTransactionPrice("0");

      isFree = true;
      view.enableFree();
    }
  }

  @Override
  public void setFreeFlag(boolean isFree) {
    // Only records the flag and makes no view update.
    this.isFree = isFree;
  }

  @Override
  public void initTrade(Context context, String receiver, String receiverProfilePhoto, String mediaType, String transactionPrice) {
    // Passes a null path, which the photo branch treats as having no specific file.
    initTrade(context, receiver, receiverProfilePhoto, mediaType, transactionPrice, null);
  }

  @Override
  public void initTrade(Context context, String receiver, String receiverProfilePhoto, String mediaType, String transactionPrice, String attachmentPath) {
    // Parsing happens before progress is shown. A null or unparsable price throws before the
    // indicator appears.
    double price = Double.parseDouble(transactionPrice);

    view.showProgress();

    // Only photos forward attachmentPath; video and audio ignore it. An unmatched mediaType makes
    // no worker call, so progress stays visible.
    if(mediaType.equals(MessageType.PHOTO.getMessageType())) {
      if(attachmentPath != null) {
        worker.initTrade(context, MessageType.PHOTO, receiver, receiverProfilePhoto, mediaType, price, attachmentPath);
      } else {
        worker.initTrade(context, MessageType.PHOTO, receiver, receiverProfilePhoto, mediaType, price);
      }
    } else if(mediaType.equals(MessageType.VIDEO.getMessageType())) {
      worker.initTrade(context, MessageType.VIDEO, receiver, receiverProfilePhoto, mediaType, price);
    } else if(mediaType.equals(MessageType.AUDIO.getMessageType())) {
      worker.initTrade(context, MessageType.AUDIO, receiver, receiverProfilePhoto, mediaType, price);
    }
  }

  @Override
  public void onAttachmentSent() {
    view.hideProgress();
    // On success the screen navigates back.
    view.navigateToPrevious();
  }

  @Override
  public void onFailedAttachmentSent() {
    view.hideProgress();

    // Shows a fixed English text, unlike LoadPhotoListener, which uses a string resource.
    view.showMessage("Sending Failed");
  }

  @Override
  public void onFailedInitTrade(String errorMessage) {
    view.hideProgress();

    view.showMessage(errorMessage);
  }

  @Override
  public void showMessage(String messagge) {
    // Also hides progress, so it can end a pending request as well as show text.
    view.hideProgress();

    view.showMessage(messagge);
  }

  @Override
  public void backToParent() {
    view.navigateToPrevious();
  }

  @Override
  public void drawMaskedPreview(Context context, Bitmap sourceBitmap) {
    // Progress stays up until onMaskedPreviewDrawn or onMaskedPreviewDrawFailed hides it.
    view.showProgress();

    worker.drawMaskedPreview(context, sourceBitmap);
  }

  @Override
  public void onMaskedPreviewDrawn(File image) {
    view.hideProgress();

    // Hands the drawn file to the view to start the trade with it.
    view.initTradeWithMaskedPreview(image);
  }

  @Override
  public void onMaskedPreviewDrawFailed() {
    view.hideProgress();
    view.showDrawMaskedPreviewFailedMessage();
  }

  @Override
  public void checkWalletStatus(Context applicationContext, SendAttachmentsActivity.CheckWalletStatusListener checkWalletStatusListener) {
    // Sent straight to the worker with the caller's listener. No progress is shown and the view is
    // not touched here.
    worker.checkWalletStatus(applicationContext, checkWalletStatusListener);
  }

  /**
   * Handles the photo load result. It keeps the Context so it can read the generic error string
   * resource.
   */
  private class LoadPhotoListener implements AsyncTaskListener {

    private Context context;

    public LoadPhotoListener(Context context) {
      this.context = context;
    }

    @Override
    public void onTaskSuccess(Object result) {
      // The result must be a Bitmap; any other type throws ClassCastException.
      Bitmap photoAttachment = (Bitmap) result;

      view.hideProgress();
      view.showPhotoAttachment(photoAttachment);
    }

    @Override
    public void onTaskSuccess() {
    }

    @Override
    public void onTaskError() {
      view.hideProgress();
      view.showMessage(context.getResources().getString(R.string.generic_error_message));
    }

  }
}
