/*
 * Binds a list of conversation messages to chat rows in one of fourteen layouts, chosen by message
 * kind and by whether the message's to field contains the current user. For each position, getView
 * first copies the message's fields into shared instance fields with initConversationMarkers. It
 * then picks or reuses a row and its ConversationViewHolder, sets the day header, and fills
 * kind-specific content. Finally it calls handleStatus for the timestamp and delivery icon. The
 * photo, video, sticker and gift loaders run as AsyncTasks on the shared thread pool. Accept,
 * decline and content taps are passed on to the TransactionRequestListener with the row position.
 */
package com.norlavio.android.messaging.conversation.list;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlavio.android.R;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.models.Density;
import com.norlavio.android.models.LocationMessage;
import com.norlavio.android.models.MessageType;
import com.norlavio.android.models.StickerMessage;
import com.norlavio.android.models.TradeMessage;
import com.norlavio.android.models.TransactionStatus;
import com.norlavio.android.utils.AsyncTaskListener;
import com.norlavio.android.utils.BitmapCache;
import com.norlavio.android.utils.DownloadHelper;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.workers.LoadBitmapAsync;
import com.norlavio.android.workers.LoadPhotoAttachmentAsync;
import com.norlavio.android.workers.LoadVideoThumbnailAsync;
import com.norlavio.android.workers.SetGiftImageAsync;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.joda.time.LocalDate;

/**
 * Only reads conversationList and never changes it, so the owner must call notifyDataSetChanged
 * after editing that list. All binding runs on the thread that calls getView, and the shared
 * per-row fields are only valid during that call.
 */
public class ConversationFragmentAdapter extends BaseAdapter {

    private final String TAG = ConversationFragmentAdapter.class.getName();

    /**
     * Row layout kinds, one pair per message kind. The values must stay contiguous from 0 and
     * below TYPE_MAX, because ListView requires getItemViewType to fall in the range 0 to
     * getViewTypeCount() - 1 when it recycles rows.
     */
    private static final int TYPE_RECEIVER = 0;
    private static final int TYPE_SENDER = 1;
    private static final int TYPE_STICKER_RECEIVER = 2;
    private static final int TYPE_STICKER_SENDER = 3;
    private static final int TYPE_PHOTO_RECEIVER = 4;
    private static final int TYPE_PHOTO_SENDER = 5;
    private static final int TYPE_VIDEO_RECEIVER = 6;
    private static final int TYPE_VIDEO_SENDER = 7;
    private static final int TYPE_VOICE_RECEIVER = 8;
    private static final int TYPE_VOICE_SENDER = 9;
    private static final int TYPE_LOCATION_RECEIVER = 10;
    private static final int TYPE_LOCATION_SENDER = 11;
    private static final int TYPE_GIFT_RECEIVER = 12;
    private static final int TYPE_GIFT_SENDER = 13;
    /**
     * Number of distinct layouts; getViewTypeCount returns it, so it must equal the highest type
     * value plus one (13 + 1 = 14).
     */
    private static final int TYPE_MAX = 14;

    private Activity context = null;
    private List<Conversation> conversationList = null;
    private String user = null;
    /**
     * Screen density bucket resolved once in the constructor; handleStickerDisplay uses it to pick
     * the sticker asset folder.
     */
    private Density density = null;
    private TransactionRequestListener transactionRequestListener;
    /**
     * Width of the default display in pixels, measured once in the constructor. Photo squares and
     * trade button widths are fractions of it, and it is not measured again after a rotation.
     */
    private int deviceWidth;

    private LayoutInflater layoutInflater = null;
    /**
     * Scratch copy of the message being bound, overwritten by initConversationMarkers at the start
     * of each getView. The helper methods read these fields instead of taking the Conversation, so
     * they are only correct while that getView call is running.
     */
    private String from, to, subject, body, date, status, attachmentsPath, attachmentKey, tradeStatus;

    /**
     * Localized labels for transfer and trade states, loaded once by initStrings so that binding a
     * row does not look up resources again.
     */
    private String sending;
    private String receiving;
    private String uploadFailed;
    private String awaitingResponse;
    private String offerAccepted;
    private String offerDeclined;
    private String transferInProgress;
    private String receivingData;
    private String receiverDownloadFailed;
    private String senderDownloadFailed;
    private String tradeFailed;
    private String tradeNotSupported;
    private String receiverS3ServiceFailed;
    private String photoSenderOffer;
    private String photoReceiverOffer;
    private String videoSenderOffer;
    private String videoReceiverOffer;
    private String audioSenderOffer;
    private String audioReceiverOffer;
    private String senderAccepted;
    private String receiverAccepted;

    /**
     * context must be an Activity because getDeviceSize asks its window manager for the display.
     * initStrings runs last because it reads resources through the context field assigned above.
     */
    public ConversationFragmentAdapter(Activity context, List<Conversation> conversationList, String user, TransactionRequestListener transactionRequestListener) {

        this.context = context;
        this.conversationList = conversationList;
        this.user = user;
        this.transactionRequestListener = transactionRequestListener;
        deviceWidth = getDeviceSize(context);
        density = Density.getDensity(context.getResources().getDisplayMetrics().density);

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initStrings();
    }

