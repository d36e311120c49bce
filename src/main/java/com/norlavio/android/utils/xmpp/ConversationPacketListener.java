/*
 * Receives XMPP message stanzas from Smack and keeps only those sent by someone else to the
 * signed-in user, then routes them by type and subject. Chat stanzas without a body become
 * composing or paused signals. Chat stanzas with a body go to transaction-status handling,
 * profile-name updates, or ordinary message storage. Headline and normal stanzas become stored
 * notifications. Ordinary messages first get a sender profile name from a screen-name extension, a
 * local mapping or a server search; attachment messages then reuse a file already on disk or start
 * a free or paid S3 download, and gift messages fetch metadata and assets for gifts not yet known.
 * Every database and network step runs as an AsyncTask on the shared thread pool, and its callback
 * updates singleton providers (conversation list, notification list, gift set) or the
 * ReceiveMessageListener; a rejected execution is swallowed, so that step and everything chained
 * after it is skipped.
 */
package com.norlavio.android.utils.xmpp;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.norlavio.android.aws.utils.AWSConstants;
import com.norlavio.android.Constants;
import com.norlavio.android.aws.utils.AuthenticationUtils;
import com.norlavio.android.handlers.attachments.AttachmentsDownloadManager;
import com.norlavio.android.handlers.gift.GiftDownloadManager;
import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.login.PostRequestListener;
import com.norlavio.android.messaging.conversation.MessagingConversationListener;
import com.norlavio.android.models.CheersDownload;
import com.norlavio.android.models.CheersDownloadType;
import com.norlavio.android.models.CheersStatusMessage;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.models.Density;
import com.norlavio.android.models.LocationMessage;
import com.norlavio.android.models.MessageNotification;
import com.norlavio.android.models.MessageType;
import com.norlavio.android.models.Notification;
import com.norlavio.android.models.NotificationType;
import com.norlavio.android.models.ProfileNameMapping;
import com.norlavio.android.models.ProfileNameUpdated;
import com.norlavio.android.models.StickerMessage;
import com.norlavio.android.models.TradeMessage;
import com.norlavio.android.models.TransactionStatus;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.BaseRequest;
import com.norlavio.android.models.api.BaseUser;
import com.norlavio.android.models.api.JsonRequest;
import com.norlavio.android.models.api.ResponseCode;
import com.norlavio.android.models.api.gift.CheersGift;
import com.norlavio.android.models.api.gift.CheersGiftByIdRequest;
import com.norlavio.android.models.api.gift.GiftByIdResponse;
import com.norlavio.android.models.api.gift.GiftType;
import com.norlavio.android.models.api.search.SearchByUserNameRequest;
import com.norlavio.android.models.api.search.SearchByUserNameResponse;
import com.norlavio.android.utils.DownloadHelper;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.UpsertDownloadListener;
import com.norlavio.android.utils.data.GiftProvider;
import com.norlavio.android.utils.data.NotificationProvider;
import com.norlavio.android.utils.data.SharedPreferencesProvider;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.workers.GetConversationByTagAndTradeToken;
import com.norlavio.android.workers.GetProfileNameAsync;
import com.norlavio.android.workers.PersistGiftAsync;
import com.norlavio.android.workers.PersistMessageAsync;
import com.norlavio.android.workers.PersistNotificationAsync;
import com.norlavio.android.workers.PersistTradeStatusAsync;
import com.norlavio.android.workers.PostRequestAsync;
import com.norlavio.android.workers.UpdateConversationAsync;
import com.norlavio.android.workers.UpdateUserProfileAsync;
import com.norlavio.android.workers.UpsertDownloadAsync;
import com.norlavio.android.workers.UpsertProfileNameMappingAsync;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.stanfy.gsonxml.GsonXml;
import com.stanfy.gsonxml.GsonXmlBuilder;
import com.stanfy.gsonxml.XmlParserCreator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.RejectedExecutionException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Smack calls processPacket for each incoming stanza, and every other method in the class is
 * reached from it through the dispatch chain, mostly from asynchronous callbacks rather than on
 * the calling thread.
 */
public class ConversationPacketListener implements StanzaListener {
    private final String TAG = ConversationPacketListener.class.getName();
    /**
     * Receives composing and paused signals and new notifications, and is handed to
     * PersistMessageAsync and to paid downloads; free downloads are started with null in its
     * place.
     */
    private ReceiveMessageListener receiveMessageListener;
    /**
     * Used to construct every background task, to read the screen density for sticker and gift
     * keys, to get the S3 client and to send the local broadcast after a profile rename.
     */
    private Context context;

    public ConversationPacketListener(Context context, ReceiveMessageListener receiveMessageListener) {
        this.context = context;
        this.receiveMessageListener = receiveMessageListener;
    }

