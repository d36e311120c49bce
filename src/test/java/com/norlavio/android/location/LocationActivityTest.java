/*
 * Robolectric tests for the location screen opened from a chat. In one, a place picked near the
 * device is sent to a friend as a message with subject "location": a JSON body holding the place,
 * its coordinates and the S3 key of a map picture. In another, a received location message opens
 * the map at that place. In the third, a failing Maps service leaves the screen open and shows an
 * error. Each test befriends two new people, sets the device location through PeopleSetup and
 * opens the chat. freshDevice resets the device before and after every test.
 */
package com.norlavio.android.location;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.services.s3.AmazonS3Client;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.aws.utils.AuthenticationUtils;
import com.norlavio.android.messaging.conversation.MessagingConversationActivity;
import com.norlavio.android.people.PeopleSetup;
import com.norlavio.android.utils.StringHelper;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    /** Rizal Park, Manila: the Places stand-in knows three places of the app's types within 500 m. */
    static final double[] PARK = {14.5826, 120.9787};

    /**
     * Running both before and after keeps device state from one test out of the next.
     */
    @Before
    @After
    public void freshDevice() throws Exception {
        PeopleSetup.freshDevice();
    }

    @Test
    public void aPlaceNearMeIsSentIntoTheChatWithAMapPicture() throws Exception {
        Accounts me = PeopleSetup.person("Lena", 2, 30, null);
        Accounts fred = PeopleSetup.person("Fred", 1, 31, null);
        // befriended returns the friend's XMPP connection, which the test uses to receive or send
        // chat messages.
        XMPPTCPConnection freds = PeopleSetup.befriended(me, fred);
        // The listener runs on Smack's threads while the test thread reads, so the list must allow
        // concurrent access.
        List<Message> received = new CopyOnWriteArrayList<>();
        // The filter lets only message stanzas through, so the cast cannot fail.
        freds.addAsyncStanzaListener(stanza -> received.add((Message) stanza), StanzaTypeFilter.MESSAGE);
        PeopleSetup.deviceAt(PARK);
        AppDriver app = AppDriver.launch();
        MessagingConversationActivity chat = PeopleSetup.openChat(app, me, "Fred");

        chat.findViewById(R.id.locationButton).performClick();
        LocationActivity map = app.until(LocationActivity.class, 5000);
        // The map centres on the device: its name and the places around it come from the Places stand-in.
        Button here = (Button) map.findViewById(R.id.buttonLocation);
        ListView places = (ListView) map.findViewById(R.id.listViewPlaces);
        // The wait ends only when the button names the nearest place and the list holds the three
        // nearby places in this order.
        app.runUntil(() -> here.getText().toString().equals("Park Corner Cafe, Roxas Boulevard, Manila")
                && names(places).equals(List.of("Park Corner Cafe", "Harbour Grill", "Ermita Savings ATM")), 10000);

        // Picking an entry must finish the map screen and send a "location" message to Fred.
        shadowOf(places).performItemClick(1);
        app.runUntil(() -> map.isFinishing() && received.stream().anyMatch(m -> "location".equals(m.getSubject())), 15000);
        Message message = received.stream().filter(m -> "location".equals(m.getSubject())).findFirst().get();
        // The sender is compared as a bare JID, with the resource after "/" cut off.
        assertEquals(Accounts.jid(me), message.getFrom().split("/")[0]);
        JsonObject body = JsonParser.parseString(message.getBody()).getAsJsonObject();
        assertEquals("Rizal Park, Manila", body.get("place").getAsString());
        // The tolerance of 1e-9 means the coordinates must match exactly as sent.
        assertEquals(14.5818, body.get("latitude").getAsDouble(), 1e-9);
        assertEquals(120.9772, body.get("longitude").getAsDouble(), 1e-9);
        AmazonS3Client s3 = AuthenticationUtils.getS3Client(RuntimeEnvironment.getApplication());
        // The body's key names the map picture in the app's bucket, and the picture is 400 pixels
        // wide.
        BufferedImage picture = ImageIO.read(s3.getObject(StringHelper.getBucketName(), body.get("key").getAsString()).getObjectContent());
        assertEquals(400, picture.getWidth());
        freds.disconnect();
    }

    @Test
    public void aReceivedLocationOpensTheMapAtThatPlace() throws Exception {
        Accounts me = PeopleSetup.person("Rita", 2, 30, null);
        Accounts sam = PeopleSetup.person("Sam", 1, 31, null);
        XMPPTCPConnection sams = PeopleSetup.befriended(me, sam);
        // The device is in Makati, about 7 km away from the place Sam sends.
        PeopleSetup.deviceAt(new double[]{14.5560, 121.0230});
        AppDriver app = AppDriver.launch();
        MessagingConversationActivity chat = PeopleSetup.openChat(app, me, "Sam");

        // A blank 400 by 300 PNG is uploaded under this account's key, so the received message has
        // a picture to show.
        String key = StringHelper.getKey(me.userName, "location_1.png");
        File png = File.createTempFile("map", ".png");
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png);
        AuthenticationUtils.getS3Client(RuntimeEnvironment.getApplication()).putObject(StringHelper.getBucketName(), key, png);
        Message message = new Message(Accounts.jid(me), Message.Type.chat);
        message.setSubject("location");
        // The body is in the same shape the app sends, with the coordinates written as strings.
        message.setBody("{\"key\":\"" + key + "\",\"place\":\"Rizal Park, Manila\",\"latitude\":\"14.5818\",\"longitude\":\"120.9772\"}");
        sams.sendStanza(message);

        ListView conversation = (ListView) chat.findViewById(R.id.conversationList);
        // The test waits for the message to show in the conversation and runs a further second
        // before tapping it.
        app.runUntil(() -> conversation.getAdapter().getCount() == 1, 15000);
        app.run(1000);
        shadowOf(conversation).performItemClick(0);
        LocationActivity map = app.until(LocationActivity.class, 5000);
        Button place = (Button) map.findViewById(R.id.buttonLocation);
        ListView places = (ListView) map.findViewById(R.id.listViewPlaces);
        // The map must open at the received place, not at the device in Makati, with that place's
        // neighbours listed.
        app.runUntil(() -> place.getText().toString().equals("Harbour Grill, Rizal Park, Manila")
                && names(places).contains("Harbour Grill"), 10000);
        assertTrue(names(places).contains("Park Corner Cafe"));
        sams.disconnect();
    }

    @Test
    public void aLocationThatCannotBeSentShowsAnError() throws Exception {
        Accounts me = PeopleSetup.person("Tina", 2, 30, null);
        Accounts uma = PeopleSetup.person("Uma", 2, 31, null);
        PeopleSetup.befriended(me, uma).disconnect();
        PeopleSetup.deviceAt(PARK);
        AppDriver app = AppDriver.launch();
        MessagingConversationActivity chat = PeopleSetup.openChat(app, me, "Uma");
        chat.findViewById(R.id.locationButton).performClick();
        LocationActivity map = app.until(LocationActivity.class, 5000);
        ListView places = (ListView) map.findViewById(R.id.listViewPlaces);
        // The test waits until the nearby list holds its three places before the Maps URL is
        // changed.
        app.runUntil(() -> names(places).size() == 3, 10000);

        // The Maps service stops answering before the place is sent (no map picture).
        String maps = System.getProperty("maps.api.url");
        // The path change makes Maps requests fail; the finally block restores the URL so later
        // tests see the real one.
        System.setProperty("maps.api.url", maps.replace("/maps/api/", "/gone/"));
        try {
            shadowOf(places).performItemClick(0);
            // The test waits for a dialog that is actually showing.
            app.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        } finally {
            System.setProperty("maps.api.url", maps);
        }
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(map.getString(R.string.generic_error_message), shadowOf(error).getMessage().toString());
        // On failure the map screen stays open, so the user can try again.
        assertFalse(map.isFinishing());
    }

    /** Names in the nearby places list, in its order. */
    static List<String> names(ListView places) {
        // Each row is built with a null convertView and its textViewName is read, so the list's
        // order is kept.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < places.getAdapter().getCount(); i++) {
            names.add(((TextView) places.getAdapter().getView(i, null, places).findViewById(R.id.textViewName)).getText().toString());
        }
        return names;
    }
}
