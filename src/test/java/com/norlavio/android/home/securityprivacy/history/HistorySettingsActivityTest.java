/*
 * Robolectric tests for the history settings screen reached from Security and privacy: clearing
 * the chat history and clearing cached images. Each test puts something in place first, a stored
 * chat message or a file in the app's files folder, then goes through open and clear, which taps a
 * button, confirms the alert dialog and runs the app on. message then reads the latest alert
 * dialog, which by then is the "done" notice.
 */
package com.norlavio.android.home.securityprivacy.history;

import android.content.DialogInterface;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.home.HomeSetup;
import com.norlavio.android.home.securityprivacy.SecurityPrivacyActivity;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistorySettingsActivityTest {

    @Test
    public void clearingTheChatHistoryDeletesTheStoredMessages() throws Exception {
        Accounts me = Accounts.register("hist").completeProfile("Hal");
        AppDriver app = HomeSetup.loggedIn(me);
        // A second registered account connects over XMPP so it can send this account a chat
        // message.
        XMPPTCPConnection friend = Accounts.xmpp(Accounts.register("frnd").completeProfile("Fred"), "test");
        // The app is run on first so this account is online before the friend sends.
        app.run(2000);
        HomeSetup.send(friend, me, "remember me");
        // Storing is asynchronous, so the check is retried up to 30 times with app.run(200)
        // between tries before the assertion below.
        for (int i = 0; i < 30 && !HomeSetup.storedMessages(app.current()).contains("remember me"); i++) {
            app.run(200);
        }
        assertTrue(HomeSetup.storedMessages(app.current()).contains("remember me"));
        // The friend's connection is closed once the message is known to be stored.
        friend.disconnect();

        HistorySettingsActivity screen = open(app);
        clear(app, screen, R.id.buttonClearChatHistory);
        assertEquals(screen.getString(R.string.clear_chat_history_done), message());
        assertTrue(HomeSetup.storedMessages(screen).isEmpty());
    }

    @Test
    public void clearingCachedImagesEmptiesTheAppFiles() throws Exception {
        AppDriver app = HomeSetup.loggedIn(Accounts.register("img").completeProfile("Ivy"));
        // A three-byte file named like a cached picture is put in the files folder; clearing the
        // image cache must delete it.
        File cached = new File(app.current().getFilesDir(), "PI_1.jpg");
        Files.write(cached.toPath(), new byte[]{1, 2, 3});

        HistorySettingsActivity screen = open(app);
        clear(app, screen, R.id.buttonClearImageCache);
        assertEquals(screen.getString(R.string.clear_image_cache_done), message());
        assertFalse(cached.exists());
    }

    /**
     * Opens Security and privacy from Home, taps the history row and waits for the history screen.
     */
    private static HistorySettingsActivity open(AppDriver app) throws Exception {
        HomeSetup.open(app, R.id.homeSecurityAndPrivacy, SecurityPrivacyActivity.class)
                .findViewById(R.id.layoutHistorySettings).performClick();
        return app.until(HistorySettingsActivity.class, 2000);
    }

    /**
     * Taps the given clear button, confirms with the dialog's positive button and runs the app so
     * the clearing can finish.
     */
    private static void clear(AppDriver app, HistorySettingsActivity screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.run(1500);
    }

    private static String message() {
        // After clear, the latest alert dialog is the result notice, not the confirmation that was
        // already answered.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
