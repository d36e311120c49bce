package com.norlavio.android.messaging;

import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.services.s3.AmazonS3Client;
import com.google.gson.JsonObject;
import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.Pictures;
import com.norlavio.android.R;
import com.norlavio.android.Session;
import com.norlavio.android.aws.utils.AuthenticationUtils;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.messaging.contacts.ContactsActivity;
import com.norlavio.android.messaging.conversation.MessagingConversationActivity;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.models.Conversations;
import com.norlavio.android.utils.DatabaseHelper;
import com.norlavio.android.utils.data.SuggestedContactsResultProvider;
import com.norlavio.android.utils.xmpp.ChatProvider;
import com.norlavio.android.utils.xmpp.ContactProvider;
import com.norlavio.android.utils.xmpp.ConversationProvider;
import com.norlavio.android.utils.xmpp.ConversationsProvider;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Two accounts on the local servers for the chat, media, trade and gift tests: the app runs as one
 * (one app start per account, as on two devices sharing nothing but the servers); the other is a
 * Smack client in the test (Accounts.xmpp).
 */
public class Peers {

    /** A message as the app sends one: the subject names its kind, with a receipt request. */
    public static Message message(Accounts to, String subject, String body) {
        Message message = new Message(Accounts.jid(to), Message.Type.chat);
        message.setSubject(subject);
        message.setBody(body);
        DeliveryReceiptRequest.addTo(message);
        return message;
    }

    /** The body of a free attachment as the app sends it. */
    public static String free(String key) {
        JsonObject body = new JsonObject();
        body.addProperty("key", key);
        body.addProperty("price", 0.0);
        body.addProperty("token", "");
        body.addProperty("transactionId", "");
        body.addProperty("transactionStatus", "free");
        return body.toString();
    }

