package com.norlavio.android.messaging;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.Constants;
import com.norlavio.android.R;
import com.norlavio.android.introduction.IntroductionActivity;
import com.norlavio.android.login.LoginActivity;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.messaging.contacts.ContactsActivity;
import com.norlavio.android.messaging.conversation.MessagingConversationActivity;
import com.norlavio.android.models.Conversations;
import com.norlavio.android.utils.DatabaseHelper;
import com.norlavio.android.utils.xmpp.ChatProvider;
import com.norlavio.android.utils.xmpp.ConnectionProvider;
import com.norlavio.android.utils.xmpp.ContactProvider;
import com.norlavio.android.utils.xmpp.ConversationProvider;
import com.norlavio.android.utils.xmpp.ConversationsProvider;
import com.norlavio.android.utils.data.SuggestedContactsResultProvider;
import com.norlavio.android.utils.data.UserProfileProvider;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import javax.net.ssl.SSLSocketFactory;

import static org.robolectric.Shadows.shadowOf;

/**
 * Two accounts on the local servers: the app logs in as one from its start; the other is a Smack
 * client in the test, logged in as the app would be (password: the first 24 characters of the
 * access token the backend gave it).
 */
public class Chats {

    public static String jid(Accounts account) {
        return account.userName + "@" + Constants.IM_HOST;
    }

    /** A logged-in XMPP connection for the account, on the local server. */
    public static XMPPTCPConnection xmpp(Accounts account, String resource) throws Exception {
        XMPPTCPConnectionConfiguration.Builder config = XMPPTCPConnectionConfiguration.builder();
        config.setUsernameAndPassword(account.userName, account.accessToken.substring(0, 24));
        config.setServiceName(Constants.IM_HOST);
        config.setHost("127.0.0.1");
        config.setPort(Integer.getInteger("xmpp.port", 5223));
        config.setSocketFactory(SSLSocketFactory.getDefault());
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.ifpossible);
        config.setResource(resource);
        XMPPTCPConnection connection = new XMPPTCPConnection(config.build());
        connection.connect();
        connection.login();
        return connection;
    }

    /** Makes the two accounts contacts: each subscribed to the other ("both"). */
    public static void befriend(Accounts a, Accounts b) throws Exception {
        XMPPTCPConnection ca = xmpp(a, "setup"), cb = xmpp(b, "setup");
        Roster ra = Roster.getInstanceFor(ca), rb = Roster.getInstanceFor(cb);
        ra.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        rb.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        ra.createEntry(jid(b), b.email, null);
        rb.createEntry(jid(a), a.email, null);
        for (int i = 0; i < 100 && !(both(ra, jid(b)) && both(rb, jid(a))); i++) {
            Thread.sleep(50);
        }
        ca.disconnect();
        cb.disconnect();
    }

    private static boolean both(Roster roster, String jid) {
        return roster.getEntry(jid) != null && roster.getEntry(jid).getType() == RosterPacket.ItemType.both;
    }

    /** A chat message as the app sends one: subject "chat", a receipt request, no screen-name stamp. */
    public static Message text(Accounts to, String body) {
        Message message = new Message(jid(to), Message.Type.chat);
        message.setSubject("chat");
        message.setBody(body);
        DeliveryReceiptRequest.addTo(message);
        return message;
    }

    /** The same, in a chat thread of the sender's (a client starts one with each chat it opens). */
    public static Message text(Accounts to, String body, String thread) {
        Message message = text(to, body);
        message.setThread(thread);
        return message;
    }

    /**
     * Starts the app as a new process would (no connection or lists left from an earlier test in
     * this JVM), logs in as the account and waits on the main screen until it is on XMPP.
     */
    public static AppDriver login(Accounts account) throws Exception {
        ConnectionProvider.getInstance().disconnect();
        UserProfileProvider.getInstance().setUserProfile(null);
        ChatProvider.getInstance().setChat(null);
        ConversationsProvider.getInstance().getConversationsList().clear();
        ConversationProvider.getInstance().getConversationList().clear();
        ContactProvider.getInstance().clearValues();
        SuggestedContactsResultProvider.getInstance().getSearchResults().clear();

        AppDriver app = AppDriver.launch();
        app.until(IntroductionActivity.class, 5000).findViewById(R.id.introLogin).performClick();
        LoginActivity login = app.until(LoginActivity.class, 2000);
        ((EditText) login.findViewById(R.id.usernameText)).setText(account.email);
        ((EditText) login.findViewById(R.id.passwordText)).setText(account.password);
        login.findViewById(R.id.loginButton).performClick();
        app.until(MainActivity.class, 10000);
        await(app, new Callable<Boolean>() {
            public Boolean call() {
                XMPPTCPConnection connection = ConnectionProvider.getInstance().getConnectionInstance();
                return connection != null && connection.isAuthenticated();
            }
        });
        return app;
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

    /** Taps the Messages tab of the main screen and opens the conversation with the contact. */
    public static MessagingConversationActivity openConversation(AppDriver app, MainActivity main, final String profileName)
            throws Exception {
        final ListView list = messagesTab(app, main);
        final int[] position = {-1};
        await(app, new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    if (profileName.equals(((Conversations) list.getAdapter().getItem(i)).getProfileName())) {
                        position[0] = i;
                    }
                }
                return position[0] >= 0;
            }
        });
        list.performItemClick(list.getAdapter().getView(position[0], null, list), position[0], position[0]);
        MessagingConversationActivity screen = app.until(MessagingConversationActivity.class, 5000);
        // The send-gift tutorial covers a first conversation until it is dismissed.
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
        await(app, new Callable<Boolean>() {
            public Boolean call() {
                return ContactProvider.getInstance().getBaseUserList().size() == rosterContacts;
            }
        });
        messagesTab(app, main);
        shadowOf(main).clickMenuItem(R.id.action_compose);
        return app.until(ContactsActivity.class, 5000);
    }

    /** Runs the app until it has stored the number of messages from the sender in the owner's conversations. */
    public static void awaitStored(AppDriver app, final Accounts owner, final Accounts sender, final int count) throws Exception {
        final DatabaseHelper database = new DatabaseHelper(RuntimeEnvironment.getApplication());
        await(app, new Callable<Boolean>() {
            public Boolean call() {
                return database.getConversationsByTag(jid(sender), owner.userName).size() == count;
            }
        });
    }

    /** True once the view shows the text. */
    public static Callable<Boolean> shows(final TextView view, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        };
    }

    /** Runs the app until the collector holds a stanza, for at most 10 s; null if none came. */
    @SuppressWarnings("unchecked")
    public static <T extends Stanza> T next(AppDriver app, PacketCollector collector) throws Exception {
        for (int i = 0; i < 100; i++) {
            Stanza stanza = collector.pollResult();
            if (stanza != null) {
                return (T) stanza;
            }
            app.run(100);
        }
        return null;
    }
}
