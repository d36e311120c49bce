package com.norlavio.android.messaging.conversation.list;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.messaging.Peers;
import com.norlavio.android.messaging.conversation.MessagingConversationActivity;
import com.norlavio.android.models.Conversation;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceivedAttachmentsTest {

    @Test
    public void aFreePhotoIsDownloadedShownAndSavedToTheGallery() throws Exception {
        Accounts mia = Accounts.register("rcvp").completeProfile("Mia");
        Accounts pablo = Accounts.register("peer").completeProfile("Pablo");
        AppDriver app = Peers.login(mia);
        XMPPTCPConnection pabloPhone = Peers.xmpp(pablo, "phone");
        File picture = Peers.photo(Color.BLUE);
        String key = mia.userName + "/received/" + picture.getName();
        Peers.s3().putObject("example-bucket.users", key, picture);
        pabloPhone.sendStanza(Peers.message(mia, "photo", free(key)));

        MessagingConversationActivity screen = Peers.openConversation(app);
        Conversation received = Peers.awaitLast(app, "photo", "Received");
        assertArrayEquals(java.nio.file.Files.readAllBytes(picture.toPath()),
                java.nio.file.Files.readAllBytes(new File(received.getAttachmentsPath()).toPath()));
        app.run(1000);
        ListView rows = (ListView) screen.findViewById(R.id.conversationList);
        ImageView shown = (ImageView) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.contentImage);
        assertTrue(Peers.isColor(((BitmapDrawable) shown.getDrawable()).getBitmap(), Color.BLUE));
        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Cheers/" + picture.getName());
        assertTrue(gallery.exists());
        pabloPhone.disconnect();
    }

    /** The body of a free attachment as the app sends it. */
    static String free(String key) {
        JsonObject body = new JsonObject();
        body.addProperty("key", key);
        body.addProperty("price", 0.0);
        body.addProperty("token", "");
        body.addProperty("transactionId", "");
        body.addProperty("transactionStatus", "free");
        return body.toString();
    }
}