    @Override
    public int getItemViewType(int position) {

        // Defaults to the plain receiver layout, so a subject that matches no known MessageType,
        // or a null subject, gets a text bubble.
        int type = TYPE_RECEIVER;

        Conversation conversation = conversationList.get(position);
        String subject = conversation.getSubject();

        if (MessageType.CHAT.getMessageType().equals(subject)) {

            // contains is a substring test, so any to value that includes the user string selects
            // the sender variant. The same test decides sender or receiver wording in setTexts and
            // in the gift branch of getView.
            if (conversationList.get(position).getTo().contains(user)) {
                type = TYPE_SENDER;
            } else {
                type = TYPE_RECEIVER;
            }
        }

        if (MessageType.STICKER_BUNDLED.getMessageType().equals(subject)) {

            if (conversationList.get(position).getTo().contains(user)) {
                type = TYPE_STICKER_SENDER;
            } else {
                type = TYPE_STICKER_RECEIVER;
            }
        }

        if (MessageType.PHOTO.getMessageType().equals(subject)) {

            if (conversationList.get(position).getTo().contains(user)) {
                type = TYPE_PHOTO_SENDER;
            } else {
                type = TYPE_PHOTO_RECEIVER;
            }
        }

        if (MessageType.VIDEO.getMessageType().equals(subject)) {

            if (conversationList.get(position).getTo().contains(user)) {
                type = TYPE_VIDEO_SENDER;
            } else {
                type = TYPE_VIDEO_RECEIVER;
            }
        }

        if (MessageType.AUDIO.getMessageType().equals(subject)) {

            if (conversationList.get(position).getTo().contains(user)) {
                type = TYPE_VOICE_SENDER;
            } else {
                type = TYPE_VOICE_RECEIVER;
            }
        }

        if (MessageType.LOCATION.getMessageType().equals(subject)) {

            if (conversationList.get(position).getTo().contains(user)) {
                type = TYPE_LOCATION_SENDER;
            } else {
                type = TYPE_LOCATION_RECEIVER;
            }
        }

        if (MessageType.GIFT.getMessageType().equals(subject)) {

            if (conversationList.get(position).getTo().contains(user)) {
                type = TYPE_GIFT_SENDER;
            } else {
                type = TYPE_GIFT_RECEIVER;
            }
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX;
    }

    @Override
    public int getCount() {
        return conversationList.size();
    }

    @Override
    public Object getItem(int pos) {
        return conversationList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the id, so ids move when items are inserted or removed.
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

        View row = convertView;
        final ConversationViewHolder holder;

        // Read before initConversationMarkers so the video branch can still reach the Conversation
        // itself for its attachment path.
        final Conversation conversation = conversationList.get(pos);

        // Must run before anything below, because every helper reads the shared fields that this
        // call fills for the current message.
        initConversationMarkers(conversation);

        final int type = getItemViewType(pos);

        // ListView only passes back a convertView that was built for the same view type, so a
        // reused row already has the right layout and a holder in its tag.
        if (convertView == null) {

            switch (type) {

                case TYPE_RECEIVER:
                    // Inflated without a parent, so the root layout parameters come from the
                    // ListView when the row is attached, not from the XML parent.
                    row = layoutInflater.inflate(R.layout.fragment_conversation_receiver, null);
                    break;
                case TYPE_SENDER:
                    row = layoutInflater.inflate(R.layout.fragment_conversation_sender, null);
                    break;
                case TYPE_STICKER_RECEIVER:
                    row = layoutInflater.inflate(R.layout.fragment_sticker_receiver, null);
                    break;
                case TYPE_STICKER_SENDER:
                    row = layoutInflater.inflate(R.layout.fragment_sticker_sender, null);
                    break;
                case TYPE_PHOTO_RECEIVER:
                    row = layoutInflater.inflate(R.layout.fragment_photo_receiver, null);
                    break;
                case TYPE_PHOTO_SENDER:
                    row = layoutInflater.inflate(R.layout.fragment_photo_sender, null);
                    break;
                case TYPE_VIDEO_RECEIVER:
                    row = layoutInflater.inflate(R.layout.fragment_video_receiver, null);
                    break;
                case TYPE_VIDEO_SENDER:
                    row = layoutInflater.inflate(R.layout.fragment_video_sender, null);
                    break;
                case TYPE_VOICE_RECEIVER:
                    row = layoutInflater.inflate(R.layout.fragment_voice_receiver, null);
                    break;
                case TYPE_VOICE_SENDER:
                    row = layoutInflater.inflate(R.layout.fragment_voice_sender, null);
                    break;
                case TYPE_LOCATION_RECEIVER:
                    row = layoutInflater.inflate(R.layout.fragment_location_receiver, null);
                    break;
                case TYPE_LOCATION_SENDER:
                    row = layoutInflater.inflate(R.layout.fragment_location_sender, null);
                    break;
                case TYPE_GIFT_RECEIVER:
                    row = layoutInflater.inflate(R.layout.fragment_gift_receiver, null);
                    break;
                case TYPE_GIFT_SENDER:
                    row = layoutInflater.inflate(R.layout.fragment_gift_sender, null);
                    break;
            }
            // The holder looks up child views once per inflated row and is kept in the row's tag;
            // later binds of the same row read it back instead of searching again.
            holder = new ConversationViewHolder(row);
            row.setTag(holder);

        } else {

            holder = (ConversationViewHolder) row.getTag();
        }

        // Runs for every kind, because each layout can show the day header above the bubble.
        handleDateHeader(pos, holder.headerHolder, holder.headerText);

        // A message without a subject shows its raw body, the same as a chat message.
        if(subject == null) {
            holder.body.setText(body);
        }

        if (MessageType.CHAT.getMessageType().equals(subject)) {
            holder.body.setText(body);
        }

        if (MessageType.STICKER_BUNDLED.getMessageType().equals(subject)) {

            handleStickerDisplay(holder);
        }

        if (MessageType.PHOTO.getMessageType().equals(subject)) {

            Gson gson = new Gson();
            // For photo, video and gift messages the body is JSON holding a TradeMessage; its key
            // is passed to the loader along with the attachment path.
            TradeMessage tradeMessage = gson.fromJson(body, TradeMessage.class);
            final String key = tradeMessage.getKey();

            loadPhotoAttachment(holder, key);
            formatPhotoHolder(holder);
            // Clears transaction texts left by whatever message this recycled row showed before.
            // It must run before setTexts, which only changes the views that the current trade
            // state needs.
            resetHolders(holder);

            setTexts(holder, pos, photoSenderOffer, photoReceiverOffer);

        }

        if (MessageType.VIDEO.getMessageType().equals(subject)) {

            Gson gson = new Gson();
            TradeMessage tradeMessage = gson.fromJson(body, TradeMessage.class);
            final String key = tradeMessage.getKey();

            String attachmentsPath = conversation.getAttachmentsPath();
            // A null attachment path gives an empty name, so the type below is empty and the video
            // thumbnail loader is used.
            String attachmentsName = attachmentsPath == null ? "" : new File(attachmentsPath).getName();
            // The type is the part of the file name after the last dot. For example, "clip.jpg"
            // gives "jpg" and is loaded as a photo, while "clip.mp4" gives "mp4" and goes to the
            // video thumbnail loader.
            String attachmentsType = attachmentsName.substring(attachmentsName.lastIndexOf('.') + 1);

            if(attachmentsType.equals("jpg")) {
                loadPhotoAttachment(holder, key);
            } else {
                loadVideoThumbnail(holder, key);
            }
            formatPhotoHolder(holder);
            resetHolders(holder);

            setTexts(holder, pos, videoSenderOffer, videoReceiverOffer);
        }

        if (MessageType.AUDIO.getMessageType().equals(subject)) {

            // The duration is read synchronously from the local file. This call has no attachment
            // key and starts no background task.
            loadAudioAttachments(holder);
            resetHolders(holder);

            setTexts(holder, pos, audioSenderOffer, audioReceiverOffer);
        }

        if (MessageType.LOCATION.getMessageType().equals(subject)) {

            Gson gson = new Gson();
            LocationMessage locationMessage = gson.fromJson(body, LocationMessage.class);

            // Location rows go through the photo loader with no key, using the shared
            // attachmentsPath as the image source.
            loadPhotoAttachment(holder, null);

            // Gson returns null for a null or empty body, in which case the body text is left
            // unchanged.
            if(locationMessage != null) {

                holder.body.setText(locationMessage.getPlace());
            }
        }

        if (MessageType.GIFT.getMessageType().equals(subject)) {

            Gson gson = new Gson();
            TradeMessage tradeMessage = gson.fromJson(body, TradeMessage.class);

            String giftId = tradeMessage.getKey();
            // The gift id in the key must be a numeric string; anything else makes Long.valueOf
            // throw a NumberFormatException while the row is bound.
            final Long key2 = Long.valueOf(giftId);

            // The spinner and a cleared image are shown first so a recycled row does not show the
            // previous gift. The listener's no-argument success callback hides the spinner once
            // the image is set.
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.contentImage.setImageDrawable(null);
            SetGiftImageAsync task = new SetGiftImageAsync(context, holder.contentImage, new AsyncTaskListener() {
                @Override
                public void onTaskSuccess(Object object) {
                }

                @Override
                public void onTaskSuccess() {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onTaskError() {
                }
            });
            // If the pool rejects the task, the exception is swallowed and the row keeps its
            // spinner and empty image.
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, key2);
            } catch (RejectedExecutionException e) {
            }

            if(to.contains(user)) {
                // The price is formatted to two decimals with the default locale, so 12.5 is shown
                // as 12.50.
                holder.body.setText("Gift sent for PHP " + String.format("%.2f", tradeMessage.getPrice()));
            } else {
                holder.body.setText("Gift received for PHP " + String.format("%.2f", tradeMessage.getPrice()));
            }
        }

        // Runs last, so for failed statuses its upload-failed text replaces whatever setTexts put
        // in the transaction status view.
        handleStatus(holder);

        return row;
    }

