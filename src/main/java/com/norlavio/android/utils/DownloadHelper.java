/*
 * Static helpers for downloaded content: they resolve a file in the app's internal files
 * directory, build sticker asset paths, and record a CheersDownload's state by running a fresh
 * UpsertDownloadAsync on AsyncTask's shared thread pool. The two persistAs methods stamp the
 * conversation with the current date and store a failed trade status through
 * PersistTradeStatusAsync. The matching private listener then updates the conversation, sends the
 * failure IQ and broadcasts a thread update, so the IQ goes out only after the status is stored. A
 * rejected task or a failed transaction reaches the caller only as TradeFlowListener.onTradeError,
 * and only when that listener is non-null.
 */
package com.norlavio.android.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.messaging.conversation.list.TradeFlowListener;
import com.norlavio.android.models.CheersDownload;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.models.StickerMessage;
import com.norlavio.android.models.TransactionStatus;
import com.norlavio.android.utils.xmpp.ConversationProvider;
import com.norlavio.android.utils.xmpp.TransactionStatusSender;
import com.norlavio.android.workers.PersistTradeStatusAsync;
import com.norlavio.android.workers.UpsertDownloadAsync;

import java.io.File;
import java.util.concurrent.RejectedExecutionException;

public final class DownloadHelper {

    private DownloadHelper() { /* purposely private */ }

    /**
     * Joins the files directory and the name with the platform separator, so fileName "a.png"
     * yields "<filesDir>/a.png"; no file is created or checked.
     */
    public static File getDownloadedFile(Context c, String fileName) {
        return new File(c.getFilesDir().getPath() + File.separator + fileName);
    }

    /**
     * For density "xhdpi", pack "p1" and name "s.png" the path is
     * "xhdpi/stickers/p1/contents/s.png".
     */
    public static String getDefaultStickerPath(String density, StickerMessage message) {
        return density + "/stickers/" + message.getPack() + "/contents/" + message.getName();
    }

    // Upserts the download as ongoing.
    public static void setAsDownloadOngoing(Context context, CheersDownload download) {

        // An AsyncTask can run only once, so each call builds its own task.
        UpsertDownloadAsync task = new UpsertDownloadAsync(context);

        try {
            // The thread pool lets upserts run in parallel instead of on the serial default
            // executor; if the pool rejects the task, the state change is dropped without notice.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, CheersDownload.setToOnGoing(download));
        } catch (RejectedExecutionException ignored) {}
    }

