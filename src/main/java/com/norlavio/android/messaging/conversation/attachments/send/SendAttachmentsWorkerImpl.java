/*
 * Prepares a photo, video or audio file for sending in a chat and, for paid messages, first starts
 * a trade request before sending. A load method fills the shared file field beforehand. Photos are
 * decoded, resized and re-stored on a background task, videos are size-checked and passed through
 * FileHelper.copyVideoToInternalStore, and audio is only size-checked. initTrade later reads that
 * field: a positive amount sends a trade request whose InitTradeListener calls sendAttachment with
 * the returned transaction id and token, while any other amount calls sendAttachment at once with
 * empty ones. createCheersMessage builds the outgoing message, and SendListener reports to the
 * presenter, records the trade attachment and updates the shared conversation list, while wallet
 * checks and masked-preview drawing run as separate background requests.
 */
package com.norlavio.android.messaging.conversation.attachments.send;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.norlavio.android.Constants;
import com.norlavio.android.R;
import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.login.PostRequestListener;
import com.norlavio.android.messaging.conversation.keyboard.SendMessageListener;
import com.norlavio.android.models.CheersMessage;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.models.MessageType;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.Wallet;
import com.norlavio.android.models.api.JsonRequest;
import com.norlavio.android.models.api.ResponseCode;
import com.norlavio.android.models.api.trade.TradeInitRequest;
import com.norlavio.android.models.api.trade.TradeResponse;
import com.norlavio.android.models.api.wallet.WalletRequest;
import com.norlavio.android.models.api.wallet.WalletResponse;
import com.norlavio.android.utils.AsyncTaskListener;
import com.norlavio.android.utils.BitmapLoader;
import com.norlavio.android.utils.FileHelper;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.data.SharedPreferencesProvider;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.utils.xmpp.ChatProvider;
import com.norlavio.android.utils.xmpp.ConversationProvider;
import com.norlavio.android.workers.PaymentsInitTradeAsync;
import com.norlavio.android.workers.PersistTradeAttachmentAsync;
import com.norlavio.android.workers.PostRequestAsync;
import com.norlavio.android.workers.SendAttachmentMessageAsync;
import com.norlavio.android.workers.SendMessageAsync;
import com.norlavio.android.workers.UpdateConversationsAsync;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.jivesoftware.smack.chat.Chat;

/**
 * Each instance keeps one current attachment in file, and a later load call replaces it.
 */
public class SendAttachmentsWorkerImpl implements SendAttachmentsWorker {

    private final String TAG = SendAttachmentsWorkerImpl.class.getName();

    /**
     * Receives every result and error message this worker produces.
     */
    private SendAttachmentsPresenter presenter;

    /**
     * Current attachment, null until a load method sets it. It is written by loadVideoAttachments,
     * loadAudioAttachments and, from a background thread, processPhotoFile. It is read by
     * sendAttachment, createCheersMessage and SendListener, so a load must come before initTrade.
     */
    private File file;

    public SendAttachmentsWorkerImpl(SendAttachmentsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void loadPhotoAttachments(Context context, String data, String currentPhotoPath, AsyncTaskListener asyncTaskListener) {
        Uri imageUri;
        File imageFile = new File(currentPhotoPath);
        if (imageFile != null && imageFile.exists()) {
            imageUri = Uri.parse("file://" + currentPhotoPath);
        } else {
            imageUri = Uri.parse(currentPhotoPath);
        }

        ProcessPhotoFileTask processPhotoFileTask = new ProcessPhotoFileTask(context, asyncTaskListener);
        try{
            // The pool may reject the task; the listener then gets onTaskError instead of waiting
            // for a result that never arrives.
            processPhotoFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUri);
        }catch(RejectedExecutionException e) {
            asyncTaskListener.onTaskError();
        }
    }

