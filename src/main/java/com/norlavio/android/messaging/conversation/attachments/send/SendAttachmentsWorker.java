/*
 * Declares the background work behind the presenter: loading attachments, starting trades, drawing
 * a masked preview and checking wallet status. Only loadPhotoAttachments and checkWalletStatus
 * take a listener. The other methods return nothing, so their results must reach the caller by
 * other means.
 */
package com.norlavio.android.messaging.conversation.attachments.send;

import android.content.Context;
import android.graphics.Bitmap;

import com.norlavio.android.models.MessageType;
import com.norlavio.android.utils.AsyncTaskListener;

public interface SendAttachmentsWorker {
  void loadPhotoAttachments(Context context, String mediaType, String attachmentPaths, AsyncTaskListener listener);

  void loadVideoAttachments(Context context, String attachmentPaths);

  void loadAudioAttachments(Context context, String attachmentPaths);

  void initTrade(Context context, MessageType messageType, String receiver, String receiverProfilePhoto, String mediaType, double transactionPrice);

  /**
   * The presenter calls this overload only for photos that carry a path. The price arrives already
   * parsed to a double.
   */
  void initTrade(Context context, MessageType messageType, String receiver, String receiverProfilePhoto, String mediaType, double transactionPrice, String attachmentPath);

  void drawMaskedPreview(Context context, final Bitmap sourceBitmap);

  void checkWalletStatus(final Context context, final SendAttachmentsActivity.CheckWalletStatusListener checkWalletStatusListener);
}
