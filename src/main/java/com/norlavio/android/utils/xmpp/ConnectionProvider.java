/*
 * Owns the app's single XMPP connection and the flags around its setup, login and push handling.
 * setupConnection builds a connection from the stored profile's credentials, registers listeners,
 * the can-trade IQ provider and per-connection managers, then hands login to LoginHelper. The
 * built instance is kept until nullify or disconnect drops it. getConnection runs setup only when
 * it wins the connecting flag, getConnection(true) always runs it, and getConnectionInstance never
 * does. setContext must be called before getConnection or showConnectionStatus, since both use the
 * stored context.
 */
package com.norlavio.android.utils.xmpp;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.norlavio.android.Constants;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.data.UserProfileProvider;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.SocketFactory;
import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.chatstates.ChatStateManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

public class ConnectionProvider {

    private static final String TAG = ConnectionProvider.class.getName();
    private static ConnectionProvider instance = new ConnectionProvider();
    /**
     * True while a setup is in progress or has finished normally; only the early returns, the
     * catch in setup and disconnect set it back to false.
     */
    private final AtomicBoolean connecting = new AtomicBoolean();
    /**
     * Claimed through checkLoggingInFlag; here it is only cleared, in the setup catch and in
     * disconnect.
     */
    private final AtomicBoolean loggingIn = new AtomicBoolean();
    /**
     * True after an available presence was sent; setPresenceAway clears it.
     */
    private final AtomicBoolean handlePush = new AtomicBoolean();

    /**
     * Null until setupConnection builds it; nullify and disconnect drop it.
     */
    private XMPPTCPConnection connection;
    private Context context;

    /**
     * AtomicBoolean already starts false, so these calls only restate the starting state.
     */
    private ConnectionProvider() {
        setConnectingFlag(false);
        setLoggingInFlag(false);
        setHandlePushFlag(false);
    }

    public static ConnectionProvider getInstance() {
        return instance;
    }

