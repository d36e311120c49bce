package com.norlavio.android.messaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.amazonaws.services.s3.AmazonS3Client;
import com.google.gson.JsonObject;
import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.Constants;
import com.norlavio.android.R;
import com.norlavio.android.aws.utils.AuthenticationUtils;
import com.norlavio.android.login.LoginActivity;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.messaging.conversation.MessagingConversationActivity;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.utils.xmpp.ChatProvider;
import com.norlavio.android.utils.xmpp.ConnectionProvider;
import com.norlavio.android.utils.xmpp.ConversationProvider;
import com.norlavio.android.utils.xmpp.ConversationsProvider;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.SSLSocketFactory;

/**
 * Two accounts on the local servers for the media, trade and gift jobs: the app runs as one (one
 * app start per account, as on two devices sharing nothing but the servers); the other is a Smack
 * client in the test, logged in with the password the backend provisions (the first 24
 * characters of its access token).
 */
public class Peers {

    public static String jid(Accounts account) {
        return account.userName + "@" + Constants.IM_HOST;
    }

    public static XMPPTCPConnection xmpp(Accounts account, String resource) throws Exception {
        XMPPTCPConnectionConfiguration.Builder config = XMPPTCPConnectionConfiguration.builder();
        config.setUsernameAndPassword(account.userName, account.accessToken.substring(0, 24));
        config.setServiceName(Constants.IM_HOST);
        config.setHost("127.0.0.1");
        config.setPort(Integer.getInteger("xmpp.port", 5223));
        config.setSocketFactory(SSLSocketFactory.getDefault());
        config.setResource(resource);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.ifpossible);
        XMPPTCPConnection connection = new XMPPTCPConnection(config.build());
        connection.connect();
        connection.login();
        return connection;
    }

    /** A message as the app sends one: the subject names its kind, with a receipt request. */
    public static Message message(Accounts to, String subject, String body) {
        Message message = new Message(jid(to), Message.Type.chat);
        message.setSubject(subject);
        message.setBody(body);
        DeliveryReceiptRequest.addTo(message);
        return message;
    }

    /**
     * Starts the app as a new process would (nothing held in memory from an earlier start), on a
     * device with its storage mounted, past the introduction, and logs in as the account; waits
     * until it is on XMPP.
     */
    public static AppDriver login(Accounts account) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectionProvider.getInstance().disconnect();
        UserProfileProvider.getInstance().setUserProfile(null);
        ChatProvider.getInstance().setChat(null);
        ConversationsProvider.getInstance().getConversationsList().clear();
        ConversationProvider.getInstance().getConversationList().clear();
        RuntimeEnvironment.getApplication().getSharedPreferences("cheers_data", Context.MODE_PRIVATE)
                .edit().putBoolean("seen_intro", true).commit();
        AppDriver app = AppDriver.launch();
        LoginActivity login = app.until(LoginActivity.class, 5000);
        ((EditText) login.findViewById(R.id.usernameText)).setText(account.email);
        ((EditText) login.findViewById(R.id.passwordText)).setText(account.password);
        login.findViewById(R.id.loginButton).performClick();
        app.until(MainActivity.class, 10000);
        await(app, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                XMPPTCPConnection connection = ConnectionProvider.getInstance().getConnectionInstance();
                return connection != null && connection.isAuthenticated();
            }
        });
        return app;
    }

    /** Opens the conversation listed first on the Messages tab, past the send-gift tutorial. */
    public static MessagingConversationActivity openConversation(AppDriver app) throws Exception {
        MainActivity main = (MainActivity) app.current();
        main.findViewById(R.id.buttonMessages).performClick();
        app.run(200);
        final ListView list = (ListView) main.findViewById(R.id.conversationsList);
        await(app, new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        MessagingConversationActivity screen = app.until(MessagingConversationActivity.class, 5000);
        View gotIt = screen.findViewById(R.id.tutorialGotIt);
        if (gotIt != null) {
            gotIt.performClick();
        }
        app.run(1000);
        return screen;
    }

    /** Runs the app until the condition holds, for at most 20 s; fails if it never does. */
    public static void await(AppDriver app, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (condition.call()) {
                return;
            }
            app.run(100);
        }
        throw new AssertionError("condition not met in time");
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
        JsonObject request = identity(seller);
        request.addProperty("recipientUserName", buyer.userName);
        request.addProperty("freezeAmount", price);
        return offer(phone, seller, buyer, picture, price, Accounts.post("trades/initiate/photo", request).get("token").getAsString());
    }

    /** An offer with the given trade token, whether or not the backend knows it. */
    public static String offer(XMPPTCPConnection phone, Accounts seller, Accounts buyer, File picture, double price, String token) throws Exception {
        String key = buyer.userName + "/received/" + picture.getName();
        s3().putObject("example-bucket.users", key, picture);
        String preview = key.replace(".jpg", "_preview.jpg");
        s3().putObject("example-bucket.users", preview, photo(Color.GRAY));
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

    /** Runs the app until the collector holds a stanza, for at most 20 s; fails if none came. */
    @SuppressWarnings("unchecked")
    public static <T extends Stanza> T next(AppDriver app, PacketCollector collector) throws Exception {
        for (int i = 0; i < 200; i++) {
            Stanza stanza = collector.pollResult();
            if (stanza != null) {
                return (T) stanza;
            }
            app.run(100);
        }
        throw new AssertionError("no stanza came in time");
    }

    /**
     * Activates the account's wallet at level 1 (KYC details, reviewed by the backend after
     * REVIEW_SECONDS, 1 in the test runs) and, for a positive amount, tops it up as the payment
     * page server and the app's report of the payment do.
     */
    public static void fundWallet(Accounts account, double amount) throws Exception {
        JsonObject kyc = identity(account);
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
        return Accounts.post("wallet/get", identity(account)).get("availableBalance").getAsString();
    }

    /** The e-mail and access token the backend knows the account by. */
    public static JsonObject identity(Accounts account) {
        JsonObject body = new JsonObject();
        body.addProperty("email", account.email);
        body.addProperty("accessToken", account.accessToken);
        return body;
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

    /** A photo as a camera or gallery would leave it on the device: a JPEG in the pictures folder. */
    public static File photo(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "IMG_" + System.nanoTime() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return file;
    }

    /** True if the bitmap's middle pixel is the colour, give or take what JPEG compression changes. */
    public static boolean isColor(Bitmap bitmap, int color) {
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return (pixel & 0xF0F0F0F0) == (color & 0xF0F0F0F0);
    }

    /** Runs the app until the open conversation's newest message is of the kind and in the status; returns it. */
    public static Conversation awaitLast(AppDriver app, final String subject, final String status) throws Exception {
        final List<Conversation> list = ConversationProvider.getInstance().getConversationList();
        await(app, new Callable<Boolean>() {
            public Boolean call() {
                Conversation last = list.isEmpty() ? null : list.get(list.size() - 1);
                return last != null && subject.equals(last.getSubject()) && status.equals(last.getStatus());
            }
        });
        return list.get(list.size() - 1);
    }
}