    @Override
    public void loadVideoAttachments(Context context, String data) {
        file = new File(data);
        if(file == null) {
            presenter.showMessage(context.getString(R.string.message_sending_failed_file_loading));
            presenter.backToParent();
        }
        if(file.exists()) {
            // 10 * 1024 * 1024 is 10,485,760 bytes. Only smaller files go through
            // copyVideoToInternalStore, and file then points at what that returns.
            if(file.length() < 10 * 1024 * 1024) {
                file = FileHelper.copyVideoToInternalStore(context, data);
            } else {
                presenter.showMessage(context.getString(R.string.message_sending_failed_size_limit));
                presenter.backToParent();
            }
        }else {
            presenter.showMessage(context.getString(R.string.message_sending_failed_file_loading));
            presenter.backToParent();
        }
    }

    @Override
    public void loadAudioAttachments(Context context, String data) {
        file = new File(data);
        if(file == null) {
            presenter.showMessage(context.getString(R.string.message_sending_failed_file_loading));
            presenter.backToParent();
        }
        if(file.exists()) {
            // Audio uses the same 10,485,760-byte limit but is not copied, so file keeps pointing
            // at the given path.
            if(file.length() >= 10 * 1024 * 1024) {
                presenter.showMessage(context.getString(R.string.message_sending_failed_size_limit));
                presenter.backToParent();
            }
        }else {
            presenter.showMessage(context.getString(R.string.message_sending_failed_file_loading));
            presenter.backToParent();
        }
    }

    @Override
    public void initTrade(Context context, MessageType type, String jid, String profileName,
                          String body, double amount) {
        // No masked preview is passed, so a paid photo gets a blurred thumbnail in
        // createCheersMessage instead.
        initTrade(context, type, jid, profileName, body, amount, null);
    }

