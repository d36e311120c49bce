/*
 * Checks the screens that show web pages: the two links in Register's privacy text and the wallet
 * terms opened from personal details. tapRegisterLink finds a ClickableSpan by the text it covers
 * and calls it. assertShows checks the title and the URL the WebView loaded, built from the
 * web.pages.url property plus a path. It also fetches that URL itself to check the page's heading.
 * The wallet test first opens the link in the newest mail to the account, then walks home, wallet,
 * activate and personal details to the terms.
 */
package com.norlavio.android.utils;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.home.myaccount.wallet.PersonalDetailsActivity;
import com.norlavio.android.home.shareapp.ShareAppActivityTest;
import com.norlavio.android.introduction.IntroductionActivity;
import com.norlavio.android.registration.PrivacyPolicyActivity;
import com.norlavio.android.registration.RegisterActivity;
import com.norlavio.android.registration.TermsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /** Starts the app and taps the link with the given text under Register's form. */
    private static AppDriver tapRegisterLink(String label) throws Exception {
        AppDriver app = AppDriver.launch();
        app.until(IntroductionActivity.class, 5000).findViewById(R.id.introRegister).performClick();
        TextView links = (TextView) app.until(RegisterActivity.class, 2000).findViewById(R.id.privacyText);
        Spanned text = (Spanned) links.getText();
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            // A span must cover exactly the label text; the first such span is clicked, with the
            // TextView passed as its widget.
            if (text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString().equals(label)) {
                link.onClick(links);
                return app;
            }
        }
        throw new AssertionError("no link " + label);
    }

    /** Checks the screen's title, that its WebView loaded the page at the path of the page server, and that the server serves that page. */
    private static void assertShows(WebViewActivity screen, String title, String path, String heading) throws Exception {
        String url = System.getProperty("web.pages.url") + path;
        // The shadow only records the loaded URL, so the page content is fetched separately below.
        assertEquals(url, shadowOf(screen.webView).getLastLoadedUrl());
        assertEquals(title, screen.getTitle().toString());
        try (InputStream page = new URL(url).openStream()) {
            // The heading must appear wrapped exactly in h1 tags.
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>" + heading + "</h1>"));
        }
    }

    @Test
    public void theTermsLinkOnRegisterShowsTheTerms() throws Exception {
        TermsActivity terms = tapRegisterLink("Terms and Conditions").until(TermsActivity.class, 2000);
        assertShows(terms, "Terms and Conditions", "/cheeriest/terms", "Terms and Conditions");
    }

    @Test
    public void thePrivacyLinkOnRegisterShowsThePrivacyPolicy() throws Exception {
        PrivacyPolicyActivity privacy = tapRegisterLink("Privacy Policy").until(PrivacyPolicyActivity.class, 2000);
        assertShows(privacy, "Privacy Policy", "/cheeriest/privacy", "Privacy Policy");
    }

    @Test
    public void walletActivationShowsTheWalletTerms() throws Exception {
        Accounts account = Accounts.register("wterms").completeProfile("Walter");
        String mail = Accounts.runFile("backend-mail.log");
        // lastIndexOf picks the newest mail to this account; the link is the first "http" after it
        // and runs to the end of that line.
        int link = mail.indexOf("http", mail.lastIndexOf("To: " + account.email));
        // Opening and closing the link is all the test does with it.
        new URL(mail.substring(link, mail.indexOf('\n', link))).openStream().close();

        AppDriver app = ShareAppActivityTest.loggedInAtHome(account);
        app.current().findViewById(R.id.buttonWallet).performClick();
        // run(500) lets the wallet view come up before Activate is tapped.
        app.run(500);
        app.current().findViewById(R.id.walletActivate).performClick();
        app.until(PersonalDetailsActivity.class, 3000).findViewById(R.id.personalDetailsTermsAndConditions).performClick();
        // The wallet terms open in WebViewActivity itself, not one of its named subclasses.
        assertShows(app.until(WebViewActivity.class, 2000), "Terms and Conditions", "/cheeriest/wallet-terms",
                "Wallet Terms and Conditions");
    }
}
