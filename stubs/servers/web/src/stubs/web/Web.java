// Stand-in for the Google web services the app calls (GCM registration, Maps/Places, the Play Store app page) and the web pages it shows (including the payment pages): one HTTP server, one context per service.
package stubs.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Each service is an HttpHandler mounted at the path the app's address setting points at (the
 * GCM stand-in client's gcm.url is http://127.0.0.1:7444/gcm/register, the app's maps.api.url
 * http://127.0.0.1:7444/maps/api/). Paths no context holds get the server's own 404.
 */
public class Web {

    static File runDir;

    public static void main(String[] args) throws IOException {
        runDir = new File(env("RUN_DIR", "/tmp/norlavio-run"));
        runDir.mkdirs();
        int port = Integer.parseInt(env("WEB_PORT", "7444"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/gcm/register", new Gcm(new File(runDir, "gcm-tokens.txt")));
        server.createContext("/cheeriest/", new Pages(new File(env("PAGES_DIR", "pages"))));
        PaymentPages payments = new PaymentPages(env("BACKEND_URL", "http://127.0.0.1:7443/"));
        server.createContext("/topup/", payments);
        server.createContext("/cashout/", payments);
        server.createContext("/maps/api/", new Places(new File(env("PLACES_FILE", "places.tsv"))));
        server.createContext("/store/apps/details", new Store(new File(runDir, "store-versions.txt")));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        log("listening on http://127.0.0.1:" + port + "/");
    }

    /** The fields of a form-encoded request body. */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return fields;
    }

    static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
        log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
    }

    static String env(String name, String fallback) {
        String v = System.getenv(name);
        return v == null ? fallback : v;
    }

    static void log(String line) {
        System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + line);
    }
}
