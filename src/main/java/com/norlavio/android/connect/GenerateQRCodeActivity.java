/*
 * Shows a QR code holding the current user's profile as JSON and opens the scanner from its
 * button. The JSON fields are gender, age, location, status, jid and profileName, the same fields
 * the confirmation screen shows after a scan. Between onCreate and onDestroy a local receiver
 * listens for "auto_subscribe". When that broadcast arrives, after a scanned connection request
 * succeeds, this screen closes and relays "auto_subscribe_redirect".
 */
package com.norlavio.android.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.norlavio.android.Constants;
import com.norlavio.android.BaseActivity;
import com.norlavio.android.R;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.scanner.CaptureActivity;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.utils.qrcode.QRCodeEncoder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.util.Date;

import org.joda.time.LocalDate;
import org.joda.time.Years;
import org.json.JSONException;
import org.json.JSONObject;

public class GenerateQRCodeActivity extends BaseActivity implements View.OnClickListener {

    Button buttonReadQR;
    ImageView imageQRCode;

    UserProfile userProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_qrcode);

        // Registration happens before the scanner can be opened, so the broadcast sent while this
        // screen waits in the back stack is caught; onDestroy removes it.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                relayBroadcastReceiver, new IntentFilter(
                        "auto_subscribe"));

        imageQRCode = (ImageView)findViewById(R.id.imageQRCode);
        buttonReadQR = (Button)findViewById(R.id.buttonReadQR);
        buttonReadQR.setOnClickListener(this);
        userProfile = UserProfileProvider.getInstance().getUserProfile();
        generateQR();
        // Opened by the Connect tab's "Scan a QR code" row: the scanner opens at once.
        if (savedInstanceState == null && getIntent().getBooleanExtra("read_qr", false)) {
            onClick(buttonReadQR);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(relayBroadcastReceiver);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean processed = true;
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();

        } else {
            // Only Up is handled here; every other item goes to the superclass.
            processed = super.onOptionsItemSelected(item);

        }
        return processed;
    }

    // Closes this screen and forwards the auto-subscribe event as a redirect
    private BroadcastReceiver relayBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The relay goes out synchronously right after finish() is requested, so its receivers
            // run while the confirmation screen is still sending its own broadcast.
            GenerateQRCodeActivity.this.finish();

            Intent i = new Intent("auto_subscribe_redirect");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcastSync(i);

        }
    };



    public void generateQR() {
        // The stored birthday timestamp becomes a local date, and yearsBetween counts only whole
        // years; a birthday one day short of its 24th anniversary gives 23.
        Date d = new Date(userProfile.getBirthDayTimeStamp());
        LocalDate birthday = new LocalDate(d);
        LocalDate now = new LocalDate();
        Years years = Years.yearsBetween(birthday, now);
        JSONObject json = new JSONObject();
        try {
            json.put("gender", userProfile.getGender());
            json.put("age", String.valueOf(years.getYears()));
            json.put("location", userProfile.getCity());
            // The org.json put removes the key when the value is null, so a missing about-me text
            // leaves no status field in the code.
            json.put("status", userProfile.getAboutMe());
            // The jid is the user name joined to the IM host with "@", and the confirmation screen
            // takes the name back out of it.
            json.put("jid", userProfile.getUserName() + "@" + Constants.IM_HOST);
            json.put("profileName", userProfile.getProfileName());

        } catch (JSONException e) {
            //Ignore
        }

        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(json.toString(), null, "TEXT_TYPE",
                BarcodeFormat.QR_CODE.toString(), 500);
        try {
            // If encoding throws WriterException, the image view keeps whatever it showed before.
            Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
            imageQRCode.setImageBitmap(bitmap);

        } catch (WriterException e) {
            //Ignore
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                String contents = intent.getStringExtra("SCAN_RESULT");
                String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
            }
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.buttonReadQR: {

                Intent i = new Intent(this, CaptureActivity.class);
                // A plain start is used, so no result comes back to onActivityResult.
                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            }

        }
    }
}
