/*
 * Drives the conversation screen end to end against a real XMPP server and backend, using
 * registered accounts and a second connection that plays the peer. The first test covers offline
 * history, the header's last-seen and online status, the peer's thumbnail, and typing states sent
 * through Smack's chat-state manager. The other two tests tap the header photo: once to open a
 * live profile, and once after the peer's account has been blocked, where a failure toast is
 * expected. Each test logs the app in through the shared helpers and waits on UI conditions with
 * bounded polling. The two static helpers read a history row's text and upload a blank PNG
 * thumbnail over HTTP.
 */
package com.norlavio.android.messaging.conversation;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.messaging.Peers;
import com.norlavio.android.people.details.DisplayProfileActivity;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.ChatStateManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MessagingConversationActivityTest {

    @Test
    public void aConversationShowsItsHistoryAndTheContactsPhotoLastSeenOnlineAndTypingState() throws Exception {
        Accounts me = Accounts.register("hist").completeProfile("Mia");
        Accounts peer = Accounts.register("peer").completeProfile("Pablo");
        Accounts.befriend(me, peer);
        // A 40×30 thumbnail is uploaded so that the later photo check can tell it apart by its
        // width of 40.
        uploadThumbnail(peer.userName, 40, 30);
        // Pablo writes twice while Mia is away, then leaves.
        XMPPTCPConnection pablo = Accounts.xmpp(peer, "test");
        pablo.sendStanza(Peers.text(me, "Hi Mia"));
        // Keeps the two sends more than a second apart; the history must then list them in send
        // order.
        Thread.sleep(1100);
        pablo.sendStanza(Peers.text(me, "Call me"));
        // The peer disconnects before the app logs in, so the messages are waiting as history and
        // the header first shows a last-seen status instead of Online.
        pablo.disconnect();

        AppDriver app = Peers.login(me);
        MessagingConversationActivity screen = Peers.openConversation(app, (MainActivity) app.current(), "Pablo");
        final ListView history = (ListView) screen.findViewById(R.id.conversationList);
        // History loads asynchronously; exactly two rows must appear within 20000 ms.
        app.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return history.getAdapter().getCount() == 2;
            }
        }, 20000);
        assertEquals("Hi Mia", body(history, 0));
        assertEquals("Call me", body(history, 1));

        View header = screen.getActionBar().getCustomView();
        assertEquals("Pablo", ((TextView) header.findViewById(R.id.profileName)).getText().toString());
        TextView status = (TextView) header.findViewById(R.id.profileStatus);
        app.runUntil(Peers.shows(status, "Active moments ago"), 20000);
        final ImageView photo = (ImageView) header.findViewById(R.id.profilePhoto);
        // Passes only once the header holds a BitmapDrawable 40 pixels wide, that is, the uploaded
        // thumbnail rather than whatever was shown first.
        app.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                Drawable drawable = photo.getDrawable();
                return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == 40;
            }
        }, 20000);

        // Pablo comes back (his client announces chat states, so it sends its presence twice).
        pablo = Accounts.xmpp(peer, "test");
        // The chat-state manager must be bound to this new connection, since the earlier one was
        // disconnected.
        ChatStateManager states = ChatStateManager.getInstance(pablo);
        app.runUntil(Peers.shows(status, "Online"), 20000);
        // A moment later he starts typing in a chat of his own, then stops.
        app.run(1000);
        // The chat is opened from the peer's connection toward the user's jid, so the chat states
        // set below are addressed to the app's account.
        Chat chat = ChatManager.getInstanceFor(pablo).createChat(Accounts.jid(me));
        states.setCurrentState(ChatState.composing, chat);
        app.runUntil(Peers.shows(status, "Typing..."), 20000);
        // A paused state must return the header to Online, not keep showing Typing....
        states.setCurrentState(ChatState.paused, chat);
        app.runUntil(Peers.shows(status, "Online"), 20000);
        pablo.disconnect();
    }

    @Test
    public void tappingTheContactsPhotoOpensTheirProfile() throws Exception {
        // No befriending happens here; the incoming text alone makes the conversation that is
        // opened below.
        Accounts me = Accounts.register("prof").completeProfile("Mia");
        Accounts peer = Accounts.register("peer").completeProfile("Pablo");
        AppDriver app = Peers.login(me);
        XMPPTCPConnection pablo = Accounts.xmpp(peer, "test");
        // The message is sent before the conversation is opened by name, so the conversation
        // already exists when the app looks for it.
        pablo.sendStanza(Peers.text(me, "Hi Mia"));
        MessagingConversationActivity screen = Peers.openConversation(app, (MainActivity) app.current(), "Pablo");

        // The header photo is the tap target, and a profile screen must follow within 5000 ms,
        // titled with the peer's display name.
        screen.getActionBar().getCustomView().findViewById(R.id.profilePhoto).performClick();
        DisplayProfileActivity profile = app.until(DisplayProfileActivity.class, 5000);
        assertEquals("Pablo", profile.getTitle().toString());
        assertEquals("From Manila, Philippines", ((TextView) profile.findViewById(R.id.textViewLocation)).getText().toString());
        pablo.disconnect();
    }

    @Test
    public void tappingThePhotoOfAContactWhoDeletedTheirAccountSaysItCannotBeLoaded() throws Exception {
        Accounts me = Accounts.register("gone").completeProfile("Mia");
        Accounts peer = Accounts.register("peer").completeProfile("Pablo");
        AppDriver app = Peers.login(me);
        XMPPTCPConnection pablo = Accounts.xmpp(peer, "test");
        pablo.sendStanza(Peers.text(me, "Bye Mia"));
        final MessagingConversationActivity screen = Peers.openConversation(app, (MainActivity) app.current(), "Pablo");
        // The peer's connection is closed before the account is blocked through the backend.
        pablo.disconnect();
        // Pablo deletes his account from My Account.
        Accounts.post("userStatus/block", Accounts.identity(peer));

        screen.getActionBar().getCustomView().findViewById(R.id.profilePhoto).performClick();
        // The failure toast may come only after the backend answers, so its text is polled for up
        // to 20000 ms against the string resource.
        app.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.getString(R.string.label_load_account_failed).equals(ShadowToast.getTextOfLatestToast());
            }
        }, 20000);
        // The loading dialog, which Back cannot close, is gone.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Builds a fresh row view for the position and returns the text of its body view. Each call
     * inflates a new view, so state from earlier rows is never reused.
     */
    private static String body(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.body)).getText().toString();
    }

    /** Puts a profile thumbnail of the given size where the app's registration uploads it. */
    private static void uploadThumbnail(String userName, int width, int height) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An all-default RGB image of the requested size, encoded as PNG in memory.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        // The endpoint is read from the s3.endpoint system property. The object path places the
        // image under the user's uploaded thumbnail.
        HttpURLConnection put = (HttpURLConnection) new URL(System.getProperty("s3.endpoint")
                + "/example-bucket.users/" + userName + "/uploaded/thumbnail").openConnection();
        put.setRequestMethod("PUT");
        // Output must be enabled before getOutputStream can write the request body of the PUT.
        put.setDoOutput(true);
        // Try-with-resources closes the body stream before the response code is read.
        try (OutputStream out = put.getOutputStream()) {
            out.write(png.toByteArray());
        }
        // getResponseCode sends the request and waits for the status. Anything other than 200
        // fails the test.
        assertEquals(200, put.getResponseCode());
    }
}
