/*
 * Previews a photo, video or voice attachment and lets the user send it either free or at a price
 * within 10 to 3000. onCreate reads the attachment type, path, recipient and trade permission from
 * the intent, registers three local broadcast receivers and asks the presenter to load the
 * attachment, which comes back through the show*Attachment callbacks. Tapping Accept sends at once
 * with amount "0" in free mode; a priced send checks the amount range, then the wallet status
 * (fetched first when unknown), then either renders a masked photo preview, shows a masking tip,
 * or starts the trade directly. The isFree and hasDrawnMask flags are shared by click handlers,
 * dialogs, receivers and presenter callbacks. The receivers registered in onCreate are
 * unregistered in onDestroy, which also stops the voice timer and releases the player.
 */
package com.norlavio.android.messaging.conversation.attachments.send;

import java.io.IOException;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.Cheeriest;
import com.norlavio.android.R;
import com.norlavio.android.models.MessageType;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.DrawView;
import com.norlavio.android.utils.EditTextImeBackListener;
import com.norlavio.android.utils.EditTextWithBack;
import com.norlavio.android.utils.SoftKeyboardStateHelper;
import com.norlavio.android.utils.data.SharedPreferencesProvider;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SendAttachmentsActivity extends BaseActivity implements SendAttachmentsView, View.OnClickListener, TextView.OnEditorActionListener, EditTextImeBackListener, SoftKeyboardStateHelper.SoftKeyboardStateListener {

    private final String TAG = SendAttachmentsActivity.class.getName();

    /**
     * Created first in onCreate, before any receiver is registered, so each receiver and click
     * handler can rely on it being non-null.
     */
    private SendAttachmentsPresenter presenter;

    /**
     * Message type string compared with the MessageType values; it picks the title, the analytics
     * event and whether an unmasked priced photo gets the masking tip, and it is passed to every
     * initTrade call.
     */
    private String data;
    private String path;
    private String jid;
    private String profileName;

    private TextView textViewBaseCurrency;
    private TextView textViewAmount;
    private EditTextWithBack editTextAmount;
    private ImageButton buttonEdit;
    private RelativeLayout customPriceHolder;
    private Button buttonFree;
    private Button buttonCancel;
    private Button buttonAccept;
    private TextView tradeDisclaimer;
    private RelativeLayout canvasHolder;
    private ImageView imageViewPhoto;
    private VideoView videoView;
    private RelativeLayout layoutVoiceRecord;
    private ImageButton buttonPlayVoice;
    private TextView voiceDuration;
    private ProgressBar progressBar;
    private MediaController mediaController;
    private LinearLayout tradeControlHolder;

    /**
     * Taken from the "trade_allowed" extra and only used for the initial visibility of the trade
     * controls; the can_trade receiver works with its own local of the same name and leaves this
     * field unchanged.
     */
    private boolean canTrade;
    /**
     * True means Accept sends with amount "0"; enableFree and disableFree keep it in step with the
     * highlighted button and the presenter's free flag.
     */
    private boolean isFree;
    /**
     * Set by the mask_drawn broadcast and cleared when a video or audio attachment is shown; when
     * true, a priced send passes the DrawView bitmap to the presenter instead of showing the
     * masking tip.
     */
    private boolean hasDrawnMask;
    /**
     * Only created in showPhotoAttachment for a non-null bitmap, so it stays null for video, audio
     * or before the photo arrives; the NullPointerException catches in enableFree and disableFree
     * cover that case.
     */
    private DrawView drawView;
    private SoftKeyboardStateHelper keyboardStateHelper;

    private InputMethodManager inputMethodManager;
    /**
     * Kept so onDestroy can release the audio player created in showAudioAttachment.
     */
    private MediaPlayer voicePlayer;
    /**
     * Shared with the play button's countdown runnable so onDestroy can drop any pending 100 ms
     * refresh after the views are gone.
     */
    private final Handler voiceHandler = new Handler();

    /**
     * On a "pin_validation" broadcast whose pin_check extra is true, starts a trade with the
     * amount currently displayed; false or a missing extra does nothing.
     */
    private BroadcastReceiver pinBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            boolean pinSuccess = intent.getBooleanExtra("pin_check", false);
            if(pinSuccess)
                presenter.initTrade(getApplicationContext(), jid, profileName, data, textViewAmount.getText().toString());
        }
    };

    /**
     * Any "mask_drawn" broadcast marks the mask as drawn; no extras are read.
     */
    private BroadcastReceiver maskBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setHasDrawnMask(true);
        }
    };

    /**
     * Shows or hides the trade controls from the can_trade extra, treating a missing extra as
     * true, then always returns to free mode, which also closes any open price edit.
     */
    private BroadcastReceiver canTradeUpdateBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            boolean canTrade = intent.getBooleanExtra("can_trade", true);
            if(canTrade)
                showTradeControls();
            else
                hideTradeControls();

            enableFree();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button goes back; the call still falls through to super so the base class sees
        // the item too.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requires launch extras with a non-null "data"; isFree is set before loadAttachments so a
     * photo callback builds the free layout, and setInitialAmount runs last so a stored amount
     * overwrites whatever the presenter set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_attachments);
        presenter = new SendAttachmentsPresenterImpl(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(pinBroadcastReceiver, new IntentFilter("pin_validation"));
        LocalBroadcastManager.getInstance(this).registerReceiver(maskBroadcastReceiver, new IntentFilter("mask_drawn"));
        LocalBroadcastManager.getInstance(this).registerReceiver(canTradeUpdateBroadcastReceiver, new IntentFilter("can_trade"));
        keyboardStateHelper = new SoftKeyboardStateHelper(findViewById(R.id.root));
        keyboardStateHelper.addSoftKeyboardStateListener(this);
        Bundle extras = getIntent().getExtras();
        data = extras.getString("data");
        path = extras.getString("path");
        jid = extras.getString("jid");
        profileName = extras.getString("profileName");
        canTrade = extras.getBoolean("trade_allowed");


        // A type matching none of the three leaves the default title in place.
        if(data.equals(MessageType.PHOTO.getMessageType())){

            setTitle(getResources().getString(R.string.title_send_photo));
        }
        else if(data.equals(MessageType.VIDEO.getMessageType())){

            setTitle(getResources().getString(R.string.title_send_video));
        }
        else if(data.equals(MessageType.AUDIO.getMessageType())){

            setTitle(getResources().getString(R.string.title_send_audio));
        }


        isFree = true;
        hasDrawnMask = false;

        textViewBaseCurrency = (TextView) findViewById(R.id.textViewBaseCurrency);
        textViewAmount = (TextView) findViewById(R.id.textViewAmount);
        editTextAmount = (EditTextWithBack) findViewById(R.id.editTextAmount);
        buttonEdit = (ImageButton) findViewById(R.id.buttonEdit);
        tradeControlHolder = (LinearLayout) findViewById(R.id.tradeControlHolder);
        customPriceHolder = (RelativeLayout) findViewById(R.id.customPriceHolder);
        buttonFree = (Button) findViewById(R.id.buttonFree);
        buttonCancel = (Button) findViewById(R.id.buttonCancel);
        buttonAccept = (Button) findViewById(R.id.buttonAccept);
        tradeDisclaimer = (TextView) findViewById(R.id.tradeDisclaimer);
        canvasHolder = (RelativeLayout) findViewById(R.id.canvasHolder);
        imageViewPhoto = (ImageView) findViewById(R.id.imageViewPhoto);
        videoView = (VideoView) findViewById(R.id.videoView);
        layoutVoiceRecord = (RelativeLayout) findViewById(R.id.layoutVoiceRecord);
        buttonPlayVoice = (ImageButton) findViewById(R.id.buttonPlayVoice);
        voiceDuration = (TextView) findViewById(R.id.voiceDuration);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        editTextAmount.setFocusableInTouchMode(true);
        editTextAmount.setFocusable(true);

        editTextAmount.setOnEditorActionListener(this);
        customPriceHolder.setOnClickListener(this);
        textViewAmount.setOnClickListener(this);
        editTextAmount.setOnClickListener(this);
        buttonFree.setOnClickListener(this);
        buttonEdit.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);
        buttonAccept.setOnClickListener(this);
        editTextAmount.setOnEditTextImeBackListener(this);

        // Mirrors every keystroke into textViewAmount, so the displayed amount read by
        // getTradeAmount and initTrade always holds the latest typed text, even while the editor
        // is open.
        editTextAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                textViewAmount.setText(editTextAmount.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        presenter.loadAttachments(getApplicationContext(), data, path);
        presenter.initControlDefaults();
        if(canTrade)
            showTradeControls();
        else
            hideTradeControls();
        setInitialAmount();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the removal in onStop, so the keyboard listener is attached only while the
        // screen is visible.
        keyboardStateHelper.addSoftKeyboardStateListener(this);
    }

    @Override
    protected void onDestroy() {
        // Receivers are removed first so no broadcast reaches the finishing activity; removing
        // handler callbacks stops the countdown from touching views after destroy.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pinBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(maskBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(canTradeUpdateBroadcastReceiver);
        voiceHandler.removeCallbacksAndMessages(null);
        if(voicePlayer != null)
            voicePlayer.release();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.buttonCancel:

                finish();
                break;

            case R.id.buttonAccept:
                // The keyboard is hidden before any branch because both may finish the activity or
                // open a dialog.
                hideKeyboard(editTextAmount);

                // Only voice sends log the analytics event, and they log it for free and priced
                // sends alike.
                if(data.equals(MessageType.AUDIO.getMessageType())){
                    HashMap<String, String> parameters = new HashMap<String, String>();
                    parameters.put(getString(R.string.label_type), "SendVoice");
                    FlurryAgent.logEvent("SendMultimedia", parameters);
                }

                // Free sends skip the amount and wallet checks entirely and close the screen
                // straight away.
                if(isFree) {
                    presenter.initTrade(this, jid, profileName, data, "0");
                    navigateToPrevious();
                }
                else{

                    // The range is inclusive: 10 and 3000 pass, 9.99 shows the minimum message and
                    // 3000.01 the maximum one; an empty or unparseable amount counts as 0 and
                    // fails the minimum.
                    double amount = getTradeAmount();

                    if(amount <= 3000d && amount >= 10d){

                        // A null or empty cached status is fetched asynchronously with the
                        // progress bar shown, and both outcomes hide it before going on; a known
                        // status is checked straight away.
                        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
                        String walletStatus = userProfile.getWallet().getStatus();
                        // Unknown wallet status is fetched before sending
                        if(walletStatus == null || walletStatus.isEmpty()){

                            showProgress();
                            presenter.checkWalletStatus(getApplicationContext(), new CheckWalletStatusListener() {
                                @Override
                                public void onCheckSuccess(String status) {

                                    hideProgress();
                                    checkWalletStatusForSending(status);
                                }

                                @Override
                                public void onCheckFailed() {

                                    hideProgress();
                                    showWalletStatusError();
                                }
                            });
                        }
                        else{

                            checkWalletStatusForSending(walletStatus);
                        }
                    }
                    else{

                        if (amount < 10d)
                            showMessage(getString(R.string.message_min_trade_amount));
                        else if (amount > 3000d)
                            showMessage(getString(R.string.message_max_trade_amount));
                    }
                }
                break;

            // Tapping the price area only switches to priced mode, while the amount text and edit
            // button also open the editor.
            case R.id.customPriceHolder:
                disableFree();
                break;

            case R.id.textViewAmount:
                disableFree();
                editPrice();
                break;

            case R.id.buttonEdit:
                disableFree();
                editPrice();
                break;

            case R.id.buttonFree:
                enableFree();
                break;
        }
    }


    /**
     * Only the three exact status strings allow a priced send; any other value, including one
     * returned by the async check, shows the error dialog that offers a free send instead. Within
     * the allowed case, a drawn mask hands the bitmap to the presenter, an unmasked photo gets the
     * masking tip, and video or audio are sent with a null preview.
     */
    private void checkWalletStatusForSending(String walletStatus){


        if(walletStatus.equals("Active Level 1") || walletStatus.equals("Pending Activation Level 2") || walletStatus.equals("Active Level 2")){

            if(hasDrawnMask)
                presenter.drawMaskedPreview(getApplicationContext(), drawView.getBitmap());
            else{

                if(data.equals(MessageType.PHOTO.getMessageType()))
                    showMaskingTipDialog();
                else {

                    presenter.initTrade(Cheeriest.getAppContext(), jid, profileName, data, textViewAmount.getText().toString(), null);
                    navigateToPrevious();
                }
            }
        }
        else {

            showWalletStatusError();
        }
    }

    /**
     * The cancel button only dismisses, and the other button sends the attachment free and closes;
     * any exception is swallowed, so if the message view cannot be found after show, the dialog
     * stays up without the styling.
     */
    private void showWalletStatusError(){
        try {

            String message = getResources().getString(R.string.message_send_attachment_not_allowed_wallet_status);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.error);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.label_cancel, dialogCancel);
            builder.setNegativeButton(R.string.send_attachment_send_free, dialogSendFree);

            AlertDialog alert = builder.create();
            alert.show();

            TextView messageView = (TextView) alert.findViewById(android.R.id.message);
            messageView.setTextSize(15);
            messageView.setGravity(Gravity.CENTER);
        }
        catch (Exception e){

        }
    }

    /**
     * Only delegates to the base class; results are not handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showProgress() {

        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {

        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showKeyboard(View view) {

        view.requestFocus();
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void hideKeyboard(View view) {

        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Posting to the main looper lets presenters and receivers call this from any thread, but the
     * visibility change happens on a later loop pass rather than immediately.
     */
    @Override
    public void showTradeControls() {

        Handler refresh = new Handler(Looper.getMainLooper());
        refresh.post(new Runnable() {
            public void run()
            {
                tradeControlHolder.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideTradeControls() {

        Handler refresh = new Handler(Looper.getMainLooper());
        refresh.post(new Runnable() {
            public void run()
            {
                tradeControlHolder.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showMessage(String message) {

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The editor is pre-filled only with a positive displayed number, so "0" or unparseable text
     * opens an empty field; for example "25.00" is copied over. Setting the selection is posted so
     * it runs after the new text is laid out, putting the cursor at the end.
     */
    @Override
    public void editPrice() {

        double amount = 0d;
        try {
            amount = Double.parseDouble(textViewAmount.getText().toString());
        }
        catch (Exception e){

        }
        if(amount > 0)
            editTextAmount.setText(textViewAmount.getText());
        else
            editTextAmount.setText("");

        editTextAmount.setVisibility(View.VISIBLE);
        textViewAmount.setVisibility(View.GONE);
        buttonEdit.setVisibility(View.GONE);

        editTextAmount.post(new Runnable() {

            @Override
            public void run() {

                editTextAmount.setSelection(editTextAmount.getText().length());
            }
        });

        showKeyboard(editTextAmount);
    }

    /**
     * Because the TextWatcher already mirrors edits, textViewAmount may already be empty when the
     * editor was cleared; the guard only avoids copying an empty value, and getTradeAmount handles
     * the empty display.
     */
    @Override
    public void cancelPriceEdit() {

        hideKeyboard(editTextAmount);

        if(editTextAmount.getText() != null && editTextAmount.getText().toString().length() > 0)
            textViewAmount.setText(editTextAmount.getText());

        editTextAmount.setVisibility(View.GONE);
        textViewAmount.setVisibility(View.VISIBLE);
        buttonEdit.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the drawing canvas and shows the plain photo, then marks free mode, highlights the
     * free button and closes any open price edit through disableCustomPriceControls.
     */
    @Override
    public void enableFree() {

        try {

            drawView.setDrawEnabled(false);
            canvasHolder.setVisibility(View.GONE);
            imageViewPhoto.setVisibility(View.VISIBLE);
        }
        catch (NullPointerException e){

        }

        isFree = true;

        tradeDisclaimer.setVisibility(View.GONE);
        presenter.setFreeFlag(true);
        customPriceHolder.setBackgroundColor(getResources().getColor(R.color.transparent_gray_dark));
        buttonFree.setBackgroundColor(getResources().getColor(R.color.transparent_green_highlight));
        disableCustomPriceControls();
    }

    /**
     * The opposite of enableFree: it turns drawing on, shows the disclaimer and highlights the
     * price area; enableCustomPriceControls does nothing, so the editor opens only through
     * editPrice.
     */
    @Override
    public void disableFree() {

        try {

            drawView.setDrawEnabled(true);
            canvasHolder.setVisibility(View.VISIBLE);
            imageViewPhoto.setVisibility(View.GONE);
        }
        catch (NullPointerException e){

        }

        isFree = false;

        tradeDisclaimer.setVisibility(View.VISIBLE);
        presenter.setFreeFlag(false);
        customPriceHolder.setBackgroundColor(getResources().getColor(R.color.transparent_green_highlight));
        buttonFree.setBackgroundColor(getResources().getColor(R.color.transparent_gray_dark));
        enableCustomPriceControls();
    }

    @Override
    public void enableCustomPriceControls() {

    }

    @Override
    public void disableCustomPriceControls() {

        cancelPriceEdit();
    }

    /**
     * Both the plain image and a DrawView over the same bitmap are kept, and the current isFree
     * value picks which one is visible; a null bitmap opens a dialog whose OK closes the screen.
     * Each call adds another DrawView to canvasHolder.
     */
    @Override
    public void showPhotoAttachment(Bitmap bitmap) {

        if(bitmap != null) {
            
            imageViewPhoto.setImageBitmap(bitmap);

            drawView = new DrawView(this, bitmap);
            canvasHolder.addView(drawView);

            try {

                if(isFree){
                    
                    drawView.setDrawEnabled(false);
                    canvasHolder.setVisibility(View.GONE);
                    imageViewPhoto.setVisibility(View.VISIBLE);
                }
                else{
                    
                    drawView.setDrawEnabled(true);
                    canvasHolder.setVisibility(View.VISIBLE);
                    imageViewPhoto.setVisibility(View.GONE);
                }
            }
            catch (NullPointerException e){

            }

        }
        else
            showPhotoLoadFailed();
    }

    /**
     * Playback starts as soon as the view gets the path; the mask flag is cleared because masking
     * only applies to photos.
     */
    @Override
    public void showVideoAttachment(String path) {

        hasDrawnMask = false;

        mediaController = new MediaController(this);
        videoView.setVisibility(View.VISIBLE);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(path);
        videoView.start();
    }

    /**
     * The metadata duration is in milliseconds and is shown as mm:ss: 65300 gives seconds (65300 %
     * 60000) / 1000 = 5 and minutes 1, shown as "01:05". Minutes above 99 keep all their digits.
     */
    @Override
    public void showAudioAttachment(String path) {

        hasDrawnMask = false;

        layoutVoiceRecord.setVisibility(View.VISIBLE);

        final MediaPlayer mediaPlayer = new MediaPlayer();
        voicePlayer = mediaPlayer;
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(path);
        String duration =
                metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        long dur = Long.parseLong( duration );
        String seconds = String.valueOf( ( dur % 60000 ) / 1000);
        String minutes = String.valueOf( dur / 60000 );
        if(minutes.length() == 1)
            minutes = "0" + minutes;
        if(seconds.length() == 1)
            voiceDuration.setText(minutes + ":" + "0" + seconds);
        else
            voiceDuration.setText(minutes + ":" + seconds);
        try { metaRetriever.release(); } catch (IOException e) { }

        try {

            mediaPlayer.setDataSource(path);
            // Preparation is synchronous; if the source or prepare fails, the exception is
            // swallowed and the play button gets no listener, so it does nothing.
            mediaPlayer.prepare();

            // Each tap toggles between start and pause; finalTime is captured on every start and
            // the countdown is scheduled 100 ms later, while a pause removes the pending refresh.
            buttonPlayVoice.setOnClickListener(new View.OnClickListener() {
                Handler durationHandler = voiceHandler;
                double timeElapsed = 0, finalTime = 0;

                @Override
                public void onClick(View v) {

                    if(!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                        timeElapsed = mediaPlayer.getCurrentPosition();
                        finalTime = mediaPlayer.getDuration();
                        durationHandler.postDelayed(updateSeekBarTime, 100);
                    }
                    else {
                        mediaPlayer.pause();
                        durationHandler.removeCallbacks(updateSeekBarTime);
                    }
                }
                // Shows the remaining time, not the elapsed time: with finalTime 65300 and 300 ms
                // elapsed, 65000 ms remain, shown as "01:05". When playback ends it stops
                // re-posting and the label keeps its last value.
                private Runnable updateSeekBarTime = new Runnable() {

                    public void run() {

                        timeElapsed = mediaPlayer.getCurrentPosition();
                        double timeRemaining = finalTime - timeElapsed;
                        // The seconds part is whole seconds minus whole minutes in seconds. For
                        // example, 65300 ms gives 65 - 60 = 5.
                        String seconds = String.valueOf((TimeUnit.MILLISECONDS.toSeconds((long) timeRemaining) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining))));
                        String minutes = String.valueOf(TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining));
                        if(minutes.length() == 1)
                            minutes = "0" + minutes;
                        if(seconds.length() == 1)
                            voiceDuration.setText(minutes + ":" + "0" + seconds);
                        else
                            voiceDuration.setText(minutes + ":" + seconds);
                        // Re-posts itself while playing, so the label refreshes every 100 ms
                        // during playback.
                        if(mediaPlayer.isPlaying())
                            durationHandler.postDelayed(this, 100);
                    }
                };
            });
        }
        catch (Exception e){

        }
    }

    /**
     * Only the displayed amount changes; the editor text is left as it was.
     */
    @Override
    public void setTransactionPrice(String price) {

        textViewAmount.setText(price);
    }

    @Override
    public void navigateToPrevious() {

        finish();
    }

    /**
     * The back button only dismisses, and send anyway starts the trade with the current amount and
     * a null preview, then closes the screen.
     */
    @Override
    public void showMaskingTipDialog() {
        try {

            String message = getString(R.string.trade_masking_tip);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.trade_masking_tip_title);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.trade_masking_tip_back, dialogCancel);
            builder.setNegativeButton(R.string.trade_masking_tip_send_anyway, maskProceed);

            AlertDialog alert = builder.create();
            alert.show();

            TextView messageView = (TextView) alert.findViewById(android.R.id.message);
            messageView.setTextSize(15);
            messageView.setGravity(Gravity.CENTER);
        }
        catch (Exception e){

        }
    }

    @Override
    public void setHasDrawnMask(boolean hasDrawnMask) {
        
        this.hasDrawnMask = hasDrawnMask;
    }

    /**
     * Sends the priced trade with the absolute path of the rendered preview as the last argument;
     * the preview must be non-null.
     */
    @Override
    public void initTradeWithMaskedPreview(File preview) {

        presenter.initTrade(this, jid, profileName, data, textViewAmount.getText().toString(), preview.getAbsolutePath());
        navigateToPrevious();
    }

    @Override
    public void showDrawMaskedPreviewFailedMessage() {

        showMessage(getApplicationContext().getResources().getString(R.string.generic_error_message));
    }

    /**
     * Only the Done action is handled. Non-empty text is parsed, with unparseable text becoming 0,
     * warned about when out of range, and still reformatted to two decimals, for example "7"
     * becomes "7.00" with the minimum warning. cancelPriceEdit then copies the result to the
     * display. Returning true stops the default IME action; other actions return false.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        boolean handled = false;

        if (actionId == EditorInfo.IME_ACTION_DONE) {

            if(!editTextAmount.getText().toString().equals("")) {
                double amount = parseAmount(editTextAmount.getText().toString());
                if (amount < 10d)
                    showMessage(getString(R.string.message_min_trade_amount));
                else if (amount > 3000d)
                    showMessage(getString(R.string.message_max_trade_amount));

                editTextAmount.setText(String.format(Locale.US, "%.2f", amount));
            }
            cancelPriceEdit();
            handled = true;
        }

        return handled;
    }

    @Override
    protected void onStart() {

        super.onStart();
        // The analytics session opened here is closed in onStop.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {

        // Removes the keyboard listener added in onResume.
        keyboardStateHelper.removeSoftKeyboardStateListener(this);
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Back from the keyboard is not handled, so the editor stays open until Done or a switch to
     * free mode.
     */
    @Override
    public void onImeBack(EditTextWithBack ctrl, String text) {

    }

    /**
     * Restores the stored "last_trade_amount" into both amount fields only when it is positive,
     * formatted with US decimals, for example "12.5" becomes "12.50".
     */
    private void setInitialAmount(){

        SharedPreferences sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();
        if(sharedPreferences.contains("last_trade_amount")){

            String storedAmount = sharedPreferences.getString("last_trade_amount", "0");
            double amount = Double.parseDouble(storedAmount);
            if(amount > 0) {
                editTextAmount.setText(String.format(Locale.US, "%.2f", amount));
                textViewAmount.setText(String.format(Locale.US, "%.2f", amount));
            }
        }
    }

    /**
     * Shown when the photo cannot be loaded; its OK button closes the screen, since there is
     * nothing to send.
     */
    private void showPhotoLoadFailed(){
        try {

            String message = getString(R.string.message_load_photo_error);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.error);
            builder.setIcon(R.drawable.ic_action_warning);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.label_ok, clickListener);

            AlertDialog alert = builder.create();
            alert.show();

            TextView messageView = (TextView) alert.findViewById(android.R.id.message);
            messageView.setTextSize(15);
            messageView.setGravity(Gravity.CENTER);
        }
        catch (Exception e){

        }
    }

    /**
     * OK on the photo-load error closes the activity.
     */
    private DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {

            navigateToPrevious();
        }
    };

    /**
     * Shared by the wallet error and masking tip dialogs to dismiss without sending.
     */
    private DialogInterface.OnClickListener dialogCancel = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {

            dialog.dismiss();
        }
    };

    /**
     * Sends the unmasked photo with the displayed amount and no preview, then closes.
     */
    private DialogInterface.OnClickListener maskProceed = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {

            presenter.initTrade(Cheeriest.getAppContext(), jid, profileName, data, textViewAmount.getText().toString(), null);
            navigateToPrevious();
        }
    };

    /**
     * From the wallet error dialog: falls back to a free send with amount "0" and closes, without
     * changing isFree.
     */
    private DialogInterface.OnClickListener dialogSendFree = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {

            presenter.initTrade(Cheeriest.getAppContext(), jid, profileName, data, "0");
            navigateToPrevious();
        }
    };

    /**
     * Keyboard state changes are observed but not acted on.
     */
    @Override
    public void onSoftKeyboardOpened(int keyboardHeightInPx) {

    }

    @Override
    public void onSoftKeyboardClosed() {

    }
    
    /**
     * Prefers the displayed text; only when it is empty does it read the editor, writing "0" into
     * an empty editor and copying the editor text to the display. For example, both empty gives
     * "0" in both and returns 0, while display "" and editor "15" sets the display to "15" and
     * returns 15.
     */
    private double getTradeAmount(){
        
        double amount = 0d;

        if(textViewAmount.getText().toString().equals("")){

            if(editTextAmount.getText().toString().equals("")){

                editTextAmount.setText("0");
                amount = 0d;
            }
            else
                amount = parseAmount(editTextAmount.getText().toString());

            textViewAmount.setText(editTextAmount.getText().toString());
        }
        else
            amount = parseAmount(textViewAmount.getText().toString());
        
        return amount;
    }

    /**
     * Any text that Double.parseDouble rejects becomes 0, which the 10 to 3000 range check then
     * treats as below the minimum.
     */
    private double parseAmount(String text){
        try {
            return Double.parseDouble(text);
        }
        catch (NumberFormatException e){
            return 0d;
        }
    }

    /**
     * Result of presenter.checkWalletStatus: success passes the fetched status on to the same
     * check used for a cached status, and failure shows the wallet error dialog.
     */
    public interface CheckWalletStatusListener{

        void onCheckSuccess(String status);
        void onCheckFailed();
    }
}