    // Upserts the download as completed.
    public static void setAsDownloadCompleted(Context context, CheersDownload download) {

        UpsertDownloadAsync task = new UpsertDownloadAsync(context);

        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, CheersDownload.setToCompleted(download));
        } catch (RejectedExecutionException ignored) {}
    }

    // Upserts the download as failed.
    public static void setAsDownloadFailed(Context context, CheersDownload download) {

        UpsertDownloadAsync task = new UpsertDownloadAsync(context);

        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, CheersDownload.setToFailed(download));
        } catch (RejectedExecutionException ignored) {}
    }

    // Upserts the download as failed by the S3 service.
    public static void setAsS3ServiceFailed(Context context, CheersDownload download) {
        UpsertDownloadAsync task = new UpsertDownloadAsync(context);

        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, CheersDownload.setToS3ServiceFailed(download));
        } catch (RejectedExecutionException ignored) {}
    }

    // Upserts the download as failed by the S3 client.
    public static void setAsS3ClientFailed(Context context, CheersDownload download) {
        UpsertDownloadAsync task = new UpsertDownloadAsync(context);

        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, CheersDownload.setToS3ClientFailed(download));
        } catch (RejectedExecutionException ignored) {}
    }

    // Persists the download failed trade status; the download failed IQ is sent once it is stored
    public static void persistAsDownloadFailed(Context context, String jid, Conversation model, String transactionId, TradeFlowListener listener) {

        // Details are derived from the model's current trade details, and the listener derives
        // them again the same way for the IQ.
        String tradeDetails = StringHelper.getTradeDownloadFailedDetails(model.getTradeDetails());

        // The date is set on the model first so the same value is passed to the persist task
        // below.
        model.setDate(StringHelper.getDateNow());

        DownloadFailedPersistListener dbListener = new DownloadFailedPersistListener(context, jid, transactionId, model, listener);
        PersistTradeStatusAsync persistStatusAsync = new PersistTradeStatusAsync(context, dbListener);

        try {
            // Varargs order is tag, transaction id, status name, details, date.
            persistStatusAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, model.getTag(), transactionId, TransactionStatus.DOWNLOAD_FAILED.getName(), tradeDetails, model.getDate());
        } catch (RejectedExecutionException ignored) {

            // A rejected task means no database callback will run, so the caller is told of the
            // error here instead.
            if (listener != null) {
                listener.onTradeError();
            }

        }
    }

    // Persists the S3 service failed trade status; the S3 service failed IQ is sent once it is stored
    public static void persistAsS3ServiceFailed(Context context, String jid, Conversation model, String transactionId, TradeFlowListener listener) {

        // Same flow as persistAsDownloadFailed, but with the content-expired details, the
        // DOWNLOAD_FAILED_AMAZON_SERVICE status and the S3 service IQ.
        String tradeDetails = StringHelper.getTradeDownloadFailedContentExpiredDetails(model.getTradeDetails());

        model.setDate(StringHelper.getDateNow());

        S3ServiceFailedPersistListener dbListener = new S3ServiceFailedPersistListener(context, jid, transactionId, model, listener);
        PersistTradeStatusAsync persistStatusAsync = new PersistTradeStatusAsync(context, dbListener);

        try {
            persistStatusAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, model.getTag(), transactionId, TransactionStatus.DOWNLOAD_FAILED_AMAZON_SERVICE.getName(), tradeDetails, model.getDate());
        } catch (RejectedExecutionException ignored) {

            if (listener != null) {
                listener.onTradeError();
            }

        }
    }

    /**
     * Carries the call's values across the asynchronous persist so they are available when the
     * database reports back.
     */
    private static class DownloadFailedPersistListener implements DatabaseTransactionListener {

        Context context;
        String jid;
        String transactionId;
        Conversation model;
        TradeFlowListener listener;

        public DownloadFailedPersistListener(Context context, String jid, String transactionId, Conversation model, TradeFlowListener listener) {
            this.context = context;
            this.jid = jid;
            this.transactionId = transactionId;
            this.model = model;
            this.listener = listener;
        }

        @Override
        public void onTransactionSuccess(Object result) {

            // The result is expected to be the stored Conversation; any other type throws
            // ClassCastException here.
            Conversation conversation = (Conversation) result;
            String tradeDetails = StringHelper.getTradeDownloadFailedDetails(model.getTradeDetails());

            // The local conversation is updated before the IQ is sent and the update event is
            // broadcast.
            ConversationHelper.updateConversation(conversation);

            TransactionStatusSender.sendDownloadFailedIQ(jid, transactionId, tradeDetails);
            ConversationProvider.getInstance().broadcastConversationThreadUpdateEvent();
        }

        /**
         * A failed transaction sends no IQ; the caller hears of it only through onTradeError when
         * a listener was given.
         */
        @Override
        public void onTransactionError() {

            if (listener != null) {
                listener.onTradeError();
            }

        }
    }

    /**
     * Mirror of DownloadFailedPersistListener that sends the S3 service failed IQ with the
     * content-expired details.
     */
    private static class S3ServiceFailedPersistListener implements DatabaseTransactionListener {

        Context context;
        String jid;
        String transactionId;
        Conversation model;
        TradeFlowListener listener;

        public S3ServiceFailedPersistListener(Context context, String jid, String transactionId, Conversation model, TradeFlowListener listener) {
            this.context = context;
            this.jid = jid;
            this.transactionId = transactionId;
            this.model = model;
            this.listener = listener;
        }

        @Override
        public void onTransactionSuccess(Object result) {

            Conversation conversation = (Conversation) result;
            String tradeDetails = StringHelper.getTradeDownloadFailedContentExpiredDetails(model.getTradeDetails());

            ConversationHelper.updateConversation(conversation);

            TransactionStatusSender.sendS3ServiceFailedIQ(jid, transactionId, tradeDetails);
            ConversationProvider.getInstance().broadcastConversationThreadUpdateEvent();
        }

        @Override
        public void onTransactionError() {

            if (listener != null) {
                listener.onTradeError();
            }

        }
    }
}
