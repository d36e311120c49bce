/*
 * Checks that tapping a photo whose S3 transfer failed retries it. The S3 endpoint system property
 * is pointed at an unreachable address and then restored. The upload test sends a photo that fails
 * to upload, and the retry must deliver a stanza carrying the stored message's id. The download
 * test stores two pictures in the bucket, sends Mia photo messages while S3 is unreachable, and
 * waits for both downloads to fail. It then taps both rows and checks the downloaded files match
 * the originals byte for byte.
 */
package com.norlavio.android.messaging.conversation.list;

import android.graphics.Color;
import android.net.Uri;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.Pictures;
import com.norlavio.android.R;
import com.norlavio.android.aws.utils.AuthenticationUtils;
import com.norlavio.android.messaging.Peers;
import com.norlavio.android.messaging.conversation.MessagingConversationActivity;
import com.norlavio.android.messaging.conversation.attachments.send.SendAttachmentsActivity;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.utils.xmpp.ConversationProvider;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import static com.norlavio.android.messaging.conversation.attachments.send.SendAttachmentsActivityTest.pick;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConversationRetryTest {

    /**
     * Read once at class load, before any test changes the property, so it holds the working
     * endpoint.
     */
    private static final String S3 = System.getProperty(AuthenticationUtils.PROPERTY_ENDPOINT);

    /**
     * Runs after each test, even a failed one, so an unreachable endpoint does not leak into later
     * tests.
     */
    @After
    public void reachS3Again() {
        System.setProperty(AuthenticationUtils.PROPERTY_ENDPOINT, S3);
    }

    @Test
    public void aPhotoWhoseUploadFailedIsSentAgainWhenTapped() throws Exception {
        Accounts mia = Accounts.register("rtup").completeProfile("Mia");
        Accounts pablo = Accounts.register("peer").completeProfile("Pablo");
        XMPPTCPConnection pabloPhone = Accounts.xmpp(pablo, "phone");
        PacketCollector inbox = pabloPhone.createPacketCollector(Peers.subject("photo"));
        AppDriver app = Peers.login(mia);
        pabloPhone.sendStanza(Peers.message(mia, "chat", "Send it"));
        MessagingConversationActivity screen = Peers.openConversation(app);

        // Set before the photo is picked so the upload attempt fails.
        unreachableS3();
        pick(screen, R.id.attachmentsSendPhotoLayout, Uri.fromFile(Pictures.photo(Color.RED)));
        app.until(SendAttachmentsActivity.class, 5000);
        app.run(1000);
        // Confirms the photo on the send screen, which starts the upload.
        app.current().findViewById(R.id.buttonAccept).performClick();
        Peers.awaitLast(app, "photo", "Upload Failed");
        // No photo stanza reaches Pablo while the upload has failed.
        assertNull(inbox.pollResult());

        reachS3Again();
        tapLast(app, screen);
        // The toast confirms that the tap was taken as a resend.
        assertEquals(screen.getString(R.string.resend_message), ShadowToast.getTextOfLatestToast());
        Conversation resent = Peers.awaitLast(app, "photo", "Sent");
        Message received = Peers.next(app, inbox);
        // The delivered stanza carries the stored message's packet id, so the resend reuses the
        // original message rather than creating a new one.
        assertEquals(resent.getPacketId(), received.getStanzaId());
        pabloPhone.disconnect();
    }

    @Test
    public void photosWhoseDownloadsFailedAreFetchedAgainWhenTapped() throws Exception {
        Accounts mia = Accounts.register("rtdn").completeProfile("Mia");
        Accounts pablo = Accounts.register("peer").completeProfile("Pablo");
        AppDriver app = Peers.login(mia);
        XMPPTCPConnection pabloPhone = Accounts.xmpp(pablo, "phone");
        File[] pictures = {Pictures.photo(Color.BLUE), Pictures.photo(Color.YELLOW)};
        unreachableS3();
        for (File picture : pictures) {
            String key = mia.userName + "/received/" + picture.getName();
            // Uploads through the saved working endpoint, even though the app's endpoint is
            // currently unreachable.
            Peers.s3(S3).putObject("example-bucket.users", key, picture);
            JsonObject body = new JsonObject();
            body.addProperty("key", key);
            body.addProperty("price", 0.0);
            body.addProperty("transactionStatus", "free");
            pabloPhone.sendStanza(Peers.message(mia, "photo", body.toString()));
        }
        MessagingConversationActivity screen = Peers.openConversation(app);
        final List<Conversation> thread = ConversationProvider.getInstance().getConversationList();
        app.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                // startsWith is used because the stored status may carry more text after "Download
                // Failed".
                return thread.size() == 2 && thread.get(0).getStatus().startsWith("Download Failed")
                        && thread.get(1).getStatus().startsWith("Download Failed");
            }
        }, 20000);

        reachS3Again();
        for (int i = 0; i < pictures.length; i++) {
            // Tapping each failed row retries its download.
            tap(app, screen, i);
        }
        for (final Conversation received : thread) {
            app.runUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return "Received".equals(received.getStatus());
                }
            }, 20000);
            // The thread's order need not match the send order, so the source picture is chosen by
            // file name: a path ending in the first picture's name is compared with pictures[0],
            // and any other with pictures[1].
            File picture = pictures[received.getAttachmentsPath().endsWith(pictures[0].getName()) ? 0 : 1];
            assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(new File(received.getAttachmentsPath()).toPath()));
        }
        pabloPhone.disconnect();
    }

    /** The device loses its way to S3 (a port where nothing listens). */
    private static void unreachableS3() {
        System.setProperty(AuthenticationUtils.PROPERTY_ENDPOINT, "http://127.0.0.1:9");
    }

    private static void tapLast(AppDriver app, MessagingConversationActivity screen) throws Exception {
        // The newest message is at index count - 1; the short run lets the tap's toast and status
        // change happen.
        tap(app, screen, ((ListView) screen.findViewById(R.id.conversationList)).getAdapter().getCount() - 1);
        app.run(300);
    }

    private static void tap(AppDriver app, MessagingConversationActivity screen, int position) throws Exception {
        ListView rows = (ListView) screen.findViewById(R.id.conversationList);
        // The row view is built from the adapter, so the tap works whether or not the row is laid
        // out.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
    }
}
