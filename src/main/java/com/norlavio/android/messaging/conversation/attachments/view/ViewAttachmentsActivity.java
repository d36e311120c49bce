/*
 * Shows one received attachment full screen, as a photo, a video or an audio clip, with a bottom
 * bar for back, save and trade details. onCreate reads the type, path, details text and jid from
 * the intent extras and finds the views. It then hands type and path to the presenter, which calls
 * straight back into one of the show*Attachment methods. Saving goes the other way, through the
 * presenter to a worker whose result comes back as a toast. The bar slides in and out by
 * animation, and audio playback keeps a MediaPlayer and a Handler loop that onDestroy must tear
 * down.
 */
package com.norlavio.android.messaging.conversation.attachments.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.R;
import com.norlavio.android.models.MessageType;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.BitmapLoader;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.ZoomableImageView;
import com.norlavio.android.utils.data.UserProfileProvider;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class ViewAttachmentsActivity extends BaseActivity implements ViewAttachmentsView, View.OnClickListener {

    private ViewAttachmentsPresenter viewAttachmentsPresenter;

    Intent intent;

    /**
     * Attachment type string from the intent extra, compared against MessageType values to pick
     * photo, video or audio handling.
     */
    private String data;
    private String path, details, from;

    private RelativeLayout layoutBack;
    private Button buttonBack;

    private RelativeLayout layoutSave;
    private Button buttonSave;

    private RelativeLayout layoutDetails;
    private Button buttonDetails;

    private LinearLayout sendControlHolder;
    /**
     * These only animate: their listeners set the real GONE or VISIBLE state of sendControlHolder
     * when each animation ends.
     */
    private Animation slideUp, slideDown;

    private ZoomableImageView imageViewPhoto;
    private MediaController mediaController;
    private ProgressBar progressBar;

    private VideoView videoView;

    private RelativeLayout layoutVoiceRecord;
    private ImageButton buttonPlayVoice;
    private TextView voiceDuration;
    /**
     * Kept as a field so onDestroy can release it, and assigned as soon as the player is created
     * so a later failure in showAudioAttachment can release it too.
     */
    private MediaPlayer audioPlayer;
    /**
     * Shared by the playback update loop and onDestroy, which drops all of its pending posts.
     */
    private final Handler audioHandler = new Handler();

    private TextView tradeDetails;
    private RelativeLayout tradeDetailsLayout;
    private Button buttonOk;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up/home arrow behaves like back, and the item still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_attachments);

        // Built early, but loadAttachments is only called further down, because the presenter
        // calls back synchronously into views and animations set up below.
        viewAttachmentsPresenter = new ViewAttachmentsPresenterImpl(this);

        Bundle extras = getIntent().getExtras();

        data = extras.getString("data");
        path = extras.getString("path");
        details = extras.getString("trade_details");
        from = extras.getString("jid");

        tradeDetailsLayout = findViewById(R.id.tradeDetailsLayout);
        tradeDetails = findViewById(R.id.tradeDetails);
        buttonOk = findViewById(R.id.buttonOk);

        sendControlHolder = findViewById(R.id.sendControlHolder);

        layoutBack = findViewById(R.id.layoutBack);
        buttonBack = findViewById(R.id.buttonBack);

        layoutSave = findViewById(R.id.layoutSave);
        buttonSave = findViewById(R.id.buttonSave);

        layoutDetails = findViewById(R.id.layoutDetails);
        buttonDetails = findViewById(R.id.buttonDetails);

        slideDown = AnimationUtils.loadAnimation(this, R.anim.bottom_slide_down);
        slideUp = AnimationUtils.loadAnimation(this, R.anim.bottom_slide_up);

        // Listeners are attached before loadAttachments runs, since the show*Attachment methods
        // start these animations straight away.
        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                sendControlHolder.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                sendControlHolder.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        imageViewPhoto = findViewById(R.id.imageViewPhoto);
        videoView = findViewById(R.id.videoView);

        layoutVoiceRecord = findViewById(R.id.layoutVoiceRecord);
        buttonPlayVoice = findViewById(R.id.buttonPlayVoice);
        voiceDuration = findViewById(R.id.voiceDuration);
        progressBar = findViewById(R.id.progressBar);

        buttonBack.setOnClickListener(this);
        buttonSave.setOnClickListener(this);
        buttonDetails.setOnClickListener(this);
        buttonOk.setOnClickListener(this);


        // The placeholders in the details text are rewritten from the viewer's side before
        // display; see formatDetails.
        tradeDetails.setText(formatDetails(from, details));


        // Must follow every findViewById and animation setup. This call reaches
        // showPhotoAttachment, showVideoAttachment or showAudioAttachment right away, and a photo
        // that fails to load finishes the activity from here.
        viewAttachmentsPresenter.loadAttachments(getApplicationContext(), data, path);

        // Only details carrying a "Transaction:" marker get a Details button. Without it, Save
        // moves to the right; with it, Save sits centered.
        if (!details.contains("Transaction:")) {
            layoutDetails.setVisibility(View.GONE);
            layoutSave.setGravity(Gravity.RIGHT);
        } else {
            layoutDetails.setVisibility(View.VISIBLE);
            layoutSave.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        if (data.equals(MessageType.PHOTO.getMessageType())) {

            setTitle(getResources().getString(R.string.title_view_photo));

            // Only photos get a tap listener, so the bar can be toggled by tapping only in photo
            // mode.
            imageViewPhoto.setOnClickListener(this);

        } else if (data.equals(MessageType.VIDEO.getMessageType())) {

            setTitle(getResources().getString(R.string.title_view_video));

        } else if (data.equals(MessageType.AUDIO.getMessageType())) {

            setTitle(getResources().getString(R.string.title_play_audio));

        }


    }

    @Override
    public void onClick(View v) {
        // Routes each registered click by view id: OK closes the details panel, and a photo tap
        // toggles the bar. Back finishes, Save hands type and path to the presenter, and Details
        // opens the panel.
        switch (v.getId()) {
            case R.id.buttonOk:
                hideTradeDetails();
                break;

            case R.id.imageViewPhoto:
                showControls();
                break;

            case R.id.buttonBack:
                navigateToPrevious();
                break;

            case R.id.buttonSave:
                viewAttachmentsPresenter.saveToDevice(getApplicationContext(),data, path);
                break;

            case R.id.buttonDetails:
                showTradeDetails();
                break;

        }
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
    public void showControls() {

        // Visible slides down and ends GONE; gone slides up and ends VISIBLE. Because visibility
        // only changes when an animation ends, a tap during a slide still sees the old state.
        // INVISIBLE matches neither branch and does nothing.
        if (sendControlHolder.getVisibility() == View.VISIBLE) {
            sendControlHolder.startAnimation(slideDown);
        } else if (sendControlHolder.getVisibility() == View.GONE) {
            sendControlHolder.startAnimation(slideUp);
        }
    }

    @Override
    public void showTradeDetails() {
        tradeDetailsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideTradeDetails() {
        tradeDetailsLayout.setVisibility(View.GONE);
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showPhotoAttachment(String path) {

        Uri picUri = Uri.parse("file://" + path);
        Context context = getApplicationContext();

        Bitmap bitmap = null;
        // An IOException is swallowed and leaves bitmap null, which takes the same error branch as
        // any other failed load.
        try {
            bitmap = BitmapLoader.getRotatedImage(context, picUri, false);

        } catch (IOException e) {
        }

        if (bitmap != null) {

            imageViewPhoto.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            layoutVoiceRecord.setVisibility(View.GONE);

            imageViewPhoto.setImageBitmap(bitmap);

            // Photos open with the bar sliding away, leaving the image unobstructed until a tap
            // brings it back.
            sendControlHolder.startAnimation(slideDown);

        } else {

            showMessage(getString(R.string.generic_error_message));

            // With nothing to show, the activity closes right after the toast.
            navigateToPrevious();
        }
    }

    @Override
    public void showVideoAttachment(String path) {
        mediaController = new MediaController(this);

        imageViewPhoto.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        layoutVoiceRecord.setVisibility(View.GONE);

        // Video and audio open with the bar sliding up into view, unlike photos.
        sendControlHolder.startAnimation(slideUp);

        videoView.setMediaController(mediaController);
        videoView.setVideoPath(path);
        videoView.start();
    }

    @Override
    public void showAudioAttachment(String path) {

        imageViewPhoto.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        layoutVoiceRecord.setVisibility(View.VISIBLE);

        sendControlHolder.startAnimation(slideUp);

        // Declared outside the try so the catch can release a retriever that was created but not
        // yet released.
        MediaMetadataRetriever metaRetriever = null;
        try {
            final MediaPlayer mediaPlayer = new MediaPlayer();
            // Stored immediately so the catch and onDestroy can release the player even if
            // setDataSource or prepare throws.
            audioPlayer = mediaPlayer;
            metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(path);

            // Duration comes back as a string of milliseconds. A missing value makes
            // Long.parseLong throw, which lands in the catch and shows n/a.
            String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            long dur = Long.parseLong(duration);

            // Splits milliseconds into minutes and seconds and pads a single digit: 125000 ms
            // gives minutes 2 and seconds 5, shown as 02:05. Minutes of three or more digits are
            // left as they are.
            String seconds = String.valueOf((dur % 60000) / 1000);
            String minutes = String.valueOf(dur / 60000);
            if (minutes.length() == 1) {
                minutes = "0" + minutes;
            }

            if(seconds.length()==1) {
                voiceDuration.setText(minutes + ":0" + seconds);
            } else {
                voiceDuration.setText(minutes + ":" + seconds);
            }

            metaRetriever.release();
            // Cleared so the catch does not release it a second time if a later step throws.
            metaRetriever = null;

            mediaPlayer.setDataSource(path);
            // prepare blocks until the player is ready, so the button is only enabled on a
            // prepared player.
            mediaPlayer.prepare();

            buttonPlayVoice.setEnabled(true);
            buttonPlayVoice.setOnClickListener(new View.OnClickListener() {
                // Playback state lives in this listener, so each call to showAudioAttachment gets
                // its own timer.
                Handler durationHandler = audioHandler;
                // finalTime is never assigned and stays 0, so timeRemaining below is the negative
                // of the playback position.
                double timeElapsed = 0, finalTime = 0;

                private Runnable updateSeekBarTime = new Runnable() {
                    @Override
                    public void run() {
                        //get current position
                        timeElapsed = mediaPlayer.getCurrentPosition();

                        double timeRemaining = finalTime - timeElapsed;

                        // Multiplying by -1 turns that negative remainder back into elapsed time.
                        // At 75500 ms, timeRemaining is -75500, toSeconds gives -75 and toMinutes
                        // gives -1. Seconds is then (-75 - (-60)) * -1 = 15 and minutes is 1,
                        // shown as 01:15.
                        String seconds = String.valueOf((TimeUnit.MILLISECONDS.toSeconds((long) timeRemaining) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining)))*-1);
                        String minutes = String.valueOf(TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining)*-1);
                        if (minutes.length() == 1) {
                            minutes = "0" + minutes;
                        }

                        if(seconds.length()==1) {
                            voiceDuration.setText(minutes + ":0" + seconds);
                        } else {
                            voiceDuration.setText(minutes + ":" + seconds);
                        }

                        // The runnable reposts itself every 100 ms while the player is playing.
                        if (mediaPlayer.isPlaying()) {
                            durationHandler.postDelayed(this, 100);
                        }
                    }
                };

                @Override
                public void onClick(View v) {
                    // One button both starts and pauses. Pausing also removes the pending update,
                    // so the label freezes at the paused position.
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                        timeElapsed = mediaPlayer.getCurrentPosition();

                        //repeat yourself that again in 100 miliseconds
                        durationHandler.postDelayed(updateSeekBarTime, 100);
                    } else {
                        mediaPlayer.pause();
                        durationHandler.removeCallbacks(updateSeekBarTime);
                    }
                }
            });


        } catch (Exception e) {
            // Any failure while reading metadata or preparing the player ends here: whatever was
            // created is released, the label reads n/a and the play button is disabled.
            if (metaRetriever != null) {
                try { metaRetriever.release(); } catch (IOException ignored) { }
            }
            if (audioPlayer != null) {
                audioPlayer.release();
                audioPlayer = null;
            }
            voiceDuration.setText("n/a");
            buttonPlayVoice.setEnabled(false);
        }

    }

    @Override
    protected void onDestroy() {
        // Pending label updates are dropped first, since a runnable left in the queue would query
        // a player released on the next lines.
        audioHandler.removeCallbacksAndMessages(null);
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void navigateToPrevious() {
        finish();
    }

    /**
     * Rewrites the offer_sent and trade_complete placeholders from the viewer's side. If the
     * current user's name equals the name taken from the sender's jid, the text reads as sent;
     * otherwise it reads as received. A null user name or null details inside the try returns
     * details as it was.
     */
    private String formatDetails(String from, String details) {

        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();

        String me = userProfile.getUserName();
        String sender = StringHelper.extractNameFromJid(from);

        try {
            if (me.equals(sender)) {
                details = details.replace("offer_sent", "Offer sent");
                details = details.replace("trade_complete", "Contents sent and paid");
            } else {
                details = details.replace("offer_sent", "Offer received");
                details = details.replace("trade_complete", "Contents received and paid");
            }
        } catch (NullPointerException npe) {

        }
        return details;
    }
}
