// Stand-in for GCM's device registration endpoint, as called by stubs/sdk GoogleCloudMessaging.register().
package stubs.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;

/**
 * POST sender=&lt;sender id&gt;&amp;app=&lt;package&gt; answers one line, "token=&lt;registration id&gt;"
 * (a new one for every call) or "Error=&lt;reason&gt;". Issued tokens are kept in a file in the run
 * directory, "token sender app" a line, for the run to read.
 */
class Gcm implements HttpHandler {

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final File tokenFile;

    Gcm(File tokenFile) {
        this.tokenFile = tokenFile;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            Web.reply(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> form = Web.form(exchange);
        String sender = form.getOrDefault("sender", "").trim();
        String app = form.getOrDefault("app", "");
        String answer;
        if (sender.isEmpty()) {
            answer = "Error=INVALID_SENDER";
        } else {
            String token = token();
            try (FileWriter w = new FileWriter(tokenFile, true)) {
                w.write(token + " " + sender + " " + app + "\n");
            }
            answer = "token=" + token;
        }
        Web.reply(exchange, 200, "text/plain; charset=utf-8", (answer + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** A registration id shaped like GCM's: "APA91b" and 134 URL-safe characters. */
    private static String token() {
        StringBuilder b = new StringBuilder("APA91b");
        for (int i = 0; i < 134; i++) {
            b.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
        }
        return b.toString();
    }
}
