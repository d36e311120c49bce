/*
 * Tests of push handling while the app's process has ended: a pushed message raises a notification
 * whose tap opens the named tab, the launcher icon badge counts pushes until they are read, and
 * separate pushes keep separate notifications. newProcess renews the process before and after each
 * test so state does not leak between them. push broadcasts an intent shaped like one the GCM
 * service delivers, and badge reads the launcher count from the broadcasts the app has sent. Each
 * test logs in, ends the process, pushes, then waits on the shadow notification manager or the
 * badge.
 */
package com.norlavio.android.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.Session;
import com.norlavio.android.home.HomeSetup;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.main.AppProcess;
import com.norlavio.android.messaging.conversation.MessagingConversationActivity;
import com.norlavio.android.splash.SplashScreenActivity;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class C2DMMessageReceiverTest {

    /**
     * Both annotations, so every test starts and ends with a fresh process.
     */
    @Before
    @After
    public void newProcess() throws Exception {
        AppProcess.renew();
    }

    @Test
    public void aPushWhileOfflineShowsANotificationThatOpensTheTabItNames() throws Exception {
        Accounts user = Accounts.register("push").completeProfile("Pia");
        AppDriver app = HomeSetup.loggedIn(user);
        Context context = app.current();
        // The registration id appears in the preferences file named SplashScreenActivity once push
        // registration completes.
        app.runUntil(() -> !context.getSharedPreferences("SplashScreenActivity", Context.MODE_PRIVATE)
                .getString("registration_id", "").isEmpty(), 10000);
        String token = context.getSharedPreferences("SplashScreenActivity", Context.MODE_PRIVATE).getString("registration_id", "");
        // The backend must have recorded the same token for this user.
        assertTrue(Session.backendLog().contains("push token of " + user.userName + ": google " + token));

        // The app's process has ended, so it is not connected to the chat server.
        AppProcess.renew();
        // Type "1" leads, per the assertions below, to the Messages tab.
        push("1", "Message from Fred");
        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        app.runUntil(() -> notifications.size() == 1, 5000);
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Message from Fred", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Opening goes through the splash screen before the main screen.
        shown.contentIntent.send();
        app.until(SplashScreenActivity.class, 2000);
        MainActivity main = app.until(MainActivity.class, 10000);
        assertEquals(main.getString(R.string.menu_messages), main.getTitle());
        assertTrue(main.findViewById(R.id.buttonMessages).isSelected());
    }

    @Test
    public void theAppIconBadgeCountsPushedMessagesUntilTheyAreRead() throws Exception {
        Accounts user = Accounts.register("icon").completeProfile("Ivy");
        Accounts friend = Accounts.register("pal").completeProfile("Pat");
        AppDriver app = HomeSetup.loggedIn(user);
        AppProcess.renew();
        XMPPTCPConnection peer = Accounts.xmpp(friend, "test");
        // A real message is stored first so the conversation exists when the app is reopened.
        HomeSetup.send(peer, user, "Hello Ivy");
        peer.disconnect();
        push("1", "Message from Pat");
        app.runUntil(() -> badge() == 1, 5000);

        NotificationManager manager = (NotificationManager) app.current().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        app.until(SplashScreenActivity.class, 2000);
        MainActivity main = app.until(MainActivity.class, 10000);
        ListView conversations = (ListView) main.findViewById(R.id.conversationsList);
        // Waits for the list to show the one conversation before tapping it.
        app.runUntil(() -> conversations.getChildCount() == 1, 10000);
        conversations.performItemClick(conversations.getChildAt(0), 0, 0);
        app.until(MessagingConversationActivity.class, 5000);
        app.run(300);
        // Opening the conversation marks it read, so the last badge broadcast drops to 0.
        assertEquals(0, badge());
    }

    @Test
    public void theOlderOfTwoNotificationsStillOpensItsOwnTab() throws Exception {
        AppDriver app = HomeSetup.loggedIn(Accounts.register("two").completeProfile("Tom"));
        AppProcess.renew();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.current().getSystemService(Context.NOTIFICATION_SERVICE));
        push("1", "Message from Fred");
        app.runUntil(() -> notifications.size() == 1, 5000);
        // Spaces the pushes 300 ms apart so the Fred notification is the older one.
        app.run(300);
        push("2", "Gina");
        app.runUntil(() -> notifications.size() == 2, 5000);

        // Only the older notification is opened, checking the newer one did not overwrite its
        // target.
        for (Notification shown : notifications.getAllNotifications()) {
            if ("Message from Fred".equals(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())) {
                shown.contentIntent.send();
            }
        }
        app.until(SplashScreenActivity.class, 2000);
        MainActivity main = app.until(MainActivity.class, 10000);
        assertEquals(main.getString(R.string.menu_messages), main.getTitle());
    }

    @Test
    public void messagesFromTwoPeoplePushedTogetherShowTwoNotifications() throws Exception {
        AppDriver app = HomeSetup.loggedIn(Accounts.register("both").completeProfile("Bo"));
        AppProcess.renew();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.current().getSystemService(Context.NOTIFICATION_SERVICE));
        push("1", "Message from Fred");
        // Same type but a different sender's text must give a second notification, not replace the
        // first.
        push("1", "Message from Gina");
        app.runUntil(() -> notifications.size() == 2, 5000);
    }

    /** The count of the last badge update the app broadcast to the launcher (ShortcutBadger's default), or -1. */
    private static int badge() {
        // Stays -1 when no matching broadcast was sent; later matches overwrite earlier ones, so
        // the last update wins.
        int count = -1;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction())
                    && "com.norlavio.android".equals(intent.getStringExtra("badge_count_package_name"))) {
                count = intent.getIntExtra("badge_count", -1);
            }
        }
        return count;
    }

    /** Delivers a push as the GCM service hands it to the app. */
    static void push(String messageType, String message) throws Exception {
        // The text is URL-encoded in UTF-8, so "Message from Fred" travels as "Message+from+Fred";
        // the category is the app's package.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("com.norlavio.android")
                .putExtra("messageType", messageType)
                .putExtra("message", URLEncoder.encode(message, "UTF-8")));
    }
}