    /**
     * Starts the app as a new process would (no connection or lists left from an earlier test in
     * this JVM), on a device with its storage mounted, past the introduction, and logs in as the
     * account; waits until it is on XMPP.
     */
    public static AppDriver login(Accounts account) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Session.endProcess();
        ChatProvider.getInstance().setChat(null);
        ConversationsProvider.getInstance().getConversationsList().clear();
        ConversationProvider.getInstance().getConversationList().clear();
        ContactProvider.getInstance().clearValues();
        SuggestedContactsResultProvider.getInstance().getSearchResults().clear();
        return Session.logIn(account);
    }

    /** Opens the conversation listed first on the Messages tab, past the send-gift tutorial. */
    public static MessagingConversationActivity openConversation(AppDriver app) throws Exception {
        final ListView list = messagesTab(app, (MainActivity) app.current());
        app.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20000);
        MessagingConversationActivity screen = open(app, list, 0);
        app.run(1000);
        return screen;
    }

    /** Messages with the subject, e.g. "photo" or "transaction_status". */
    public static StanzaFilter subject(final String subject) {
        return new StanzaFilter() {
            public boolean accept(Stanza stanza) {
                return stanza instanceof Message && subject.equals(((Message) stanza).getSubject());
            }
        };
    }

    /**
     * The seller's side of an offer, as the app makes one: the trade started at the backend, the
     * full photo and its preview uploaded under the buyer's key, then the message with the token.
     */
    public static String offer(XMPPTCPConnection phone, Accounts seller, Accounts buyer, File picture, double price) throws Exception {
        JsonObject request = Accounts.identity(seller);
        request.addProperty("recipientUserName", buyer.userName);
        request.addProperty("freezeAmount", price);
        return offer(phone, seller, buyer, picture, price, Accounts.post("trades/initiate/photo", request).get("token").getAsString());
    }

    /** An offer with the given trade token, whether or not the backend knows it. */
    public static String offer(XMPPTCPConnection phone, Accounts seller, Accounts buyer, File picture, double price, String token) throws Exception {
        String key = buyer.userName + "/received/" + picture.getName();
        s3().putObject("example-bucket.users", key, picture);
        String preview = key.replace(".jpg", "_preview.jpg");
        s3().putObject("example-bucket.users", preview, Pictures.photo(Color.GRAY));
        JsonObject body = new JsonObject();
        body.addProperty("key", preview);
        body.addProperty("price", price);
        body.addProperty("token", token);
        body.addProperty("transactionId", "1");
        body.addProperty("transactionStatus", "offer_sent");
        phone.sendStanza(message(buyer, "photo", body.toString()));
        return token;
    }

    /** The conversation's newest row as the list shows it. */
    public static View row(AppDriver app, MessagingConversationActivity screen) throws Exception {
        app.run(300);
        ListView rows = (ListView) screen.findViewById(R.id.conversationList);
        return rows.getChildAt(rows.getChildCount() - 1);
    }

    /**
     * Activates the account's wallet at level 1 (KYC details, reviewed by the backend after
     * REVIEW_SECONDS, 1 in the test runs) and, for a positive amount, tops it up as the payment
     * page server and the app's report of the payment do.
     */
    public static void fundWallet(Accounts account, double amount) throws Exception {
        JsonObject kyc = Accounts.identity(account);
        kyc.add("kycRequirement", new JsonObject());
        Accounts.post("kyc/update", kyc);
        Thread.sleep(1500);
        if (amount > 0) {
            JsonObject payment = new JsonObject();
            payment.addProperty("transactionId", "T" + System.nanoTime());
            payment.addProperty("userName", account.userName);
            payment.addProperty("amount", amount);
            payment.addProperty("type", "topup");
            Accounts.post("payments/register-transaction", payment);
            Accounts.post("payments/topup", payment);
        }
    }

    /** The balance the backend keeps for the account, e.g. "25.00". */
    public static String balance(Accounts account) throws Exception {
        return Accounts.post("wallet/get", Accounts.identity(account)).get("availableBalance").getAsString();
    }

    /** A client of the local S3 server, as the app builds it. */
    public static AmazonS3Client s3() {
        return AuthenticationUtils.getS3Client(RuntimeEnvironment.getApplication());
    }

    /** A client of the S3 server at the endpoint. */
    public static AmazonS3Client s3(String endpoint) {
        AmazonS3Client client = s3();
        client.setEndpoint(endpoint);
        return client;
    }

    /** Runs the app until the open conversation's newest message is of the kind and in the status; returns it. */
    public static Conversation awaitLast(AppDriver app, final String subject, final String status) throws Exception {
        final List<Conversation> list = ConversationProvider.getInstance().getConversationList();
        app.runUntil(() -> {
            Conversation last = list.isEmpty() ? null : list.get(list.size() - 1);
            return last != null && subject.equals(last.getSubject()) && status.equals(last.getStatus());
        }, 20000);
        return list.get(list.size() - 1);
    }

    /** A chat message as the app sends one: subject "chat", a receipt request, no screen-name stamp. */
    public static Message text(Accounts to, String body) {
        return message(to, "chat", body);
    }

    /** The same, in a chat thread of the sender's (a client starts one with each chat it opens). */
    public static Message text(Accounts to, String body, String thread) {
        Message message = text(to, body);
        message.setThread(thread);
        return message;
    }

    /** Taps the Messages tab of the main screen and opens the conversation with the contact. */
    public static MessagingConversationActivity openConversation(AppDriver app, MainActivity main, final String profileName)
            throws Exception {
        final ListView list = messagesTab(app, main);
        final int[] position = {-1};
        app.runUntil(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (profileName.equals(((Conversations) list.getAdapter().getItem(i)).getProfileName())) {
                    position[0] = i;
                }
            }
            return position[0] >= 0;
        }, 20000);
        return open(app, list, position[0]);
    }

    /** Taps the list's row; the send-gift tutorial covers a first conversation until it is dismissed. */
    private static MessagingConversationActivity open(AppDriver app, ListView list, int position) throws Exception {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        MessagingConversationActivity screen = app.until(MessagingConversationActivity.class, 5000);
        View gotIt = screen.findViewById(R.id.tutorialGotIt);
        if (gotIt != null) {
            gotIt.performClick();
        }
        return screen;
    }

    /** Taps the Messages tab of the main screen; returns the conversations list it shows. */
    public static ListView messagesTab(AppDriver app, MainActivity main) throws Exception {
        main.findViewById(R.id.buttonMessages).performClick();
        app.run(200);
        return (ListView) main.findViewById(R.id.conversationsList);
    }

    /**
     * Opens the contacts screen with the Messages tab's compose action, once the app has taken in
     * its roster contacts.
     */
    public static ContactsActivity openContacts(AppDriver app, MainActivity main, final int rosterContacts) throws Exception {
        app.runUntil(() -> ContactProvider.getInstance().getBaseUserList().size() == rosterContacts, 20000);
        messagesTab(app, main);
        shadowOf(main).clickMenuItem(R.id.action_compose);
        return app.until(ContactsActivity.class, 5000);
    }

    /** Runs the app until it has stored the number of messages from the sender in the owner's conversations. */
    public static void awaitStored(AppDriver app, final Accounts owner, final Accounts sender, final int count) throws Exception {
        final DatabaseHelper database = new DatabaseHelper(RuntimeEnvironment.getApplication());
        app.runUntil(() -> database.getConversationsByTag(Accounts.jid(sender), owner.userName).size() == count, 20000);
    }

    /** True once the view shows the text. */
    public static Callable<Boolean> shows(final TextView view, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        };
    }

    /** Runs the app until the collector holds a stanza, for at most 20 s; null if none came. */
    @SuppressWarnings("unchecked")
    public static <T extends Stanza> T next(AppDriver app, PacketCollector collector) throws Exception {
        for (int i = 0; i < 200; i++) {
            Stanza stanza = collector.pollResult();
            if (stanza != null) {
                return (T) stanza;
            }
            app.run(100);
        }
        return null;
    }
}
