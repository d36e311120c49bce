package com.norlavio.android.wallet.topup;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A payment method's pages on the page server (stubs/servers/web), walked as a browser would: over
 * HTTP, keeping the session cookie. Robolectric's WebView neither loads pages nor runs scripts, so
 * for the app's web view this does the loading and tells the app's WebViewClient of each page as
 * a WebView would.
 */
public class PaymentPage {

    private String cookie = "";

    /** Logs in with the given credentials and submits the amount; returns the end page's address. */
    public static String pay(String weblink, String email, String password, String amount) throws Exception {
        PaymentPage page = new PaymentPage();
        String login = page.fetch(weblink, null);
        page.fetch(login, "emailAddress=" + URLEncoder.encode(email, "UTF-8") + "&loginPass=" + URLEncoder.encode(password, "UTF-8"));
        return page.fetch(weblink, "amount=" + amount);
    }

    /**
     * Pays the amount on the page the app's web view opened: the page server redirects to its login
     * page, where the app's script fills in the login form (its values are read from the script)
     * and submits it; back on the index page the app reloads its link, and the amount form's
     * submit leads to the end page.
     */
    public static void payInApp(PaymentMethodWebView screen, String amount) throws Exception {
        PaymentPage page = new PaymentPage();
        WebView view = webView(screen.findViewById(android.R.id.content));
        String weblink = shadowOf(view).getLastLoadedUrl();
        String login = page.fetch(weblink, null);
        assertTrue(show(view, login));
        String script = shadowOf(view).getLastLoadedUrl();
        String form = new String(page.open(login, null).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(form, form.contains("id=\"loginForm\"") && form.contains("id=\"emailAddress\"")
                && form.contains("id=\"loginPass\"") && form.contains("type=\"submit\""));
        show(view, page.fetch(login, "emailAddress=" + field(script, "emailAddress") + "&loginPass=" + field(script, "loginPass")));
        assertEquals(weblink, shadowOf(view).getLastLoadedUrl());
        assertTrue(new String(page.open(weblink, null).getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("id=\"amount\""));
        show(view, page.fetch(weblink, "amount=" + amount));
    }

    /** The value the app's script puts into the form field with the given id, form-encoded. */
    private static String field(String script, String id) throws Exception {
        Matcher m = Pattern.compile("getElementById\\('" + id + "'\\)\\.value='([^']*)'").matcher(script);
        assertTrue(script, m.find());
        return URLEncoder.encode(m.group(1), "UTF-8");
    }

    /** What a WebView does on a redirect or a submit to url: asks the app's client, and loads the page unless it took over. */
    private static boolean show(WebView view, String url) {
        WebViewClient client = shadowOf(view).getWebViewClient();
        if (client.shouldOverrideUrlLoading(view, url)) {
            return false;
        }
        client.onPageStarted(view, url, null);
        client.onPageFinished(view, url);
        return true;
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** GETs (or POSTs the form to) the address and returns where the page server redirects, or the address when it answers with a page. */
    private String fetch(String url, String form) throws Exception {
        HttpURLConnection c = open(url, form);
        if (c.getHeaderField("Set-Cookie") != null) {
            cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        }
        return c.getResponseCode() == 302 ? new URL(new URL(url), c.getHeaderField("Location")).toString() : url;
    }

    private HttpURLConnection open(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestProperty("Cookie", cookie);
        if (form != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        return c;
    }
}
