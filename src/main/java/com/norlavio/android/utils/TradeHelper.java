/*
 * Drives a received trade offer through its stored states and the messages that announce them.
 * Accepting starts with a wallet request and compares the balance with the offer price. It then
 * persists OFFER_ACCEPTED, and on success either sends the payment acceptance at once (audio) or
 * persists DATA_TRANSFERRING and starts a storage download. The acceptance response leads to
 * TRADE_COMPLETE or TRADE_FAILED, and declining persists OFFER_DECLINED. Each step runs as an
 * AsyncTask on the shared thread pool, and its private listener class updates the conversation,
 * sends a status IQ to the other party and broadcasts a thread update; progress and errors go to
 * an optional TradeFlowListener, which may be null.
 */
package com.norlavio.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;

import com.amazonaws.services.s3.AmazonS3Client;
import com.norlavio.android.aws.utils.AuthenticationUtils;
import com.norlavio.android.handlers.attachments.AttachmentsDownloadManager;
import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.login.PostRequestListener;
import com.norlavio.android.messaging.conversation.list.TradeFlowListener;
import com.norlavio.android.models.CheersDownload;
import com.norlavio.android.models.CheersDownloadType;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.models.MessageType;
import com.norlavio.android.models.TradeMessage;
import com.norlavio.android.models.TransactionStatus;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.JsonRequest;
import com.norlavio.android.models.api.JsonResponse;
import com.norlavio.android.models.api.ResponseCode;
import com.norlavio.android.models.api.trade.TradeAcceptRequest;
import com.norlavio.android.models.api.wallet.WalletRequest;
import com.norlavio.android.models.api.wallet.WalletResponse;
import com.norlavio.android.utils.data.SharedPreferencesProvider;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.utils.xmpp.ConversationProvider;
import com.norlavio.android.utils.xmpp.TransactionStatusSender;
import com.norlavio.android.workers.PaymentsAcceptTradeAsync;
import com.norlavio.android.workers.PersistTradeAttachmentAsync;
import com.norlavio.android.workers.PersistTradeStatusAsync;
import com.norlavio.android.workers.PostRequestAsync;
import com.norlavio.android.workers.UpsertDownloadAsync;
import com.google.gson.Gson;

import java.io.File;
import java.util.concurrent.RejectedExecutionException;

/* Terminology
    Accept Trade Flow: User received a trade offer, and accepted the trade offer
 */
public class TradeHelper {

    /**
     * Acceptance always begins with the wallet check, because the trade only proceeds when the
     * available balance covers the offer price.
     */
    public static void initiateAcceptTradeFlow(Context context, String from, Conversation conversation, TradeFlowListener tradeFlowListener){
        checkWalletBalance(context, from, conversation, tradeFlowListener);
    }

    /**
     * Declining needs no balance check, so it goes straight to persisting the declined status.
     */
    public static void initiateDeclineTradeFlow(Context context, String from, Conversation conversation){
        declineTradeRequest(context, from, conversation);
    }

