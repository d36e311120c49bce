/*
 * Tests the logged-in main screen: switching tabs and restoring the last tab on the next start,
 * the unread-messages badge, and the connection banner for a lost network and for a dropped chat
 * socket. Each test builds its state with HomeSetup.loggedIn on a new account. The tests that need
 * chat traffic first wait for the app's XMPP login. AppProcess.renew runs before and after every
 * test, and in the middle of the tab test, to stand in for a new app process.
 */
package com.norlavio.android.main;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.Session;
import com.norlavio.android.home.HomeSetup;
import com.norlavio.android.utils.xmpp.ConnectionProvider;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.net.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Renewing the app's singletons both before and after each test keeps one test's connection
     * and cached state from reaching the next.
     */
    @Before
    @After
    public void newProcess() throws Exception {
        AppProcess.renew();
    }

    @Test
    public void theTabsSwitchTheScreenAndTheLastOneComesBackOnTheNextStart() throws Exception {
        AppDriver app = HomeSetup.loggedIn(Accounts.register("tabs").completeProfile("Tess"));
        MainActivity main = (MainActivity) app.current();
        assertEquals(main.getString(R.string.menu_profile), main.getTitle());
        // The two arrays pair up by index. The Home button's title is menu_profile, and Wallet is
        // clicked last, which is why it is expected after the restart.
        int[] buttons = {R.id.buttonMessages, R.id.buttonPeople, R.id.buttonConnect, R.id.buttonHome, R.id.buttonWallet};
        int[] titles = {R.string.menu_messages, R.string.menu_people, R.string.menu_connect, R.string.menu_profile, R.string.menu_wallet};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            app.run(300);
            assertEquals(main.getString(titles[i]), main.getTitle());
            assertTrue(main.findViewById(buttons[i]).isSelected());
        }

        // Renewing the process and launching again acts as a fresh start, which must bring back
        // the last tab chosen (Wallet).
        AppProcess.renew();
        MainActivity again = AppDriver.launch().until(MainActivity.class, 10000);
        assertEquals(main.getString(R.string.menu_wallet), again.getTitle());
        assertTrue(again.findViewById(R.id.buttonWallet).isSelected());
    }

    @Test
    public void theMessagesBadgeCountsUnreadMessages() throws Exception {
        Accounts user = Accounts.register("badge").completeProfile("Bea");
        Accounts friend = Accounts.register("friend").completeProfile("Fred");
        AppDriver app = HomeSetup.loggedIn(user);
        TextView count = (TextView) app.current().findViewById(R.id.newMessageCount);
        View badge = app.current().findViewById(R.id.newMessageContainer);
        assertEquals(View.GONE, badge.getVisibility());

        // A second client logged in as the friend, under resource "test", sends the messages.
        XMPPTCPConnection peer = Accounts.xmpp(friend, "test");
        // Waits until the app itself is on XMPP, so the messages arrive while it is online.
        app.runUntil(Session::xmppLoggedIn, 10000);
        HomeSetup.send(peer, user, "Hi");
        HomeSetup.send(peer, user, "Still there?");
        // Two unread messages should make the badge read "2".
        app.runUntil(() -> "2".equals(count.getText().toString()), 10000);
        assertEquals(View.VISIBLE, badge.getVisibility());
        peer.disconnect();
    }

    @Test
    public void aLostNetworkShowsTheBannerAndDismissHidesIt() throws Exception {
        AppDriver app = HomeSetup.loggedIn(Accounts.register("net").completeProfile("Nina"));
        MainActivity main = (MainActivity) app.current();
        app.runUntil(Session::xmppLoggedIn, 10000);
        app.run(300);
        View banner = main.findViewById(R.id.connectionStatusHolder);
        assertEquals(View.GONE, banner.getVisibility());

        // The device reports that no network is left.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The broadcast carries EXTRA_NO_CONNECTIVITY=true, alongside the shadow's null active
        // network.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        app.run(300);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(main.getString(R.string.label_connection_status_no_network),
                ((TextView) main.findViewById(R.id.connectionStatus)).getText().toString());

        main.findViewById(R.id.connectionStatusDismiss).performClick();
        app.run(300);
        // Dismissing the banner hides it even though the network is still gone.
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void aDroppedChatConnectionShowsConnectingUntilTheAppIsBack() throws Exception {
        AppDriver app = HomeSetup.loggedIn(Accounts.register("drop").completeProfile("Drew"));
        MainActivity main = (MainActivity) app.current();
        app.runUntil(Session::xmppLoggedIn, 10000);
        app.run(300);
        View banner = main.findViewById(R.id.connectionStatusHolder);
        TextView status = (TextView) main.findViewById(R.id.connectionStatus);

        // The app's stream to the chat server breaks; the main looper runs a task at a time so
        // the short-lived banner is seen.
        ((Socket) ReflectionHelpers.getField(ConnectionProvider.getInstance().getConnectionInstance(), "socket")).close();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Waits for at most 10 s, running one main-looper task at a time. When the looper is idle,
        // the loop sleeps 5 ms so the connection's own threads can post work.
        long end = System.currentTimeMillis() + 10000;
        while (banner.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            if (!looper.isIdle()) {
                looper.runOneTask();
            } else {
                Thread.sleep(5);
            }
        }
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(main.getString(R.string.label_connection_status_connecting), status.getText().toString());

        main.findViewById(R.id.connectionStatusDismiss).performClick();
        app.runUntil(Session::xmppLoggedIn, 10000);
        app.run(300);
        // Once the app is logged in to XMPP again after the dismissal, the banner must be hidden.
        assertEquals(View.GONE, banner.getVisibility());
    }
}
