/*
 * Tests of the Home tab and the user's avatar, run against the backend, the XMPP server and the
 * local S3 bucket. They cover the profile shown on Home and its live rename through an XMPP
 * message, the edit form, whose saved values are checked in the view, the local database and the
 * backend's login response, and a photo chosen at registration that ends up in S3, in the user's
 * vCard and as an avatar hash in later presences. A fourth test has a contact change avatar and
 * checks the app's bitmap cache. hasAvatarHash, avatar and pickPhoto support the photo tests.
 */
package com.norlavio.android.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.Session;
import com.norlavio.android.location.search.LocationSearchActivity;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.models.CompleteLocation;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.registration.RegistrationDataActivity;
import com.norlavio.android.utils.BitmapCache;
import com.norlavio.android.utils.DatabaseHelper;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import static com.norlavio.android.Pictures.isColour;
import static com.norlavio.android.home.HomeSetup.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeMenuFragmentTest {

    @Test
    public void theHomeTabShowsMyProfileAndMyAvatarFromS3() throws Exception {
        Accounts account = Accounts.register("home").completeProfile("Hana");
        // A red thumbnail in S3 is what the Home avatar is expected to show.
        putPhoto(account.userName + "/uploaded/thumbnail", 0xFF0000);

        AppDriver app = HomeSetup.loggedIn(account);
        MainActivity main = openHome(app);
        final TextView name = (TextView) main.findViewById(R.id.textViewName);
        assertEquals("Hana", name.getText().toString());
        assertEquals("Male", text(main, R.id.textViewGender));
        // Shown as "dd MMM yyyy"; completeProfile's birthday of 1 January 1980 gives "01 Jan
        // 1980".
        assertEquals("01 Jan 1980", text(main, R.id.textViewBirthday));
        assertEquals("Manila, Philippines", text(main, R.id.textViewLocation));
        final ImageView avatar = (ImageView) main.findViewById(R.id.imageViewProfile);
        // The avatar is fetched asynchronously, so the test polls its colour.
        app.runUntil(() -> isColour(avatar, 0xFF0000), 10000);

        // The server tells the app of a new profile name in a profile_updated message.
        app.runUntil(Session::xmppLoggedIn, 10000);
        XMPPTCPConnection server = Accounts.xmpp(Accounts.register("admin"), "test");
        // A chat message with subject "profile_updated" and a JSON body whose newProfileName the
        // Home tab shows as the new name.
        Message rename = new Message(Accounts.jid(account), Message.Type.chat);
        rename.setSubject("profile_updated");
        rename.setBody("{\"newProfileName\":\"Hana Reyes\"}");
        server.sendStanza(rename);
        app.runUntil(() -> name.getText().toString().equals("Hana Reyes"), 10000);
        server.disconnect();
    }

    @Test
    public void editingMyProfileSavesItHereAndAtTheBackend() throws Exception {
        Accounts account = Accounts.register("edit").completeProfile("Edna");
        AppDriver app = HomeSetup.loggedIn(account);
        MainActivity main = openHome(app);

        main.findViewById(R.id.imageViewEdit).performClick();
        main.findViewById(R.id.genderField).performClick();
        // Lets the gender dialog appear before its option is clicked.
        app.run(200);
        ShadowDialog.getLatestDialog().findViewById(R.id.genderFemale).performClick();

        // Months are zero-based, as in Calendar: a birthday of 1 January ten years ago makes the
        // user 10, which the app rejects with the must_be_eighteen toast.
        app.pickDate(main.findViewById(R.id.editTextBirthday), Calendar.getInstance().get(Calendar.YEAR) - 10, 0, 1);
        assertEquals(main.getString(R.string.must_be_eighteen), ShadowToast.getTextOfLatestToast());
        // Month 4 is May, so this picks 20 May 1992, as asserted below.
        app.pickDate(main.findViewById(R.id.editTextBirthday), 1992, 4, 20);

        // The city search screen answers with the place the user picked.
        main.findViewById(R.id.textViewEditProfileCity).performClick();
        ShadowActivity shadow = shadowOf(main);
        // Tapping the city must start LocationSearchActivity for a result; the test answers with a
        // CompleteLocation stored under its simple class name.
        Intent search = shadow.getNextStartedActivityForResult().intent;
        assertEquals(LocationSearchActivity.class.getName(), search.getComponent().getClassName());
        CompleteLocation city = new CompleteLocation();
        city.setDescription("Cebu City, Philippines");
        shadow.receiveResult(search, Activity.RESULT_OK, new Intent().putExtra(CompleteLocation.class.getSimpleName(), city));

        ((EditText) main.findViewById(R.id.editTextAboutMe)).setText("Coffee and hiking");
        main.findViewById(R.id.buttonFinishEdit).performClick();
        final TextView aboutMe = (TextView) main.findViewById(R.id.textViewAboutMe);
        // The About me text view becoming visible again shows that the finished edit is back in
        // display mode.
        app.runUntil(() -> aboutMe.getVisibility() == View.VISIBLE, 10000);

        assertEquals("Female", text(main, R.id.textViewGender));
        assertEquals("20 May 1992", text(main, R.id.textViewBirthday));
        assertEquals("Cebu City, Philippines", text(main, R.id.textViewLocation));
        assertEquals("Coffee and hiking", aboutMe.getText().toString());
        UserProfile saved = new DatabaseHelper(main).getLoggedInUserProfile();
        assertEquals("Cebu City, Philippines", saved.getCity());
        // The stored timestamp is expected to be local midnight of the chosen day, which is what
        // parsing "20 May 1992" with the default time zone gives.
        assertEquals(new SimpleDateFormat("dd MMM yyyy").parse("20 May 1992").getTime(), saved.getBirthDayTimeStamp());
        // Logging in again returns the profile the backend now holds, under userProfileResponse.
        JsonObject profile = Accounts.login(account.email, account.password).getAsJsonObject("userProfileResponse");
        assertEquals("Female", profile.getAsJsonObject("genderId").get("name").getAsString());
        assertEquals("Cebu City, Philippines", profile.get("city").getAsString());
        assertEquals("Coffee and hiking", profile.get("aboutMe").getAsString());
        assertEquals(saved.getBirthDayTimeStamp(), profile.get("birthDayTimeStamp").getAsLong());
    }

    @Test
    public void myNewPhotoGoesToS3AndBecomesMyXmppAvatar() throws Exception {
        // The backend has my profile but no photo, so the app asks for one at login.
        Accounts me = Accounts.register("ava");
        JsonObject profile = new JsonObject();
        profile.addProperty("email", me.email);
        profile.addProperty("accessToken", me.accessToken);
        profile.addProperty("profileName", "Ava");
        profile.addProperty("city", "Manila, Philippines");
        profile.addProperty("birthDayTimeStamp", 315532800000L);
        Accounts.post("userProfile/update", profile);
        Accounts friend = Accounts.register("bea").completeProfile("Bea");
        XMPPTCPConnection friendClient = Accounts.xmpp(friend, "test");
        // Makes the two accounts contacts; the connection befriend returns is then closed, while
        // friendClient stays open to watch my presences.
        Accounts.befriend(Accounts.xmpp(me, "test"), friendClient).disconnect();
        List<Presence> seen = new CopyOnWriteArrayList<>();
        friendClient.addAsyncStanzaListener(stanza -> seen.add((Presence) stanza), new StanzaTypeFilter(Presence.class));

        // Only the login is started; the app is expected to stop on the registration data screen,
        // not on the main screen.
        AppDriver app = startLogIn(me);
        RegistrationDataActivity screen = app.until(RegistrationDataActivity.class, 10000);
        screen.findViewById(R.id.textViewRegistrationDataGender).performClick();
        app.run(200);
        ShadowDialog.getLatestDialog().findViewById(R.id.genderFemale).performClick();
        pickPhoto(screen, 0x0000FF);
        screen.findViewById(R.id.buttonRegistrationDataDone).performClick();
        String sent = screen.getString(R.string.registration_confirmation_email);
        // Waits until the dialog that is showing has the confirmation-email message, not just any
        // dialog.
        app.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && sent.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The main screen opens on Home before the app is online; the avatar goes up on a later visit.
        app.until(MainActivity.class, 10000);
        app.runUntil(Session::xmppLoggedIn, 10000);
        openHome(app);

        String jid = Accounts.jid(me);
        final VCardManager vCards = VCardManager.getInstanceFor(friendClient);
        // avatar returns null on any failure, so the poll keeps going until the vCard has a photo.
        app.runUntil(() -> avatar(vCards, jid) != null, 10000);
        assertTrue(isColour(avatar(vCards, jid), 0x0000FF));
        // The same photo must also be stored as the user's thumbnail in S3.
        assertTrue(isColour(bitmap(getPhoto(me.userName + "/uploaded/thumbnail")), 0x0000FF));

        // Back in the app later, my presence tells my contacts of the new avatar.
        final AppDriver again = AppDriver.launch();
        again.until(MainActivity.class, 10000);
        // A presence from my full JID (bare JID plus "/" and a resource) that carries a photo hash
        // is what ends the wait.
        again.runUntil(() -> seen.stream().anyMatch(p -> p.getFrom().startsWith(jid + "/") && hasAvatarHash(p)), 10000);
        friendClient.disconnect();
    }

    @Test
    public void aContactsNewAvatarRefreshesTheirThumbnail() throws Exception {
        Accounts friend = Accounts.register("cara").completeProfile("Cara");
        putPhoto(friend.userName + "/uploaded/thumbnail", 0xFF0000);
        Accounts me = Accounts.register("dina").completeProfile("Dina");
        XMPPTCPConnection friendsPhone = Accounts.xmpp(friend, "test");
        Accounts.befriend(Accounts.xmpp(me, "test"), friendsPhone).disconnect();
        AppDriver app = HomeSetup.loggedIn(me);
        // At login the app caches the friend's thumbnail under the friend's user name; red shows
        // that it came from S3.
        app.runUntil(() -> BitmapCache.getInstance().isBitmapCached(friend.userName)
                && isColour(BitmapCache.getInstance().getBitmapFromCache(friend.userName), 0xFF0000), 10000);

        // My friend sets a new photo on her phone: thumbnail to S3, avatar to her vCard, then her presence.
        putPhoto(friend.userName + "/uploaded/thumbnail", 0x00FF00);
        VCard vCard = VCardManager.getInstanceFor(friendsPhone).loadVCard();
        vCard.setAvatar(getPhoto(friend.userName + "/uploaded/thumbnail"));
        vCard.save(friendsPhone);
        friendsPhone.sendStanza(new Presence(Presence.Type.available));
        // The cache entry is replaced with the green photo; the key stays the friend's user name.
        app.runUntil(() -> BitmapCache.getInstance().isBitmapCached(friend.userName)
                && isColour(BitmapCache.getInstance().getBitmapFromCache(friend.userName), 0x00FF00), 10000);
        friendsPhone.disconnect();
    }

    /** Whether the presence carries an avatar update (XEP-0153) with a photo hash. */
    private static boolean hasAvatarHash(Presence presence) {
        // The XEP-0153 update element, looked up by its name and namespace.
        ExtensionElement update = presence.getExtension("x", "vcard-temp:x:update");
        // A photo hash is 40 lowercase hex digits, the length of a SHA-1 digest; an empty photo
        // element does not match.
        return update != null && update.toXML().toString().matches(".*<photo>[0-9a-f]{40}</photo>.*");
    }

    /** The avatar in the vCard the XMPP server holds for the JID, or null. */
    private static Bitmap avatar(VCardManager vCards, String jid) {
        try {
            // Any failure while loading the vCard, for example before it exists, is treated the
            // same as no avatar.
            byte[] avatar = vCards.loadVCard(jid).getAvatar();
            return avatar == null ? null : bitmap(avatar);
        } catch (Exception e) {
            return null;
        }
    }

    /** Picks a one-colour photo from the gallery on the profile screen, then the crop screen answers with it. */
    private static void pickPhoto(RegistrationDataActivity screen, int rgb) throws Exception {
        ShadowActivity shadow = shadowOf(screen);
        File picked = new File(screen.getFilesDir(), "picked.png");
        ImageIO.write(image(rgb), "png", picked);
        screen.findViewById(R.id.imageViewRegistrationDataPhoto).performClick();
        // Picks the second item (index 1) of the dialog that the photo tap opens, which must start
        // the gallery intent for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // After the gallery result, the app must start a crop for a result; its EXTRA_OUTPUT Uri
        // is where the cropped file is expected.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(image(rgb), "png", new File(output.getPath()));
        // The crop is answered with an Intent whose action is the output Uri's string, after the
        // same colour has been written to that file.
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent(output.toString()));
    }

    /**
     * Reads a TextView's text by id on the main screen.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
