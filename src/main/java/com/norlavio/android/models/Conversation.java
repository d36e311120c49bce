package com.norlavio.android.models;

import com.google.gson.Gson;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.data.UserProfileProvider;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.delay.packet.DelayInformation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One chat message as stored in the conversations table, sent or received by owner (the signed-in
 * user name). tag is the other party's bare JID and profileName their profile name. subject is the
 * MessageType name and body the text or JSON body. status is the delivery state ("Pending",
 * "Sent", "Delivered", "Received", failure texts). For trade bodies (photo, video, audio, gift)
 * tradeToken, tradeStatus and tradeDetails follow the trade; other messages leave token and status
 * null. date is local time as "yyyy-MM-dd HH:mm:ss".
 */
public class Conversation {

    private String owner;
    private String to;
    private String to_name;
    private String from;
    private String from_name;
    private String subject;
    private String body;
    private String date;
    private String status;
    private String tag;
    private String profileName;
    private String packetId;
    private String attachmentsPath;
    private String tradeToken;
    private String tradeStatus;
    private String tradeDetails;

    public Conversation() {
    }

    /**
     * Same as the six-argument form, with the message's own body stored.
     */
    public static Conversation generateConversation(Message message, String status, String profileName,
                                                    String attachmentsPath, boolean isReceived) {
        return generateConversation(message, message.getBody(), status, profileName, attachmentsPath, isReceived);
    }

    /**
     * Builds the row for a message the user sent (isReceived false) or received (true). profileName
     * is the other party's, who is also the tag: the sender of a received message, the recipient of
     * a sent one. body is what is stored, which may differ from the sent body. A received message
     * that the server held offline keeps the time of its delay stamp; any other gets the current
     * time. A trade body must be TradeMessage JSON: its token and transaction status become the
     * trade fields, and an offer (offer_sent) starts its details log with the transaction id and
     * the offer line.
     */
    public static Conversation generateConversation(Message message, String body, String status, String profileName,
                                                    String attachmentsPath, boolean isReceived) {
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        Date messageDate = getMessageDate(message);

        Conversation conversation = new Conversation();
        conversation.setOwner(userProfile.getUserName());
        conversation.setTo(message.getTo());
        conversation.setFrom(message.getFrom());
        if (isReceived) {
            conversation.setFrom_name(profileName);
            conversation.setTo_name(userProfile.getProfileName());
            conversation.setTag(StringHelper.removeClient(message.getFrom()));
        } else {
            conversation.setFrom_name(userProfile.getProfileName());
            conversation.setTo_name(profileName);
            conversation.setTag(StringHelper.removeClient(message.getTo()));
        }
        conversation.setSubject(message.getSubject());
        conversation.setBody(body);
        conversation.setStatus(status);
        conversation.setProfileName(profileName);
        conversation.setPacketId(message.getStanzaId());
        conversation.setAttachmentsPath(attachmentsPath);
        conversation.setDate(formatDate(messageDate, TimeZone.getDefault()));

        String subject = message.getSubject();
        conversation.setTradeDetails("");
        if (MessageType.PHOTO.getMessageType().equals(subject)
                || MessageType.VIDEO.getMessageType().equals(subject)
                || MessageType.AUDIO.getMessageType().equals(subject)
                || MessageType.GIFT.getMessageType().equals(subject)) {

            TradeMessage tradeMessage = new Gson().fromJson(body, TradeMessage.class);
            conversation.setTradeToken(tradeMessage.getToken());
            conversation.setTradeStatus(tradeMessage.getTransactionStatus());

            // The same line layout the StringHelper trade helpers append to, e.g.
            // "Transaction: 123\n\noffer_sent\n2016-05-01 08:00:00 (UTC)\n\n". ViewAttachmentsActivity
            // shows its Details button for text holding "Transaction:" and words "offer_sent" by
            // direction.
            if (TransactionStatus.OFFER_SENT.getName().equals(tradeMessage.getTransactionStatus())) {
                conversation.setTradeDetails("Transaction: " + tradeMessage.getTransactionId() + "\n\n"
                        + TransactionStatus.OFFER_SENT.getName() + "\n"
                        + formatDate(messageDate, TimeZone.getTimeZone("GMT")) + " (UTC)\n\n");
            }
        }

        return conversation;
    }

    /**
     * The urn:xmpp:delay stamp when the message carries one (stored offline and delivered later),
     * otherwise now.
     */
    private static Date getMessageDate(Message message) {
        ExtensionElement delay = message.getExtension("delay", "urn:xmpp:delay");
        if (delay instanceof DelayInformation) {
            return ((DelayInformation) delay).getStamp();
        }
        return new Date();
    }

    private static String formatDate(Date date, TimeZone timeZone) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(date);
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getTo_name() {
        return to_name;
    }

    public void setTo_name(String to_name) {
        this.to_name = to_name;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFrom_name() {
        return from_name;
    }

    public void setFrom_name(String from_name) {
        this.from_name = from_name;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public String getAttachmentsPath() {
        return attachmentsPath;
    }

    public void setAttachmentsPath(String attachmentsPath) {
        this.attachmentsPath = attachmentsPath;
    }

    public String getTradeToken() {
        return tradeToken;
    }

    public void setTradeToken(String tradeToken) {
        this.tradeToken = tradeToken;
    }

    public String getTradeStatus() {
        return tradeStatus;
    }

    public void setTradeStatus(String tradeStatus) {
        this.tradeStatus = tradeStatus;
    }

    public String getTradeDetails() {
        return tradeDetails;
    }

    public void setTradeDetails(String tradeDetails) {
        this.tradeDetails = tradeDetails;
    }
}
