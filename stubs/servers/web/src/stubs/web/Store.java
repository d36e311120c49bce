// Stand-in for the Play Store's app page (play.google.com/store/apps/details), as read by the app's AppUpdateCheckerTask.
package stubs.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * GET ?id=&lt;package&gt; answers the app's page with its current version in
 * &lt;div itemprop="softwareVersion"&gt;, the version being the one the run's file lists for the
 * package ("package version" a line, read on every request). A package the file does not
 * list has no page (404), as an app not in the store.
 */
class Store implements HttpHandler {

    private final File versionFile;

    Store(File versionFile) {
        this.versionFile = versionFile;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String id = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals("id") && kv.length > 1) {
                id = URLDecoder.decode(kv[1], "UTF-8");
            }
        }
        String version = null;
        if (versionFile.exists()) {
            for (String line : Files.readAllLines(versionFile.toPath(), StandardCharsets.UTF_8)) {
                String[] fields = line.trim().split("\\s+");
                if (fields[0].equals(id) && fields.length > 1) {
                    version = fields[1];
                }
            }
        }
        if (version == null) {
            Web.reply(exchange, 404, "text/html; charset=utf-8", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String page = "<html><head><title>" + id + "</title></head><body>"
                + "<div itemprop=\"name\">" + id + "</div>"
                + "<div itemprop=\"softwareVersion\">" + version + "</div></body></html>";
        Web.reply(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
