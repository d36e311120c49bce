/*
 * Builds one share message from the user's profile and lets the user send it by email, Facebook,
 * Messenger, Twitter, WhatsApp, WeChat or SMS, or copy it to the clipboard. onCreate first wires
 * each option view to the single onClick handler. It then hides the options whose app or dialog is
 * unavailable and builds shareMessage last. Each click hands that message to the presenter, which
 * passes it on to a worker; the presenter's show* methods come back to the ShareAppView methods
 * here, which show toasts. WeChat has an extra sliding sub-panel whose visibility is set by two
 * animations and their listeners, and Flurry logs events and sessions across the lifecycle.
 */
package com.norlavio.android.home.shareapp;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.R;
import com.norlavio.android.models.ShareMessage;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.flurry.android.FlurryAgent;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Acts as its own ShareAppView and as the one click listener for every option, so presenter
 * prompts and all taps end up in this class.
 */
public class ShareAppActivity
        extends BaseActivity
        implements View.OnClickListener, ShareAppView {

    /**
     * Created in onCreate before initMessage, which needs it to generate the QR code.
     */
    private ShareAppPresenter presenter;

    private View shareViaEmail;
    private View shareViaFacebook;
    private View shareViaMessenger;
    private View shareViaTwitter;
    private View shareViaWhatsApp;
    private View shareViaWeChat;
    private View shareViaSMS;
    private View shareViaCopy;

    /**
     * Built once by initMessage at the end of onCreate; the null checks in onClick skip sharing
     * while it is still null.
     */
    private ShareMessage shareMessage;
    /**
     * WeChat sub-panel: GONE means hidden and settled, while VISIBLE means shown or still sliding
     * in or out.
     */
    private RelativeLayout weChatShareOptions;
    private Button buttonWeChatContacts;
    private Button buttonWeChatMoments;

    private View weChatShareCancel;

    private Animation slideUp;
    private Animation slideDown;

    /**
     * Created and registered with the app id in initWeChatShareComponents, then passed to the
     * presenter by the Contacts and Moments buttons.
     */
    private IWXAPI weChatShareAPI;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up button behaves like back, but the item still goes to super and its
        // result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showMessage(String message) {
        // Every prompt below ends here as a short toast, as do the fixed texts for missing apps.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showInvalidRecipientPrompt() {
        showMessage(getString(R.string.invalid_recipient));
    }

    @Override
    public void showInvalidCcPrompt() {
        showMessage(getString(R.string.invalid_cc));
    }

    @Override
    public void showInvalidSubjectPrompt() {
        showMessage(getString(R.string.invalid_subject));
    }

    @Override
    public void showNoEmailAppAvailablePrompt() {
        showMessage(getString(R.string.no_email_app));
    }

    @Override
    public void showInvalidMessagePrompt() {
        showMessage(getString(R.string.invalid_message));
    }

    @Override
    public void showCopiedToClipboardMessage() {
        showMessage(getString(R.string.share_copied_to_clipboard));
    }

    @Override
    public void showFailedToCopyToClipboardMessage() {
        showMessage(getString(R.string.share_copy_to_clipboard_failed));
    }

    @Override
    public void showMessageSent() {
        showMessage(getString(R.string.share_message_sent));
    }

    @Override
    public void showMessageSendingFailed() {
        showMessage(getString(R.string.share_message_sending_failed));
    }

    @Override
    public void showWeChatShareOptions() {
        // The panel slides up only from GONE. It is made VISIBLE before the slide-up starts, so a
        // second call while the slide is running does nothing.
        if(weChatShareOptions.getVisibility() == View.GONE) {
            weChatShareOptions.setVisibility(View.VISIBLE);
            weChatShareOptions.startAnimation(slideUp);
        }
    }

    @Override
    public void hideWeChatShareOptions() {
        // Only the VISIBLE state starts a slide-down. Slide-up sets VISIBLE before it runs, so the
        // panel can be dismissed while sliding in. The panel stays VISIBLE until the slide-down's
        // end listener sets GONE.
        if(weChatShareOptions.getVisibility() == View.VISIBLE) {
            weChatShareOptions.startAnimation(slideDown);
        }
    }

    @Override
    public void onClick(View v) {
        // Each share option acts on shareMessage if it is present and then collapses the WeChat
        // panel, so picking another channel closes it. The WeChat option toggles the panel
        // instead, and the Contacts and Moments buttons send to WeChat and collapse the panel only
        // when a message exists.
        switch (v.getId()) {
            case R.id.viaEmail:
                if (shareMessage != null) {
                    presenter.share(ShareAppActivity.this, shareMessage);
                }

                hideWeChatShareOptions();
                FlurryAgent.logEvent("ShareAppViaEmail");
                break;
            case R.id.viaFacebook:
                if (shareMessage != null) {
                    try {
                        presenter.shareViaFacebook(ShareAppActivity.this, shareMessage);
                    } catch (android.content.ActivityNotFoundException f){
                        showMessage("Oops! It seems that the Facebook app is not installed on the " +
                                "device.");
                    }
                }

                hideWeChatShareOptions();
                FlurryAgent.logEvent("ShareAppViaFB");
                break;
            case R.id.viaMessenger:
                if (shareMessage !=null) {
                    presenter.sendFacebookContacts(ShareAppActivity.this, shareMessage, true);
                }

                hideWeChatShareOptions();
                FlurryAgent.logEvent("ShareAppViaFB");
                break;
            case R.id.viaTwitter:
                if (shareMessage != null) {

                    presenter.shareViaTwitter(ShareAppActivity.this, shareMessage);
                }
                hideWeChatShareOptions();
                break;
            case R.id.viaWhatsApp:
                try {
                    if (shareMessage != null) {
                        presenter.shareViaWhatsApp(ShareAppActivity.this, shareMessage);
                    }
                }catch (android.content.ActivityNotFoundException g) {
                    showMessage("Oops! It seems that WhatsApp is not installed on the device.");
                }

                hideWeChatShareOptions();
                break;
            case R.id.viaWeChat:
                try {
                    if (shareMessage != null) {
                        // Toggle the sub-options for Moments or Contacts
                        if(weChatShareOptions.getVisibility() == View.GONE) {
                            showWeChatShareOptions();
                        } else {
                            hideWeChatShareOptions();
                        }
                    }
                } catch (Exception e) {
                    showMessage("Oops! Encountered error while sharing via WeChat.");
                }
                break;
            case R.id.viaSMS:
                if (shareMessage != null) {
                    presenter.shareViaSMS(ShareAppActivity.this, shareMessage);
                }

                hideWeChatShareOptions();
                break;
            case R.id.viaCopy:
                if (shareMessage != null) {
                    presenter.copyMessageToClipboard(ShareAppActivity.this, shareMessage);
                }

                hideWeChatShareOptions();
                break;
            case R.id.weChatShareOptions:
            case R.id.weChatShareCancel:
                hideWeChatShareOptions();
                break;
            // The Contacts button passes isMoments false and the Moments button below passes true;
            // both share through the API registered in initWeChatShareComponents.
            case R.id.buttonWeChatContacts:
                if(shareMessage != null) {
                    presenter.shareViaWeChat(ShareAppActivity.this, weChatShareAPI,shareMessage,
                            false);
                    hideWeChatShareOptions();
                }
                break;
            case R.id.buttonWeChatMoments:
                if (shareMessage != null) {
                    presenter.shareViaWeChat(ShareAppActivity.this, weChatShareAPI, shareMessage,
                            true);
                    hideWeChatShareOptions();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_app_items);

        // Must exist before initMessage runs, since initMessage calls presenter.generateQrCode.
        presenter = new ShareAppPresenterImpl(this);

        // Views are looked up and wired before the init* helpers run, because those helpers hide
        // some of them.
        shareViaEmail = findViewById(R.id.viaEmail);
        shareViaEmail.setOnClickListener(this);

        shareViaFacebook= findViewById(R.id.viaFacebook);
        shareViaFacebook.setOnClickListener(this);

        shareViaMessenger= findViewById(R.id.viaMessenger);
        shareViaMessenger.setOnClickListener(this);

        shareViaTwitter = findViewById(R.id.viaTwitter);
        shareViaTwitter.setOnClickListener(this);

        shareViaWhatsApp = findViewById(R.id.viaWhatsApp);
        shareViaWhatsApp.setOnClickListener(this);

        shareViaWeChat = findViewById(R.id.viaWeChat);
        shareViaWeChat.setOnClickListener(this);

        shareViaSMS = findViewById(R.id.viaSMS);
        shareViaSMS.setOnClickListener(this);

        shareViaCopy = findViewById(R.id.viaCopy);
        shareViaCopy.setOnClickListener(this);

        // Taps on the panel background also reach onClick and collapse it.
        weChatShareOptions = (RelativeLayout) findViewById(R.id.weChatShareOptions);
        weChatShareOptions.setOnClickListener(this);

        buttonWeChatContacts = (Button) findViewById(R.id.buttonWeChatContacts);
        buttonWeChatContacts.setOnClickListener(this);

        buttonWeChatMoments = (Button) findViewById(R.id.buttonWeChatMoments);
        buttonWeChatMoments.setOnClickListener(this);

        // Both animations and their listeners are set up before any call to show or hide can
        // happen, because those calls rely on the listeners to update visibility.
        slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_slide_down);
        slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_slide_up);

        // The panel is made VISIBLE when a slide-up starts and GONE when a slide-down finishes, so
        // the GONE/VISIBLE checks in show/hide read the state left by the last slide.
        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                weChatShareOptions.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                weChatShareOptions.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // Unavailable options are hidden first; initMessage then builds shareMessage and shows an
        // error and calls finish when no profile name is known.
        initFacebookShareComponents();
        initWhatsAppShareComponents();
        initWeChatShareComponents();
        initMessage();

        FlurryAgent.logEvent("ShareApp");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Messenger dialog reports its result through the Facebook callback manager.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied again on every resume, so the keyboard stays hidden when the user returns to
        // this screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop, so each start-to-stop period counts as one analytics
        // session.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    private void initFacebookShareComponents() {
        // ShareDialog.canShow reports whether a link share can be shown on this device; the option
        // is hidden if not, and Messenger is checked the same way through MessageDialog.
        if(!ShareDialog.canShow(ShareLinkContent.class)) {
            shareViaFacebook.setVisibility(View.GONE);
        }
        if(!MessageDialog.canShow(ShareLinkContent.class)) {
            shareViaMessenger.setVisibility(View.GONE);
        }
    }

    private void initWhatsAppShareComponents() {
        boolean isWhatsappInstalled;
        PackageManager package_manager = getPackageManager();
        try{
            // getPackageInfo throws NameNotFoundException when the package is absent, and that is
            // the only path that sets the flag to false.
            package_manager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            isWhatsappInstalled = true;
        } catch(PackageManager.NameNotFoundException e) {
            isWhatsappInstalled = false;
        }
        if(!isWhatsappInstalled) {
             shareViaWhatsApp.setVisibility(View.GONE);
        }
    }

    private void initWeChatShareComponents() {
        String WECHAT_ANDROID_APP_ID = getString(R.string.wechat_api_id);
        // unregisterApp clears any earlier registration before the install check; registerApp runs
        // only when WeChat is installed, and only then is the option set VISIBLE.
        weChatShareAPI = WXAPIFactory.createWXAPI(this, WECHAT_ANDROID_APP_ID, true);
        weChatShareAPI.unregisterApp();
        if (!weChatShareAPI.isWXAppInstalled()) {
            shareViaWeChat.setVisibility(View.GONE);
        } else {
            if (weChatShareAPI.isWXAppSupportAPI()) {
                weChatShareAPI.getWXAppSupportAPI();
            }
            weChatShareAPI.registerApp(WECHAT_ANDROID_APP_ID);
            shareViaWeChat.setVisibility(View.VISIBLE);
        }
    }

    private void initMessage() {
        // The QR file path comes from the worker through the presenter and is stored with
        // setQrCodeFilePath at the end.
        String qrCodeFilePath = presenter.generateQrCode(ShareAppActivity.this);
        String postTitle = null;
        String messengerPostTitle = null;
        String content = null;
        String contentShortForm = null;
        String contentVeryShortForm = null;

        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        // All five name-based texts need both a profile and its name. replaceAll swaps every %name
        // for the name: a template "%name invites you" with the name Sam gives "Sam invites you".
        // Because replaceAll reads its replacement as a pattern, a '$' or '\' in the name is not
        // copied literally.
        if ((userProfile != null) && (userProfile.getProfileName() != null)) {
            postTitle = getString(R.string.share_post_title).replaceAll("%name", userProfile.getProfileName());
            messengerPostTitle = getString(R.string.share_messenger_post_title).replaceAll("%name", userProfile.getProfileName());
            content = getString(R.string.share_content).replaceAll("%name", userProfile.getProfileName());
            contentShortForm = getString(R.string.share_content_short_form).replaceAll("%name", userProfile.getProfileName());
            contentVeryShortForm = getString(R.string.share_content_very_short_form).replaceAll("%name", userProfile.getProfileName());
        } else {
            showMessage(getString(R.string.generic_error_message));
            // finish() does not return from this method, so the code below still builds
            // shareMessage, with the five name-based fields left null, before the activity closes.
            finish();
        }

        // The remaining fields come straight from string resources and do not depend on the
        // profile.
        shareMessage = new ShareMessage();
        shareMessage.setPostTitle(postTitle);
        shareMessage.setMessengerPostTitle(messengerPostTitle);
        shareMessage.setSubject(getString(R.string.share_subject));
        shareMessage.setPost(getString(R.string.share_post));
        shareMessage.setMessengerPost(getString(R.string.share_messenger_post));
        shareMessage.setMessage(content);
        shareMessage.setMessageShortForm(contentShortForm);
        shareMessage.setMessageVeryShortForm(contentVeryShortForm);
        shareMessage.setIconLink(getString(R.string.share_iconlink));
        shareMessage.setSpecialIconlink(getString(R.string.share_special_iconlink));
        shareMessage.setWebLink(getString(R.string.share_weblink));
        shareMessage.setDownloadlink(getString(R.string.share_downloadlink));
        shareMessage.setQrCodeFilePath(qrCodeFilePath);
    }
}