    /**
     * loads the marker defaults for this object
     *
     * @param conversation
     */
    private void initConversationMarkers(Conversation conversation) {

        // Copies each value once per bind. date is already formatted for display here, while
        // handleDateHeader parses the raw date from the list on its own.
        from = conversation.getFrom();
        to = conversation.getTo();
        subject = conversation.getSubject();
        body = conversation.getBody();
        attachmentsPath = conversation.getAttachmentsPath();
        status = conversation.getStatus();
        tradeStatus = conversation.getTradeStatus();
        date = StringHelper.formatConversationTimeStamp(conversation.getDate());
    }

    /**
     * parses the strings used in photo messaging
     */
    private void initStrings() {

        // Each label is resolved in the Activity's current locale when the adapter is built.
        sending = context.getResources().getString(R.string.label_sending);
        receiving = context.getResources().getString(R.string.label_receiving);
        uploadFailed = context.getResources().getString(R.string.label_upload_failed);
        awaitingResponse = context.getResources().getString(R.string.label_awaiting_response);
        offerAccepted = context.getResources().getString(R.string.label_offer_accepted);
        offerDeclined = context.getResources().getString(R.string.label_offer_declined);
        transferInProgress = context.getResources().getString(R.string.label_transfer_in_progress);
        receivingData = context.getResources().getString(R.string.label_receiving_data);
        receiverDownloadFailed = context.getResources().getString(R.string.label_receiver_download_failed);
        senderDownloadFailed = context.getResources().getString(R.string.label_sender_download_failed);
        tradeFailed = context.getResources().getString(R.string.label_trade_failed);
        tradeNotSupported = context.getResources().getString(R.string.label_trade_not_supported);
        receiverS3ServiceFailed = context.getResources().getString(R.string.label_receiver_download_s3_service_failed);
        photoSenderOffer = context.getResources().getString(R.string.label_photo_sender_offer);
        photoReceiverOffer = context.getResources().getString(R.string.label_photo_receiver_offer);
        videoSenderOffer = context.getResources().getString(R.string.label_video_sender_offer);
        videoReceiverOffer = context.getResources().getString(R.string.label_video_receiver_offer);
        audioSenderOffer = context.getResources().getString(R.string.label_audio_sender_offer);
        audioReceiverOffer = context.getResources().getString(R.string.label_audio_receiver_offer);
        senderAccepted = context.getResources().getString(R.string.label_sender_accepted);
        receiverAccepted = context.getResources().getString(R.string.label_receiver_accepted);
    }

