// Stand-in for the vMoney top-up and cash-out web pages a payment method's url opens in the app's PaymentMethodWebView.
package stubs.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One handler for /topup/ and /cashout/, each with the pages the app's web view watches for:
 * index.html (the amount form; without a session it redirects to login.html), login.html (the
 * vMoney login form loginForm with emailAddress and loginPass; a filled-in form starts a session
 * cookie and redirects to index.html), and the end page, txnresult.html (top-up) or
 * txndetails.html (cash-out), reached with ?txnid=&lt;id&gt; once the amount form has registered
 * the transaction at the backend (POST &lt;backend&gt;/cheerspaymentservice/payments/register-transaction
 * {transactionId, email, amount, type}).
 */
class PaymentPages implements HttpHandler {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern SESSION = Pattern.compile("vmsession=([0-9a-f]+)");

    private final String backendUrl;
    private final Map<String, String> sessions = new ConcurrentHashMap<>();  // session id -> e-mail
    private final AtomicLong lastId = new AtomicLong(System.currentTimeMillis() * 1000);

    PaymentPages(String backendUrl) {
        this.backendUrl = backendUrl;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        String kind = parts[1], page = parts.length > 2 ? parts[2] : "";
        boolean post = "POST".equals(exchange.getRequestMethod());
        Matcher cookie = SESSION.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
        String email = cookie.find() ? sessions.get(cookie.group(1)) : null;
        String end = kind.equals("topup") ? "txnresult.html" : "txndetails.html";

        if (page.equals("login.html") && post) {
            Map<String, String> form = Web.form(exchange);
            String address = form.getOrDefault("emailAddress", "").trim();
            if (address.isEmpty() || form.getOrDefault("loginPass", "").isEmpty()) {
                html(exchange, 200, loginForm("Enter your e-mail address and password."));
                return;
            }
            String id = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
            sessions.put(id, address);
            exchange.getResponseHeaders().add("Set-Cookie", "vmsession=" + id + "; Path=/");
            redirect(exchange, "/" + kind + "/index.html");
        } else if (page.equals("login.html")) {
            html(exchange, 200, loginForm(""));
        } else if (page.equals("index.html") && email == null) {
            redirect(exchange, "/" + kind + "/login.html");
        } else if (page.equals("index.html") && post) {
            String amount = Web.form(exchange).getOrDefault("amount", "").trim();
            String id = String.valueOf(lastId.incrementAndGet());
            String answer = backend("{\"transactionId\":\"" + id + "\",\"email\":\"" + json(email)
                    + "\",\"amount\":\"" + json(amount) + "\",\"type\":\"" + kind + "\"}");
            if (answer.contains("\"responseCode\":\"1000\"")) {
                redirect(exchange, "/" + kind + "/" + end + "?txnid=" + id);
            } else {
                html(exchange, 200, amountForm(kind, email, "Not accepted: " + answer));
            }
        } else if (page.equals("index.html")) {
            html(exchange, 200, amountForm(kind, email, ""));
        } else if (page.equals(end)) {
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            html(exchange, 200, "<h1>Transaction " + escape(query.replace("txnid=", "")) + " received</h1>");
        } else {
            Web.reply(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static String loginForm(String message) {
        return "<h1>vMoney login</h1><p>" + message + "</p><form id=\"loginForm\" method=\"post\" action=\"login.html\">"
                + "<input id=\"emailAddress\" name=\"emailAddress\" type=\"email\">"
                + "<input id=\"loginPass\" name=\"loginPass\" type=\"password\">"
                + "<input type=\"submit\" value=\"Log in\"></form>";
    }

    private static String amountForm(String kind, String email, String message) {
        return "<h1>" + (kind.equals("topup") ? "Top up" : "Cash out") + " " + escape(email) + "</h1><p>" + escape(message)
                + "</p><form id=\"amountForm\" method=\"post\" action=\"index.html\">"
                + "<input id=\"amount\" name=\"amount\" type=\"number\" step=\"0.01\">"
                + "<input type=\"submit\" value=\"Submit\"></form>";
    }

    /** POSTs the JSON body to the backend's register-transaction and returns its answer. */
    private String backend(String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(backendUrl
                + "cheerspaymentservice/payments/register-transaction").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        Web.reply(exchange, 302, "text/plain", new byte[0]);
    }

    private static void html(HttpExchange exchange, int status, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>vMoney</title></head><body>"
                + body + "</body></html>";
        Web.reply(exchange, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