    /**
     * Posts a wallet request and, in the callback, either reports a shortfall, reports a load
     * failure, or starts persisting the acceptance. The listener may be null; each callback is
     * guarded.
     */
    public static void checkWalletBalance(final Context context, final String jid, final Conversation conversation, final TradeFlowListener tradeFlowListener){
        WalletRequest walletRequest = WalletRequest.generateRequest();
        JsonRequest jsonRequest = JsonRequest.generateWalletRequest(walletRequest);
        PostRequestAsync postRequestAsync = new PostRequestAsync(context, new PostRequestListener() {
            @Override
            public void onRequestSuccess(String jsonResult) {
                // A null body is handled the same as a non-successful code or a transport failure:
                // all three report onWalletLoadFailed.
                if(jsonResult != null){
                    Gson gson = new Gson();
                    WalletResponse walletResponse = gson.fromJson(jsonResult, WalletResponse.class);
                    if(walletResponse.getResponseCode().equals(ResponseCode.SUCCESSFUL.getResponseCode())){
                        // parse and deduce if the balance is sufficint
                        String availableBalance = walletResponse.getAvailableBalance();
                        Gson tradeGson = new Gson();
                        // The price, token and key of the offer come from the conversation body
                        // parsed as a TradeMessage.
                        TradeMessage tradeMessage = tradeGson.fromJson(conversation.getBody(), TradeMessage.class);
                        // If the balance string does not parse, the balance stays 0.0. For
                        // example, "abc" gives 0.0, so a price of 5.0 is reported as insufficient.
                        double availableBalanceInt = 0.0;
                        try {
                            availableBalanceInt = Double.parseDouble(availableBalance);
                        }catch (Exception e){

                        }

                        // Equal amounts pass: a price of 10.0 with a balance of "10.00" is not
                        // greater, so the trade is accepted.
                        if(tradeMessage.getPrice() > availableBalanceInt){
                            if(tradeFlowListener != null){
                                tradeFlowListener.onInsufficientWalletBalance();
                            }
                        }else {
                            // let's now accept the trade
                            if(tradeFlowListener != null){
                                // The listener hears that acceptance has begun before the local
                                // database write is even queued.
                                tradeFlowListener.onInitAcceptTrade();
                            }

                            // start accept trade flow
                            persistAcceptTradeOnLocalDB(context, jid, conversation, tradeMessage, tradeFlowListener);
                        }

                    } else {
                        if(tradeFlowListener != null){
                            tradeFlowListener.onWalletLoadFailed();
                        }
                    }
                } else {
                    if(tradeFlowListener != null){
                        tradeFlowListener.onWalletLoadFailed();
                    }
                }
            }

            @Override
            public void onRequestFailure() {
                if(tradeFlowListener != null){
                    tradeFlowListener.onWalletLoadFailed();
                }
            }
        });

        // A rejected task is swallowed, so no wallet callback will follow, yet onWalletLoadStarted
        // below still fires.
        try {
            postRequestAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);
        } catch (RejectedExecutionException e){

        }