    @Override
    public void initTrade(Context context, MessageType type, String jid, String profileName,
                          String body, double amount, String maskedPreviewPath) {

        // Only a positive amount makes a trade request. Zero or a negative amount is sent directly
        // with tradeAmount equal to amount and empty transaction id and token.
        if(amount > 0) {
            // The trade request is built from the name part taken out of the recipient jid.
            TradeInitRequest tradeInitRequest = TradeInitRequest.generateRequest(StringHelper.extractNameFromJid(jid), amount);
            // The listener keeps this call's arguments so the send can happen once the trade
            // response arrives.
            InitTradeListener initTradeListener = new InitTradeListener(context, jid, profileName, maskedPreviewPath, type, amount);

            PaymentsInitTradeAsync paymentsInitTradeAsync = new PaymentsInitTradeAsync(initTradeListener, type);
            try{
                paymentsInitTradeAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tradeInitRequest);
            }catch(RejectedExecutionException e) {
                // A rejected task is reported as a generic failure, so the presenter is not left
                // waiting.
                presenter.onFailedInitTrade(context.getString(R.string.generic_error_message));
            }
        }else {
            sendAttachment(context, jid, profileName, type, amount, amount, "", "");
        }
    }

    @Override
    public void drawMaskedPreview(Context context, Bitmap bitmap) {
        // Tries up to five times to queue the resize task, and the first accepted submission
        // returns at once. Each rejection or other exception sleeps Constants.SLEEP_TIME on the
        // calling thread before the next try. If all five fail, neither preview callback on the
        // presenter is called.
        for(int i = 0; i < 5; i++) {
            DrawResizedBitmapTask drawResizedBitmapTask = new DrawResizedBitmapTask(context);
            try{
                drawResizedBitmapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap);
                return;
            }catch(RejectedExecutionException e) {

                try {
                    Thread.sleep(Constants.SLEEP_TIME);
                } catch (InterruptedException ignored){
                }
            }catch(Exception e) {
                try {
                    Thread.sleep(Constants.SLEEP_TIME);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    @Override
    public void checkWalletStatus(Context context, SendAttachmentsActivity.CheckWalletStatusListener checkWalletStatusListener) {
        WalletRequest walletRequest = WalletRequest.generateRequest();
        JsonRequest jsonRequest = JsonRequest.generateWalletRequest(walletRequest);

        PostRequestAsync walletPostRequestAsync = new PostRequestAsync(context, new PostRequestListener() {
            @Override
            public void onRequestSuccess(String response) {
                if(response != null){
                    Gson gson = new Gson();
                    WalletResponse walletResponse = gson.fromJson(response, WalletResponse.class);
                    // On a successful code the listener is told first; the shared profile's wallet
                    // is updated and saved afterwards.
                    if(walletResponse.getResponseCode().equals(ResponseCode.SUCCESSFUL.getResponseCode())){
                        String walletStatus = walletResponse.getCheersWalletStatus().getName();
                        checkWalletStatusListener.onCheckSuccess(walletStatus);
                        // The shared wallet object is changed in place with amount, currency,
                        // status name and a local 24-hour timestamp.
                        Wallet wallet = UserProfileProvider.getInstance().getUserProfile().getWallet();
                        wallet.setAmount(walletResponse.getAmount());
                        wallet.setBaseCurrency(walletResponse.getBaseCurrency());
                        wallet.setStatus(walletResponse.getCheersWalletStatus().getName());
                        wallet.setLastUpdate(StringHelper.getDateTime24hrFormat());

                        // getStatusId can be null; the resulting NullPointerException is caught
                        // and the profile status becomes an empty string.
                        try {
                            UserProfileProvider.getInstance().getUserProfile().setStatus(walletResponse.getStatusId().getName());
                        }catch(NullPointerException e){
                            UserProfileProvider.getInstance().getUserProfile().setStatus("");
                        }
                        UserProfileProvider.getInstance().getUserProfile().setWallet(wallet);

                        // Must come after setWallet, because saveWalletLocally reads the wallet
                        // back from the shared profile.
                        saveWalletLocally();
                    }else{
                        checkWalletStatusListener.onCheckFailed();
                    }
                }else{
                    checkWalletStatusListener.onCheckFailed();
                }
            }

            @Override
            public void onRequestFailure() {
                checkWalletStatusListener.onCheckFailed();
            }
        });
        try{
            walletPostRequestAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);
        }catch(RejectedExecutionException e) {
            //do nothing
        }
    }

    /**
     * Mirrors the in-memory wallet and the profile email into shared preferences under wallet_*
     * keys; apply writes to disk asynchronously. Expects the profile, its wallet and the wallet's
     * base currency to be non-null.
     */
    private void saveWalletLocally() {
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        Wallet wallet = userProfile.getWallet();

        SharedPreferences sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("wallet_email", userProfile.getEmail());
        editor.putLong("wallet_currency_id", wallet.getBaseCurrency().getId());
        editor.putString("wallet_currency_code", wallet.getBaseCurrency().getCurrencyCode());
        editor.putString("wallet_currency_name", wallet.getBaseCurrency().getName());
        editor.putString("wallet_status", wallet.getStatus());
        editor.putString("wallet_last_update", wallet.getLastUpdate());
        editor.putString("wallet_amount", wallet.getAmount());
        editor.apply();
    }

    /**
     * Runs processPhotoFile off the main thread and reports through the listener from
     * onPostExecute on the main thread.
     */
    private class ProcessPhotoFileTask extends AsyncTask<Uri, Void, Bitmap> {

        private Context context;
        private AsyncTaskListener asyncTaskListener;

        /**
         * Set in doInBackground and read in onPostExecute. It is true only when processPhotoFile
         * throws, so a null bitmap returned without an exception still reaches onTaskSuccess.
         */
        private boolean error;

        public ProcessPhotoFileTask(Context context, AsyncTaskListener asyncTaskListener) {
            this.context = context;
            this.asyncTaskListener = asyncTaskListener;
            this.error = false;
        }

        @Override
        protected Bitmap doInBackground(Uri... params) {
            Uri imageUri = params[0];
            Bitmap bitmap = null;
            try {
                bitmap = SendAttachmentsWorkerImpl.this.processPhotoFile(context, imageUri);
            } catch (Exception e) {
                error = true;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (error) {
                asyncTaskListener.onTaskError();
            } else {
                asyncTaskListener.onTaskSuccess(bitmap);
            }
        }
    }

    /**
     * Loads the image with rotation applied and scales it against the screen's pixel height and
     * width. It keeps a mutable ARGB_8888 copy so both intermediate bitmaps can be recycled,
     * stores that copy as a new image file and makes it the current file. Decode failures are
     * swallowed, and the method then falls back to the URI's own path as the attachment and a
     * plain decode of that path. It runs on a background thread and writes the shared file field.
     */
    private Bitmap processPhotoFile(Context context, Uri imageUri) {
        Bitmap bitmap = null;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        try {

            Bitmap image = BitmapLoader.getRotatedImage(context, imageUri, true);
            Bitmap resizedBitmap = BitmapLoader.getResizedBitmap(image, height, width);

            bitmap = resizedBitmap.copy(Bitmap.Config.ARGB_8888, true);

            // copy produced a separate bitmap, so freeing both sources leaves the returned one
            // intact.
            image.recycle();
            resizedBitmap.recycle();

        } catch (Exception e) {
            //do nothing
        }

        if (bitmap != null) {
            file = FileHelper.storeImage(context, bitmap, false);
        } else if (imageUri != null) {
            // Fallback: the original path becomes the attachment even though no resized copy was
            // stored.
            file = new File(imageUri.getPath());
            bitmap = BitmapFactory.decodeFile(imageUri.getPath());
        }

        return bitmap;
    }

    /**
     * Builds a thumbnail of the file at data, blurs it with radius 10 and stores it through
     * storeImage keyed to data. If loading throws IOException or the result is null, the original
     * file itself is returned in place of a thumbnail.
     */
    private File generateThumbnail(Context context, String data) {

        //store thumbnail
        Uri imageUri = Uri.parse("file://" + data);
        Bitmap bitmap = null;

        try {
            bitmap = BitmapLoader.getThumbnail(context, imageUri);
            bitmap = BitmapLoader.fastBlur(bitmap, 10);
        } catch (IOException e) {
            //do nothing
        }

        File thumbnail;
        if (bitmap != null) {
            thumbnail = FileHelper.storeImage(context, bitmap, data);
        } else {
            thumbnail = new File(data);
        }
        return thumbnail;
    }

    /**
     * Stores a given bitmap, here a video frame, keyed to data; no blur is applied.
     */
    private File generateThumbnail(Context context, String data, Bitmap bitmap) {
        //store thumbnail
        File thumbnail = FileHelper.storeImage(context, bitmap, data);

        return thumbnail;
    }

    private void sendAttachment(Context context, String jid, String profileName, MessageType type,
                                double amount, double tradeAmount, String transactionId, String token) {
        // Delegates with no masked preview path.
        sendAttachment(context, jid, profileName, type, amount, tradeAmount, transactionId, token, null);

    }

    private void sendAttachment(Context context, String jid, String profileName, MessageType type,
                                double amount, double tradeAmount, String transactionId, String token, String maskedPreviewPath) {

        // With no loaded attachment the failure is reported before any message is built.
        if (file == null) {
            presenter.onFailedInitTrade(context.getString(R.string.message_sending_failed));
        } else {

            String to = jid;
            String attachmentName = file.getName();
            // URI of the full attachment, which SendListener later records for paid messages; the
            // message itself may carry a preview instead.
            Uri attachmentUri = Uri.parse("file://" + file.getAbsolutePath());

            CheersMessage cheersMessage = createCheersMessage(context, jid, profileName, type, amount, tradeAmount, transactionId, token, maskedPreviewPath);

            Chat chat = ChatProvider.getInstance().getChat();
            SendListener sendListener = new SendListener(context, token, amount, attachmentUri);

            String messageType = type.getMessageType();
            // A paid photo or video is uploaded through SendAttachmentMessageAsync, and the
            // uploading notice is shown only after the task was queued. A free message of any type
            // goes through SendMessageAsync instead.
            if (amount > 0) {
                if (messageType.equals(MessageType.PHOTO.getMessageType()) ||
                        messageType.equals(MessageType.VIDEO.getMessageType())) {

                    // Upload key built from the recipient and the attachment's file name.
                    String key = StringHelper.getKey(to, attachmentName);

                    SendAttachmentMessageAsync sendAttachmentMessageAsync = new SendAttachmentMessageAsync(context, chat, key, attachmentUri, sendListener);
                    try{
                        sendAttachmentMessageAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cheersMessage);
                    }catch(RejectedExecutionException e) {
                        // Nothing is uploading, so the upload message below is not shown.
                        sendListener.sendMessageError();
                        return;
                    }

                    presenter.showMessage(context.getString(R.string.message_sending_uploading_attachments));
                }
            }else{

                // Free path: the message is sent without an upload key.
                try{
                    SendMessageAsync sendMessageAsync = new SendMessageAsync(context, chat, sendListener);
                    sendMessageAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cheersMessage);
                }catch(RejectedExecutionException e) {
                    sendListener.sendMessageError();
                }
            }
        }
    }
    /**
     * Copies the send parameters into a new message, with the trade token as the body. A paid
     * photo attaches a preview in place of the real file: the drawn masked preview, renamed into
     * the app files directory, or else a blurred thumbnail. A paid video attaches a frame
     * thumbnail, and every other case attaches the current file itself. Returns null if the files
     * directory is missing and cannot be created.
     */
    private CheersMessage createCheersMessage(Context context, String jid, String profileName,
                                              MessageType type, double amount, double tradeAmount, String transactionId,
                                              String token, String maskedPreviewPath){
        CheersMessage cheersMessage = new CheersMessage();
        cheersMessage.setTo(jid);
        cheersMessage.setProfileName(profileName);
        cheersMessage.setMessageType(type);
        cheersMessage.setAmount(amount);
        cheersMessage.setTradeAmount(tradeAmount);
        cheersMessage.setBody(token);
        cheersMessage.setTransactionId(transactionId);

        if(amount > 0) {
            if (type.getMessageType().equals(MessageType.PHOTO.getMessageType())) {
                // This local file shadows the field; this.file still refers to the full attachment
                // throughout.
                File file;
                // Example: current file IMG_7.jpg gives IMG_7_preview.jpg. The name is split on
                // dots and only the first part kept, so a.b.jpg gives a_preview.jpg.
                if(maskedPreviewPath != null && !maskedPreviewPath.isEmpty()) {
                    //rename image and move it
                    file = new File(maskedPreviewPath);
                    File mediaStorageDir = context.getFilesDir();
                    if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                        return null;
                    }

                    File origFile = new File(this.file.getPath());
                    String[] pathSplit = origFile.getName().split("\\.");
                    String newFileName = pathSplit[0] + "_preview.jpg";
                    File mediaFile = new File(mediaStorageDir.getPath() + File.separator + newFileName);
                    // If the rename fails, file still points at the masked preview in its original
                    // location, and that is what gets attached.
                    boolean s = file.renameTo(mediaFile);
                    if (s) {
                        file = new File(mediaFile.getAbsolutePath());
                    }
                }else {
                    file = generateThumbnail(context, this.file.getPath());
                }

                cheersMessage.setUri(Uri.parse("file://" + file.getAbsolutePath()));
                cheersMessage.setAttachmentName(file.getName());
            } else if (type.getMessageType().equals(MessageType.VIDEO.getMessageType())) {
                // Frame thumbnail of the current video at MINI_KIND size.
                Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(this.file.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
                File file = generateThumbnail(context, this.file.getPath(), thumbnail);
                cheersMessage.setUri(Uri.parse("file://" + file.getAbsolutePath()));
                cheersMessage.setAttachmentName(file.getName());
            } else {
                cheersMessage.setUri(Uri.parse("file://" + this.file.getAbsolutePath()));
                cheersMessage.setAttachmentName(this.file.getName());
            }
        } else {
            cheersMessage.setUri(Uri.parse("file://" + this.file.getAbsolutePath()));
            cheersMessage.setAttachmentName(this.file.getName());
        }
        return cheersMessage;
    }

    /**
     * Bridges send-task results back to the presenter and, for paid messages, records the trade
     * attachment once the message is stored. It keeps the token, amount and full attachment URI
     * from the sendAttachment call, since the message may carry only a preview.
     */
    private class SendListener implements SendMessageListener{

        private Context context;
        private String token;
        private double amount;
        private Uri attachmentUri;

        public SendListener(Context context, String token, double amount, Uri attachmentUri) {
            this.context = context;
            this.token = token;
            this.amount = amount;
            this.attachmentUri = attachmentUri;
        }

        @Override
        public void sendMessageError() {
            presenter.onFailedInitTrade(context.getString(R.string.message_sending_failed));
        }

        /**
         * Reports nothing here; the presenter hears of success through persistSuccess.
         */
        @Override
        public void sendMessageSuccess() {

        }

        @Override
        public void persistError() {
            presenter.onFailedAttachmentSent();
        }

        @Override
        public void persistSuccess(Conversation conversation) {
            // The presenter is told first, before any database work below.
            presenter.onAttachmentSent();

            if(amount > 0) {
                // Points the conversation at the full attachment path rather than the preview set
                // on the message.
                conversation.setAttachmentsPath(attachmentUri.getPath());

                PersistTradeAttachmentAsync persistTradeAttachmentAsync = new PersistTradeAttachmentAsync(context, new DatabaseTransactionListener() {
                    @Override
                    public void onTransactionSuccess(Object object) {
                        Conversation updatedConversation = (Conversation) object;

                        // Copies the stored trade state onto the matching in-memory conversation
                        // and remembers this amount for later trades.
                        updateConversation(updatedConversation);
                        storeLastAmountUsed(amount);
                    }

                    @Override
                    public void onTransactionError() {
                        //do nothing
                    }
                });

                try{
                    // The file field is read when this callback runs, so this is the worker's
                    // current attachment at that moment.
                    persistTradeAttachmentAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, conversation.getTag(), token, file.getPath());
                }catch(RejectedExecutionException e) {
                    //do nothing
                }
            }

            // Runs for paid and free messages alike: the conversation is appended to the shared
            // list and a broadcast follows, without waiting for the persist task.
            ConversationProvider conversationProvider = ConversationProvider.getInstance();
            conversationProvider.getConversationList().add(conversation);
            conversationProvider.broadcastConversationThreadUpdateEvent();

            // Saves the conversation in the background; a rejected task is ignored.
            UpdateConversationsAsync updateConversationsAsync = new UpdateConversationsAsync(context);
            try{
                updateConversationsAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, conversation);
            }catch(RejectedExecutionException e) {
                //do nothing
            }
        }
    }
    /**
     * Walks the shared list from the end and takes the first entry whose non-null trade token
     * equals the updated one. It copies the trade status and attachments path onto that entry and
     * stops. If the updated conversation's token is null, equals(null) is false, so nothing
     * matches; the broadcast happens either way.
     */
    private void updateConversation(Conversation conversation) {
        ConversationProvider conversationProvider = ConversationProvider.getInstance();
        List<Conversation> conversationList = conversationProvider.getConversationList();

        for(int i = conversationList.size() - 1; i >= 0; i--) {
            Conversation currentConversation = conversationList.get(i);

            if(currentConversation.getTradeToken() != null &&
                    currentConversation.getTradeToken().equals(conversation.getTradeToken())) {

                currentConversation.setTradeStatus(conversation.getTradeStatus());
                currentConversation.setAttachmentsPath(conversation.getAttachmentsPath());

                break;
            }
        }

        conversationProvider.broadcastConversationThreadUpdateEvent();
    }

    /**
     * Stored as text via String.valueOf, e.g. 2.5 becomes "2.5" and 5 becomes "5.0".
     */
    private void storeLastAmountUsed(double amount) {
        SharedPreferences sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("last_trade_amount", String.valueOf(amount));
        editor.apply();
    }

    /**
     * Scales the bitmap with getResizedBitmap(bitmap, 400, 400) and stores it as a new image file
     * off the main thread. Catching Throwable also covers errors such as OutOfMemoryError, so any
     * failure yields a null file.
     */
    private class DrawResizedBitmapTask extends AsyncTask<Bitmap, Void, File> {

        private Context context;

        public DrawResizedBitmapTask(Context context) {
            this.context = context;
        }

        @Override
        protected File doInBackground(Bitmap... params) {
            Bitmap bitmap = params[0];
            File file = null;
            try {
                bitmap = BitmapLoader.getResizedBitmap(bitmap, 400, 400);

                file = FileHelper.storeImage(context, bitmap, false);
            }catch(Throwable e) {
                //do nothing
            }

            return file;
        }

        @Override
        protected void onPostExecute(File file) {
            // A stored file goes to the presenter as the masked preview; null means drawing
            // failed.
            if(file != null) {
                presenter.onMaskedPreviewDrawn(file);
            }else {
                presenter.onMaskedPreviewDrawFailed();
            }
        }
    }

    /**
     * Holds the arguments of one initTrade call until the trade response arrives. It then either
     * sends the attachment with the server's trade amount, transaction id and token, or maps the
     * response code to a failure message.
     */
    private class InitTradeListener implements PostRequestListener {

        private Context context;
        private String jid;
        private String profileName;
        private String maskedPreviewPath;
        private MessageType messageType;
        private double amount;

        public InitTradeListener(Context context, String jid, String profileName,
                                 String maskedPreviewPath, MessageType messageType, double amount) {
            this.context = context;
            this.jid = jid;
            this.profileName = profileName;
            this.maskedPreviewPath = maskedPreviewPath;
            this.messageType = messageType;
            this.amount = amount;
        }

        @Override
        public void onRequestSuccess(String response) {
            if(response != null) {
                Gson gson = new Gson();
                TradeResponse tradeResponse = gson.fromJson(response, TradeResponse.class);

                // The constant sits on the left of equals, so a null response code matches no
                // branch and falls through to the final else instead of throwing.
                if (ResponseCode.SUCCESSFUL.getResponseCode().equals(tradeResponse.getResponseCode())) {

                    // The server's amount travels as tradeAmount next to the locally requested
                    // amount; both are set on the message.
                    double tradeAmount = tradeResponse.getTradeAmount();

                    sendAttachment(context, jid, profileName, messageType, amount, tradeAmount,
                            tradeResponse.getTransactionId() ,tradeResponse.getToken(), maskedPreviewPath);

                } else if(ResponseCode.INSUFFICIENT_CASH.getResponseCode().equals(tradeResponse.getResponseCode())) {
                    presenter.onFailedInitTrade(context.getString(R.string.wallet_insufficient_balance));
                }else if(ResponseCode.INVALID_USER.getResponseCode().equals(tradeResponse.getResponseCode())) {
                    String message = context.getResources().getString(R.string.message_send_gift_not_allowed_wallet);
                    // Replaces every occurrence of the placeholder text message_recipient in the
                    // resource string with the profile name after StringHelper.convertToUTF8.
                    message = message.replaceAll("message_recipient", StringHelper.convertToUTF8(profileName));
                    presenter.onFailedInitTrade(message);
                }else if(ResponseCode.TRANSACTION_NOT_ALLOWED.getResponseCode().equals(tradeResponse.getResponseCode())) {
                    presenter.onFailedInitTrade(context.getString(R.string.message_send_gift_transaction_not_allowed));
                }  else if(ResponseCode.DAILY_LIMIT_EXCEEDED.getResponseCode().equals(tradeResponse.getResponseCode())) {
                    presenter.onFailedInitTrade(context.getString(R.string.message_sending_failed_daily_limit_exceeded));
                } else if(ResponseCode.SENDER_BLOCKED.getResponseCode().equals(tradeResponse.getResponseCode())) {
                    presenter.onFailedInitTrade(context.getString(R.string.message_sending_failed_sender_wallet_blocked));
                } else if(ResponseCode.RECEIVER_BLOCKED.getResponseCode().equals(tradeResponse.getResponseCode())) {
                    presenter.onFailedInitTrade(context.getString(R.string.message_sending_failed_receiver_wallet_blocked));
                }else if(ResponseCode.WALLET_NOT_BALANCED.getResponseCode().equals(tradeResponse.getResponseCode())) {
                    presenter.onFailedInitTrade(context.getString(R.string.message_sending_failed_wallet_not_balanced));
                }else {
                    // Codes not listed above show the server's own response message.
                    presenter.onFailedInitTrade(tradeResponse.getResponseMessage());
                }
            }else {
                // A null body and a failed request (below) map to different messages.
                presenter.onFailedInitTrade(context.getString(R.string.message_sending_failed_no_response));
            }
        }

        @Override
        public void onRequestFailure() {
            presenter.onFailedInitTrade(context.getString(R.string.message_sending_failed_invalid_response));
        }
    }
}
