/*
 * Lists what the send-attachments screen must do for its presenter. It displays the chosen photo,
 * video or audio, and shows the price and the free state. It toggles trade and price controls,
 * shows progress and messages, and manages the keyboard. It navigates back or starts a trade with
 * a masked preview file.
 */
package com.norlavio.android.messaging.conversation.attachments.send;

import android.graphics.Bitmap;
import android.view.View;

import java.io.File;

public interface SendAttachmentsView {

  void showAudioAttachment(String attachmentPath);

  void showVideoAttachment(String attachmentPath);

  void showPhotoAttachment(Bitmap photoAttachment);

  void setTransactionPrice(String transactionPrice);

  void disableFree();

  void enableFree();

  void showTradeControls();

  void hideTradeControls();

  void showProgress();

  void hideProgress();

  void hideKeyboard(View view);

  void showKeyboard(View view);

  void showMessage(String message);

  void setHasDrawnMask(boolean setHasDrawnMask);

  void enableCustomPriceControls();

  void disableCustomPriceControls();

  void editPrice();

  void cancelPriceEdit();

  void navigateToPrevious();

  void showMaskingTipDialog();

  void initTradeWithMaskedPreview(File maskedPreviewImage);

  void showDrawMaskedPreviewFailedMessage();
}
