package com.norlavio.android;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.net.ssl.SSLSocketFactory;

/**
 * An account on the local backend, made and used over HTTP as the app would (the address comes
 * from the "rest.base.url" property the build gives the tests), and its own XMPP clients on the
 * local server (password: the first 24 characters of the access token, as the backend provisions).
 */
public class Accounts {

    public static final String PASSWORD = "Secret123";

    public final String email;
    public final String password;
    public final String userName;
    public final String accessToken;

    protected Accounts(String email, String password, String userName, String accessToken) {
        this.email = email;
        this.password = password;
        this.userName = userName;
        this.accessToken = accessToken;
    }

    /** A new unused address, e.g. "reg123456789@example.com". */
    public static String freshEmail(String prefix) {
        return prefix + System.nanoTime() + "@example.com";
    }

    /** Registers a new account with a fresh e-mail and {@link #PASSWORD}. */
    public static Accounts register(String prefix) throws IOException {
        String email = freshEmail(prefix);
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", PASSWORD);
        JsonObject answer = post("registration/createUser", body);
        if (!"1000".equals(answer.get("responseCode").getAsString())) {
            throw new IOException("registration failed: " + answer);
        }
        return new Accounts(email, PASSWORD, answer.get("userName").getAsString(),
                answer.get("accessToken").getAsString());
    }

    /** Creates the account's profile (name, city, birthday 1 Jan 1980, gender Male), as the profile screen does. */
    public Accounts completeProfile(String profileName) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("accessToken", accessToken);
        body.addProperty("profileName", profileName);
        body.addProperty("city", "Manila, Philippines");
        body.addProperty("birthDayTimeStamp", 315532800000L);
        JsonObject gender = new JsonObject();
        gender.addProperty("id", 1);
        gender.addProperty("name", "Male");
        body.add("genderId", gender);
        post("userProfile/create", body);
        return this;
    }

    /** The backend's answer to user/login with the given e-mail and password. */
    public static JsonObject login(String email, String password) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", password);
        body.addProperty("fbLogin", false);
        return post("user/login", body);
    }

    /** The last temporary password the backend mailed to the address (its backend-mail.log), or null. */
    public static String mailedTemporaryPassword(String email) throws IOException {
        String log = runFile("backend-mail.log");
        String mark = "To: " + email + "\nSubject: Your temporary password\nTemporary password: ";
        int at = log.lastIndexOf(mark);
        return at < 0 ? null : log.substring(at + mark.length(), log.indexOf('\n', at + mark.length()));
    }

    /** A file the local servers write in their run directory (stubs/servers/start.sh), e.g. "gcm-tokens.txt". */
    public static String runFile(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get(System.getProperty("server.run.dir"),
                name)), StandardCharsets.UTF_8);
    }

    /** POSTs a JSON body to cheersuserservice/&lt;path&gt; and returns the JSON answer. */
    public static JsonObject post(String path, JsonObject body) throws IOException {
        URL url = new URL(System.getProperty("rest.base.url", "http://127.0.0.1:7443/") + "cheersuserservice/" + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    public static String jid(Accounts account) {
        return account.userName + "@" + Constants.IM_HOST;
    }

    /** The e-mail and access token the backend knows the account by, as the app's requests name it. */
    public static JsonObject identity(Accounts account) {
        JsonObject body = new JsonObject();
        body.addProperty("email", account.email);
        body.addProperty("accessToken", account.accessToken);
        return body;
    }

    /** Another device of the account: a Smack client logged in to the local XMPP server with the resource. */
    public static XMPPTCPConnection xmpp(Accounts account, String resource) throws Exception {
        return xmpp(account, resource, Roster.getDefaultSubscriptionMode());
    }

    /** The same, its roster set to the subscription mode before it connects (accept_all: accepting every subscription). */
    public static XMPPTCPConnection xmpp(Accounts account, String resource, Roster.SubscriptionMode mode) throws Exception {
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(account.userName, account.accessToken.substring(0, 24))
                .setServiceName(Constants.IM_HOST).setHost(System.getProperty("xmpp.host"))
                .setPort(Integer.getInteger("xmpp.port"))
                .setSocketFactory(SSLSocketFactory.getDefault())
                .setSecurityMode(ConnectionConfiguration.SecurityMode.ifpossible).setResource(resource).build());
        Roster.getInstanceFor(connection).setSubscriptionMode(mode);
        connection.connect();
        connection.login();
        return connection;
    }

    /** Makes the two accounts contacts (subscription "both") through clients of their own ("setup"), closed after. */
    public static void befriend(Accounts a, Accounts b) throws Exception {
        XMPPTCPConnection other = xmpp(b, "setup");
        befriend(xmpp(a, "setup"), other).disconnect();
        other.disconnect();
    }

    /**
     * Makes the two clients' accounts contacts of each other (subscription "both"), as a request both
     * accept does; returns the first client.
     */
    public static XMPPTCPConnection befriend(XMPPTCPConnection one, XMPPTCPConnection other) throws Exception {
        String oneJid = one.getUser().split("/")[0], otherJid = other.getUser().split("/")[0];
        Roster.getInstanceFor(one).setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        Roster.getInstanceFor(other).setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        Roster.getInstanceFor(one).createEntry(otherJid, null, null);
        Roster.getInstanceFor(other).createEntry(oneJid, null, null);
        for (int i = 0; i < 100 && !(both(one, otherJid) && both(other, oneJid)); i++) {
            Thread.sleep(50);
        }
        if (!(both(one, otherJid) && both(other, oneJid))) {
            throw new AssertionError("no mutual subscription");
        }
        return one;
    }

    private static boolean both(XMPPTCPConnection connection, String jid) {
        RosterEntry entry = Roster.getInstanceFor(connection).getEntry(jid);
        return entry != null && entry.getType() == RosterPacket.ItemType.both;
    }
}
