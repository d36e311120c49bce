/*
 * Robolectric tests for the share screen. Each one registers an account with the profile name
 * Sharon, opens Share app from Home, taps one channel and checks the Intent, clipboard or toast
 * the tap produced. The invitation texts are built from that name plus LINK. tap asserts the
 * channel is shown, clicks it and returns the next activity the screen started. Email and Twitter
 * attach the QR code file, and the email test decodes it with ZXing to check the profile JSON
 * inside. WhatsApp and WeChat need to look installed: WhatsApp through Robolectric's package
 * manager and WeChat through the wechat.installed system property, which noWeChat clears after
 * every test so it does not carry over.
 */
package com.norlavio.android.home.shareapp;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.Session;
import com.norlavio.android.home.HomeSetup;
import com.tencent.mm.sdk.openapi.SendMessageToWX;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareAppActivityTest {

    /**
     * The link starts with a space so it can be appended directly to an invitation sentence; the
     * Messenger text carries it twice.
     */
    private static final String LINK = " https://www.example.com/cheeriest/download";

    /** Starts the app, logs the account in and opens the Home tab; returns the app at Main. */
    public static AppDriver loggedInAtHome(Accounts account) throws Exception {
        // Used by shareScreen: launch, log in, then open the Home tab, where the share row lives.
        AppDriver app = AppDriver.launch();
        Session.logIn(app, account);
        HomeSetup.openHome(app);
        return app;
    }

    /** A new account named {@code name}, logged in, on the share screen. */
    private static ShareAppActivity shareScreen(String name) throws Exception {
        // The name becomes the profile name that every invitation text below repeats.
        AppDriver app = loggedInAtHome(Accounts.register("share").completeProfile(name));
        app.current().findViewById(R.id.homeShareApp).performClick();
        return app.until(ShareAppActivity.class, 3000);
    }

    /** Where the share screen writes the QR code (the storage root differs from test to test). */
    private static File qrCode() {
        // The path is rebuilt on each call, so it follows the storage root of the running test.
        return new File(Environment.getExternalStorageDirectory(), "qrcode.png");
    }

    /** Taps the shown view and returns the Intent the tap started. */
    private static Intent tap(Activity screen, int id) {
        assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
        screen.findViewById(id).performClick();
        // Robolectric returns null here when the tap started no activity, which the WeChat test
        // relies on.
        return shadowOf(screen).getNextStartedActivity();
    }

    @After
    public void noWeChat() {
        System.clearProperty("wechat.installed");
    }

    @Test
    public void emailCarriesTheInvitationAndTheQrCodeOfMyProfile() throws Exception {
        // The tap starts a chooser, and the email Intent itself is carried in the chooser's
        // EXTRA_INTENT.
        Intent email = tap(shareScreen("Sharon"), R.id.viaEmail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join me on Cheeriest", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hi! Sharon is using Cheeriest to chat, send gifts and trade. Download it and connect!",
                email.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("file://" + qrCode(), email.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        BufferedImage image = ImageIO.read(qrCode());
        // The image is read as ARGB ints row by row, with the scan stride equal to the width, so
        // ZXing can turn them into luminance and decode the code.
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        JSONObject profile = new JSONObject(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText());
        // The QR code text is a JSON object describing the sender's profile.
        assertEquals("Sharon", profile.getString("profileName"));
        // Location and gender are not set here; they must match what the registered account's
        // profile holds.
        assertEquals("Manila, Philippines", profile.getString("location"));
        assertEquals("Male", profile.getString("gender"));
        assertTrue(profile.getString("jid").endsWith("@im.chatapp.example"));
    }

    @Test
    public void smsCarriesTheShortInvitation() throws Exception {
        Intent sms = tap(shareScreen("Sharon"), R.id.viaSMS);
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("Sharon invites you to Cheeriest. Download it now!" + LINK, sms.getStringExtra("sms_body"));
    }

    @Test
    public void whatsAppWhenInstalledGetsTheVeryShortInvitation() throws Exception {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Registering a package named com.whatsapp makes WhatsApp count as installed, so the
        // WhatsApp option sends its Intent straight to that package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        Intent send = tap(shareScreen("Sharon"), R.id.viaWhatsApp);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("Join Sharon on Cheeriest!" + LINK, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void facebookSharesTheLinkPost() throws Exception {
        Intent post = tap(shareScreen("Sharon"), R.id.viaFacebook);
        assertEquals("Sharon invites you to Cheeriest", post.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Chat, send gifts and trade with friends on Cheeriest." + LINK, post.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://www.example.com/cheeriest/icon_special.png", post.getStringExtra("imageUrl"));
    }

    @Test
    public void messengerSendsTheInvitationAndReportsItSent() throws Exception {
        ShareAppActivity share = shareScreen("Sharon");
        Intent message = tap(share, R.id.viaMessenger);
        assertEquals("com.facebook.orca", message.getPackage());
        assertEquals("Sharon wants to chat with you on Cheeriest", message.getStringExtra(Intent.EXTRA_SUBJECT));
        // The Messenger text ends with the link twice.
        assertEquals("Chat with me on Cheeriest." + LINK + LINK, message.getStringExtra(Intent.EXTRA_TEXT));
        // A RESULT_OK answer from Messenger must make the screen show "Message sent.".
        shadowOf(share).receiveResult(message, Activity.RESULT_OK, null);
        assertEquals("Message sent.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twitterComposesTheVeryShortInvitationWithTheQrCode() throws Exception {
        Intent tweet = tap(shareScreen("Sharon"), R.id.viaTwitter);
        assertEquals("Join Sharon on Cheeriest!" + LINK, tweet.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("file://" + qrCode(), tweet.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void weChatWhenInstalledSendsToContacts() throws Exception {
        System.setProperty("wechat.installed", "true");
        ShareAppActivity share = shareScreen("Sharon");
        // The first WeChat tap starts no activity; the looper is idled one second so the WeChat
        // contacts button can appear.
        assertNull(tap(share, R.id.viaWeChat));
        shadowOf(share.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent send = tap(share, R.id.buttonWeChatContacts);
        assertEquals("com.tencent.mm", send.getPackage());
        assertEquals("Join Sharon on Cheeriest!" + LINK, send.getStringExtra(Intent.EXTRA_TEXT));
        // The scene extra must be WeChat's session scene; -1 as the default makes a missing extra
        // fail.
        assertEquals(SendMessageToWX.Req.WXSceneSession, send.getIntExtra("wechat.scene", -1));
    }

    @Test
    public void copyPutsTheShortInvitationOnTheClipboard() throws Exception {
        ShareAppActivity share = shareScreen("Sharon");
        tap(share, R.id.viaCopy);
        ClipboardManager clipboard = share.getSystemService(ClipboardManager.class);
        // Copy puts the same short invitation used for SMS on the clipboard and confirms it with a
        // toast.
        assertEquals("Sharon invites you to Cheeriest. Download it now!" + LINK,
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard.", ShadowToast.getTextOfLatestToast());
    }
}