    /**
     * Used by getConnection for setup and by showConnectionStatus for broadcasts.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Builds and wires a connection only when none exists, then starts a login if the connection
     * is not both connected and authenticated. On that path connecting stays true; only the early
     * returns and the catch reset it. One setup runs at a time, so a forced call made while another
     * is building the connection gets the built one.
     */
    private synchronized void setupConnection(Context context) throws XMPPException, SmackException {
        // Also covers getConnection(true), which skips the compareAndSet gate in getConnection.
        setConnectingFlag(true);
        if (connection == null) {
            UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
            // No profile yet: return with connection still null, so callers get null.
            if (userProfile == null) {
                setConnectingFlag(false);
                return;
            }
            String username = userProfile.getUserName();
            String password = userProfile.getPassword();

            // Missing or empty credentials stop the build before any connection exists.
            if (username == null || password == null || username.isEmpty() || password.isEmpty()) {
                nullify();
                setConnectingFlag(false);
                return;
            }
            XMPPTCPConnectionConfiguration.Builder connConfig = XMPPTCPConnectionConfiguration.builder();
            connConfig.setUsernameAndPassword(username, password);
            connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.ifpossible);
            // The socket is TLS from the start, and its certificate must name the service. Security
            // mode ifpossible keeps login from failing when the server offers no STARTTLS.
            connConfig.setSocketFactory(new HostCheckingSocketFactory());
            connConfig.setServiceName(Constants.IM_HOST);
            // The xmpp.host and xmpp.port system properties can override the dialed address. The
            // certificate is still checked against Constants.IM_HOST, so a host set this way must
            // present a certificate for the service name.
            connConfig.setHost(System.getProperty("xmpp.host", "im.chat-service.example"));
            connConfig.setPort(Integer.getInteger("xmpp.port", Constants.IM_PORT));
            connConfig.setResource("CheersMobile");
            connConfig.setDebuggerEnabled(false);
            connConfig.setConnectTimeout(Constants.IM_CONNECTION_TIMEOUT);

            try {
                // Everything below is wired before any login, so stanzas arriving after connect
                // already reach these listeners.
                connection = new XMPPTCPConnection(connConfig.build());
                // Stream management with resumption lets Smack resume a dropped stream instead of
                // starting a new one.
                connection.setUseStreamManagement(true);
                connection.setUseStreamManagementResumption(true);
                connection.setPacketReplyTimeout(Constants.IM_PACKETREPLY_TIMEOUT);
                connection.addConnectionListener(AppConnectionListener.getInstance());
                // A null filter means every outgoing stanza reaches the listener; the same holds
                // for the interceptor.
                connection.addPacketSendingListener(AppPacketSendingListener.getInstance(), null);
                connection.addPacketInterceptor(AppPacketInterceptor.getInstance(), null);
                ConversationListener conversationListener = ConversationListener.getInstance();
                conversationListener.setPacketListener(context, connection);
                CanTradeIQProvider canTradeIQProvider = new CanTradeIQProvider();
                // The registration is process-wide and must come before the can-trade listener.
                // Without it the IQ is not parsed into CanTradeIQ and that listener's filter never
                // matches.
                ProviderManager.addIQProvider(CanTradeIQ.CAN_TRADE_ELEMENT, CanTradeIQ.CAN_TRADE_NAMESPACE, canTradeIQProvider);
                CanTradeIQListener canTradeIQListener = CanTradeIQListener.getInstance();
                canTradeIQListener.setPacketListener(context, connection);
                PresenceListener presenceListener = PresenceListener.getInstance();
                presenceListener.setPacketListener(context, connection);
                // These managers are per connection, so the holders are pointed at the new ones
                // each time a connection is built.
                ChatManager chatManager = ChatManager.getInstanceFor(connection);
                ChatManagerProvider.getInstance().setChatManager(chatManager);
                ChatStateManager chatStateManager = ChatStateManager.getInstance(connection);
                ChatStateManagerProvider.getInstance().setChatStateManager(chatStateManager);
                DeliveryReceiptManager deliveryReceiptManager = DeliveryReceiptManager.getInstanceFor(connection);
                // Always mode answers every message that requests a receipt. The next call adds
                // receipt requests to outgoing messages, and ConversationListener receives the
                // returned receipts.
                deliveryReceiptManager.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
                deliveryReceiptManager.autoAddDeliveryReceiptRequests();
                deliveryReceiptManager.addReceiptReceivedListener(conversationListener);
                DeliveryReceiptManagerProvider.getInstance().setDeliveryReceiptManager(deliveryReceiptManager);

            } catch (NullPointerException e) {
                // Drops the partly wired connection and clears both flags so a later call can
                // build again.
                nullify();
                setConnectingFlag(false);
                setLoggingInFlag(false);
                return;
            }
        }
        // Also runs for an existing connection, so a connection that dropped or never
        // authenticated is logged in again.
        if (!connection.isConnected() || !connection.isAuthenticated()) {
            LoginHelper.getInstance().loginUser();
        }
    }

    /**
     * The method only returns a connection instance if there is one, it is intended to return
     * a connection without starting another connect attempt.
     */
    public XMPPTCPConnection getConnectionInstance() {
        return connection;
    }

    /**
     * The method builds (if a connection does not exist) and logs in the connection.
     * It then returns it.
     */
    public XMPPTCPConnection getConnection() throws XMPPException, SmackException {
        // Only the caller that flips connecting from false to true runs setup. After a normal
        // setup the flag stays true, so later calls just return the field, possibly null, without
        // trying login again until disconnect or a failed setup clears the flag.
        if (checkConnectingFlag() == true) {
            setupConnection(context);
        }
        return connection;
    }

    public XMPPTCPConnection getConnection(boolean forced) throws XMPPException, SmackException {
        if (forced == true) {
            // Ignores the flag; because setupConnection is synchronized, a forced call waits for
            // any running setup.
            setupConnection(context);
        }
        return connection;
    }

    /**
     * Returns null unless the connection is connected and authenticated; callers must handle null.
     */
    public Roster getRoster() throws SmackException.NotLoggedInException, SmackException.NotConnectedException {
        Roster roster = null;
        if (connection != null && connection.isConnected() && connection.isAuthenticated() == true) {
            roster = Roster.getInstanceFor(connection);
            if (roster.isLoaded() == false) {
                // this line blocks the thread until the roster is loaded
                roster.reloadAndWait();
            }
        }
        return roster;
    }

    /**
     * With no connection, the first call throws a NullPointerException that is swallowed, and
     * neither flag is reset.
     */
    public synchronized void disconnect() {
        try {
            connection.removeAllRequestAckPredicates();
            connection.removeAllStanzaAcknowledgedListeners();
            connection.removeAllStanzaIdAcknowledgedListeners();
            // Acknowledgement listeners and predicates are removed first, then the connection is
            // shut down at once and dropped.
            connection.instantShutdown();
            nullify();
            setConnectingFlag(false);
            setLoggingInFlag(false);
        } catch (NullPointerException e) {

        }
    }

    public void nullify() {
        // Only drops the reference; it does not shut the connection down or touch the flags.
        connection = null;
    }

    public void setPresenceAvailable() {
        Presence presence = new Presence(Presence.Type.available);
        presence.setMode(Presence.Mode.chat);
        try {
            if (connection != null && connection.isConnected() && connection.isAuthenticated() == true) {
                connection.sendStanza(presence);
                // handlePush becomes true only after the send went through.
                setHandlePushFlag(true);
            }
        } catch (SmackException.NotConnectedException | NullPointerException e) {

        }
    }

    public void setPresenceAway() {
        Presence presence = new Presence(Presence.Type.unavailable);
        presence.setMode(Presence.Mode.away);
        try {
            if (connection != null && connection.isConnected() && connection.isAuthenticated() == true) {
                connection.sendStanza(presence);
            }
            // Cleared even when nothing was sent because the connection is down, but not when the
            // send throws.
            setHandlePushFlag(false);
        } catch (SmackException.NotConnectedException | NullPointerException e) {

        }
    }

    public void showConnectionStatus(AppConnectionStatus appConnectionStatus) {
        Intent intent = new Intent("xmpp_status_update");
        intent.putExtra("xmpp_connection_status", appConnectionStatus.getStatus());
        // Sync dispatch runs receivers before returning, and needs setContext to have been called.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
    }

    public boolean checkConnectingFlag() {
        // Returns true only for the caller that changes the flag from false to true; a false
        // result means another setup already holds it.
        return connecting.compareAndSet(false, true);
    }

    public boolean checkLoggingInFlag() {
        return loggingIn.compareAndSet(false, true);
    }

    public void setConnectingFlag(boolean value) {
        // Sets the flag unconditionally; the previous value is discarded.
        connecting.getAndSet(value);
    }

    public void setLoggingInFlag(boolean value) {
        loggingIn.getAndSet(value);
    }

    public void setHandlePushFlag(boolean value) {
        handlePush.getAndSet(value);
    }

    public boolean getHandlePush() {
        return handlePush.get();
    }

    /**
     * The default TLS sockets, each closed when the server's certificate does not name the XMPP
     * service; Smack checks the name only on a connection that turns TLS with STARTTLS.
     */
    private static class HostCheckingSocketFactory extends SocketFactory {
        private final SocketFactory sslSocketFactory = SSLSocketFactory.getDefault();

        /**
         * Assumes the default factory yields SSLSocket. After the handshake, the platform's
         * default hostname verifier checks the session against IM_HOST. On a mismatch the socket
         * is closed, so later reads and writes on it fail.
         */
        private Socket checkHost(final Socket socket) {
            ((SSLSocket) socket).addHandshakeCompletedListener(new HandshakeCompletedListener() {
                @Override
                public void handshakeCompleted(HandshakeCompletedEvent event) {
                    if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(Constants.IM_HOST, event.getSession())) {
                        try {
                            socket.close();
                        } catch (IOException e) {

                        }
                    }
                }
            });
            return socket;
        }

        @Override
        public Socket createSocket() throws IOException {
            // Unconnected socket; the handshake and the check happen once Smack connects it.
            return checkHost(sslSocketFactory.createSocket());
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return checkHost(sslSocketFactory.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return checkHost(sslSocketFactory.createSocket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return checkHost(sslSocketFactory.createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return checkHost(sslSocketFactory.createSocket(address, port, localAddress, localPort));
        }
    }
}