    /**
     * initiates the loading of the thumbnail view for images
     *
     * @param holder
     * @param attachmentKey
     */
    private void loadPhotoAttachment(ConversationViewHolder holder, String attachmentKey) {
        // The loader is told a transfer is in progress when the message is still "Pending" or the
        // trade is in the data-transferring state. If status is null the exception is caught and
        // isLoading stays false. If status is set but not pending and tradeStatus is null,
        // isLoading also stays false.
        boolean isLoading = false;
        try {
            if (status.equals("Pending")
                    || tradeStatus.equals(TransactionStatus.DATA_TRANSFERRING.getName())) {

                isLoading = true;
            }
        } catch (NullPointerException e) {
        }
        // The attachment key goes to the constructor and the local file path is the task argument.
        // The task gets both views so it can set the bitmap and the spinner itself.
        LoadPhotoAttachmentAsync task = new LoadPhotoAttachmentAsync(context, holder.contentImage,
                holder.progressBar, isLoading, attachmentKey);
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, attachmentsPath);
        } catch (RejectedExecutionException e) {
        }
    }

    /**
     * Same loading rule and argument split as loadPhotoAttachment, but the task builds a thumbnail
     * from the video file instead of decoding an image.
     */
    private void loadVideoThumbnail(ConversationViewHolder holder, String attachmentKey) {
        boolean isLoading = false;
        try {
            if (status.equals("Pending")
                    || tradeStatus.equals(TransactionStatus.DATA_TRANSFERRING.getName())) {

                isLoading = true;
            }
        } catch (NullPointerException e) {
        }
        LoadVideoThumbnailAsync task = new LoadVideoThumbnailAsync(context, holder.contentImage,
                holder.progressBar, isLoading, attachmentKey);
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, attachmentsPath);
        } catch (RejectedExecutionException e) {
        }
    }

    private void loadAudioAttachments(ConversationViewHolder holder) {

        // The retriever holds native resources, so it is released in the finally block whether or
        // not reading the metadata succeeded.
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {

            metaRetriever.setDataSource(attachmentsPath);

            // extractMetadata gives the duration in milliseconds as a string. A missing value
            // makes parseLong throw, and that is caught as a RuntimeException below.
            String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long dur = Long.parseLong(duration);
            // Example: 125000 ms gives minutes 125000 / 60000 = 2, padded to "02", and seconds
            // (125000 % 60000) / 1000 = 5, shown as "02:05". Durations of 100 minutes or more give
            // three minute digits.
            String seconds = String.valueOf((dur % 60000) / 1000);
            String minutes = String.valueOf(dur / 60000);
            if(minutes.length() == 1)
                minutes = "0" + minutes;

            if(seconds.length() == 1)
                holder.body.setText(minutes + ":0" + seconds);
            else
                holder.body.setText(minutes + ":" + seconds);

        } catch(IllegalArgumentException e) {
            // A null or unreadable path makes setDataSource throw IllegalArgumentException; the
            // row shows "n/a" instead of a duration.
            holder.body.setText("n/a");
        } catch(RuntimeException e) {
            holder.body.setText("n/a");
        } finally {
            try { metaRetriever.release(); } catch (IOException e) { }
        }
    }

    /**
     * formats the width and height of the photo message
     *
     * @param holder
     */
    private void formatPhotoHolder(ConversationViewHolder holder) {

        // Layout parameters are changed after the layout request. The pending layout pass picks up
        // the new size, so the order does not matter within this call.
        holder.contentImage.requestLayout();
        // The image becomes a square one third of the screen width, for example 1080 / 3 = 360 px.
        // The price and status labels get the same width so they line up under it. CENTER_CROP
        // fills the square without distortion.
        holder.contentImage.getLayoutParams().height = deviceWidth / 3;
        holder.contentImage.getLayoutParams().width = deviceWidth / 3;
        holder.contentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.textViewTransactionPrice.getLayoutParams().width = deviceWidth / 3;
        holder.textViewTransactionStatus.getLayoutParams().width = deviceWidth / 3;
    }

    /**
     * clears the holders for photo messaging views
     *
     * @param holder
     */
    private void resetHolders(ConversationViewHolder holder) {

        // Restores the default visibility and empty texts. This matters because rows are recycled,
        // and setTexts leaves views alone in states it does not handle.
        holder.textViewTransactionPrice.setVisibility(View.VISIBLE);
        holder.textViewTransactionStatus.setVisibility(View.VISIBLE);
        holder.textViewTransactionConfirmation.setVisibility(View.GONE);

        holder.textViewTransactionPrice.setText("");
        holder.textViewTransactionStatus.setText("");
        holder.textViewTransactionConfirmation.setText("");
    }

    /**
     * decides what to show or display
     *
     * @param holder
     * @param position
     */
    private void setTexts(final ConversationViewHolder holder,
                          final int position, String senderOffer, String receiverOffer) {

        Gson gson = new Gson();
        TradeMessage tradeMessage = gson.fromJson(body, TradeMessage.class);

        String senderPrice = senderOffer + String.format("%.2f", tradeMessage.getPrice());
        String receiverPrice = receiverOffer + String.format("%.2f", tradeMessage.getPrice());

        // The side whose to field contains the user gets the sender wording and never sees accept
        // or decline controls.
        if (to.contains(user)) {

            // A price above zero means a paid offer, and tradeStatus then selects the row state. A
            // price of zero or less only reflects the upload status.
            if (tradeMessage.getPrice() > 0) {

                // While still pending, the price slot is INVISIBLE instead of GONE, so it keeps
                // its space and the bubble does not shift when the price appears.
                if (status.equals("Pending")) {

                    holder.textViewTransactionPrice.setVisibility(View.INVISIBLE);
                    holder.textViewTransactionStatus.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.textViewTransactionStatus.setText(sending);

                } else {

                    // When tradeStatus matches none of these names, the visibility and empty texts
                    // set by resetHolders remain.
                    if (tradeStatus.equals(TransactionStatus.OFFER_SENT.getName())) {

                        holder.textViewTransactionPrice.setVisibility(View.VISIBLE);
                        holder.textViewTransactionStatus.setVisibility(View.VISIBLE);
                        holder.textViewTransactionConfirmation.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.GONE);

                        holder.textViewTransactionPrice.setText(senderPrice);
                        holder.textViewTransactionStatus.setText(awaitingResponse);

                    } else if (tradeStatus.equals(TransactionStatus.OFFER_ACCEPTED.getName())) {

                        holder.textViewTransactionPrice.setVisibility(View.VISIBLE);
                        holder.textViewTransactionStatus.setVisibility(View.VISIBLE);
                        holder.textViewTransactionConfirmation.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.GONE);

                        holder.textViewTransactionPrice.setText(senderPrice);
                        holder.textViewTransactionStatus.setText(offerAccepted);

                    } else if (tradeStatus.equals(TransactionStatus.DATA_TRANSFERRING.getName())) {

                        holder.textViewTransactionPrice.setVisibility(View.VISIBLE);
                        holder.textViewTransactionStatus.setVisibility(View.VISIBLE);
                        holder.textViewTransactionConfirmation.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.VISIBLE);

                        holder.textViewTransactionPrice.setText(senderPrice);
                        holder.textViewTransactionStatus.setText(transferInProgress);

                    } else if (tradeStatus.equals(TransactionStatus.TRADE_COMPLETE.getName())) {

                        // Once a trade has finished, succeeded or failed, price and status give
                        // way to one confirmation line.
                        holder.textViewTransactionPrice.setVisibility(View.GONE);
                        holder.textViewTransactionStatus.setVisibility(View.GONE);
                        holder.textViewTransactionConfirmation.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.GONE);

                        holder.textViewTransactionConfirmation.setText(senderAccepted
                                + String.format("%.2f", tradeMessage.getPrice()));

                    } else if (tradeStatus.equals(TransactionStatus.OFFER_DECLINED.getName())) {

                        holder.textViewTransactionPrice.setVisibility(View.GONE);
                        holder.textViewTransactionStatus.setVisibility(View.GONE);
                        holder.textViewTransactionConfirmation.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.GONE);

                        holder.textViewTransactionConfirmation.setText(offerDeclined);

                    } else if (tradeStatus.equals(TransactionStatus.DOWNLOAD_FAILED.getName())) {

                        holder.textViewTransactionPrice.setVisibility(View.GONE);
                        holder.textViewTransactionStatus.setVisibility(View.GONE);
                        holder.textViewTransactionConfirmation.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.GONE);

                        holder.textViewTransactionConfirmation.setText(senderDownloadFailed);

                    } else if (tradeStatus.equals(TransactionStatus.NOT_SUPPORTED.getName())) {

                        holder.textViewTransactionPrice.setVisibility(View.GONE);
                        holder.textViewTransactionStatus.setVisibility(View.GONE);
                        holder.textViewTransactionConfirmation.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.GONE);

                        holder.textViewTransactionConfirmation.setText(tradeNotSupported);

                    } else if (tradeStatus.equals(TransactionStatus.TRADE_FAILED.getName())) {

                        holder.textViewTransactionPrice.setVisibility(View.GONE);
                        holder.textViewTransactionStatus.setVisibility(View.GONE);
                        holder.textViewTransactionConfirmation.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.GONE);

                        holder.textViewTransactionConfirmation.setText(tradeFailed);

                    } else if (tradeStatus.equals(TransactionStatus.DOWNLOAD_FAILED_AMAZON_SERVICE.getName())) {

                        holder.textViewTransactionPrice.setVisibility(View.GONE);
                        holder.textViewTransactionStatus.setVisibility(View.GONE);
                        holder.textViewTransactionConfirmation.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.GONE);

                        // This state shows the same text as TRADE_FAILED on this side; the other
                        // side shows its own service-failure label.
                        holder.textViewTransactionConfirmation.setText(tradeFailed);
                    }
                }
            } else {

                if (status.equals("Pending")) {

                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.textViewTransactionPrice.setVisibility(View.INVISIBLE);
                    holder.textViewTransactionStatus.setText(sending);
                    holder.textViewTransactionStatus.setVisibility(View.VISIBLE);

                } else if (status.equals("Upload Failed")) {

                    holder.progressBar.setVisibility(View.GONE);
                    holder.textViewTransactionPrice.setVisibility(View.INVISIBLE);
                    holder.textViewTransactionStatus.setText(uploadFailed);
                    holder.textViewTransactionStatus.setVisibility(View.VISIBLE);

                } else {

                    holder.progressBar.setVisibility(View.GONE);
                    holder.textViewTransactionPrice.setVisibility(View.GONE);
                    holder.textViewTransactionStatus.setText("");
                    holder.textViewTransactionStatus.setVisibility(View.GONE);
                }
            }

        } else {

            // Here the message's to field does not contain user. A price above 0 brings in the
            // accept/decline controls.
            // Voice rows have no content image.
            if (holder.contentImage != null) {
                // Clears any tap handler a recycled row kept from an earlier offer; only the
                // OFFER_SENT state below installs one again.
                holder.contentImage.setOnClickListener(null);
                holder.contentImage.setClickable(false);
            }
            if (tradeMessage.getPrice() > 0) {

                // Each button is half of the one-third-width column, for example (1080 / 3) / 2 =
                // 180 px.
                holder.buttonAccept.getLayoutParams().width
                        = (deviceWidth / 3) / 2;
                holder.buttonDecline.getLayoutParams().width
                        = (deviceWidth / 3) / 2;

                if (tradeStatus.equals(TransactionStatus.OFFER_SENT.getName())) {

                    holder.acceptControlHolder.setVisibility(View.VISIBLE);
                    holder.textViewTransactionPrice.setVisibility(View.VISIBLE);
                    holder.textViewTransactionStatus.setVisibility(View.VISIBLE);
                    holder.textViewTransactionConfirmation.setVisibility(View.GONE);

                    holder.textViewTransactionPrice.setText(receiverPrice);
                    holder.textViewTransactionStatus.setText(awaitingResponse);
                    // Re-enables both buttons, because a recycled row may still have them disabled
                    // from an earlier tap.
                    holder.buttonAccept.setEnabled(true);
                    holder.buttonDecline.setEnabled(true);

                    holder.buttonAccept.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Both buttons are disabled on the first tap so a second tap cannot
                            // send another request before the row is rebound with a new trade
                            // state.
                            holder.buttonAccept.setEnabled(false);
                            holder.buttonDecline.setEnabled(false);
                            // The position captured at bind time is passed on; the listener uses
                            // it to find the message in the adapter's list.
                            transactionRequestListener.onTradeAcceptClick(position);
                        }
                    });
                    holder.buttonDecline.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            holder.buttonAccept.setEnabled(false);
                            holder.buttonDecline.setEnabled(false);
                            transactionRequestListener.onTradeDeclineClick(position);
                        }
                    });

                    holder.contentImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            transactionRequestListener.onContentClick(position);
                        }
                    });

                    holder.progressBar.setVisibility(View.GONE);

                } else if (tradeStatus.equals(TransactionStatus.OFFER_ACCEPTED.getName())) {

                    // Every state other than OFFER_SENT hides the accept controls, so only an open
                    // offer can be answered.
                    holder.acceptControlHolder.setVisibility(View.GONE);
                    holder.textViewTransactionPrice.setVisibility(View.VISIBLE);
                    holder.textViewTransactionStatus.setVisibility(View.VISIBLE);
                    holder.textViewTransactionConfirmation.setVisibility(View.GONE);

                    holder.textViewTransactionPrice.setText(receiverPrice);
                    holder.textViewTransactionStatus.setText(offerAccepted);
                    holder.progressBar.setVisibility(View.GONE);

                } else if (tradeStatus.equals(TransactionStatus.DATA_TRANSFERRING.getName())) {

                    holder.acceptControlHolder.setVisibility(View.GONE);
                    holder.textViewTransactionPrice.setVisibility(View.VISIBLE);
                    holder.textViewTransactionStatus.setVisibility(View.VISIBLE);
                    holder.textViewTransactionConfirmation.setVisibility(View.GONE);

                    holder.textViewTransactionPrice.setText(receiverPrice);
                    holder.textViewTransactionStatus.setText(receivingData);
                    holder.progressBar.setVisibility(View.VISIBLE);

                } else if (tradeStatus.equals(TransactionStatus.TRADE_COMPLETE.getName())) {

                    holder.acceptControlHolder.setVisibility(View.GONE);
                    holder.textViewTransactionPrice.setVisibility(View.GONE);
                    holder.textViewTransactionStatus.setVisibility(View.GONE);
                    holder.textViewTransactionConfirmation.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);

                    holder.textViewTransactionConfirmation.setText(receiverAccepted
                            + String.format("%.2f", tradeMessage.getPrice()));

                } else if (tradeStatus.equals(TransactionStatus.OFFER_DECLINED.getName())) {

                    holder.acceptControlHolder.setVisibility(View.GONE);
                    holder.textViewTransactionPrice.setVisibility(View.GONE);
                    holder.textViewTransactionStatus.setVisibility(View.GONE);
                    holder.textViewTransactionConfirmation.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);

                    holder.textViewTransactionConfirmation.setText(offerDeclined);

                } else if (tradeStatus.equals(TransactionStatus.DOWNLOAD_FAILED.getName())) {

                    holder.acceptControlHolder.setVisibility(View.GONE);
                    holder.textViewTransactionPrice.setVisibility(View.GONE);
                    holder.textViewTransactionStatus.setVisibility(View.GONE);
                    holder.textViewTransactionConfirmation.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);

                    holder.textViewTransactionConfirmation.setText(receiverDownloadFailed);

                } else if (tradeStatus.equals(TransactionStatus.NOT_SUPPORTED.getName())) {

                    holder.acceptControlHolder.setVisibility(View.GONE);
                    holder.textViewTransactionPrice.setVisibility(View.GONE);
                    holder.textViewTransactionStatus.setVisibility(View.GONE);
                    holder.textViewTransactionConfirmation.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);

                    holder.textViewTransactionConfirmation.setText(tradeNotSupported);

                } else if (tradeStatus.equals(TransactionStatus.TRADE_FAILED.getName())) {

                    holder.acceptControlHolder.setVisibility(View.GONE);
                    holder.textViewTransactionPrice.setVisibility(View.GONE);
                    holder.textViewTransactionStatus.setVisibility(View.GONE);
                    holder.textViewTransactionConfirmation.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);

                    holder.textViewTransactionConfirmation.setText(tradeFailed);

                } else if (tradeStatus.equals(TransactionStatus.DOWNLOAD_FAILED_AMAZON_SERVICE.getName())) {

                    holder.acceptControlHolder.setVisibility(View.GONE);
                    holder.textViewTransactionPrice.setVisibility(View.GONE);
                    holder.textViewTransactionStatus.setVisibility(View.GONE);
                    holder.textViewTransactionConfirmation.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);

                    holder.textViewTransactionConfirmation.setText(receiverS3ServiceFailed);
                }

            } else {

                // Unpaid media from the other side never shows accept controls or a confirmation,
                // only transfer progress or a failure.
                holder.acceptControlHolder.setVisibility(View.GONE);
                holder.textViewTransactionConfirmation.setVisibility(View.GONE);

                if (status.equals("Pending")) {

                    // While nothing has arrived yet, photo and video rows show a placeholder
                    // drawable in place of the loaded content; audio rows have none.
                    if (subject.equals(MessageType.PHOTO.getMessageType())) {
                        holder.contentImage.setImageDrawable(context.getResources().getDrawable(R.drawable.sentphoto_placeholder));
                    } else if (subject.equals(MessageType.VIDEO.getMessageType())) {
                        holder.contentImage.setImageDrawable(context.getResources().getDrawable(R.drawable.sentvideo_placeholder));
                    } else if (subject.equals(MessageType.AUDIO.getMessageType())) {
                    }

                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.textViewTransactionPrice.setVisibility(View.INVISIBLE);
                    holder.textViewTransactionStatus.setText(receiving);
                    holder.textViewTransactionStatus.setVisibility(View.VISIBLE);

                } else if (status.equals("Download Failed - Click to retry.")) {

                    if (subject.equals(MessageType.PHOTO.getMessageType())) {
                        holder.contentImage.setImageDrawable(context.getResources().getDrawable(R.drawable.sentphoto_placeholder));
                    } else if (subject.equals(MessageType.VIDEO.getMessageType())) {
                        holder.contentImage.setImageDrawable(context.getResources().getDrawable(R.drawable.sentvideo_placeholder));
                    } else if (subject.equals(MessageType.AUDIO.getMessageType())) {
                    }

                    holder.progressBar.setVisibility(View.GONE);
                    holder.textViewTransactionPrice.setVisibility(View.INVISIBLE);
                    holder.textViewTransactionStatus.setText(receiverDownloadFailed);
                    holder.textViewTransactionStatus.setVisibility(View.VISIBLE);

                } else if (status.equals("Download Failed - Content expired.")) {

                    if (subject.equals(MessageType.PHOTO.getMessageType())) {
                        holder.contentImage.setImageDrawable(context.getResources().getDrawable(R.drawable.sentphoto_placeholder));
                    } else if (subject.equals(MessageType.VIDEO.getMessageType())) {
                        holder.contentImage.setImageDrawable(context.getResources().getDrawable(R.drawable.sentvideo_placeholder));
                    } else if (subject.equals(MessageType.AUDIO.getMessageType())) {
                    }

                    holder.progressBar.setVisibility(View.GONE);
                    holder.textViewTransactionPrice.setVisibility(View.INVISIBLE);
                    holder.textViewTransactionStatus.setText(receiverS3ServiceFailed);
                    holder.textViewTransactionStatus.setVisibility(View.VISIBLE);

                } else {

                    // Any other status, such as a finished download, hides the whole transaction
                    // area.
                    holder.progressBar.setVisibility(View.GONE);
                    holder.textViewTransactionPrice.setVisibility(View.GONE);
                    holder.textViewTransactionStatus.setText("");
                    holder.textViewTransactionStatus.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * handles the display of header information for conversation messages when
     * crossing midnight of consecutive days
     *
     * @param pos
     * @param headerHolder
     * @param headerText
     */
    private void handleDateHeader(int pos, RelativeLayout headerHolder, TextView headerText) {

        // The header views are only read through weak references within this call.
        final WeakReference<RelativeLayout> layoutReference = new WeakReference<>(headerHolder);
        final WeakReference<TextView> textReference = new WeakReference<>(headerText);

        Conversation current = conversationList.get(pos);
        // Dates are compared as calendar days in the default time zone; the time of day is
        // dropped.
        LocalDate currentDate = convertStringToDateTime(current.getDate());

        LocalDate beforeDate = null;
        try {
            // For position 0, get(-1) throws IndexOutOfBoundsException and beforeDate stays null,
            // so the first row always gets a header. A date that fails to parse also leaves it
            // null.
            Conversation before = conversationList.get(pos - 1);
            beforeDate = convertStringToDateTime(before.getDate());
        } catch (IndexOutOfBoundsException e) {
        }

        LocalDate afterDate = null;
        try {
            Conversation after = conversationList.get(pos + 1);
            afterDate = convertStringToDateTime(after.getDate());
        } catch (IndexOutOfBoundsException e) {
        }

        // A header is shown when there is no usable previous date or when the previous message
        // falls on another day. Otherwise it is hidden and its text cleared, so a recycled row
        // does not keep an old header.
        if (beforeDate == null) {

            if (layoutReference.get() != null) {

                layoutReference.get().setVisibility(View.VISIBLE);
            }
            if (textReference.get() != null) {

                String headerString = formatHeaderText(convertStringToDateTime(current.getDate()));
                textReference.get().setText(headerString);
            }

        } else if (beforeDate == null && afterDate == null) {

            if (layoutReference.get() != null) {

                layoutReference.get().setVisibility(View.VISIBLE);
            }
            if (textReference.get() != null) {

                String headerString = formatHeaderText(convertStringToDateTime(current.getDate()));
                textReference.get().setText(headerString);
            }

        } else if (!isSameDay(currentDate, beforeDate)) {

            // first message of a new day
            if (layoutReference.get() != null) {

                layoutReference.get().setVisibility(View.VISIBLE);
            }
            if (textReference.get() != null) {

                String headerString = formatHeaderText(convertStringToDateTime(current.getDate()));
                textReference.get().setText(headerString);
            }

        } else {

            if (layoutReference.get() != null) {

                layoutReference.get().setVisibility(View.GONE);
            }
            if (textReference.get() != null) {

                textReference.get().setText("");
            }
        }
    }

    /**
     * displays the loaded stickers from the device
     *
     * @param holder
     */
    private void handleStickerDisplay(ConversationViewHolder holder) {

        // The sticker body is JSON that DownloadHelper turns into a path inside the asset folder
        // for the chosen density.
        Gson gson = new Gson();
        StickerMessage stickerMessage = gson.fromJson(body, StickerMessage.class);

        LoadBitmapAsync task = new LoadBitmapAsync(context, holder.contentImage);
        String path;
        // Densities above XXXHDPI fall back to the XXXHDPI folder, the largest size used. Lower
        // densities use their own folder name.
        if (density.getDensity() > Density.XXXHDPI.getDensity()) {

            path = DownloadHelper.getDefaultStickerPath(Density.XXXHDPI.getName(), stickerMessage);
        } else {

            path = DownloadHelper.getDefaultStickerPath(density.getName(), stickerMessage);
        }

        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
        } catch (RejectedExecutionException e) {
        }
    }

    /**
     * handles the status of the messages
     *
     * @param holder
     */
    private void handleStatus(ConversationViewHolder holder) {

        // The timestamp is set for every kind, but the status icon only appears where the layout
        // has a status view; in others findViewById returned null.
        holder.date.setText(date);

        if (holder.status != null) {

            if (status.equals("Sent")) {

                holder.status.setImageDrawable(this.context.getResources().getDrawable(R.drawable.message_sent));
                holder.status.setVisibility(View.VISIBLE);

            } else if (status.equals("Delivered")) {

                holder.status.setImageDrawable(this.context.getResources().getDrawable(R.drawable.message_delivered));
                holder.status.setVisibility(View.VISIBLE);

            } else if (status.equals("Pending")) {

                holder.status.setImageDrawable(this.context.getResources().getDrawable(R.drawable.time_sent));
                holder.status.setVisibility(View.VISIBLE);

            } else if (status.equals("Failed")
                    || status.equals("Upload Failed")
                    || status.equals("Download Failed - Click to retry.")) {

                holder.status.setImageDrawable(this.context.getResources().getDrawable(R.drawable.message_failed));
                holder.status.setVisibility(View.VISIBLE);

                // Layouts without transaction labels hold null views here; the resulting
                // NullPointerException is caught, so only the icon changes.
                try {

                    holder.textViewTransactionPrice.setVisibility(View.INVISIBLE);
                    holder.textViewTransactionStatus.setText(uploadFailed);
                    holder.textViewTransactionStatus.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                }

            } else {

                // Any status not listed above, including "Download Failed - Content expired.",
                // also shows the failed icon.
                holder.status.setImageDrawable(this.context.getResources().getDrawable(R.drawable.message_failed));
                holder.status.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Converts String to a Joda LocalDate object.
     *
     * @param dateTime
     * @return
     */
    private LocalDate convertStringToDateTime(String dateTime) {

        // Expects text like "yyyy-MM-dd HH:mm:ss", read in the default time zone. Text that cannot
        // be parsed gives null, which handleDateHeader treats like a missing neighbour.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        LocalDate date = null;
        try {

            date = new LocalDate(simpleDateFormat.parse(dateTime));

        } catch (ParseException e) {
        }
        return date;
    }

    private boolean isSameDay(LocalDate currentDate, LocalDate lastUpdated) {

        // A null second date counts as a different day. Comparing year, month and day gives the
        // same result as equality for these LocalDate values.
        return lastUpdated != null
                && currentDate.getYear() == lastUpdated.getYear()
                && currentDate.getMonthOfYear() == lastUpdated.getMonthOfYear()
                && currentDate.getDayOfMonth() == lastUpdated.getDayOfMonth();
    }

    /**
     * returns the device width in pixels
     *
     * @param context
     * @return
     */
    private int getDeviceSize(Activity context) {

        // Reads the default display of the Activity's window manager, so the Activity must already
        // exist when the adapter is built.
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size.x;
    }

    /**
     * formats the header string for the conversation list
     *
     * @param currentDate
     * @return
     */
    private String formatHeaderText(LocalDate currentDate) {

        // "Today" and "Yesterday" are relative to the device clock when the row is bound, so a row
        // bound before midnight keeps its label until it is bound again.
        LocalDate today = new LocalDate();

        String s = null;

        if (isSameDay(today, currentDate)) {

            s = "Today";
        } else if (isSameDay(today.minusDays(1), currentDate)) {

            s = "Yesterday";
        } else {

            // Older dates show the full weekday name, a two-digit day, the short month name and
            // the four-digit year, formatted in the default locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, dd MMM yyyy");
            s = simpleDateFormat.format(currentDate.toDate());
        }

        return s;
    }

    /**
     * Loads Bitmap from assets.
     */
    private Bitmap loadBitmapFromAssets(String path) {

        // Returns a cached bitmap for the asset path when there is one. Otherwise it decodes the
        // asset and caches the result only if decoding gave a non-null bitmap.
        boolean error = false;
        Bitmap bitmap = null;

        BitmapCache bitmapCache = BitmapCache.getInstance();
        //load from bitmap cache
        if (bitmapCache.isBitmapCached(path)) {

            bitmap = bitmapCache.getBitmapFromCache(path);
        } else {

            InputStream inputStream = null;
            AssetManager assetManager = context.getAssets();

            try {

                // If the asset cannot be opened, inputStream stays null and decoding below yields
                // no bitmap.
                inputStream = assetManager.open(path);
            } catch (Exception e) {
            }

            if (!error) {

                try {
                    // Decoding failures, including out-of-memory errors, are caught as Throwable.
                    // System.gc is then requested and null is returned.
                    bitmap = BitmapFactory.decodeStream(inputStream, null, null);
                } catch (Throwable e) {

                    System.gc();
                }
                if (bitmap != null) {

                    try {

                        bitmapCache.addBitmapToCache(path, bitmap);
                    } catch (IOException e) {
                    }
                }
            }
        }

        return bitmap;
    }

    /**
     * Holds the child views of one inflated row. Each field is looked up by ID, and any ID missing
     * from that row's layout leaves the field null, which is why several binding paths check for
     * null.
     */
    private class ConversationViewHolder {
        public TextView body, date, textViewTransactionPrice,
                textViewTransactionStatus, textViewTransactionConfirmation, headerText;
        public ImageView contentImage, status;
        public RelativeLayout voiceContentHolder, headerHolder;
        public ProgressBar progressBar;

        public LinearLayout acceptControlHolder;
        public Button buttonAccept, buttonDecline;

        public ConversationViewHolder(View base) {

            body = (TextView) base.findViewById(R.id.body);
            contentImage = (ImageView) base.findViewById(R.id.contentImage);
            date = (TextView) base.findViewById(R.id.date);
            status = (ImageView) base.findViewById(R.id.status);
            voiceContentHolder = (RelativeLayout) base.findViewById(R.id.voiceContentHolder);
            progressBar = (ProgressBar) base.findViewById(R.id.progressBar);
            textViewTransactionPrice = (TextView) base.findViewById(R.id.textViewTransactionPrice);
            textViewTransactionStatus = (TextView) base.findViewById(R.id.textViewTransactionStatus);
            textViewTransactionConfirmation = (TextView) base.findViewById(R.id.textViewTransactionConfirmation);
            acceptControlHolder = (LinearLayout) base.findViewById(R.id.acceptControlHolder);
            buttonAccept = (Button) base.findViewById(R.id.buttonAccept);
            buttonDecline = (Button) base.findViewById(R.id.buttonDecline);
            headerHolder = (RelativeLayout) base.findViewById(R.id.headerHolder);
            headerText = (TextView) base.findViewById(R.id.headerText);
        }
    }
}
