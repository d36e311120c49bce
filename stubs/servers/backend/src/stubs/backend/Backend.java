// Stand-in for the app's REST backend (cheersuserservice/ and cheerspaymentservice/): HTTP server, routing and shared helpers.
package stubs.backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import stubs.backend.Store.User;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every answer is HTTP 200 with a JSON object holding a string responseCode, as the app's
 * PostRequestAsync parses every body that way. Requests are handled one at a time under the
 * store's lock, so handlers need no further locking.
 */
public class Backend {

    static final String OK = "1000", EMAIL_EXISTS = "1001", BLOCKED = "1005", INVALID_USER = "1010",
            FORCE_CHANGE = "1009", SETTINGS_FAILED = "1031", AUTH_FAILED = "1050", NO_PROFILE = "1052",
            FB_FAILED = "1055", NO_PIC = "1056", INVALID_STATUS = "1057", NOT_ALLOWED = "1062",
            INSUFFICIENT = "1066", NO_CARD = "1067", CARD_PENDING = "1068", CARD_AWAITING = "1069",
            CARD_ACTIVE = "1070", CARD_INVALID_KEY = "1071", SENDER_BLOCKED = "8001", RECEIVER_BLOCKED = "8002",
            REGISTERED_FB = "9001", PHONE_USED = "9992", INVALID_TOKEN = "9996", INCOMPLETE = "9998",
            TECHNICAL = "9999";

    static final Gson GSON = new Gson();
    static final SecureRandom RANDOM = new SecureRandom();

    static Store store = new Store();
    static File runDir;
    static File stateFile;
    static String xmppHost;
    static long reviewMillis;

