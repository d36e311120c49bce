package com.norlavio.android.registration;

import android.os.Bundle;

import com.norlavio.android.R;
import com.norlavio.android.utils.WebViewActivity;
import com.flurry.android.FlurryAgent;

/**
 * Shows the Terms and Conditions page, opened from the sign-up screen's link.
 */
public class TermsActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // WebViewActivity titles itself and loads the page from these extras, so they are set
        // before super.onCreate.
        getIntent().putExtra("activity_title", getString(R.string.label_terms_and_conditions));
        getIntent().putExtra("weblink", getString(R.string.terms_weblink));
        super.onCreate(savedInstanceState);

        FlurryAgent.logEvent("ViewTC");
    }
}
