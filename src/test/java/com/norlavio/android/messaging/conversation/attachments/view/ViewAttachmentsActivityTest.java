/*
 * Drives the app end to end to check that a photo bought in a conversation can be viewed,
 * explained and saved. Mia, with a funded wallet and auto-save turned off, gets a photo offer from
 * Pablo over XMPP and accepts it. The test waits until the trade is complete, then taps the last
 * conversation row to open the viewer. It then checks the shown pixels, the trade details text,
 * and that saving writes the file to the public pictures folder. Native graphics mode lets the
 * bitmap carry real pixel colours for the colour check.
 */
package com.norlavio.android.messaging.conversation.attachments.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.Pictures;
import com.norlavio.android.R;
import com.norlavio.android.messaging.Peers;
import com.norlavio.android.messaging.conversation.MessagingConversationActivity;
import com.norlavio.android.models.Conversation;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewAttachmentsActivityTest {

    @Test
    public void aBoughtPhotoIsViewedWithItsTradeDetailsAndSavedToTheDevice() throws Exception {
        Accounts mia = Accounts.register("view").completeProfile("Mia");
        Accounts pablo = Accounts.register("peer").completeProfile("Pablo");
        Peers.fundWallet(mia, 100);
        AppDriver app = Peers.login(mia);
        // Mia keeps received media to herself unless she saves them.
        RuntimeEnvironment.getApplication().getSharedPreferences("cheers_data", Context.MODE_PRIVATE)
                .edit().putString("auto_save", "off").commit();
        XMPPTCPConnection pabloPhone = Accounts.xmpp(pablo, "phone");
        File picture = Pictures.photo(Color.MAGENTA);
        Peers.offer(pabloPhone, pablo, mia, picture, 30);
        MessagingConversationActivity screen = Peers.openConversation(app);
        // The offer row and its accept button exist only once the offer has been stored with
        // status "Received".
        Peers.awaitLast(app, "photo", "Received");
        Peers.row(app, screen).findViewById(R.id.buttonAccept).performClick();
        // Fetched again after the accept so the polled trade status belongs to the accepted
        // conversation; runUntil retries the check for up to 20000 ms.
        final Conversation bought = Peers.awaitLast(app, "photo", "Received");
        app.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "trade_complete".equals(bought.getTradeStatus());
            }
        }, 20000);
        // Expected save target is the Cheers folder under the public Pictures directory, with the
        // original file name; it must not exist yet because auto-save is off.
        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Cheers/" + picture.getName());
        assertFalse(gallery.exists());

        ListView rows = (ListView) screen.findViewById(R.id.conversationList);
        // The bought photo is the newest message, so its row is at index count - 1.
        int last = rows.getAdapter().getCount() - 1;
        rows.performItemClick(Peers.row(app, screen), last, last);
        ViewAttachmentsActivity viewer = app.until(ViewAttachmentsActivity.class, 3000);
        // Extra time for the viewer to load the image before its drawable is cast to
        // BitmapDrawable.
        app.run(500);
        assertTrue(Pictures.isColour(((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.imageViewPhoto)).getDrawable()).getBitmap(), Color.MAGENTA));
        viewer.findViewById(R.id.buttonDetails).performClick();
        String details = ((TextView) viewer.findViewById(R.id.tradeDetails)).getText().toString();
        // The details text is passed as the assertion message so a failure shows what was actually
        // displayed.
        assertTrue(details, details.contains("Offer received") && details.contains("Offer accepted")
                && details.contains("Contents received and paid"));

        viewer.findViewById(R.id.buttonSave).performClick();
        assertEquals(viewer.getString(R.string.message_file_saved), ShadowToast.getTextOfLatestToast());
        // Only the Save button, confirmed by the toast above, creates the gallery file.
        assertTrue(gallery.exists());
        pabloPhone.disconnect();
    }
}
