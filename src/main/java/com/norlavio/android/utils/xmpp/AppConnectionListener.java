package com.norlavio.android.utils.xmpp;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

/**
 * This is a connection listener class that we add to
 * the connection to listen to logins and reconnections
 */
public class AppConnectionListener implements ConnectionListener {

    /**
     * Created eagerly, so every registration shares this one instance.
     */
    private static AppConnectionListener instance = new AppConnectionListener();

    //retains a single instance
    private AppConnectionListener () {

    }

    /**
     * get the instance of the this object
     * @return instance of this object
     */
    public static AppConnectionListener getInstance() {
        return instance;
    }


    /**
     * When we are connected to the server
     * @param xmppConnection instance of our connection
     */
    @Override
    public void connected(XMPPConnection xmppConnection) {
        // Connecting alone leaves the logging-in flag set; only authentication or a close clears
        // it.
        ConnectionProvider.getInstance().showConnectionStatus(AppConnectionStatus.CONNECTED);
    }

    /**
     * When we are authenticated by the server
     * @param xmppConnection instance of our connection
     */
    @Override
    public void authenticated(XMPPConnection xmppConnection, boolean b) {
        // The flag is cleared before the status is shown, so listeners see a finished login.
        ConnectionProvider.getInstance().setLoggingInFlag(false);
        ConnectionProvider.getInstance().showConnectionStatus(AppConnectionStatus.AUTHENTICATED);
    }

    /**
     * if the connection closes gracefully
     */
    @Override
    public void connectionClosed() {
        ConnectionProvider.getInstance().setLoggingInFlag(false);
        ConnectionProvider.getInstance().showConnectionStatus(AppConnectionStatus.CONNECTION_CLOSED);
        // Even a graceful close starts a new login at once.
        LoginHelper.getInstance().loginUser();
    }

    /**
     * if the connection closes on error
     */
    @Override
    public void connectionClosedOnError(Exception err) {
        ConnectionProvider.getInstance().setLoggingInFlag(false);
        ConnectionProvider.getInstance().showConnectionStatus(AppConnectionStatus.CONNECTION_CLOSED_ONERROR);
        // The flag is cleared first, so the login started below is not treated as already running.
        LoginHelper.getInstance().loginUser();
    }

    /**
     * called when reconnection happens
     * @param seconds number of seconds to reconnect in
     */
    @Override
    public void reconnectingIn(int seconds) {
        // A pending reconnect leaves the flag unchanged and starts no login.
        ConnectionProvider.getInstance().showConnectionStatus(AppConnectionStatus.RECONNECTING);
    }

    /**
     * called after successfully reconnecting
     */
    @Override
    public void reconnectionSuccessful() {
        ConnectionProvider.getInstance().setLoggingInFlag(false);
        ConnectionProvider.getInstance().showConnectionStatus(AppConnectionStatus.RECONNECTION_SUCCESSFUL);
    }

    /**
     * called when reconnection fails
     * @param error exception thrown by the connection
     */
    @Override
    public void reconnectionFailed(Exception error) {
        ConnectionProvider.getInstance().setLoggingInFlag(false);
        ConnectionProvider.getInstance().showConnectionStatus(AppConnectionStatus.RECONNECTION_FAILED);
        // A failed reconnect falls back to a full login.
        LoginHelper.getInstance().loginUser();
    }
}
