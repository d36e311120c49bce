/*
 * Declares what the send-attachments presenter offers. Some methods are requests from the screen:
 * load media, set price defaults, start a trade, draw a masked preview and check the wallet. The
 * others, such as onAttachmentSent and onMaskedPreviewDrawn, report outcomes back.
 */
package com.norlavio.android.messaging.conversation.attachments.send;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public interface SendAttachmentsPresenter {

  void loadAttachments(Context context, String mediaType, String attachmentPath);

  void initControlDefaults();

  void setFreeFlag(boolean isFree);

  void initTrade(Context context, String receiver, String receiverProfilePhoto, String mediaType, String transactionPrice);

  /**
   * Photo trades can name a specific file through attachmentPath. The shorter overload passes null
   * instead.
   */
  void initTrade(Context context, String receiver, String receiverProfilePhoto, String mediaType, String transactionPrice, String attachmentPath);

  void onAttachmentSent();

  void onFailedAttachmentSent();

  void onFailedInitTrade(String errorMessage);

  void showMessage(String messagge);

  void backToParent();

  void drawMaskedPreview(Context context, Bitmap sourceBitmap);

  void onMaskedPreviewDrawn(File image);

  void onMaskedPreviewDrawFailed();

  void checkWalletStatus(Context applicationContext, SendAttachmentsActivity.CheckWalletStatusListener checkWalletStatusListener);
}
