/*
 * Sends transaction status updates to a peer as XMPP chat messages with a JSON body. Each public
 * method builds a Message addressed to jid, from the profile's JID, with the TRANSACTION_STATUS
 * subject. It then fills a CheersStatusMessage through generateStatusMessage with one fixed
 * TransactionStatus, serializes it with Gson and hands the stanza to a SendStatusMessageAsync on
 * the shared thread pool. The methods differ only in that status, and sendStatusQueryIQ also
 * passes empty details. Nothing is returned, and a send the executor rejects is dropped without
 * notice.
 */
package com.norlavio.android.utils.xmpp;

import android.os.AsyncTask;

import com.norlavio.android.models.CheersStatusMessage;
import com.norlavio.android.models.MessageType;
import com.norlavio.android.models.TransactionStatus;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.workers.SendStatusMessageAsync;
import com.google.gson.Gson;

import java.util.concurrent.RejectedExecutionException;

import org.jivesoftware.smack.packet.Message;

public class TransactionStatusSender {

    /**
     * Despite the IQ in its name, this sends a chat Message; the subject is the same
     * TRANSACTION_STATUS string for every status, and the specific status lives only in the JSON
     * body.
     */
    public static void sendAcceptedIQ(String jid, String token, String details) {
        Message message = new Message(jid, Message.Type.chat);
        // getUserProfile() is dereferenced with no null check, so a profile must be available
        // before any of these methods is called.
        message.setFrom(UserProfileProvider.getInstance().getUserProfile().getJid());
        message.setSubject(MessageType.TRANSACTION_STATUS.getMessageType());

        CheersStatusMessage cheersStatusMessage = generateStatusMessage(jid, token, details, TransactionStatus.OFFER_ACCEPTED);

        Gson gson = new Gson();
        // The body is the JSON form of the CheersStatusMessage, so sender and recipient appear
        // both on the stanza and inside the body.
        message.setBody(gson.toJson(cheersStatusMessage));
        SendStatusMessageAsync async = new SendStatusMessageAsync();
        try {
            // THREAD_POOL_EXECUTOR lets status sends run in parallel instead of queuing behind
            // other AsyncTasks on the default serial executor; if the pool rejects the task, this
            // message is lost without retry.
            async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
            message);
        } catch (RejectedExecutionException e) {}
    }

    /**
     * Same steps as sendAcceptedIQ with OFFER_DECLINED as the status.
     */
    public static void sendDeclinedIQ(String jid, String token, String details) {
        Message message = new Message(jid, Message.Type.chat);
        message.setFrom(UserProfileProvider.getInstance().getUserProfile().getJid());
        message.setSubject(MessageType.TRANSACTION_STATUS.getMessageType());

        CheersStatusMessage cheersStatusMessage = generateStatusMessage(jid, token, details, TransactionStatus.OFFER_DECLINED);

        Gson gson = new Gson();
        message.setBody(gson.toJson(cheersStatusMessage));
        SendStatusMessageAsync async = new SendStatusMessageAsync();
        try {
            async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
            message);
        } catch (RejectedExecutionException e) {
        }
    }

    /**
     * Same steps as sendAcceptedIQ with DATA_TRANSFERRING as the status.
     */
    public static void sendTransferringIQ(String jid, String token, String details) {
        Message message = new Message(jid, Message.Type.chat);
        message.setFrom(UserProfileProvider.getInstance().getUserProfile().getJid());
        message.setSubject(MessageType.TRANSACTION_STATUS.getMessageType());

        CheersStatusMessage cheersStatusMessage = generateStatusMessage(jid, token, details, TransactionStatus.DATA_TRANSFERRING);

        Gson gson = new Gson();
        message.setBody(gson.toJson(cheersStatusMessage));
        SendStatusMessageAsync async = new SendStatusMessageAsync();
        try {
            async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    message);
        } catch (RejectedExecutionException e) {
        }
    }

    /**
     * Same steps as sendAcceptedIQ with TRADE_COMPLETE as the status.
     */
    public static void sendTradeCompleteIQ(String jid, String token, String details) {
        Message message = new Message(jid, Message.Type.chat);
        message.setFrom(UserProfileProvider.getInstance().getUserProfile().getJid());
        message.setSubject(MessageType.TRANSACTION_STATUS.getMessageType());

        CheersStatusMessage cheersStatusMessage = generateStatusMessage(jid, token, details, TransactionStatus.TRADE_COMPLETE);

        Gson gson = new Gson();
        message.setBody(gson.toJson(cheersStatusMessage));
        SendStatusMessageAsync async = new SendStatusMessageAsync();
        try {
            async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    message);
        } catch (RejectedExecutionException e) {
        }
    }

    /**
     * Same steps as sendAcceptedIQ with TRADE_FAILED as the status.
     */
    public static void sendTradeFailedIQ(String jid, String token, String details) {
        Message message = new Message(jid, Message.Type.chat);
        message.setFrom(UserProfileProvider.getInstance().getUserProfile().getJid());
        message.setSubject(MessageType.TRANSACTION_STATUS.getMessageType());

        CheersStatusMessage cheersStatusMessage = generateStatusMessage(jid, token, details, TransactionStatus.TRADE_FAILED);

        Gson gson = new Gson();
        message.setBody(gson.toJson(cheersStatusMessage));
        SendStatusMessageAsync async = new SendStatusMessageAsync();
        try {
            async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    message);
        } catch (RejectedExecutionException e) {
        }
    }

    /**
     * Same steps as sendAcceptedIQ with DOWNLOAD_FAILED as the status.
     */
    public static void sendDownloadFailedIQ(String jid, String token, String details) {
        Message message = new Message(jid, Message.Type.chat);
        message.setFrom(UserProfileProvider.getInstance().getUserProfile().getJid());
        message.setSubject(MessageType.TRANSACTION_STATUS.getMessageType());

        CheersStatusMessage cheersStatusMessage = generateStatusMessage(jid, token, details, TransactionStatus.DOWNLOAD_FAILED);

        Gson gson = new Gson();
        message.setBody(gson.toJson(cheersStatusMessage));
        SendStatusMessageAsync async = new SendStatusMessageAsync();
        try {
            async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    message);
        } catch (RejectedExecutionException e) {
        }
    }

    /**
     * Differs from sendDownloadFailedIQ only in sending DOWNLOAD_FAILED_AMAZON_SERVICE as the
     * status.
     */
    public static void sendS3ServiceFailedIQ(String jid, String token, String details) {
        Message message = new Message(jid, Message.Type.chat);
        message.setFrom(UserProfileProvider.getInstance().getUserProfile().getJid());
        message.setSubject(MessageType.TRANSACTION_STATUS.getMessageType());

        CheersStatusMessage cheersStatusMessage = generateStatusMessage(jid, token, details, TransactionStatus.DOWNLOAD_FAILED_AMAZON_SERVICE);

        Gson gson = new Gson();
        message.setBody(gson.toJson(cheersStatusMessage));
        SendStatusMessageAsync async = new SendStatusMessageAsync();
        try {
            async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    message);
        } catch (RejectedExecutionException e) {
        }
    }

    /**
     * Takes no details argument; an empty string goes in their place, with QUERY as the status.
     */
    public static void sendStatusQueryIQ(String jid, String token) {
        Message message = new Message(jid, Message.Type.chat);
        message.setFrom(UserProfileProvider.getInstance().getUserProfile().getJid());
        message.setSubject(MessageType.TRANSACTION_STATUS.getMessageType());

        CheersStatusMessage cheersStatusMessage = generateStatusMessage(jid, token, "", TransactionStatus.QUERY);

        Gson gson = new Gson();
        message.setBody(gson.toJson(cheersStatusMessage));
        SendStatusMessageAsync async = new SendStatusMessageAsync();
        try {
            async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    message);
        } catch (RejectedExecutionException e) {
        }
    }

    /**
     * The status field holds transactionStatus.getName() rather than the enum itself, so the JSON
     * carries that string.
     */
    private static CheersStatusMessage generateStatusMessage(String jid, String token, String details,
                                                             TransactionStatus transactionStatus) {
        CheersStatusMessage cheersStatusMessage = new CheersStatusMessage();
        cheersStatusMessage.setTo(jid);
        // The profile is read again here rather than taken from the Message, so this matches the
        // stanza's from only while the profile's JID stays the same between the two reads.
        cheersStatusMessage.setFrom(UserProfileProvider.getInstance().getUserProfile().getJid());
        cheersStatusMessage.setToken(token);
        cheersStatusMessage.setStatus(transactionStatus.getName());
        cheersStatusMessage.setDetails(details);
        return cheersStatusMessage;
    }
}