    public static void main(String[] args) throws IOException {
        runDir = new File(env("RUN_DIR", "/tmp/norlavio-run"));
        runDir.mkdirs();
        xmppHost = env("XMPP_HOST", "im.chatapp.example");
        reviewMillis = Long.parseLong(env("REVIEW_SECONDS", "60")) * 1000L;
        if (!env("BACKEND_PERSIST", "").isEmpty()) {
            stateFile = new File(runDir, "backend-state.json");
            if (stateFile.exists()) {
                store = GSON.fromJson(new String(Files.readAllBytes(stateFile.toPath()), StandardCharsets.UTF_8), Store.class);
            }
        }
        Money.load(new File(args.length > 0 ? args[0] : "."));

        int port = Integer.parseInt(env("BACKEND_PORT", "7443"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", Backend::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        log("listening on http://127.0.0.1:" + port + "/ (xmpp host " + xmppHost + ")");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    String[] kv = pair.split("=", 2);
                    request.addProperty(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            synchronized (store) {
                answer = route(endpoint(path), request);
                save();
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = code(TECHNICAL, e.toString());
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
        log(exchange.getRequestMethod() + " " + path + " -> " + answer.get("responseCode").getAsString());
    }

    /** "/cheersuserservice/user/login" gives "user/login"; the same path under either service. */
    static String endpoint(String path) {
        String p = path.replaceAll("^/+", "").replaceAll("/+$", "");
        for (String service : new String[]{"cheersuserservice/", "cheerspaymentservice/"}) {
            if (p.startsWith(service)) {
                return p.substring(service.length());
            }
        }
        return null;
    }

    static JsonObject route(String ep, JsonObject r) {
        if (ep == null) {
            return code(TECHNICAL, "Unknown service");
        }
        try {
            if (ep.startsWith("trades/initiate")) {
                return Money.tradeInit(kind(ep), r);
            }
            if (ep.startsWith("trades/accept")) {
                return Money.tradeAccept(kind(ep), r);
            }
            switch (ep) {
                case "registration/createUser": return Accounts.register(r);
                case "user/login": return Accounts.login(r);
                case "user/forgotPassword": return Accounts.forgotPassword(r);
                case "user/updatePassword": return Accounts.updatePassword(r);
                case "user/updateEmail": return Accounts.updateEmail(r);
                case "user/resendActivation": return Accounts.resendActivation(r);
                case "user/activate": return Accounts.activate(r);
                case "userProfile/create": return Accounts.createProfile(r);
                case "userProfile/update": return Accounts.updateProfile(r);
                case "userProfile/updateUserLogs": auth(r); return code(OK);
                case "userStatus/block": return Accounts.block(r);
                case "userSettings/update": return Accounts.updateSettings(r);
                case "pushtoken/register": return Accounts.registerPushToken(r);
                case "search/nearbyUser": return People.nearby(r);
                case "search/nearbyUserUnauth": return People.nearbyGuest(r);
                case "search/user": return People.search(r);
                case "search/userbyusername": return People.byUserName(r);
                case "search/userbyemail": return People.byEmail(r);
                case "wallet/get": return Money.wallet(r);
                case "wallet/transaction/history": return Money.history(r);
                case "wallet/transaction/history/email": return Money.statement(r);
                case "wallet/paymentMethod/get": return Money.paymentMethods(r);
                case "wallet/processphoto": return Money.processPhoto(r);
                case "kyc/get": return Money.kycGet(r);
                case "kyc/update": return Money.kycUpdate(r);
                case "gift/categories/get": return Money.giftCategories(r);
                case "gift/get": return Money.gifts(r);
                case "gift/getById": return Money.giftById(r);
                case "payments/register-transaction": return Money.registerTransaction(r);
                case "payments/topup": return Money.applyTransaction(r, "topup");
                case "payments/cashout": return Money.applyTransaction(r, "cashout");
                case "payments/order-mastercard": return Money.orderCard(r);
                case "payments/activate-mastercard": return Money.activateCard(r);
                case "payments/load-mastercard": return Money.loadCard(r);
                case "payments/cashout-mastercard": return Money.cardState(r);
                default: return code(TECHNICAL, "Unknown endpoint " + ep);
            }
        } catch (Reply reply) {
            return reply.answer;
        }
    }

    /** "trades/initiate/voice" gives "voice"; the bare path is the generic "trade". */
    static String kind(String ep) {
        String[] parts = ep.split("/");
        return parts.length > 2 ? parts[2] : "trade";
    }

    /** An early answer thrown from deep inside a handler. */
    static class Reply extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final JsonObject answer;

        Reply(JsonObject answer) {
            super(null, null, false, false);
            this.answer = answer;
        }
    }

    /**
     * The user the request's accessToken belongs to; its e-mail, when sent, must match. Notes the
     * user's activity and any location the request carries.
     */
    static User auth(JsonObject r) {
        String token = str(r, "accessToken");
        User u = token == null ? null : store.byToken(token);
        String email = str(r, "email");
        if (u == null || (email != null && !email.equalsIgnoreCase(u.email))) {
            throw new Reply(code(INVALID_TOKEN, "Invalid session"));
        }
        if ("Blocked".equals(u.status) || "Disabled".equals(u.status)) {
            throw new Reply(code(INVALID_STATUS, "Account is " + u.status));
        }
        seen(u, r);
        return u;
    }

    static void seen(User u, JsonObject r) {
        u.lastActive = System.currentTimeMillis();
        double lat = num(r, "latitude"), lon = num(r, "longitude");
        if (lat != 0 || lon != 0) {
            u.hasLocation = true;
            u.latitude = lat;
            u.longitude = lon;
        }
    }

    /** Sets the XMPP account's password to the token's first 24 characters through XMPP_REGISTER_CMD. */
    static void provisionXmpp(User u) {
        String template = env("XMPP_REGISTER_CMD", "");
        if (template.isEmpty()) {
            return;
        }
        String cmd = template.replace("{user}", u.userName).replace("{host}", xmppHost)
                .replace("{password}", u.accessToken.substring(0, 24));
        log("xmpp provision " + u.userName + "@" + xmppHost + ": " + run(cmd).trim());
    }

    /** Bare user names the user's XMPP roster holds with subscription "both" (XMPP_ROSTER_CMD). */
    static Set<String> contacts(User u) {
        Set<String> names = new HashSet<>();
        String template = env("XMPP_ROSTER_CMD", "");
        if (u == null || template.isEmpty()) {
            return names;
        }
        String out = run(template.replace("{user}", u.userName).replace("{host}", xmppHost));
        Pattern jid = Pattern.compile("([^\\s@<>\"']+)@" + Pattern.quote(xmppHost));
        for (String line : out.split("\n")) {
            Matcher m = jid.matcher(line);
            if (line.contains("both") && m.find()) {
                names.add(m.group(1).toLowerCase());
            }
        }
        return names;
    }

    static String run(String cmd) {
        try {
            Process p = new ProcessBuilder("sh", "-c", cmd).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            p.waitFor(20, TimeUnit.SECONDS);
            return out + (p.isAlive() ? "" : " [exit " + p.exitValue() + "]");
        } catch (IOException | InterruptedException e) {
            return e.toString();
        }
    }

    /** Mail the real service would send: appended to backend-mail.log in the run directory. */
    static void mail(String to, String subject, String text) {
        try (FileWriter w = new FileWriter(new File(runDir, "backend-mail.log"), true)) {
            w.write(stamp() + " To: " + to + "\nSubject: " + subject + "\n" + text + "\n\n");
        } catch (IOException e) {
            log("mail failed: " + e);
        }
        log("mail to " + to + ": " + subject);
    }

    static void save() throws IOException {
        if (stateFile != null) {
            File tmp = new File(stateFile.getPath() + ".tmp");
            Files.write(tmp.toPath(), GSON.toJson(store).getBytes(StandardCharsets.UTF_8));
            tmp.renameTo(stateFile);
        }
    }

    // ---- small helpers ----

    static JsonObject code(String code) {
        return code(code, null);
    }

    static JsonObject code(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("responseCode", code);
        if (message != null) {
            o.addProperty("responseMessage", message);
        }
        return o;
    }

    /** A 1000 answer carrying one field. */
    static JsonObject ok(String key, JsonElement value) {
        JsonObject o = code(OK);
        o.add(key, value);
        return o;
    }

    static JsonObject ro(long id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        return o;
    }

    static String str(JsonObject r, String key) {
        JsonElement e = r.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    static double num(JsonObject r, String key) {
        try {
            String s = str(r, key);
            return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean bool(JsonObject r, String key) {
        return "true".equalsIgnoreCase(str(r, key));
    }

    static JsonObject obj(JsonObject r, String key) {
        JsonElement e = r.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** Ids of a list of {id,name} objects. */
    static List<Long> ids(JsonObject r, String key) {
        List<Long> ids = new ArrayList<>();
        JsonElement e = r.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                if (item.isJsonObject()) {
                    ids.add((long) num(item.getAsJsonObject(), "id"));
                }
            }
        }
        return ids;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String randomString(int length, String alphabet) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) {
            b.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return b.toString();
    }

    static String token() {
        return randomString(32, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789");
    }

    static String env(String name, String fallback) {
        String v = System.getenv(name);
        return v == null ? fallback : v;
    }

    static String stamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static void log(String line) {
        System.out.println(stamp() + " " + line);
    }
}
