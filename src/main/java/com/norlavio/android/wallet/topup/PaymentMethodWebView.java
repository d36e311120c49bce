/*
 * Runs a payment or cash-out web flow in the web view inherited from WebViewActivity, hiding each
 * page behind a progress dialog until it finishes loading. A custom WebViewClient examines the
 * navigations it is asked about. It keeps the latest txnid from the URL and, on one end page,
 * reports it to the backend through a presenter-less PaymentMethodSelectionWorkerImpl. On the
 * other end pages it finishes with RESULT_OK and that id, and from the index page it reloads the
 * starting link. On a login page from the starting link's host, it fills in and submits the login
 * form once, using JavaScript built from the stored profile.
 */
package com.norlavio.android.wallet.topup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norlavio.android.R;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.WebViewActivity;
import com.norlavio.android.utils.data.SharedPreferencesProvider;
import com.norlavio.android.utils.data.UserProfileProvider;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaymentMethodWebView extends WebViewActivity {

    private static final String TAG = PaymentMethodWebView.class.getSimpleName();

    /**
     * Each constant is matched with String.contains against the whole URL, so a match anywhere in
     * the path or query counts.
     */
    private static final String VMONEY_LOGIN_PAGE = "login.html";
    private static final String VMONEY_TOPUP_END_PAGE = "txnresult.html";
    private static final String DRAGONPAY_PAYMENT_END_PAGE = "Pay.aspx?merchantid=VMONEY";
    private static final String CASH_OUT_END_PAGE = "txndetails.html";
    private static final String INDEX_PAGE = "index.html";
    private static final String TRANSACTION_ID_REGEX = "txnid=[0-9]+";

    private ProgressDialog progressDialog;

    /**
     * Extra keys shared with callers: the transaction id is returned in the result, and the top-up
     * flag is read from the launching intent.
     */
    public static final String BUNDLE_TRANSACTION_ID = "transaction_id";
    public static final String BUNDLE_PAYMENT_TYPE_TOPUP = "PAYMENT_TYPE_TOPUP";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cookies set by the loaded pages are stored and sent on later requests within the flow.
        CookieManager.getInstance().setAcceptCookie(true);
        // hiding progress bar
        progressBar.setVisibility(View.GONE);

        // initializing dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.vmoney_establishing_connection));
        // Because the dialog cannot be cancelled, it stays up until onPageFinished hides it or the
        // activity is destroyed.
        progressDialog.setCancelable(false);

        // setting webview client
        webView.setWebViewClient(paymentMethodClient);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so its window is not left attached to a
        // finished activity.
        progressDialog.dismiss();
        super.onDestroy();
    }

    private WebViewClient paymentMethodClient = new WebViewClient() {
        // Both fields persist across callbacks for the activity's lifetime: transactionId is
        // overwritten on each intercepted navigation, and autoLoginAttempted limits the form
        // injection to one try.
        private String transactionId = "";
        private boolean autoLoginAttempted = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every page load starts hidden behind the dialog; onPageFinished reveals it again,
            // unless it is auto-submitting the login form.
            progressDialog.show();
            webView.setVisibility(View.GONE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // for extracting transaction ID and passing it back to the caller
            transactionId = parseTransactionIdFromUrl(url);

            boolean isOnVmoneyTopUpEndPage = (url.contains(VMONEY_TOPUP_END_PAGE));
            boolean isOnDragonPayEndPage = (url.contains(DRAGONPAY_PAYMENT_END_PAGE));
            boolean isOnCashOutEndPage = (url.contains(CASH_OUT_END_PAGE));
            boolean isOnIndex = (url.contains(INDEX_PAGE));
            boolean isOnLoginPage = (url.contains(VMONEY_LOGIN_PAGE));
            // The checks run in this order, so a URL that matches several constants takes the
            // first matching branch. After reporting, the payment end page still loads normally
            // through super.
            if (isOnDragonPayEndPage) {
                // sending notification to backend
                sendTransactionDetails(transactionId);
            } else {
                // if one was on cash out or vm top up successfully
                if (isOnVmoneyTopUpEndPage || isOnCashOutEndPage) {
                    // Returning true stops the end page from loading, and the activity finishes
                    // with the id taken from this same URL, which is "" if the URL had none.
                    onTransactionSuccess(transactionId);
                    return true;
                } else {
                    // Instead of showing the index page, the starting link from the "weblink"
                    // extra is loaded again.
                    if (isOnIndex) {
                        // showing progress dialog
                        progressDialog.show();

                        webView.setVisibility(View.GONE);
                        // reloading url
                        webView.loadUrl(getIntent().getStringExtra("weblink"));
                        return true;
                    } else {
                        // The login page keeps loading normally but stays hidden, so
                        // onPageFinished can auto-fill it before the user sees it.
                        if (isOnLoginPage) {
                            // showing progress dialog
                            progressDialog.show();

                            webView.setVisibility(View.GONE);
                        }
                    }
                }
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        private void sendTransactionDetails(String transactionId) {
            // preparing request to send transaction details
            boolean isTopUp = (getIntent()).getBooleanExtra(BUNDLE_PAYMENT_TYPE_TOPUP, true);
            int transactionType = (isTopUp) ? 101 : 102;

            int paymentMethodId = getIntent().getIntExtra("PAYMENT_METHOD_ID", 0);
            // With a null presenter, failures of this request are not shown to the user.
            PaymentMethodSelectionWorker worker
                    = new PaymentMethodSelectionWorkerImpl(null);
            worker.sendTransactionRequest(transactionType, paymentMethodId, transactionId);
        }

        private String parseTransactionIdFromUrl(String url) {
            String transactionId = "";
            Pattern transactionIdPattern = Pattern.compile(TRANSACTION_ID_REGEX);
            Matcher matcher = transactionIdPattern.matcher(url);
            // the last match wins; "txnid=" is skipped
            while (matcher.find()) {
                try {
                    // Long.valueOf drops leading zeros, so "txnid=00123" yields "123". A digit run
                    // too long for a long throws NumberFormatException, which leaves the previous
                    // match's value, or "".
                    transactionId = "" + Long.valueOf(matcher.group().substring(6,
                            (matcher.group()).length()));
                } catch (NumberFormatException e) {
                }
            }
            return transactionId;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            boolean isOnLoginPage = (url.contains(VMONEY_LOGIN_PAGE));

            // for automatically login to vmoney and auto-fill password and email
            if (isOnLoginPage && isOnWebLinkHost(url) && !autoLoginAttempted) {
                // The flag is set before injecting, so if the login page loads again (for example,
                // after a rejected login) it is shown to the user instead of being submitted
                // again.
                autoLoginAttempted = true;
                manuallyLogin();
            } else {
                // hide keeps the dialog for the next page start; it is dismissed only in
                // onDestroy.
                progressDialog.hide();
                webView.setVisibility(View.VISIBLE);
            }
        }
    };

    // true if the url is served from the same host as the requested weblink
    private boolean isOnWebLinkHost(String url) {
        String weblink = getIntent().getStringExtra("weblink");
        // A missing weblink or URL never counts as the same host, so no auto-login happens.
        if (weblink == null || url == null) {
            return false;
        }
        String expectedHost = Uri.parse(weblink).getHost();
        String actualHost = Uri.parse(url).getHost();
        // Hosts are compared case-insensitively. If the weblink has no host the result is false,
        // and a URL without a host fails equalsIgnoreCase(null).
        return expectedHost != null && expectedHost.equalsIgnoreCase(actualHost);
    }

    private void onTransactionSuccess(String transactionId) {
        // The payment method id from the launching intent, or 0 if absent, is passed back
        // alongside the transaction id.
        int paymentMethodId = getIntent().getIntExtra(
                "PAYMENT_METHOD_ID", 0);
        Intent data = new Intent();
        data.putExtra("PAYMENT_METHOD_ID", paymentMethodId);
        data.putExtra(BUNDLE_TRANSACTION_ID, transactionId);
        setResult(RESULT_OK, data);
        finish();
    }

    private void manuallyLogin() {
        // retrieving userprofile data
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();

        // retrieving shared preferences
        SharedPreferences sharedPreferences
                = SharedPreferencesProvider.getInstance().getSharedPreferences();

        // retrieving seed
        String seed = userProfile.getSeed();

        // retrieving email
        String vmoneyEmail = userProfile.getVmoneyEmail();

        // retrieving password
        // checking whether account used fb or email account to register
        // if by fb = username + seed
        // else access code
        String vmoneyPassword;
        // When the stored "login_method" flag is true, the password is generated from the user
        // name joined with the seed; otherwise the stored access code is used.
        boolean fbLogin
                = sharedPreferences.getBoolean("login_method", false);
        if (fbLogin) {
            vmoneyPassword = StringHelper.generateAccessCode(
                    userProfile.getUserName() + seed);
        } else {
            vmoneyPassword = userProfile.getAccessCode();
        }

        // generating javascript code to manually fill up vmoney email and values inside form
        String javascript
                = "document.getElementById('emailAddress').value='userEmail';"
                .replace("userEmail", escapeForJavaScript(vmoneyEmail));
        // Both values are escaped before being placed inside single-quoted JavaScript literals, so
        // a quote or backslash in them cannot end the string early.
        javascript = javascript + "\ndocument.getElementById('loginPass').value='password';"
                .replace("password", escapeForJavaScript(vmoneyPassword));
        javascript += "\nvar form = document.getElementById('loginForm');";
        javascript += "\nvar submitContainerBtn;";
        // The loop overwrites the variable on each match, so the last submit-type element in the
        // form is the one clicked; if none exists, the fields are filled but nothing is submitted.
        javascript += "\nfor (i = 0; i < form.length; i++) {";
        javascript += "\nif (form[i].type == 'submit') {";
        javascript += "\nsubmitContainerBtn = form[i];";
        javascript += "\n}";
        javascript += "\n}";
        javascript += "\nif (submitContainerBtn) {";
        javascript += "\nsubmitContainerBtn.click();";
        javascript += "\n}";

        // loading and executing javascript into webview
        webView.loadUrl("javascript:" + javascript);
    }

    // escapes a value for use inside a single-quoted javascript string literal
    private static String escapeForJavaScript(String value) {
        // A null value comes back as null rather than as an empty string.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added by the later replacements
        // are not doubled again; for example, a'b becomes a\'b.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

}
