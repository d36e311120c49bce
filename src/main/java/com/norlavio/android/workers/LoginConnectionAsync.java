package com.norlavio.android.workers;

import android.os.AsyncTask;

import com.norlavio.android.login.XmppLoginListener;
import com.norlavio.android.utils.xmpp.AppConnectionStatus;
import com.norlavio.android.utils.xmpp.AppRosterListener;
import com.norlavio.android.utils.xmpp.ConnectionProvider;
import com.norlavio.android.utils.xmpp.PrivacyListHolder;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * AsyncTask to initiate async work for connecting and logging in via XMPP
 */
public class LoginConnectionAsync extends AsyncTask<Void, Void, Void> {

    private XMPPTCPConnection connection;
    private XmppLoginListener xmppLoginListener;

    public LoginConnectionAsync() {}

    public LoginConnectionAsync(XmppLoginListener xmppLoginListener) {
        this.xmppLoginListener = xmppLoginListener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        init();

        // The attempt runs only with a connection and when checkLoggingInFlag returns true.
        // Otherwise onPostExecute just reports the current state.
        if (connection != null && ConnectionProvider.getInstance().checkLoggingInFlag()) {
            try {
                ConnectionProvider.getInstance().setLoggingInFlag(true);
                // Connect and login are checked separately, so an already connected but
                // unauthenticated connection is only logged in.
                if (!connection.isConnected()) {
                    ConnectionProvider.getInstance().showConnectionStatus(AppConnectionStatus.CONNECTING);
                    connection.connect();
                }
                if (!connection.isAuthenticated()) {
                    ConnectionProvider.getInstance().showConnectionStatus(AppConnectionStatus.CONNECTING);
                    // Set up roster. The listener is added before login, which loads the roster,
                    // so it hears of every entry.
                    Roster roster = Roster.getInstanceFor(connection);
                    AppRosterListener appRosterListener = AppRosterListener.getInstance();
                    roster.addRosterListener(appRosterListener);
                    connection.login();

                    // Set right after login. onPostExecute clears it again if the connection ends
                    // up not authenticated.
                    ConnectionProvider.getInstance().setHandlePushFlag(true);

                    roster.setRosterLoadedAtLogin(true);
                    // With manual mode, incoming subscription requests are neither accepted nor
                    // rejected automatically.
                    roster.setSubscriptionMode(Roster.SubscriptionMode.manual);

                    // To update current privacy list of user
                    try {
                        PrivacyListHolder.getInstance().getPrivacyList();
                    } catch (Exception privacyException) {
                        // Presence is still sent below
                    }

                    // Set availability to true
                    Presence presence = new Presence(Presence.Type.available);
                    // Presence is sent last, after the roster and privacy list are set up.
                    connection.sendStanza(presence);
                }
            } catch (IOException e) {
                // Do nothing
            } catch (Exception priorException) {
                // Do nothing
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Success comes from the live connection state, not from whether doInBackground threw.
        boolean isLoginSuccessful = false;
        if (connection != null && connection.isConnected() && connection.isAuthenticated()) {
            isLoginSuccessful = true;
        } else {
            ConnectionProvider.getInstance().setHandlePushFlag(false);
        }

        if (xmppLoginListener != null) {
            if (isLoginSuccessful) {
                xmppLoginListener.loginSuccess();
            } else {
                xmppLoginListener.loginFailed();
            }
        }
        // Both flags are cleared in every case, including when the attempt was skipped.
        ConnectionProvider.getInstance().setLoggingInFlag(false);
        ConnectionProvider.getInstance().setConnectingFlag(false);
    }

    /**
     * On failure the connection stays null, which skips the login attempt. Forced, so a setup
     * already under way elsewhere (whose own login request this task stands for) is waited for
     * rather than taken as no connection.
     */
    private void init() {
        try {
            connection = ConnectionProvider.getInstance().getConnection(true);
        } catch (XMPPException | SmackException e) {
            // Do nothing
        }
    }
}
