/*
 * Turns the JSON text of a scanned QR code, passed in the "qr_data" extra, into a QRConnect and
 * asks whether to connect with that person. The other person's picture comes from the bitmap cache
 * or is fetched through the S3 client, and the current user's own picture is read from a local
 * file. Pressing OK starts SendSubscribeRequestQRAsync with this activity as its listener. Its
 * success callback sends an "auto_subscribe" local broadcast and closes the screen. The
 * view-profile button copies the QR fields into extras for DisplayProfileQR, whose keys must match
 * the ones read there.
 */
package com.norlavio.android.connect;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.services.s3.AmazonS3Client;
import com.norlavio.android.BaseActivity;
import com.norlavio.android.R;
import com.norlavio.android.aws.utils.AuthenticationUtils;
import com.norlavio.android.handlers.photo.RoundedPhotoView;
import com.norlavio.android.models.QRConnect;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.AsyncTaskListener;
import com.norlavio.android.utils.BitmapCache;
import com.norlavio.android.utils.BitmapLoader;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.workers.SendSubscribeRequestQRAsync;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.RejectedExecutionException;

public class ConfirmationActivity extends BaseActivity implements ConfirmationView, View.OnClickListener, AsyncTaskListener {

    Gson gson;
    private Bundle bundle;
    AnimationDrawable loadingAnimation;
    String qr_data;
    String jid;
    UserProfile userProfile;

