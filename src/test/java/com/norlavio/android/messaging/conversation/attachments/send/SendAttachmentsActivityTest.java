package com.norlavio.android.messaging.conversation.attachments.send;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.messaging.Peers;
import com.norlavio.android.messaging.conversation.MessagingConversationActivity;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.utils.xmpp.ConversationProvider;

import org.jivesoftware.smack.PacketCollector;
import org.apache.commons.io.IOUtils;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendAttachmentsActivityTest {

    @Test
    public void aFreePhotoIsUploadedUnderTheRecipientsKeyAndSentToThem() throws Exception {
        Accounts mia = Accounts.register("phot").completeProfile("Mia");
        Accounts pablo = Accounts.register("peer").completeProfile("Pablo");
        XMPPTCPConnection pabloPhone = Peers.xmpp(pablo, "phone");
        PacketCollector inbox = pabloPhone.createPacketCollector(Peers.subject("photo"));
        AppDriver app = Peers.login(mia);
        pabloPhone.sendStanza(Peers.message(mia, "chat", "Send me the picture"));
        MessagingConversationActivity screen = Peers.openConversation(app);

        pick(screen, R.id.attachmentsSendPhotoLayout, Uri.fromFile(Peers.photo(Color.RED)));
        SendAttachmentsActivity send = app.until(SendAttachmentsActivity.class, 5000);
        app.run(1000);
        send.findViewById(R.id.buttonAccept).performClick();
        Conversation sent = Peers.awaitLast(app, "photo", "Sent");

        Message received = Peers.next(app, inbox);
        JsonObject body = JsonParser.parseString(received.getBody()).getAsJsonObject();
        assertEquals("free", body.get("transactionStatus").getAsString());
        String key = body.get("key").getAsString();
        assertEquals(pablo.userName + "/received/" + new File(sent.getAttachmentsPath()).getName(), key);
        byte[] uploaded = IOUtils.toByteArray(Peers.s3().getObject("example-bucket.users", key).getObjectContent());
        assertArrayEquals(Files.readAllBytes(new File(sent.getAttachmentsPath()).toPath()), uploaded);
        pabloPhone.disconnect();
    }

    /** Taps the attachment panel's item and answers the picker it opens with the file. */
    static void pick(MessagingConversationActivity screen, int item, Uri file) {
        screen.findViewById(R.id.attachButton).performClick();
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        panel.getContentView().findViewById(item).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(file));
    }
}