    /**
     * Handles headline and normal stanzas. Stanzas without a body, and stanzas whose sender equals
     * the user's stored JID exactly (resource included, unlike processMessage, which strips the
     * resource on both sides), are ignored. A "Birthday Notification" subject carries a JSON body
     * about another user; any other subject is stored as an admin notification using the subject
     * as the profile name and the body as the text.
     */
    private void processHeadline(Message message) {
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        String from = message.getFrom();//jid
        String to = message.getTo();
        String subject = message.getSubject();
        String body = message.getBody();

        if (body != null && !from.equals(userProfile.getJid())) {
            if ("Birthday Notification".equals(subject)) {
                Gson gson = new Gson();
                MessageNotification messageNotification = gson.fromJson(body, MessageNotification.class);
                String owner = userProfile.getUserName();
                String user = messageNotification.getUser();
                // The notification JID is rebuilt from the bare user field, so a user field of
                // "u1" gives "u1@" followed by Constants.IM_HOST. The owner is the local user, not
                // the user whose birthday it is.
                String jid = user + "@" + Constants.IM_HOST;
                String profileName = messageNotification.getProfileName();
                String notificationMessage = messageNotification.getMessage();

                createNotification(jid, owner, profileName, notificationMessage, NotificationType.BIRTHDAY);
            } else {
                // For admin notifications the sender's bare JID and its name part serve as both
                // the JID and the owner.
                String jid = StringHelper.removeClient(from);
                String userName = StringHelper.extractNameFromJid(from);

                createNotification(jid, userName, subject, body, NotificationType.ADMIN);
            }
        }
    }