        // Fired after the request is queued, whether or not the executor accepted it.
        if(tradeFlowListener != null){
            tradeFlowListener.onWalletLoadStarted();
        }
    }

    /**
     * Stamps the conversation with the current date so that the same timestamp is written to the
     * database and stays on the object the listener holds. Arguments go in the order tag, token,
     * status name, message, date, matching the other PersistTradeStatusAsync calls here.
     */
    public static void persistAcceptTradeOnLocalDB(Context context, String jid, Conversation conversation, TradeMessage tradeMessage, TradeFlowListener tradeFlowListener) {
        String message = StringHelper.getTradeOfferAcceptedDetails(conversation.getTradeDetails());
        conversation.setDate(StringHelper.getDateNow());
        TradeAcceptPersistListener tradeAcceptPersistListener = new TradeAcceptPersistListener(context, jid, message, conversation, tradeMessage, tradeFlowListener);
        PersistTradeStatusAsync persistTradeStatusAsync = new PersistTradeStatusAsync(context, tradeAcceptPersistListener);

        try {
            persistTradeStatusAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, conversation.getTag(),
                                                                                        tradeMessage.getToken(),
                                                                                        TransactionStatus.OFFER_ACCEPTED.getName(),
                                                                                        message,
                                                                                        conversation.getDate());

        } catch (RejectedExecutionException e){

        }
    }

    /**
     * Normalises the storage key and clears any stale local file before persisting
     * DATA_TRANSFERRING; the download itself starts only after that write succeeds. For a video,
     * everything after the first dot is replaced with ".mp4", then "_preview" is removed:
     * "clip_preview.jpg" becomes "clip_preview.mp4", then "clip.mp4".
     */
    public static void initiateDownload(Context context, String from, Conversation updatedConversation, String subject, String key, String token, TradeFlowListener tradeFlowListener){
        if(subject.equals(MessageType.VIDEO.getMessageType())){
            String[] subjectAttachmentParts = key.split("\\.");
            key = subjectAttachmentParts[0] + ".mp4";
        }
        // remove preview from S3 key name
        key = key.replace("_preview","");
        // An existing file at the target is deleted so the download writes a fresh copy instead of
        // keeping stale content.
        File file = DownloadHelper.getDownloadedFile(context, key);
        if(file.exists()){
            // delete file if it exists
            file.delete();
        }
        // Unlike the other states, the raw trade details are stored and sent here, without a
        // StringHelper formatting call.
        String message = updatedConversation.getTradeDetails();
        updatedConversation.setDate(StringHelper.getDateNow());
        // The subject string is passed in the listener's messageType slot and is turned into a
        // MessageType there.
        TradeTransferringPersistListener tradeTransferringPersistListener = new TradeTransferringPersistListener(context, from, token, message, subject, key, file, tradeFlowListener);
        PersistTradeStatusAsync persistTradeStatusAsync = new PersistTradeStatusAsync(context, tradeTransferringPersistListener);

        try {
            persistTradeStatusAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, updatedConversation.getTag(),
                                                                                        token,
                                                                                        TransactionStatus.DATA_TRANSFERRING.getName(),
                                                                                        updatedConversation.getTradeDetails(),
                                                                                        updatedConversation.getDate());
        } catch (RejectedExecutionException e){

        }
    }

    /**
     * Posts the payment acceptance for the trade token, naming as recipient the user part of the
     * conversation's sender JID. The path is the local attachment: the complete listener stores
     * and saves it, and the failed listener deletes it. Every outcome ends in a persisted
     * TRADE_COMPLETE or TRADE_FAILED, unless the executor rejects a task.
     */
    public static void sendAcceptTradeRequest(final Context context, final String from, final Conversation updatedConversation, final String token, final String path, final TradeFlowListener tradeFlowListener){
        updatedConversation.setDate(StringHelper.getDateNow());
        final String subject = updatedConversation.getSubject();
        final MessageType messageType = MessageType.getMessageType(subject);
        String recipient = StringHelper.extractNameFromJid(updatedConversation.getFrom());
        TradeAcceptRequest tradeAcceptRequest = TradeAcceptRequest.generateRequest(token, recipient);

        PostRequestListener postRequestListener = new PostRequestListener() {
            @Override
            public void onRequestSuccess(String result) {
                if(result != null) {
                    Gson gson = new Gson();
                    JsonResponse jsonResponse = gson.fromJson(result, JsonResponse.class);

                    // The constant is on the left, so a missing response code falls into the
                    // failed branch instead of throwing.
                    if(ResponseCode.SUCCESSFUL.getResponseCode().equals(jsonResponse.getResponseCode())){
                        // mark the transaction cycle as complete
                        String message = StringHelper.getTradeCompleteDetails(updatedConversation.getTradeDetails());

                        TradeCompletePersistListener tradeCompletePersistListener = new TradeCompletePersistListener(context, from, token, path, messageType, updatedConversation, tradeFlowListener);
                        PersistTradeStatusAsync persistTradeStatusAsync = new PersistTradeStatusAsync(context, tradeCompletePersistListener);

                        try {
                            persistTradeStatusAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, updatedConversation.getTag(),
                                                                                                        token,
                                                                                                        TransactionStatus.TRADE_COMPLETE.getName(),
                                                                                                        message,
                                                                                                        updatedConversation.getDate());
                        } catch (RejectedExecutionException e){
                            // At this stage a rejected task is reported as onTradeError, whereas
                            // the wallet and accept stages ignore it.
                            if(tradeFlowListener != null) {
                                tradeFlowListener.onTradeError();
                            }
                        }
                    } else {
                        // mark the transaction cycle as failed
                        String message = StringHelper.getTradeFailedDetails(updatedConversation.getTradeDetails());

                        // A non-successful code, a null body and a transport failure all persist
                        // the same TRADE_FAILED record through this listener.
                        TradeFailedPersistListener tradeFailedPersistListener = new TradeFailedPersistListener(context, from, token, path, updatedConversation, tradeFlowListener);
                        PersistTradeStatusAsync persistTradeStatusAsync = new PersistTradeStatusAsync(context, tradeFailedPersistListener);

                        try {
                            persistTradeStatusAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, updatedConversation.getTag(),
                                                                                                        token,
                                                                                                        TransactionStatus.TRADE_FAILED.getName(),
                                                                                                        message,
                                                                                                        updatedConversation.getDate());
                        } catch (RejectedExecutionException e){
                            if(tradeFlowListener != null) {
                                tradeFlowListener.onTradeError();
                            }
                        }
                    }
                } else {
                    // mark the transaction cycle as failed
                    String message = StringHelper.getTradeFailedDetails(updatedConversation.getTradeDetails());

                    TradeFailedPersistListener tradeFailedPersistListener = new TradeFailedPersistListener(context, from, token, path, updatedConversation, tradeFlowListener);
                    PersistTradeStatusAsync persistTradeStatusAsync = new PersistTradeStatusAsync(context, tradeFailedPersistListener);

                    try {
                        persistTradeStatusAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, updatedConversation.getTag(),
                                                                                                    token,
                                                                                                    TransactionStatus.TRADE_FAILED.getName(),
                                                                                                    message,
                                                                                                    updatedConversation.getDate());
                    } catch (RejectedExecutionException e){
                        if(tradeFlowListener != null) {
                            tradeFlowListener.onTradeError();
                        }
                    }
                }
            }

            @Override
            public void onRequestFailure() {
                String message = StringHelper.getTradeFailedDetails(updatedConversation.getTradeDetails());

                TradeFailedPersistListener tradeFailedPersistListener = new TradeFailedPersistListener(context, from, token, path, updatedConversation, tradeFlowListener);
                PersistTradeStatusAsync persistTradeStatusAsync = new PersistTradeStatusAsync(context, tradeFailedPersistListener);

                try {
                    persistTradeStatusAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, updatedConversation.getTag(),
                                                                                                token,
                                                                                                TransactionStatus.TRADE_FAILED.getName(),
                                                                                                message,
                                                                                                updatedConversation.getDate());
                } catch (RejectedExecutionException e){
                    if(tradeFlowListener != null) {
                        tradeFlowListener.onTradeError();
                    }
                }
            }
        };

        // The message type is handed to the task along with the listener, so the request can
        // depend on the kind of attachment.
        PaymentsAcceptTradeAsync paymentsAcceptTradeAsync = new PaymentsAcceptTradeAsync(messageType, postRequestListener);

        try {
            paymentsAcceptTradeAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tradeAcceptRequest);
        } catch (RejectedExecutionException e){
            if(tradeFlowListener != null) {
                tradeFlowListener.onTradeError();
            }
        }
    }

    /**
     * Prefers external storage when it is writable, else falls back to app storage; the subject is
     * passed to both.
     */
    public static void saveContent(Context context, String attachmentPath, String subject){
        File file = new File(attachmentPath);
        if(FileHelper.isExternalStorageWritable()){
            FileHelper.saveFileToExternalStorage(context, file, subject);
        } else {
            FileHelper.saveFileToStorage(context, file, subject);
        }
    }

    /**
     * Declining has no listener, so a database error or a rejected task leaves the offer unchanged
     * and reports nothing.
     */
    private static void declineTradeRequest(final Context context, final String from, Conversation conversation){
        Gson gson = new Gson();
        final TradeMessage tradeMessage = gson.fromJson(conversation.getBody(), TradeMessage.class);
        final String message = StringHelper.getTradeOfferDeclinedDetails(conversation.getTradeDetails());
        conversation.setDate(StringHelper.getDateNow());
        PersistTradeStatusAsync persistTradeStatusAsync = new PersistTradeStatusAsync(context, new DatabaseTransactionListener() {
            @Override
            public void onTransactionSuccess(Object result) {
                Conversation updatedConversation = (Conversation) result;
                ConversationHelper.updateConversation(updatedConversation);
                // The declined IQ is sent only after the database write succeeds, so the other
                // party never hears of an unrecorded decline.
                TransactionStatusSender.sendDeclinedIQ(from, tradeMessage.getToken(), message);
                ConversationProvider.getInstance().broadcastConversationThreadUpdateEvent();
            }

            @Override
            public void onTransactionError() {
                // silently fail
            }
        });

        try {
            persistTradeStatusAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, conversation.getTag(),
                                                                                        tradeMessage.getToken(),
                                                                                        TransactionStatus.OFFER_DECLINED.getName(),
                                                                                        message,
                                                                                        conversation.getDate());
        } catch (RejectedExecutionException e){
            // silently fail
        }
    }

    /**
     * Runs after OFFER_ACCEPTED is stored: it updates the conversation, sends the accepted IQ,
     * then branches by subject into the next stage.
     */
    private static class TradeAcceptPersistListener implements DatabaseTransactionListener{

        Context context;
        String jid;
        String message;
        Conversation conversation;
        TradeMessage tradeMessage;
        TradeFlowListener tradeFlowListener;

        public TradeAcceptPersistListener(Context context, String jid, String message, Conversation conversation, TradeMessage tradeMessage, TradeFlowListener tradeFlowListener) {
            this.context = context;
            this.jid = jid;
            this.message = message;
            this.conversation = conversation;
            this.tradeMessage = tradeMessage;
            this.tradeFlowListener = tradeFlowListener;
        }

        @Override
        public void onTransactionSuccess(Object result) {
            // The persist task returns the updated Conversation as an Object, so it is cast here.
            Conversation updatedConversation = (Conversation) result;
            ConversationHelper.updateConversation(updatedConversation);
            TransactionStatusSender.sendAcceptedIQ(jid, tradeMessage.getToken(), message);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // do nothing
                }
            }, 200);

            // Audio goes straight to the payment acceptance, with the trade key as the attachment
            // path and the pre-write conversation. Every other subject first downloads the
            // content, using the conversation the write returned.
            if(conversation.getSubject().equals(MessageType.AUDIO.getMessageType())){
                // mark the transaction cycle as complete
                sendAcceptTradeRequest(context, jid, conversation, tradeMessage.getToken(), tradeMessage.getKey(), tradeFlowListener);
            } else {
                initiateDownload(context, jid, updatedConversation, conversation.getSubject(), tradeMessage.getKey(), tradeMessage.getToken(), tradeFlowListener);
            }
            // Broadcast last, after the next stage has been queued, so the thread view reloads the
            // accepted state.
            ConversationProvider.getInstance().broadcastConversationThreadUpdateEvent();
        }

        @Override
        public void onTransactionError() {
            if(tradeFlowListener != null) {
                tradeFlowListener.onTradeError();
            }
        }
    }

    /**
     * Runs after DATA_TRANSFERRING is stored: it records a download entry for the local user, then
     * starts the paid download into the prepared file.
     */
    private static class TradeTransferringPersistListener implements DatabaseTransactionListener{

        Context context;
        String jid;
        String token;
        String transactionDetails;
        String messageType;
        String key;
        File file;
        TradeFlowListener tradeFlowListener;

        public TradeTransferringPersistListener(Context context, String jid, String token, String transactionDetails, String messageType, String key, File file, TradeFlowListener tradeFlowListener) {
            this.context = context;
            this.jid = jid;
            this.token = token;
            this.transactionDetails = transactionDetails;
            this.messageType = messageType;
            this.key = key;
            this.file = file;
            this.tradeFlowListener = tradeFlowListener;
        }

        @Override
        public void onTransactionSuccess(Object result) {
            final Conversation updatedConversation = (Conversation) result;
            ConversationHelper.updateConversation(updatedConversation);
            TransactionStatusSender.sendTransferringIQ(jid, token, transactionDetails);
            MessageType type = MessageType.getMessageType(messageType);
            UserProfile profile = UserProfileProvider.getInstance().getUserProfile();
            // The recipient on the download record is the local user's own name, taken from the
            // profile provider.
            String recipient = profile.getUserName();
            // The initial record ties the normalised key to the conversation's packet id; the
            // upsert may return a different instance, and its key is the one used below.
            final CheersDownload cheersDownload = CheersDownload.generateInitial(key, type, recipient, updatedConversation.getPacketId());

            UpsertDownloadAsync upsertDownloadAsync = new UpsertDownloadAsync(context, new UpsertDownloadListener() {
                @Override
                public void onUpsertError() {
                    if(tradeFlowListener != null) {
                        tradeFlowListener.onTradeError();
                    }
                }

                @Override
                public void onUpsertSuccess(CheersDownload processedCheersDownload) {
                    // start downloading the paid attachment from S3
                    AmazonS3Client s3Client = AuthenticationUtils.getS3Client(context);
                    // The file passed here is the same target whose stale copy initiateDownload
                    // deleted.
                    AttachmentsDownloadManager.startDownload(context, null, StringHelper.getBucketName(), processedCheersDownload.getKey(), jid, token, s3Client, processedCheersDownload, CheersDownloadType.PAID, null, null, updatedConversation, file);
                }
            });

            try {
                upsertDownloadAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cheersDownload);
            } catch (RejectedExecutionException e){
                // If the upsert is rejected, the trade error is reported, but the thread update
                // below is still broadcast.
                if(tradeFlowListener != null) {
                    tradeFlowListener.onTradeError();
                }
            }
            ConversationProvider.getInstance().broadcastConversationThreadUpdateEvent();
        }

        @Override
        public void onTransactionError() {
            if(tradeFlowListener != null) {
                tradeFlowListener.onTradeError();
            }
        }
    }

    /**
     * Runs after TRADE_COMPLETE is stored: it attaches the file path, announces completion, saves
     * the content where allowed, clears the cached preview and persists the attachment path.
     */
    private static class TradeCompletePersistListener implements DatabaseTransactionListener{

        Context context;
        String jid;
        String token;
        String path;
        MessageType messageType;
        Conversation conversation;
        TradeFlowListener tradeFlowListener;

        public TradeCompletePersistListener(Context context, String jid, String token, String path, MessageType messageType, Conversation conversation, TradeFlowListener tradeFlowListener) {
            this.context = context;
            this.jid = jid;
            this.token = token;
            this.path = path;
            this.messageType = messageType;
            this.conversation = conversation;
            this.tradeFlowListener = tradeFlowListener;
        }

        @Override
        public void onTransactionSuccess(Object result) {
            String message = StringHelper.getTradeCompleteDetails(conversation.getTradeDetails());
            Conversation newConversation = (Conversation) result;
            // The path is set before the conversation is updated, so the stored conversation and
            // saveContent both see it.
            newConversation.setAttachmentsPath(path);
            ConversationHelper.updateConversation(newConversation);
            TransactionStatusSender.sendTradeCompleteIQ(jid, token, message);

            // auto save content unless the setting is turned off
            // an unset setting defaults to "" and therefore saves
            SharedPreferences sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();
            String autoSave = sharedPreferences.getString("auto_save","");

            // Only the exact string "off" disables saving; the comparison is case-sensitive, so
            // "OFF" still saves.
            if(!autoSave.equals("off")){
                saveContent(context, newConversation.getAttachmentsPath(), messageType.getMessageType());
            }

            // remove bitmap from cache.
            try {
                // The cached bitmap is keyed by the trade key. Any failure here, such as a body
                // that does not parse, is ignored so the steps after it still run.
                Gson gson = new Gson();
                TradeMessage tradeMessage = gson.fromJson(conversation.getBody(), TradeMessage.class);
                String preloadImageString = tradeMessage.getKey();
                BitmapCache bitmapCache = BitmapCache.getInstance();
                bitmapCache.removeBitmapFromCache(preloadImageString);
            }catch (Exception e){
                // fail silently
            }

            // Records the attachment path against the conversation tag and the trade token.
            PersistTradeAttachmentAsync persistTradeAttachmentAsync = new PersistTradeAttachmentAsync(context);

            try {
                persistTradeAttachmentAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, conversation.getTag(),
                                                                                                token,
                                                                                                path);
            } catch (RejectedExecutionException e){
                if(tradeFlowListener != null) {
                    tradeFlowListener.onTradeError();
                }
            }
            ConversationProvider.getInstance().broadcastConversationThreadUpdateEvent();
        }

        @Override
        public void onTransactionError() {
            if(tradeFlowListener != null) {
                tradeFlowListener.onTradeError();
            }
        }
    }

    /**
     * Runs after TRADE_FAILED is stored: it deletes the local attachment, updates the
     * conversation, sends the failed IQ and broadcasts the change.
     */
    private static class TradeFailedPersistListener implements DatabaseTransactionListener{

        Context context;
        String jid;
        String token;
        String path;
        Conversation conversation;
        TradeFlowListener tradeFlowListener;

        public TradeFailedPersistListener(Context context, String jid, String token, String path, Conversation conversation, TradeFlowListener tradeFlowListener) {
            this.context = context;
            this.jid = jid;
            this.token = token;
            this.path = path;
            this.conversation = conversation;
            this.tradeFlowListener = tradeFlowListener;
        }

        @Override
        public void onTransactionSuccess(Object result) {
            String message = StringHelper.getTradeFailedDetails(conversation.getTradeDetails());
            Conversation newConversation = (Conversation) result;
            // The file at path is deleted first, so a failed trade leaves no paid content on the
            // device.
            File file = new File(path);
            file.delete();
            ConversationHelper.updateConversation(newConversation);
            TransactionStatusSender.sendTradeFailedIQ(jid, token, message);
            ConversationProvider.getInstance().broadcastConversationThreadUpdateEvent();
        }

        @Override
        public void onTransactionError() {
            if(tradeFlowListener != null) {
                tradeFlowListener.onTradeError();
            }
        }
    }
}
