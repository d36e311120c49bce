/*
 * Shows another person's profile from string extras under the keys that ConfirmationActivity sets,
 * and offers connect, disconnect and message actions. The connection button's current label
 * chooses what a press does. The disconnect label queues a remove request and an unsubscribe
 * request, then resets the label to the send-request text. The send-request label logs an event,
 * queues a subscribe request and disables the button. The message button opens
 * MessagingConversationActivity with the jid and profile name.
 */
package com.norlavio.android.connect;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.R;
import com.norlavio.android.messaging.conversation.MessagingConversationActivity;
import com.norlavio.android.workers.SendRemoveRequestAsync;
import com.norlavio.android.workers.SendSubscribeRequestQRAsync;
import com.norlavio.android.workers.SendUnsubscribedRequestAsync;
import com.flurry.android.FlurryAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class DisplayProfileQR extends BaseActivity implements View.OnClickListener {

    private FrameLayout layoutPager;
    private ViewPager profilePicPager;
    private List<byte[]> profilePicList;
    private PagerAdapter profilePicPagerAdapter;
    private CirclePageIndicator circlePageIndicator;
    private Button sendMessageButton;
    private TextView userGenderAge;
    private TextView userCity;
    private TextView userLastActiveTime;
    private TextView distanceFromUser;
    private TextView textViewDescription;
    private TextView aboutUser;
    private Button connectionButton;
    private ImageView birthdayFlag;

    private Button buttonConnReq;
    private Button buttonSendMsg;
    private String jId;
    private String profileName;
    private String status;
    private String gender;
    private String age;
    private String location;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // The superclass still receives the item after going back, and its result is returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_profile);

        layoutPager = (FrameLayout) findViewById(R.id.layoutPager);

        userGenderAge = (TextView) findViewById(R.id.textViewGenderAge);
        userCity = (TextView) findViewById(R.id.textViewLocation);


        textViewDescription = (TextView) findViewById(R.id.textViewDescription);

        buttonConnReq = (Button) findViewById(R.id.buttonConnReq);
        buttonSendMsg = (Button) findViewById(R.id.buttonSendMsg);

        buttonConnReq.setOnClickListener(this);
        buttonSendMsg.setOnClickListener(this);

        // Without extras every profile field stays null.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            jId = b.getString("jId");
            profileName = b.getString("profileName");
            gender = b.getString("gender");
            age = b.getString("age");
            location = b.getString("location");
            status = b.getString("status");
        }

        initFieldValues();
        setTitle(profileName);
    }

    public void initFieldValues() {


        // Concatenation turns missing values into the text "null", so absent gender and age
        // display as "null, null".
        userGenderAge.setText(gender + ", " + age);
        userCity.setText("From " + location);
        textViewDescription.setText(status);

    }


    @Override
    public void onClick(View v) {

        // The action is chosen by comparing the visible label with string resources. A label
        // matching neither, such as the request-sent text, makes a press do nothing.
        String connectionButtonText = buttonConnReq.getText().toString();
        String disconnectLabel = getString(R.string.label_disconnect);
        String connectionRequestLabel = getString(R.string.label_send_connection_request);

        switch (v.getId()) {
            case R.id.buttonConnReq:

                if (connectionButtonText.equals(disconnectLabel)) {

                    // The button stays enabled with the send-request label, so a later press takes
                    // the subscribe branch below.
                    buttonConnReq.setTextColor(getResources().getColor(R.color.text_color_gray));
                    buttonConnReq.setEnabled(true);
                    buttonConnReq.setText(getString(R.string.label_send_connection_request));


                    try {
                        // The two tasks are queued separately, each with its own catch, so a
                        // rejected remove still lets the unsubscribe be queued; their order on the
                        // pool is not fixed.
                        new SendRemoveRequestAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jId);
                    } catch (RejectedExecutionException e) {
                        //Ignore
                    }

                    try {
                        new SendUnsubscribedRequestAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jId);
                    } catch (RejectedExecutionException e) {
                        //Ignore
                    }

                    break;
                }

                if (connectionButtonText.equals(connectionRequestLabel)) {

                    FlurryAgent.logEvent("SendConReq");
                    buttonConnReq.setTextColor(getResources().getColor(R.color.gray_medium));
                    // Disabling the button stops repeated presses from sending duplicate requests
                    // until the screen is reopened.
                    buttonConnReq.setEnabled(false);
                    buttonConnReq.setText(getString(R.string.label_connection_request_sent));

                    try {
                        // This task is built without a listener, unlike on the confirmation
                        // screen, so success or failure is not reported back here.
                        new SendSubscribeRequestQRAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jId);
                    } catch (RejectedExecutionException e) {
                        //Ignore
                    }
                }

                break;
            case R.id.buttonSendMsg:

                FlurryAgent.logEvent("SendMessProf");

                Intent i = new Intent();
                Bundle b = new Bundle();
                // The conversation screen receives the key "jid" in lower case, unlike the "jId"
                // key this screen reads.
                b.putString("jid", jId);
                b.putString("profileName", profileName);
                i.putExtras(b);
                i.setClass(this, MessagingConversationActivity.class);
                startActivity(i);

                break;


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
