package com.norlavio.android.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Shows the page of the "weblink" extra in a WebView, titled with the "activity_title" extra.
 * A progress bar shows while a page loads. Subclasses reach both views and may replace the
 * WebViewClient after super.onCreate.
 */
public class WebViewActivity extends Activity {

    /** A base URL, e.g. http://127.0.0.1:7444, that serves the pages in place of the addresses' own hosts. */
    private static final String WEB_PAGES_URL_PROPERTY = "web.pages.url";

    protected WebView webView;
    protected ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No layout holds these views, so they are built here
        FrameLayout root = new FrameLayout(this);
        webView = new WebView(this);
        root.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(this);
        root.addView(progressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        // Callers pass either a String or the CharSequence of their own title
        CharSequence title = getIntent().getCharSequenceExtra("activity_title");
        if (title != null) {
            setTitle(title);
        }

        // The payment pages run scripts, and PaymentMethodWebView fills its login form by one
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });

        webView.loadUrl(getPageUrl(getIntent().getStringExtra("weblink")));
    }

    /**
     * The address with its scheme and host replaced by the "web.pages.url" setting, when that is
     * set; otherwise the address itself.
     */
    private static String getPageUrl(String weblink) {
        String pagesUrl = System.getProperty(WEB_PAGES_URL_PROPERTY);
        if (pagesUrl == null || pagesUrl.isEmpty() || weblink == null || !weblink.contains("://")) {
            return weblink;
        }
        int pathStart = weblink.indexOf('/', weblink.indexOf("://") + 3);
        return pagesUrl + (pathStart < 0 ? "/" : weblink.substring(pathStart));
    }
}
