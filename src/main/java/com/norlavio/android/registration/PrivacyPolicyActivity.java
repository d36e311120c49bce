package com.norlavio.android.registration;

import android.os.Bundle;

import com.norlavio.android.R;
import com.norlavio.android.utils.WebViewActivity;
import com.flurry.android.FlurryAgent;

/**
 * Shows the Privacy Policy page, opened from the sign-up screen's link.
 */
public class PrivacyPolicyActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // WebViewActivity titles itself and loads the page from these extras, so they are set
        // before super.onCreate.
        getIntent().putExtra("activity_title", getString(R.string.title_privacy_policy));
        getIntent().putExtra("weblink", getString(R.string.privacy_policy_weblink));
        super.onCreate(savedInstanceState);

        FlurryAgent.logEvent("ViewPrivacyandPolicy");
    }
}