    /**
     * Builds a Notification whose owner and user name both take the owner argument, then stores it
     * in the background. Only after the database write succeeds is the stored object appended to
     * NotificationProvider's shared list and passed to the listener, so a failed write leaves both
     * untouched.
     */
    private void createNotification(String jid, String owner, String profileName, String message, NotificationType notificationType) {
        Notification notification = new Notification();
        notification.setNotificationType(notificationType);
        notification.setOwner(owner);
        notification.setProfileName(profileName);
        notification.setUserName(owner);
        notification.setJid(jid);
        notification.setMessage(message);

        PersistNotificationAsync task = new PersistNotificationAsync(context, new DatabaseTransactionListener() {
            @Override
            public void onTransactionSuccess(Object object) {
                Notification notification = (Notification) object;

                // The stored object returned by the task is appended, not the local instance built
                // above, and the provider's list is changed in place with no copy.
                List<com.norlavio.android.models.Notification> notificationList = NotificationProvider.getInstance().getNotificationList();

                notificationList.add(notification);

                receiveMessageListener.receiveNotificationSuccess(notification);
            }

            @Override
            public void onTransactionError() {

            }
        });
        // If the pool refuses the task, the notification is neither stored nor shown, and no error
        // is reported.
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, notification);
        } catch (RejectedExecutionException err) {
        }
    }


    /**
     * Checks subjects in a fixed order: transaction status, then profile update, then everything
     * else as a chat message. A null subject always falls through to chat handling. For chat
     * messages the profile name comes from the screen-name extension if present, then from a local
     * mapping keyed by the sender's name, and then from a server search.
     */
    private void processChatPacket(final Message message) {
        if (message.getSubject() != null && message.getSubject().equals(MessageType.TRANSACTION_STATUS.getMessageType())) {
            processTransactionStatusMessage(message);
        } else if (message.getSubject() != null && message.getSubject().equals(MessageType.PROFILE_UPDATED.getMessageType())) {
            processProfileUpdatedMessage(message);
        } else {
            // Returns the screenname attribute of the "cheers:screen-name" extension, or null when
            // the extension or attribute is missing.
            String profileName = hasScreenName(message);

            if(profileName != null) {
                processMessage(message, profileName);
            } else {
                // The name part of the sender JID is the key for both the local mapping lookup and
                // the server search.
                final String username = StringHelper.extractNameFromJid(message.getFrom());

                GetProfileNameAsync task = new GetProfileNameAsync(context, new DatabaseTransactionListener() {
                    @Override
                    public void onTransactionSuccess(Object object) {
                        ProfileNameMapping profileNameMapping = (ProfileNameMapping) object;

                        // A null result means no mapping row exists for this user name; that case
                        // is distinct from a database error.
                        if (profileNameMapping != null) {
                            String profileName = profileNameMapping.getProfileName();
                            processMessage(message, profileName);
                        } else {
                            // With no local mapping the name is fetched from the server. If that
                            // search fails, the user name stands in for the profile name; if it
                            // finds nobody, the message is never processed.
                            searchForUser(username, message);
                        }
                    }

                    // On a lookup error neither path runs, so the message is never stored.
                    @Override
                    public void onTransactionError() {

                    }
                });
                try {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, username);
                } catch (RejectedExecutionException err) {
                }
            }
        }
    }

    /**
     * Stores an incoming chat message under the given profile name. Messages with no body, and
     * messages whose bare sender JID matches the user's own bare JID, are dropped. Subjects other
     * than chat, bundled sticker and gift are attachment types: each one yields an S3 key and
     * bucket, and photo, video and audio also yield a paid flag from the price. The key then
     * decides whether a file must be downloaded. Chat, bundled sticker, gift and null subjects are
     * stored at once with an empty file path.
     */
    private void processMessage(Message message, final String profileName) {
        boolean isPaidTransaction = false;

        UserProfile userProfile;

        userProfile = UserProfileProvider.getInstance().getUserProfile();

        String from = message.getFrom();//jid
        String to = message.getTo();
        String subject = message.getSubject();
        String body = message.getBody();
        final String packetId = message.getStanzaId();

        if (body != null && !StringHelper.removeClient(from).equals(StringHelper.removeClient(userProfile.getJid()))) {
            // A null subject fails the first test and takes the plain-message branch, so it is
            // stored with no attachment.
            if (subject != null && !MessageType.CHAT.getMessageType().equals(subject) && !MessageType.STICKER_BUNDLED.getMessageType().equals(subject) && !MessageType.GIFT.getMessageType().equals(subject)) {
                String key;
                String bucketName;

                if (MessageType.STICKER_ADDITIONAL.getMessageType().equals(subject)) {
                    Gson gson = new Gson();
                    StickerMessage stickerMessage = gson.fromJson(body, StickerMessage.class);

                    // Converts the display's density factor into a Density whose name selects the
                    // drawable folder inside the sticker key.
                    Density density = Density.getDensity(context.getResources().getDisplayMetrics().density);

                    // If the density name were "xhdpi", pack "p1" and sticker name "s.png", the
                    // key would be "android/drawable-xhdpi/p1/s.png" in the common bucket.
                    key = "android/drawable-" + density.getName() + "/" + stickerMessage.getPack() + "/" + stickerMessage.getName();
                    bucketName = AWSConstants.COMMON_BUCKET_NAME;
                } else if (MessageType.PHOTO.getMessageType().equals(subject)) {
                    Gson gson = new Gson();
                    TradeMessage tradeMessage = gson.fromJson(body, TradeMessage.class);

                    // Any price above zero marks the download as paid; a price of zero or below
                    // takes the free path. Video and audio below use the same rule.
                    if (tradeMessage.getPrice() > 0) {
                        isPaidTransaction = true;
                    } else {
                        isPaidTransaction = false;
                    }

                    key = tradeMessage.getKey();
                    // Photo, video, audio and location attachments use the key from the message
                    // body and the bucket chosen by StringHelper; only additional stickers use the
                    // common bucket.
                    bucketName = StringHelper.getBucketName();
                } else if (MessageType.VIDEO.getMessageType().equals(subject)) {
                    Gson gson = new Gson();
                    TradeMessage tradeMessage = gson.fromJson(body, TradeMessage.class);

                    if (tradeMessage.getPrice() > 0) {
                        isPaidTransaction = true;
                    } else {
                        isPaidTransaction = false;
                    }

                    key = tradeMessage.getKey();
                    bucketName = StringHelper.getBucketName();
                } else if (MessageType.AUDIO.getMessageType().equals(subject)) {
                    Gson gson = new Gson();
                    TradeMessage tradeMessage = gson.fromJson(body, TradeMessage.class);

                    if (tradeMessage.getPrice() > 0) {
                        isPaidTransaction = true;
                    } else {
                        isPaidTransaction = false;
                    }

                    key = tradeMessage.getKey();
                    bucketName = StringHelper.getBucketName();
                } else if (MessageType.LOCATION.getMessageType().equals(subject)) {
                    Gson gson = new Gson();
                    LocationMessage locationMessage = gson.fromJson(body, LocationMessage.class);

                    // A location message has no price, so it always takes the free download path.
                    key = locationMessage.getKey();
                    bucketName = StringHelper.getBucketName();
                } else {
                    // Any other non-null subject throws from here. Nothing is stored for the
                    // message, and the exception reaches whichever caller or callback invoked
                    // processMessage.
                    throw new RuntimeException("Subject not supported");
                }

                // A key with a ".." path segment makes the message drop silently with nothing
                // stored. A null key skips this check and is passed as is to getDownloadedFile.
                if (key != null && hasParentSegment(key)) {
                    return;
                }

                // Maps the key to its local path; whether that file exists decides between reusing
                // it and downloading it.
                final File file = DownloadHelper.getDownloadedFile(context, key);
                final String finalKey = key;
                final String finalBucketName = bucketName;
                final Message finalMessage = message;

                // Nothing is downloaded when the file is already on disk; the message is then
                // stored with the existing file path.
                if (!file.exists()) {
                    // The paid path does not store the message here; it passes the profile name
                    // and listener to the download manager. The free path stores the conversation
                    // first and then starts the download without either of them.
                    if (isPaidTransaction) {
                        downloadPaidAttachments(finalMessage, file, profileName, finalBucketName, finalKey);
                    } else {
                        downloadAttachments(finalMessage, file, profileName, finalBucketName, finalKey);
                    }
                } else {
                    // Stored with status "Pending" and the existing path; persistReceived then
                    // marks the delivery as "Received".
                    persistReceived(Conversation.generateConversation(finalMessage, "Pending", profileName, file.getPath(), true), from, packetId);
                }

            } else {
                // For a gift, the key field of the body is the numeric gift id. A non-numeric key
                // makes new Long throw NumberFormatException before the message is stored.
                if (MessageType.GIFT.getMessageType().equals(subject)) {
                    Gson gson = new Gson();
                    TradeMessage tradeMessage = gson.fromJson(message.getBody(), TradeMessage.class);

                    CheersGift cheersGift = new CheersGift();
                    cheersGift.setGiftId(new Long(tradeMessage.getKey()));

                    // Only gifts missing from the provider's set are fetched. The fetch runs
                    // alongside the storage step below, so the message is stored without waiting
                    // for the gift.
                    if (!GiftProvider.getInstance().getCheersGiftSet().contains(cheersGift)) {
                        getGiftById(String.valueOf(cheersGift.getGiftId()));
                    }
                }

                // Plain chat, bundled sticker, gift and null-subject messages all become "Pending"
                // conversations with an empty file path.
                final Conversation conversation = Conversation.generateConversation(message, "Pending", profileName, "", true);

                persistReceived(conversation, from, packetId);
            }
        }
    }

    /**
     * Stores the conversation and, only after that write succeeds, updates the row for this sender
     * and stanza id to "Received", so the update never runs against a row that was not stored. A
     * storage error stops the chain.
     */
    private void persistReceived(Conversation conversation, final String from, final String packetId) {
        PersistMessageAsync task = new PersistMessageAsync(context, receiveMessageListener, new DatabaseTransactionListener() {
            @Override
            public void onTransactionSuccess(Object object) {
                updateDeliveryStatus(from, packetId, "Received");
            }

            @Override
            public void onTransactionError() {

            }
        });

        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, conversation);
        } catch (RejectedExecutionException err) {
        }
    }

    /**
     * Splits on both forward and back slashes and looks for a segment exactly equal to "..". For
     * example "a/../b" gives segments "a", "..", "b" and returns true, while "a..b/c" returns
     * false because "a..b" is not a parent segment.
     */
    private boolean hasParentSegment(String key) {
        for (String segment : key.split("[/\\\\]")) {
            if (segment.equals("..")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the server for the user by name. On success the message is handled with the server's
     * profile name, and the mapping from user name to profile name is then saved so later messages
     * from this user resolve from the local lookup in processChatPacket. On request failure the
     * user name itself is used as the profile name.
     */
    private void searchForUser(final String username, final Message message) {
        SearchByUserNameRequest searchRequest = SearchByUserNameRequest.generateRequest(username);

        JsonRequest jsonRequest = JsonRequest.generateSearchUserByUserNameRequest(searchRequest);

        PostRequestAsync task = new PostRequestAsync(context, new PostRequestListener() {
            @Override
            public void onRequestSuccess(String response) {
                if(response != null) {
                    Gson gson = new Gson();
                    SearchByUserNameResponse searchResponse = gson.fromJson(response, SearchByUserNameResponse.class);

                    // The constant is on the left, so a missing response code counts as failure
                    // rather than throwing; a failed or empty search drops the message.
                    if (ResponseCode.SUCCESSFUL.getResponseCode().equals(searchResponse.getResponseCode()) && searchResponse.getUser() != null) {

                        BaseUser baseUser = searchResponse.getUser();

                        String profileName = baseUser.getProfileName();

                        processMessage(message, profileName);

                        UpsertProfileNameMappingAsync task = new UpsertProfileNameMappingAsync(context);

                        try {
                            // This upsert is queued after processMessage has already started, so
                            // the message does not wait for the mapping to be stored.
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ProfileNameMapping(username, profileName));
                        } catch (RejectedExecutionException err) {
                        }
                    }
                }
            }

            @Override
            public void onRequestFailure() {
                processMessage(message, username);
            }
        });

        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);
        } catch (RejectedExecutionException err) {
        }
    }

    /**
     * Updates the stored delivery status for a sender and stanza id in the background. On success
     * the change is copied into the in-memory conversation list and a thread-update event is
     * broadcast, but only if a matching entry was found there.
     */
    private void updateDeliveryStatus(final String fromJid, String receiptId, String status) {
        UpdateConversationAsync task = new UpdateConversationAsync(context, new MessagingConversationListener() {
            @Override
            public void deliveryStatusUpdateSuccess(Conversation conversation) {
                List<Conversation> conversationList = ConversationProvider.getInstance().getConversationList();

                boolean found = false;
                // The scan starts at the end of the list and stops at the first match, so when
                // packet ids repeat only the last matching entry is updated. Entries with a null
                // packet id throw NullPointerException, which is caught so the scan goes on.
                for (int i = conversationList.size() - 1; i >= 0; i--) {
                    try {
                        Conversation currentItem = conversationList.get(i);

                        if (currentItem.getPacketId().equals(conversation.getPacketId())) {
                            currentItem.setStatus(conversation.getStatus());

                            found = true;

                            break;
                        }

                    } catch (NullPointerException npe) {
                    }
                }

                if(found) {
                    ConversationProvider.getInstance().broadcastConversationThreadUpdateEvent();
                }
            }

            @Override
            public void deliveryStatusUpdateError() {

            }
        });

        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fromJid, receiptId, status);
        } catch (RejectedExecutionException err) {
        }
    }

    /**
     * Handles a trade-status message whose JSON body names the sender, status, trade token and
     * details. The stored conversation for that sender and token is loaded first, and nothing
     * happens if none exists. Most statuses are saved with the details as received. The two
     * download-failure statuses with empty details append a GMT-stamped line to the stored
     * details. NOT_SUPPORTED always appends a local-time line. QUERY does not write anything but
     * answers the sender with the stored status. Any other status is ignored.
     */
    private void processTransactionStatusMessage(Message message) {
        Gson gson = new Gson();
        CheersStatusMessage cheersStatusMessage = gson.fromJson(message.getBody(), CheersStatusMessage.class);

        final String from = cheersStatusMessage.getFrom();
        final String status = cheersStatusMessage.getStatus();
        final String token = cheersStatusMessage.getToken();
        final String details = cheersStatusMessage.getDetails();

        GetConversationByTagAndTradeToken task = new GetConversationByTagAndTradeToken(context, new DatabaseTransactionListener() {
            @Override
            public void onTransactionSuccess(Object object) {
                Conversation conversation = (Conversation) object;

                if (conversation != null) {
                    // This formatter and date are used only by the NOT_SUPPORTED branch, which
                    // stamps in the device's default time zone.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    Date currentDate = new Date();

                    if (status.equals(TransactionStatus.OFFER_ACCEPTED.getName())) {
                        updateStatus(from, status, token, details);
                    } else if (status.equals(TransactionStatus.DATA_TRANSFERRING.getName())) {
                        updateStatus(from, status, token, details);
                    } else if (status.equals(TransactionStatus.TRADE_COMPLETE.getName())) {
                        updateStatus(from, status, token, details);
                    } else if (status.equals(TransactionStatus.OFFER_DECLINED.getName())) {
                        updateStatus(from, status, token, details);
                    } else if (status.equals(TransactionStatus.DOWNLOAD_FAILED.getName())) {
                        // Empty details mean the sender supplied no text, so a timestamped line is
                        // built locally. Null details throw NullPointerException here, and no
                        // update is made.
                        if (details.equals("")) {
                            SimpleDateFormat sdfUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            sdfUTC.setTimeZone(TimeZone.getTimeZone("GMT"));

                            Date currentDateUTC = new Date();

                            String date = sdfUTC.format(currentDateUTC);

                            // With stored details T and a GMT time D, the saved details become T +
                            // " (UTC)Download failed\n" + D + "\n\n", keeping the earlier history
                            // in front.
                            String updatedDetails = conversation.getTradeDetails() + " (UTC)Download failed\n" + date + "\n\n";

                            updateStatus(from, status, token, updatedDetails);
                        } else {
                            updateStatus(from, status, token, details);
                        }
                    } else if (status.equals(TransactionStatus.DOWNLOAD_FAILED_AMAZON_SERVICE.getName())) {
                        if (details.equals("")) {
                            SimpleDateFormat sdfUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            sdfUTC.setTimeZone(TimeZone.getTimeZone("GMT"));

                            Date currentDateUTC = new Date();

                            String date = sdfUTC.format(currentDateUTC);

                            // Same shape as the download-failed case, but the appended label is
                            // "(UTC)Trade failed".
                            String updatedDetails = conversation.getTradeDetails() + " (UTC)Trade failed\n" + date + "\n\n";

                            updateStatus(from, status, token, updatedDetails);
                        } else {
                            updateStatus(from, status, token, details);
                        }
                    } else if (status.equals(TransactionStatus.NOT_SUPPORTED.getName())) {
                        // The incoming details are ignored. The line has no "(UTC)" label, uses
                        // local time and ends with a single newline, unlike the download-failure
                        // branches.
                        String updatedDetails = conversation.getTradeDetails() + "Trade failed\n" + sdf.format(currentDate) + "\n";

                        updateStatus(from, status, token, updatedDetails);
                    } else if (status.equals(TransactionStatus.TRADE_FAILED.getName())) {
                        updateStatus(from, status, token, details);
                    } else if (status.equals(TransactionStatus.QUERY.getName())) {
                        if (conversation != null) {
                            // The stored trade status picks which IQ is sent back to the sender's
                            // bare JID, always carrying the stored details, so the other side can
                            // resynchronise.
                            String currentTradeStatus = conversation.getTradeStatus();

                            if (currentTradeStatus.equals(TransactionStatus.OFFER_ACCEPTED.getName())) {
                                TransactionStatusSender.sendAcceptedIQ(StringHelper.removeClient(from), token, conversation.getTradeDetails());
                            } else if (currentTradeStatus.equals(TransactionStatus.DATA_TRANSFERRING.getName())) {
                                TransactionStatusSender.sendTransferringIQ(StringHelper.removeClient(from), token, conversation.getTradeDetails());
                            } else if (currentTradeStatus.equals(TransactionStatus.TRADE_COMPLETE.getName())) {
                                TransactionStatusSender.sendTradeCompleteIQ(StringHelper.removeClient(from), token, conversation.getTradeDetails());
                            } else if (currentTradeStatus.equals(TransactionStatus.OFFER_DECLINED.getName())) {
                                TransactionStatusSender.sendDeclinedIQ(StringHelper.removeClient(from), token, conversation.getTradeDetails());
                            } else if (currentTradeStatus.equals(TransactionStatus.DOWNLOAD_FAILED.getName())) {
                                TransactionStatusSender.sendDownloadFailedIQ(StringHelper.removeClient(from), token, conversation.getTradeDetails());
                            } else if (currentTradeStatus.equals(TransactionStatus.TRADE_FAILED.getName())) {
                                TransactionStatusSender.sendTradeFailedIQ(StringHelper.removeClient(from), token, conversation.getTradeDetails());
                            }  else if (currentTradeStatus.equals(TransactionStatus.OFFER_SENT.getName())) {
                                //do nothing
                            } else {
                                // Any stored status not matched above, such as
                                // DOWNLOAD_FAILED_AMAZON_SERVICE or NOT_SUPPORTED, is reported
                                // back as trade failed.
                                TransactionStatusSender.sendTradeFailedIQ(StringHelper.removeClient(from), token, conversation.getTradeDetails());
                            }
                        }
                    }
                }
            }

            @Override
            public void onTransactionError() {

            }
        });
        try {
            // The lookup uses the sender named inside the JSON body, not the stanza's from
            // address.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, from, token);
        } catch (RejectedExecutionException err) {
        }
    }

    /**
     * Applies a profile rename to the shared in-memory user profile at once, before the database
     * write. If the write fails, the in-memory name stays changed and no broadcast is sent; if it
     * succeeds, the "profile_name_updated" local broadcast is sent.
     */
    private void processProfileUpdatedMessage(Message message) {
        Gson gson = new Gson();
        ProfileNameUpdated profileNameUpdated = gson.fromJson(message.getBody(), ProfileNameUpdated.class);

        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();

        userProfile.setProfileName(profileNameUpdated.getNewProfileName());

        UpdateUserProfileAsync task = new UpdateUserProfileAsync(context, new DatabaseTransactionListener() {
            @Override
            public void onTransactionSuccess(Object object) {
                Intent intent = new Intent("profile_name_updated");

                // sendBroadcastSync calls the registered receivers before it returns, so they run
                // inside this success callback.
                LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
            }

            @Override
            public void onTransactionError() {

            }
        });

        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userProfile);
        } catch (RejectedExecutionException err) {
        }
    }

    /**
     * Saves a new trade status and details, stamped with the current local time. The task gets its
     * arguments in the order from, token, status, details, date, which differs from this method's
     * parameter order. On success the last in-memory conversation with the same trade token takes
     * the new trade status, and a thread-update event is always broadcast, found or not.
     */
    private void updateStatus(final String finalFrom, final String finalStatus, final String finalToken, final String finalDetails) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date currentDate = new Date();
        final String date = sdf.format(currentDate);

        PersistTradeStatusAsync task = new PersistTradeStatusAsync(context, new DatabaseTransactionListener() {
            @Override
            public void onTransactionSuccess(Object object) {
                Conversation updatedConversation = (Conversation) object;
                ConversationProvider provider = ConversationProvider.getInstance();

                List<Conversation> conversationList = provider.getConversationList();

                for (int i = conversationList.size() - 1; i >= 0; i--) {
                    try {
                        Conversation currentItem = conversationList.get(i);

                        // Entries with a null trade token throw NullPointerException, which the
                        // catch below absorbs so the scan continues toward the front of the list.
                        if (currentItem.getTradeToken().equals(updatedConversation.getTradeToken())) {
                            currentItem.setTradeStatus(updatedConversation.getTradeStatus());

                            break;
                        }

                    } catch (NullPointerException npe) {
                    }
                }

                provider.broadcastConversationThreadUpdateEvent();
            }

            @Override
            public void onTransactionError() {

            }
        });
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, finalFrom, finalToken, finalStatus, finalDetails, date);
        } catch (RejectedExecutionException err) {
        }
    }

    /**
     * Fetches a gift's metadata by id and, when present, stores it, lists and downloads its asset
     * files, and adds it to the provider's set. When BaseRequest.generateRequest returns null, no
     * request is sent. Any exception while handling the response, including a null gift type or
     * category, is caught and stops the rest of the handling, so the gift is then neither stored
     * nor added to the set.
     */
    private void getGiftById(String stringId) {
        BaseRequest baseRequest = BaseRequest.generateRequest();

        if (baseRequest != null) {
            CheersGiftByIdRequest cheersGiftByIdRequest = new CheersGiftByIdRequest(baseRequest, stringId);

            JsonRequest jsonRequest = JsonRequest.generateGiftByIdRequest(cheersGiftByIdRequest);

            PostRequestAsync task = new PostRequestAsync(context, new PostRequestListener() {
                @Override
                public void onRequestSuccess(String response) {
                if (response != null) {
                    Gson gson = new Gson();
                    try {
                        GiftByIdResponse giftByIdResponse = gson.fromJson(response, GiftByIdResponse.class);

                        Density density = Density.getDensity(context.getResources().getDisplayMetrics().density);


                        if (giftByIdResponse.getCheersGift() != null) {
                            CheersGift cheersGift = giftByIdResponse.getCheersGift();

                            // Gifts of the LOCAL type are flagged do-not-touch; every other type,
                            // including one whose name differs only in case, is not.
                            if (cheersGift.getGiftType().equals(GiftType.LOCAL.getName())) {
                                cheersGift.setDoNotTouch(true);
                            } else {
                                cheersGift.setDoNotTouch(false);
                            }

                            PersistGiftAsync task = new PersistGiftAsync(context);

                            try {
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cheersGift);
                            } catch (RejectedExecutionException err) {
                            }

                            String categoryName = cheersGift.getCheersGiftCategory().getCategoryName();

                            // With category "c", density name "hdpi" and file name "g" the prefix
                            // is "c/android/hdpi/g/". The trailing slash limits the listing to
                            // objects inside that folder.
                            String key = categoryName + "/android/" + density.getName() + "/" + cheersGift.getFileName() + "/";

                            loadGiftObjects(context, AWSConstants.GIFTS_BUCKET_NAME, key, cheersGift);

                            // The gift joins the set while its files are still being listed;
                            // LoadGiftObjectsAsync takes it out again if the listing fails, so a
                            // later gift message with the same id fetches it again.
                            GiftProvider.getInstance().addGiftToSet(cheersGift);
                        }
                    } catch (Exception e) {

                    }
                }
            }

                @Override
                public void onRequestFailure() {

                }
            });

            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);
            } catch (RejectedExecutionException err) {
            }
        }
    }

    /**
     * Passes the bucket and key prefix as the task's two parameters, in the order doInBackground
     * reads them.
     */
    private void loadGiftObjects(Context context, String bucketName,String key, CheersGift cheersGift) {
        LoadGiftObjectsAsync task = new LoadGiftObjectsAsync(context, cheersGift);
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bucketName, key);
        } catch (RejectedExecutionException err) {
        }
    }

    /**
     * Entry point for every stanza. It assumes the stanza is a Message, because the cast throws
     * for any other stanza type.
     */
    @Override
    public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
        Message message = (Message) packet;

        String from = StringHelper.extractNameFromJid(message.getFrom());
        String to = StringHelper.extractNameFromJid(message.getTo());
        String owner = UserProfileProvider.getInstance().getUserProfile().getUserName();

        // Compares only the name parts of the JIDs, so a copy of the user's own message delivered
        // to another of the user's clients is ignored, as is anything not addressed to the user.
        if (!from.equals(owner) && to.equals(owner)) {
            if (message.getType().equals(Message.Type.chat)) {
                // A chat stanza with no body carries only a chat state. It is reported only when
                // its sender matches the "user_on_chat" preference, which defaults to an empty
                // string.
                if (message.getBodies().isEmpty()) {
                    String userOnChat = SharedPreferencesProvider.getInstance().getSharedPreferences().getString("user_on_chat", "");

                    if (userOnChat.equals(from)) {
                        // States are found by substring search of the serialized stanza, with
                        // composing checked before paused; active, inactive and gone states
                        // produce no callback.
                        if (message.toString().contains(ChatState.composing.name())) {
                            receiveMessageListener.receivedComposingState();

                        } else if (message.toString().contains(ChatState.paused.name())) {
                            receiveMessageListener.receivedPausedState();
                        }
                    }
                } else {
                    processChatPacket(message);
                }
            } else if (message.getType().equals(Message.Type.headline) || message.getType().equals(Message.Type.normal)) {
                // Headline and normal stanzas share one handler; error and groupchat stanzas are
                // ignored.
                processHeadline(message);
            }
        }
    }

    /**
     * Records an initial download entry built from the key, message type, owner user name and
     * stanza id. Once it is stored, a PAID_INIT download starts with the profile name and
     * listener, which the download manager receives so it can handle the message later. If the
     * upsert fails, nothing further happens and the message stays unstored.
     */
    private void downloadPaidAttachments(final Message message, final File file, final String profileName, final String finalBucketName, final String finalKey) {
        CheersDownload cheersDownload = CheersDownload.generateInitial(finalKey, MessageType.getMessageType(message.getSubject()), UserProfileProvider.getInstance().getUserProfile().getUserName(), message.getStanzaId());

        UpsertDownloadAsync task = new UpsertDownloadAsync(context, new UpsertDownloadListener() {
            @Override
            public void onUpsertSuccess(CheersDownload processedDownload) {
                AmazonS3Client amazonS3Client = AuthenticationUtils.getS3Client(context);

                AttachmentsDownloadManager.startDownload(context, profileName, finalBucketName, processedDownload.getKey(), null, null, amazonS3Client, processedDownload, CheersDownloadType.PAID_INIT, message, receiveMessageListener, null, file);
            }

            @Override
            public void onUpsertError() {

            }
        });
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cheersDownload);
        } catch (RejectedExecutionException err) {
        }
    }

    /**
     * Runs three steps in strict order: store the "Pending" conversation with its target file
     * path, upsert the initial download entry, then start a FREE download into that file. Each
     * step starts only from the previous step's success callback, so a failure at any point
     * silently ends the chain. A stored message can therefore exist without a download.
     */
    private void downloadAttachments(final Message message, final File file, final String profileName, final String finalBucketName, final String finalKey) {
        final Conversation conversation = Conversation.generateConversation(message, "Pending", profileName, file.getPath(), true);

        PersistMessageAsync task = new PersistMessageAsync(context, receiveMessageListener, new DatabaseTransactionListener() {
            @Override
            public void onTransactionSuccess(Object object) {
                CheersDownload cheersDownload = CheersDownload.generateInitial(finalKey, MessageType.getMessageType(message.getSubject()), UserProfileProvider.getInstance().getUserProfile().getUserName(), message.getStanzaId());

                UpsertDownloadAsync task = new UpsertDownloadAsync(context, new UpsertDownloadListener() {
                    @Override
                    public void onUpsertSuccess(CheersDownload processedDownload) {
                        AmazonS3Client amazonS3Client = AuthenticationUtils.getS3Client(context);

                        AttachmentsDownloadManager.startDownload(context, null, finalBucketName, processedDownload.getKey(), null, null, amazonS3Client, processedDownload, CheersDownloadType.FREE, message, null, null, file);
                    }

                    @Override
                    public void onUpsertError() {

                    }
                });
                try {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cheersDownload);
                } catch (RejectedExecutionException err) {
                }
            }

            @Override
            public void onTransactionError() {

            }
        });
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, conversation);
        } catch (RejectedExecutionException err) {
        }
    }

    // Reads the sender's profile name from the screen-name extension, or returns null if absent
    private String hasScreenName(Message message) {
        // Stays null unless the extension is present and its screenname attribute can be read.
        String screenname = null;

        if(message.hasExtension("screenname", "cheers:screen-name")) {
            ExtensionElement packetExtension = message.getExtension("screenname", "cheers:screen-name");

            // GsonXml needs a way to create XML pull parsers; a failure to create one is rethrown
            // unchecked and aborts message handling.
            XmlParserCreator parserCreator = new XmlParserCreator() {
                @Override
                public XmlPullParser createParser() {
                    try {
                        return XmlPullParserFactory.newInstance().newPullParser();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            };

            GsonXml gsonXml = new GsonXmlBuilder()
                    .setXmlParserCreator(parserCreator)
                    .create();

            // The extension is serialized back to XML and mapped onto ScreenName, whose
            // "@screenname" field reads the element's attribute.
            final ScreenName group = gsonXml.fromXml(packetExtension.toXML().toString(), ScreenName.class);

            // A null mapping result would throw NullPointerException here; it is caught, and null
            // is returned as if the extension were missing.
            try {
                screenname = group.getScreenname();
            } catch (Exception e) {
            }
        }

        return screenname;
    }

    /**
     * Lists the objects under a key prefix in the background and, back on the UI thread, starts
     * one gift download for each object key, reusing the S3 client created in doInBackground. A
     * failure sets the failed flag, which removes the gift from the provider's set so it can be
     * fetched again.
     */
    private class LoadGiftObjectsAsync extends AsyncTask<String, Void, List<String>> {
        private Context context;
        private CheersGift cheersGift;
        private AmazonS3Client amazonS3Client;
        private String bucketName;
        private String key;
        private boolean failed;

        public LoadGiftObjectsAsync(Context context, CheersGift cheersGift) {
            super();

            this.context = context;
            this.cheersGift = cheersGift;
        }

        @Override
        protected List<String> doInBackground(String... params) {
            List<String> keys = new ArrayList<>();

            try {
                amazonS3Client = AuthenticationUtils.getS3Client(context);

                bucketName = params[0];
                key = params[1];

                // Only the first page of the listing is read, so at most the service's per-request
                // limit (1000 keys by default) is considered.
                ObjectListing objectListing = amazonS3Client.listObjects(bucketName, key);

                List<S3ObjectSummary> objectSummaryList = objectListing.getObjectSummaries();

                for (S3ObjectSummary o : objectSummaryList) {
                    // Keys ending in "/" are folder placeholders with no content and are skipped.
                    if(!o.getKey().endsWith("/")) {
                        keys.add(o.getKey());
                    }
                }
            } catch (Exception e) {
                // Keys collected before the failure stay in the list and are still downloaded in
                // onPostExecute, even though the gift is removed from the set.
                failed = true;
            }

            return keys;
        }

        @Override
        protected void onPostExecute(List<String> list) {
            if (failed) {
                // Removal lets a later gift message with this id miss the set check in
                // processMessage and fetch the gift again.
                GiftProvider.getInstance().removeGiftFromSet(cheersGift);
            }
            if(!list.isEmpty()) {
                for (String key : list) {
                    // Each object key is downloaded separately from the gifts bucket, sharing one
                    // client and the same gift record.
                    GiftDownloadManager.startDownload(context, AWSConstants.GIFTS_BUCKET_NAME, key, cheersGift, amazonS3Client);
                }
            }
        }
    }

    /**
     * Target type for GsonXml when reading the screen-name extension. The "@" prefix in the
     * serialized name marks an XML attribute rather than a child element.
     */
    private class ScreenName {
        @SerializedName("@screenname")
        private String screenname;

        public String getScreenname() {
            return screenname;
        }

        public void setScreenname(String screenname) {
            this.screenname = screenname;
        }
    }

}
