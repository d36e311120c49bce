/*
 * Shows the message for the risk level chosen on the previous screen, which arrives as the "risk"
 * extra holding label text. A low-risk label selects the low-risk message; a high-risk label
 * selects the high-risk message and also reveals the submit button. Any other value leaves the
 * layout's defaults.
 */
package com.norlavio.android.wallet.transfer;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.R;

public class TransferDetailsActivity extends BaseActivity {
    String risk;
    TextView textViewDetailsMsg;
    TextView buttonSubmitId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_details);

        //get data from activity before
        Bundle extras = getIntent().getExtras();
        // The extra carries the localized label itself, so the checks below match only if the
        // sender used the same string resources, as TransferMethodActivity does.
        risk = extras.getString("risk");

        textViewDetailsMsg = (TextView) findViewById(R.id.textViewDetailsMsg);
        buttonSubmitId = (TextView) findViewById(R.id.buttonSubmitId);

        if (risk.equals(getString(R.string.label_low_risk))) {
            textViewDetailsMsg.setText(getString(R.string.label_low_risk_message));
        } else if (risk.equals(getString(R.string.label_high_risk))) {
            textViewDetailsMsg.setText(getString(R.string.label_high_risk_message));
            // Visibility changes only in the high-risk case; otherwise the button keeps whatever
            // the layout sets.
            buttonSubmitId.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.transfer_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        if (id == android.R.id.home) {
            // The Up arrow behaves like Back; the call then still reaches super.
            onBackPressed ();
        }


        return super.onOptionsItemSelected(item);
    }
}
