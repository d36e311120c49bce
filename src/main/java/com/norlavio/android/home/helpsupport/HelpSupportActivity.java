/*
 * Builds two lists from string resources, a four-row support menu and a one-row FAQ menu, each
 * with its own adapter and click listener. Support rows are dispatched by position, so the HELP_
 * constants must match the order rows are added in onCreate, while the FAQ listener opens the help
 * centre whatever row is tapped. Both adapters inflate the same simple text row and differ only in
 * the model and getter they read.
 */
package com.norlavio.android.home.helpsupport;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.R;
import com.norlavio.android.models.FAQ;
import com.norlavio.android.models.HelpSupport;
import com.norlavio.android.registration.PrivacyPolicyActivity;
import com.norlavio.android.registration.TermsActivity;
import com.flurry.android.FlurryAgent;
import com.uservoice.uservoicesdk.UserVoice;

import java.util.ArrayList;
import java.util.List;

/**
 * Help and feedback, reached from the Home tab and the wallet. The support rows open the UserVoice
 * contact form and feedback forum (UserVoice is set up at start and login by UserVoiceHelper) and
 * the terms and privacy pages; the FAQ row opens the UserVoice help centre with its articles.
 */
public class HelpSupportActivity extends BaseActivity {

    // Row positions, in the order the rows are added in onCreate.
    private static final int HELP_CONTACT_US = 0;
    private static final int HELP_SEND_FEEDBACK = 1;
    private static final int HELP_TERMS = 2;
    private static final int HELP_PRIVACY_POLICY = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_support);

        // The add order here fixes each row's position; inserting a row means renumbering the
        // HELP_ constants after it to match.
        List<HelpSupport> helpSupportMenus = new ArrayList<HelpSupport>();
        helpSupportMenus.add(new HelpSupport(getString(R.string.help_contact_us)));
        helpSupportMenus.add(new HelpSupport(getString(R.string.help_send_feedback)));
        helpSupportMenus.add(new HelpSupport(getString(R.string.label_terms_and_conditions)));
        helpSupportMenus.add(new HelpSupport(getString(R.string.title_privacy_policy)));

        List<FAQ> faqMenus = new ArrayList<FAQ>();
        // A single row; faqClickListener ignores the position, so any further row here would open
        // the same help centre.
        faqMenus.add(new FAQ(getString(R.string.help_faq)));

        ListView listViewHelpSupport = (ListView) findViewById(R.id.listViewHelpSupport);
        listViewHelpSupport.setAdapter(new HelpSupportAdapter(this, helpSupportMenus));
        // The listeners are field initializers, so they already exist when onCreate passes them
        // here.
        listViewHelpSupport.setOnItemClickListener(helpSupportClickListener);

        ListView listViewFaq = (ListView) findViewById(R.id.listViewFaq);
        listViewFaq.setAdapter(new FaqAdapter(this, faqMenus));
        listViewFaq.setOnItemClickListener(faqClickListener);

        // Logged once per creation of the screen, not each time it comes back to the front.
        FlurryAgent.logEvent("ViewHelpFeedback");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart opens an analytics session and onStop ends it, so the pair brackets the time the
        // screen is visible.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow acts as back, and the call still falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private AdapterView.OnItemClickListener helpSupportClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A position with no matching case does nothing.
            switch (position) {
                case HELP_CONTACT_US:
                    UserVoice.launchContactUs(HelpSupportActivity.this);
                    break;
                case HELP_SEND_FEEDBACK:
                    UserVoice.launchForum(HelpSupportActivity.this);
                    break;
                case HELP_TERMS:
                    startActivity(new Intent(HelpSupportActivity.this, TermsActivity.class));
                    break;
                case HELP_PRIVACY_POLICY:
                    startActivity(new Intent(HelpSupportActivity.this, PrivacyPolicyActivity.class));
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener faqClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The same call for any position in the FAQ list.
            UserVoice.launchUserVoice(HelpSupportActivity.this);
        }
    };

    /**
     * One text row per HelpSupport label.
     */
    private static class HelpSupportAdapter extends BaseAdapter {

        /**
         * Used only to get a LayoutInflater for new rows.
         */
        private Context context;
        private List<HelpSupport> helpSupportMenus;

        HelpSupportAdapter(Context context, List<HelpSupport> helpSupportMenus) {
            this.context = context;
            this.helpSupportMenus = helpSupportMenus;
        }

        @Override
        public int getCount() {
            return helpSupportMenus.size();
        }

        @Override
        public Object getItem(int position) {
            return helpSupportMenus.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A row is inflated only when no view is offered for reuse; a reused row keeps its
            // TextView and only gets new text.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_simple_text, parent, false);
            }
            TextView textViewMenu = (TextView) view.findViewById(R.id.actionItem);
            textViewMenu.setText(helpSupportMenus.get(position).getHelpSupportMenu());
            return view;
        }
    }

    /**
     * One text row per FAQ label.
     */
    private static class FaqAdapter extends BaseAdapter {

        private Context context;
        private List<FAQ> faqMenus;

        FaqAdapter(Context context, List<FAQ> faqMenus) {
            this.context = context;
            this.faqMenus = faqMenus;
        }

        @Override
        public int getCount() {
            return faqMenus.size();
        }

        @Override
        public Object getItem(int position) {
            return faqMenus.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Same reuse rule as HelpSupportAdapter; only the text source differs.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_simple_text, parent, false);
            }
            TextView textViewMenu = (TextView) view.findViewById(R.id.actionItem);
            textViewMenu.setText(faqMenus.get(position).getFaqMenu());
            return view;
        }
    }
}