    Button buttonOk;
    Button buttonViewProfile;
    QRConnect qrConnect;
    ImageView imageViewLoading;
    ImageView imageViewProfile1;
    RoundedPhotoView imageViewProfile2;
    TextView textViewConnectWith;
    TextView textViewStatus;
    TextView textViewLocation;
    TextView textViewGenderAge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation);
        bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing extra leaves qr_data null, and Gson then yields a null qrConnect instead
            // of throwing; displayDetails later turns that into the error dialog.
            qr_data = bundle.getString("qr_data");
        }
        gson = new Gson();
        try {
            qrConnect = gson.fromJson(qr_data, QRConnect.class);
        } catch (Exception e) {
            Toast.makeText(this, "Failed to scan QR code", Toast.LENGTH_SHORT).show();
            // finish() only schedules the close, so onCreate keeps running with qrConnect possibly
            // null; the steps below must tolerate that.
            finish();
        }

        imageViewLoading = (ImageView)findViewById(R.id.imageViewLoading);
        loadingAnimation = (AnimationDrawable) imageViewLoading.getDrawable();
        imageViewProfile1 = (ImageView) findViewById(R.id.imageViewProfile1);
        imageViewProfile2 = (RoundedPhotoView)findViewById(R.id.imageViewProfile2);
        textViewConnectWith = (TextView) findViewById(R.id.textViewConnectWith);
        textViewGenderAge = (TextView) findViewById(R.id.textViewGenderAge);
        textViewLocation = (TextView) findViewById(R.id.textViewLocation);
        textViewStatus = (TextView) findViewById(R.id.textViewStatus);
        buttonOk = (Button) findViewById(R.id.buttonOk);
        buttonViewProfile = (Button) findViewById(R.id.buttonViewProfile);
        buttonOk.setOnClickListener(this);
        buttonViewProfile.setOnClickListener(this);
        try {
            // A null qrConnect, or one without a jid, throws here and is caught below, falling
            // back to the current user's own name.
            jid = StringHelper.extractNameFromJid(qrConnect.getJid());
        } catch (NullPointerException e) {
            userProfile = UserProfileProvider.getInstance().getUserProfile();
            jid = userProfile.getUserName();
        }

        imageViewProfile2.setTag(jid);
        // The animation starts first so the loading indicator is already running while the picture
        // may still be fetched.
        showAnimation();
        displayDetails();
        setProfilePic();

    }

    public void displayDetails() {

        // A null qrConnect shows a dialog whose button closes the screen; an entry with a null jid
        // is left blank with no error.
        if (qrConnect == null) {
            showError();
        } else {
            if (qrConnect.getJid() != null) {
                AmazonS3Client amazonS3Client = AuthenticationUtils.getS3Client(getApplicationContext());
                Bitmap bitmap;
                BitmapCache bitmapCache = BitmapCache.getInstance();
                // The cache is keyed by the name extracted from the jid, which is the same key
                // handed to setImageURL, so pictures fetched from S3 and cached pictures line up.
                if (bitmapCache.isBitmapCached(StringHelper.extractNameFromJid(qrConnect.getJid()))) {
                    bitmap = bitmapCache.getBitmapFromCache(StringHelper.extractNameFromJid(qrConnect.getJid()));
                    imageViewProfile2.setImageBitmap(bitmap);
                } else {
                    // Without an S3 client the cache miss leaves the view as it is and nothing is
                    // fetched.
                    if (amazonS3Client != null) {
                        imageViewProfile2.setImageURL(StringHelper.extractNameFromJid(qrConnect.getJid()), amazonS3Client, true,
                                getResources().getDrawable(R.drawable.without_picture));
                    }
                }
                textViewConnectWith.setText("Would you like to connect with " + qrConnect.getProfileName());
                textViewGenderAge.setText(qrConnect.getGender() + ", " + qrConnect.getAge());
                textViewLocation.setText(qrConnect.getLocation());
                try {
                    // The literal text "null" and a missing status both hide the field. The
                    // missing case reaches the catch through the equals call on null.
                    if (qrConnect.getStatus().equals("null")) {
                        textViewStatus.setVisibility(View.INVISIBLE);
                    } else {
                        textViewStatus.setText(qrConnect.getStatus());
                    }
                } catch (NullPointerException e) {
                    textViewStatus.setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    public void setProfilePic() {

        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        // With no stored path the own-picture view keeps its layout default.
        if (userProfile.getProfilePicPath() != null) {
            // The stored value is a plain file path, so a file scheme is prefixed before it is
            // handed to the loader as a Uri.
            Uri profile_uri = Uri.parse("file://" + userProfile.getProfilePicPath());
            if (this != null) {
                try {
                    Context context = getApplicationContext();
                    // An IOException from the loader, or a null bitmap, leaves the view's default
                    // image in place.
                    Bitmap bitmap = BitmapLoader.getRotatedProfileThumbnail(context, profile_uri);
                    if (bitmap != null) {
                        imageViewProfile1.setImageBitmap(bitmap);
                    }
                } catch (IOException e) {
                    // Ignore
                }
            }
        }
    }

    public void sendSubscribe() {
        try {
            // The full jid from the QR code is sent, not the extracted name. If the pool rejects
            // the task, nothing is sent and no callback runs, so the screen stays open.
            new SendSubscribeRequestQRAsync(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, qrConnect.getJid());
        } catch (RejectedExecutionException e) {
            // Ignore
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean processed = true;
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
        } else {
            if (id == android.R.id.home) {
                // After navigating back, the item is still passed to the superclass, whose result
                // is returned.
                onBackPressed();
            }
            processed = super.onOptionsItemSelected(item);
        }
        return processed;
    }

    public void showAnimation() {

        // Posting delays the start until the view is attached, because starting an
        // AnimationDrawable during onCreate may not animate.
        imageViewLoading.post(new Runnable() {
            @Override
            public void run() {
                loadingAnimation.start();
            }
        });
    }

    @Override
    public void navigateToNext() {
        Intent i = new Intent("auto_subscribe");
        // sendBroadcastSync runs every registered receiver before returning, so
        // GenerateQRCodeActivity has already closed itself and relayed its redirect by the time
        // this screen finishes.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcastSync(i);
        finish();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.buttonOk: {
                sendSubscribe();
                break;
            }
            case R.id.buttonViewProfile: {
                Intent i = new Intent();
                Bundle b = new Bundle();
                // These keys, including the mixed-case "jId", are the exact names DisplayProfileQR
                // reads back.
                b.putString("jId",qrConnect.getJid());
                b.putString("profileName",qrConnect.getProfileName());
                b.putString("gender",qrConnect.getGender());
                b.putString("age",qrConnect.getAge());
                b.putString("location",qrConnect.getLocation());
                b.putString("status",qrConnect.getStatus());
                i.putExtras(b);
                i.setClass(this,DisplayProfileQR.class);
                startActivity(i);
                break;
            }
        }

    }

    /**
     * Only the no-argument success callback moves on; this variant ignores its result.
     */
    @Override
    public void onTaskSuccess(Object object) {

    }

    @Override
    public void onTaskSuccess() {
        navigateToNext();
    }

    @Override
    public void onTaskError() {
        // The screen stays open after a failure, so the user can press OK again.
        Toast.makeText(this,"Failed to send request", Toast.LENGTH_SHORT).show();
    }

    public void showError() {
        // Any failure while building or showing the dialog, for example once the window is gone,
        // is swallowed and nothing is shown.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.generic_error_message));
            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            // Ignore
        }
    }
}
