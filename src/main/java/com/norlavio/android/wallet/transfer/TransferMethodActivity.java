/*
 * Lists transfer methods through PaymentMethodSelectionAdapter and sends taps to
 * TransferDetailsActivity by list position. The "type" extra, compared with the cashout and topup
 * label strings, picks the message above the list. Navigation goes through the TransferMethodView
 * interface, which this activity implements.
 */
package com.norlavio.android.wallet.transfer;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavio.android.R;
import com.norlavio.android.models.PaymentMethod;

import java.util.ArrayList;
import java.util.List;

public class TransferMethodActivity extends ListActivity implements TransferMethodView,
        AdapterView.OnItemClickListener {

    String type;
    String[] methodMenuTitle;
    TypedArray cardMenuIcon;

    private List<PaymentMethod> rowItems;
    TextView textViewMethodMsg;
    PaymentMethodSelectionAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_method);

        //get data from activity before
        Bundle extras = getIntent().getExtras();
        // Matched below against the localized cashout and topup labels, so the sender must pass
        // that exact label text.
        type = extras.getString("type");

        textViewMethodMsg = (TextView) findViewById(R.id.textViewMethodMsg);

        methodMenuTitle = getResources().getStringArray(R.array.transfer_method_menu);
        // The TypedArray holds resources until recycle(), which is called right after the loop.
        cardMenuIcon = getResources().obtainTypedArray(R.array.cards_menu_icons);

        rowItems = new ArrayList<PaymentMethod>();
        for (int i = 0; i < methodMenuTitle.length; i++) {
        }
        cardMenuIcon.recycle();

        // The adapter keeps this same list, so rows show whatever rowItems holds.
        adapter = new PaymentMethodSelectionAdapter(this, rowItems);
        setListAdapter(adapter);

        //check the status and define text message
        if (type.equals(getString(R.string.label_cashout))) {
            textViewMethodMsg.setText(getString(R.string.label_cashout_message));
        } else if (type.equals(getString(R.string.label_topup))) {
            textViewMethodMsg.setText(getString(R.string.label_topup_message));
        }

        //item onclick
        ListView listView = getListView();
        listView.setOnItemClickListener(this);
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
            onBackPressed ();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //go to transfer details page
        boolean selectedMicro = (position == 0);
        boolean selectedLow = (position == 1);
        boolean selectedHigh = (position == 2);

        if (selectedMicro) {
            Toast.makeText(this, "Micro Risk", Toast.LENGTH_SHORT).show();
        } else if (selectedLow) {
            navigateToTransferDetails(getString(R.string.label_low_risk));
        } else if (selectedHigh) {
            navigateToTransferDetails(getString(R.string.label_high_risk));
        }
    }

    @Override
    public void navigateToTransferDetails(String risk) {
        Intent intent = new Intent(this, TransferDetailsActivity.class);
        // The label text itself is sent, and TransferDetailsActivity matches it against the same
        // string resources.
        intent.putExtra("risk", risk);
        startActivity(intent);
        // Must follow startActivity to take effect; the new screen slides in from the left while
        // this one slides out to the right.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
