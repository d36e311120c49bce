// Stand-in for the web pages the app shows in its WebView (terms, privacy policy, wallet terms): serves the HTML files of a folder.
package stubs.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * GET &lt;path&gt; answers the file &lt;folder&gt;&lt;path&gt;.html (e.g. /cheeriest/terms is
 * pages/cheeriest/terms.html), or 404 when there is none.
 */
class Pages implements HttpHandler {

    private final File folder;

    Pages(File folder) {
        this.folder = folder;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File page = new File(folder, path + ".html");
        if (!"GET".equals(exchange.getRequestMethod())) {
            Web.reply(exchange, 405, "text/plain", new byte[0]);
        } else if (path.contains("..") || !page.isFile()) {
            Web.reply(exchange, 404, "text/plain", new byte[0]);
        } else {
            Web.reply(exchange, 200, "text/html; charset=utf-8", Files.readAllBytes(page.toPath()));
        }
    }
}
