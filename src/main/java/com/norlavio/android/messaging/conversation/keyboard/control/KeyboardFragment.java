/*
 * Drives the message input bar of a conversation screen: a text box whose draft is kept per
 * recipient, a send or location button, and three bottom popups (attachments, stickers, voice
 * recording) sized to the measured soft-keyboard height. It acts as the KeyboardView of a
 * KeyboardPresenterImpl, which it creates in onActivityCreated and to which it hands chat and
 * sticker messages and typing notifications; the presenter answers through the update flag and
 * enable controls callbacks. Picked or captured media and finished voice recordings go to
 * SendAttachmentsActivity with the recipient jid, profile name and trade flag. Views and popups
 * are built in onActivityCreated, so resetMenu, loadDraft and the click handlers depend on that
 * having run first. The canSendMessage, canSendGift and isMale fields gate the send paths and
 * shape the refusal toast.
 */
package com.norlavio.android.messaging.conversation.keyboard.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavio.android.Constants;
import com.norlavio.android.R;
import com.norlavio.android.location.LocationActivity;
import com.norlavio.android.messaging.conversation.MessagingConversationActivity;
import com.norlavio.android.messaging.conversation.attachments.send.SendAttachmentsActivity;
import com.norlavio.android.messaging.conversation.keyboard.gift.GiftActivity;
import com.norlavio.android.models.CheersMessage;
import com.norlavio.android.models.MessageType;
import com.norlavio.android.models.Sticker;
import com.norlavio.android.models.StickerMessage;
import com.norlavio.android.models.StickerPack;
import com.norlavio.android.utils.EditTextImeBackListener;
import com.norlavio.android.utils.EditTextWithBack;
import com.norlavio.android.utils.FileHelper;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.data.SharedPreferencesProvider;
import com.norlavio.android.utils.data.StickerPackProvider;
import com.norlavio.android.utils.xmpp.ConnectionProvider;
import com.norlavio.android.workers.LoadBitmapAsync;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * A fragment representing the Messaging Keyboard.
 */
public class KeyboardFragment extends Fragment implements KeyboardView, TextWatcher, View.OnClickListener, EditTextImeBackListener {
    private final String TAG = KeyboardFragment.class.getName();

    /**
     * The fragment's keyboard presenter.
     */
    private KeyboardPresenter keyboardPresenter;

    private LinearLayout mainLayout;
    private ImageButton attachButton;
    private ImageButton stickerButton;
    private ImageButton attachKeyboardButton;
    private ImageButton stickerKeyboardButton;
    private EditTextWithBack messageText;
    private ImageButton locationButton;
    private ImageButton sendButton;
    private View contentHolder;

    private InputMethodManager inputMethodManager;

    private String jid;
    private String profileName;
    /**
     * Height in pixels used for contentHolder and the three popups; starts from a dimension
     * resource and is replaced by the measured soft-keyboard height once one above 100 px is seen.
     */
    private int keyboardHeight;
    private boolean isKeyboardVisible;
    private boolean isMale;

    /**
     * Check if the recipient can still receive a message.
     */
    private boolean canSendMessage;

    /**
     * Check if the recipient can still receive a gift.
     */
    private boolean canSendGift;

    private boolean canSendTrade;

    private Button buttonSendPhoto;
    private Button buttonSendVideo;
    private Button buttonTakePhotoVideo;
    private Button buttonSendVoice;
    private Button buttonSendGift;

    private View popupAttachments;
    private PopupWindow popupAttachmentsWindow;

    private View popupSticker;
    private PopupWindow popupStickerWindow;

    private View popupRecording;
    private PopupWindow popupRecordingWindow;

    private MediaRecorder myRecorder;

    /**
     * Last gap between root view height and visible frame bottom, kept so a sudden shrink of the
     * gap can be detected on the next layout pass.
     */
    private int previousHeightDifference = 0;

    private TextView dummyText;

    public final static int REQUEST_CODE_CONFIRM_PIN = 8050;

    /**
     * The jid and profile name travel as fragment arguments, which onCreate reads back, so they
     * survive the framework re-creating the fragment.
     */
    public static KeyboardFragment newInstance(String jid, String profileName) {
        final KeyboardFragment fragment = new KeyboardFragment();
        final Bundle arguments = new Bundle();
        arguments.putString("jid", jid);
        arguments.putString("profileName", profileName);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only when arguments are present are the permission flags set to true and the gender to
        // false; the presenter may later lower the flags through the update callbacks.
        if (getArguments() != null){
            jid = getArguments().getString("jid");
            profileName = getArguments().getString("profileName");
            canSendMessage = true;
            canSendGift = true;
            canSendTrade = true;
            isMale =  false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // resetMenu dismisses popups that onActivityCreated builds, which the framework runs
        // before onResume, so they exist here; the draft is restored after the menu is reset.
        resetMenu();
        loadDraft(jid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates the layout; the child views are looked up later in onActivityCreated
        // through getView().
        final View view = inflater.inflate(R.layout.fragment_keyboard, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter receives this fragment as its view, so its callbacks (flags, toasts,
        // enable controls) land on the methods below.
        keyboardPresenter = new KeyboardPresenterImpl(this);

        mainLayout = (LinearLayout) getView().findViewById(R.id.mainLayout);
        attachButton = (ImageButton) getView().findViewById(R.id.attachButton);
        stickerButton = (ImageButton) getView().findViewById(R.id.stickerButton);
        attachKeyboardButton = (ImageButton) getView().findViewById(R.id.attachKeyboardButton);
        stickerKeyboardButton = (ImageButton) getView().findViewById(R.id.stickerKeyboardButton);
        messageText = (EditTextWithBack) getView().findViewById(R.id.messageText);
        locationButton = (ImageButton) getView().findViewById(R.id.locationButton);
        sendButton = (ImageButton) getView().findViewById(R.id.sendButton);
        contentHolder = getView().findViewById(R.id.contentHolder);

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);


        // The fragment is the single click listener for the bar buttons and the text box; onClick
        // tells them apart by view id.
        attachButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        attachKeyboardButton.setOnClickListener(this);
        stickerKeyboardButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        messageText.setOnClickListener(this);
        // Back presses while the soft keyboard is open reach onImeBack, and text edits reach
        // afterTextChanged, which keeps the draft and typing state in step.
        messageText.setOnEditTextImeBackListener(this);
        messageText.addTextChangedListener(this);

        // When the send-gift tutorial has not been seen yet the keyboard starts hidden; otherwise
        // the message box takes focus and the soft keyboard is requested.
        boolean showKeyboard = !SharedPreferencesProvider.isSendGiftTutorialSeen();
        if(showKeyboard) {
            hideKeyboard();
        } else {
            showKeyboard();
        }

        // Seeds keyboardHeight before the popups below are created, because each popup copies the
        // height at construction; changeKeyboardHeight ignores values of 100 px or less, leaving
        // keyboardHeight at zero in that case.
        float popupHeight = getResources().getDimension(R.dimen.keyboard_height);
        changeKeyboardHeight((int)popupHeight);

        popupAttachments = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_attachments, null);
        popupAttachments.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight));
        // loadAttachments has to run before initializeButtonContainersListeners, since the
        // container listeners call performClick on buttons that loadAttachments assigns.
        loadAttachments(popupAttachments);
        initializeButtonContainersListeners(popupAttachments);

        // The popup is created non-focusable (last argument false), so the message box can keep
        // input focus while the popup covers the keyboard area; closing it hides contentHolder.
        popupAttachmentsWindow = new PopupWindow(popupAttachments, ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight, false);
        popupAttachmentsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                contentHolder.setVisibility(View.GONE);
            }
        });

        // Sticker popup, built with the same height and dismiss behaviour as the attachments
        // popup; loadStickers fills its category bar and the first pack's grid.
        popupSticker = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_sticker, null);
        popupSticker.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight));
        loadStickers(popupSticker);

        popupStickerWindow = new PopupWindow(popupSticker, ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight, false);
        popupStickerWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                contentHolder.setVisibility(View.GONE);
            }
        });

        // Voice popup; loadRecording wires the press-and-hold recording on its record image.
        popupRecording = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_voice_recording, null);
        popupRecording.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight));
        loadRecording(popupRecording);

        popupRecordingWindow = new PopupWindow(popupRecording, ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight, false);
        popupRecordingWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                contentHolder.setVisibility(View.GONE);
            }
        });

        // Registered after the popups exist, because the layout listener dismisses them when the
        // keyboard gap shrinks.
        checkKeyboardHeight(mainLayout);

        // A missing or disconnected XMPP connection asks for the send controls to be disabled;
        // lookup exceptions are swallowed and the controls are left as they are.
        try {
            XMPPTCPConnection connection = ConnectionProvider.getInstance().getConnection();
            if (connection == null || !connection.isConnected()) {
                disableSendControls();
            }
        } catch (XMPPException | SmackException e) {
        }

        // Focus is requested on the placeholder view at the end of setup, after the keyboard show
        // or hide above.
        dummyText = (TextView) getView().findViewById(R.id.dummyText);
        dummyText.requestFocus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {

        // Each branch needs RESULT_OK, so a cancelled picker or camera falls through with nothing
        // sent; request code 2 is the one the gallery video chooser in loadAttachments uses.
        boolean selectedPictureFromGalery = resultCode == Activity.RESULT_OK && requestCode == Constants.REQUEST_IMAGE_FROM_GALLERY;
        boolean selectedVideoFromGallery = resultCode == Activity.RESULT_OK && requestCode == 2;
        boolean isCameraUsed = resultCode == Activity.RESULT_OK && requestCode == Constants.REQUEST_IMAGE_CAPTURE;
        boolean isCameraVideoUsed = resultCode == Activity.RESULT_OK && requestCode == Constants.REQUEST_VIDEO_CAPTURE;

        if(selectedPictureFromGalery) {
            sendGalleryPhotoAttachment(data);
        } else if (selectedVideoFromGallery){
            sendGalleryVideoAttachment(data);
        } else if (isCameraUsed){
            sendPhotoFromCamera(data);
        } else if (isCameraVideoUsed){
            sendRecordedVideo(data);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Drops the popup views and windows; onActivityCreated builds fresh ones when the view is
     * created again.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        popupAttachments = null;
        popupAttachmentsWindow = null;
        popupSticker = null;
        popupStickerWindow = null;
        popupRecording = null;
        popupRecordingWindow = null;
        System.gc();
    }

    @Override
    public void notifyParentOnMessageSent() {
    }

    /**
     * The flags are read at tap time, so a change from the presenter takes effect on the next
     * button press without rebuilding any view.
     */
    @Override
    public void updateSendMessageFlag(boolean allowSendMessage) {
        canSendMessage = allowSendMessage;
    }

    @Override
    public void updateSendGiftFlag(boolean allowSendGift) {
        canSendGift = allowSendGift;
    }

    @Override
    public void updateSendTradeFlag(boolean allowSendTrade) {
        canSendTrade = allowSendTrade;
    }

    @Override
    public void updateRecipientGender(boolean isMale) {
        this.isMale = isMale;
    }

    @Override
    public void showMessage(String message) {
        // Uses the application context, so the toast does not hold a reference to the activity.
        Toast.makeText(getActivity().getApplicationContext(), message,Toast.LENGTH_LONG).show();
    }

    @Override
    public void disableSendControls() {
        Handler refresh = new Handler(Looper.getMainLooper());
        refresh.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void enableSendControls() {
        // Enable the send controls on the main thread.
        Handler refresh = new Handler(Looper.getMainLooper());
        refresh.post(new Runnable() {
            @Override
            public void run() {
                attachButton.setEnabled(true);
                stickerButton.setEnabled(true);
                sendButton.setEnabled(true);
                locationButton.setEnabled(true);
            }
        });
    }

    /**
     * Returns both toggle pairs to their icon state (attach and sticker visible, their keyboard
     * counterparts gone), closes all three popups and hides contentHolder.
     */
    @Override
    public void resetMenu() {
        attachButton.setVisibility(View.VISIBLE);
        attachKeyboardButton.setVisibility(View.GONE);
        stickerButton.setVisibility(View.VISIBLE);
        stickerKeyboardButton.setVisibility(View.GONE);
        popupStickerWindow.dismiss();
        popupRecordingWindow.dismiss();
        popupAttachmentsWindow.dismiss();
        contentHolder.setVisibility(View.GONE);
    }

    @Override
    public void saveDraft(String jid, String draft) {
        // One draft per recipient: the key is "message_draft_" followed by the name StringHelper
        // extracts from the jid; commit writes synchronously.
        String key = "message_draft_" + StringHelper.extractNameFromJid(jid);
        SharedPreferences sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, draft);
        editor.commit();
    }

    @Override
    public void loadDraft(String jid) {
        String key = "message_draft_"+StringHelper.extractNameFromJid(jid);
        SharedPreferences sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();
        // Nothing changes when no draft is stored; clearing and then appending each fire
        // afterTextChanged, which saves the draft again under the same key and may send typing
        // notifications.
        if(sharedPreferences.contains(key)){
            String draft = sharedPreferences.getString(key, "");
            messageText.setText("");
            messageText.append(draft);
        }
    }

    @Override
    public void removeDraft(String jid) {
        String key = "message_draft_"+StringHelper.extractNameFromJid(jid);
        SharedPreferences sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The key is removed only when present, so calling this with no draft stored writes
        // nothing.
        if(sharedPreferences.contains(key)){
            editor.remove(key);
            editor.commit();
        }
    }

    @Override
    public void onClick(View v) {
        // attachButton/attachKeyboardButton and stickerButton/stickerKeyboardButton are toggle
        // pairs: in each pair one is visible, the keyboard variant showing while its popup covers
        // the keyboard.
        switch(v.getId())
        {
            case R.id.attachButton:
                // The soft keyboard is requested first, then the popup is resized to the latest
                // measured keyboardHeight, because the layout listener may have changed it since
                // the popup was created.
                showKeyboard();
                attachButton.setVisibility(View.GONE);
                attachKeyboardButton.setVisibility(View.VISIBLE);
                stickerButton.setVisibility(View.VISIBLE);
                stickerKeyboardButton.setVisibility(View.GONE);

                popupAttachments.setMinimumHeight(keyboardHeight);
                popupAttachmentsWindow.setContentView(popupAttachments);
                popupAttachmentsWindow.setHeight(keyboardHeight);

                popupStickerWindow.dismiss();
                popupRecordingWindow.dismiss();

                // The other two popups are dismissed before this one is placed at the bottom of
                // mainLayout, so only one popup occupies the keyboard area.
                popupAttachmentsWindow.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
                break;
            // Switching back from attachments to typing: closes every popup and refocuses the
            // message box with the soft keyboard.
            case R.id.attachKeyboardButton:
                attachButton.setVisibility(View.VISIBLE);
                attachKeyboardButton.setVisibility(View.GONE);

                popupAttachmentsWindow.dismiss();
                popupStickerWindow.dismiss();
                popupRecordingWindow.dismiss();

                showKeyboard();
                break;
            case R.id.stickerButton:
                showKeyboard();
                stickerButton.setVisibility(View.GONE);
                stickerKeyboardButton.setVisibility(View.VISIBLE);
                attachButton.setVisibility(View.VISIBLE);
                attachKeyboardButton.setVisibility(View.GONE);


                // Same sizing as the attachments case; the sticker popup itself is also dismissed
                // before showAtLocation, which does nothing on a window already showing, so it is
                // placed again with the new height.
                popupSticker.setMinimumHeight(keyboardHeight);
                popupStickerWindow.setContentView(popupSticker);
                popupStickerWindow.setHeight(keyboardHeight);
                popupStickerWindow.dismiss();
                popupRecordingWindow.dismiss();
                popupAttachmentsWindow.dismiss();
                popupStickerWindow.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
                break;
            // Switching back from stickers to typing: restores the sticker toggle, closes the
            // popups and shows the soft keyboard.
            case R.id.stickerKeyboardButton:
                stickerButton.setVisibility(View.VISIBLE);
                stickerKeyboardButton.setVisibility(View.GONE);
                popupAttachmentsWindow.dismiss();
                popupStickerWindow.dismiss();
                popupRecordingWindow.dismiss();
                showKeyboard();
                break;
            // Tapping the text box returns both toggles to their icon state and closes whichever
            // popups are showing, leaving the soft keyboard in charge.
            case R.id.messageText:
                attachKeyboardButton.setVisibility(View.GONE);
                stickerKeyboardButton.setVisibility(View.GONE);
                attachButton.setVisibility(View.VISIBLE);
                stickerButton.setVisibility(View.VISIBLE);
                if(popupStickerWindow.isShowing())
                    popupStickerWindow.dismiss();
                if(popupAttachmentsWindow.isShowing())
                    popupAttachmentsWindow.dismiss();
                if(popupRecordingWindow.isShowing())
                    popupRecordingWindow.dismiss();
                break;
            case R.id.locationButton: {
                attachButton.setVisibility(View.VISIBLE);
                attachKeyboardButton.setVisibility(View.GONE);
                stickerButton.setVisibility(View.VISIBLE);
                stickerKeyboardButton.setVisibility(View.GONE);
                // When sending is allowed, popups, contentHolder and the soft keyboard are all
                // closed before LocationActivity opens with the recipient jid and profile name,
                // using a slide animation.
                if (canSendMessage) {
                    if(popupStickerWindow.isShowing())
                        popupStickerWindow.dismiss();
                    if(popupAttachmentsWindow.isShowing())
                        popupAttachmentsWindow.dismiss();
                    if(popupRecordingWindow.isShowing())
                        popupRecordingWindow.dismiss();
                    contentHolder.setVisibility(View.GONE);
                    hideKeyboard();

                    Intent intent = new Intent(getActivity(), LocationActivity.class);
                    intent.putExtra("jid", jid);
                    intent.putExtra("profileName", profileName);
                    startActivity(intent);
                    getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                } else {
                    // Refusal text comes from a template whose "message_recipient" token becomes
                    // the profile name and "recipient_gender" becomes the his or her label chosen
                    // by isMale.
                    String message = getString(R.string.message_sending_not_allowed);
                    message = message.replaceAll("message_recipient",StringHelper.convertToUTF8(profileName));
                    if(isMale)
                        message = message .replaceAll("recipient_gender",getString(R.string.label_his));
                    else message = message .replaceAll("recipient_gender",getString(R.string.label_her));
                    showMessage(message);
                }
                break;
            }
            case R.id.sendButton: {
                // The send button is visible only while the box holds text (see afterTextChanged),
                // so a tap normally carries a non-empty body sent as a CHAT message.
                if (canSendMessage) {
                    FlurryAgent.logEvent("SendText");
                    final CheersMessage message = new CheersMessage();
                    message.setTo(jid);
                    message.setProfileName(profileName);
                    message.setBody(messageText.getText().toString());
                    message.setMessageType(MessageType.CHAT);
                    keyboardPresenter.sendMessage(getActivity().getApplicationContext(), message);
                    // Clearing the box fires afterTextChanged, which sends the cancelled
                    // notification and saves an empty draft; removeDraft must come after it, or
                    // that empty draft key would remain.
                    messageText.setText("");// Clear the chat box.
                    removeDraft(jid);
                } else {
                    String message = getString(R.string.message_sending_not_allowed);
                    message = message.replaceAll("message_recipient",StringHelper.convertToUTF8(profileName));
                    if(isMale)
                        message = message .replaceAll("recipient_gender",getString(R.string.label_his));
                    else message = message .replaceAll("recipient_gender",getString(R.string.label_her));
                    showMessage(message);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Typing notifications depend on exact lengths: typing "h" into an empty box gives length
        // 1 and sends composing, "hi" sends nothing more, and deleting back to empty sends
        // cancelled; pasting "hello" into an empty box jumps to 5 and sends no composing
        // notification.
        if (s.length() > 0) {
            if (s.length() == 1) { // First chat character inputted.
                keyboardPresenter.sendComposingNotification(jid);
            }
            // With text present the send button replaces the location button; an empty box swaps
            // them back.
            locationButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        } else {
            if (s.length() == 0) { // Empty chat box.
                keyboardPresenter.sendCancelledNotification(jid);
            }
            locationButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        }

        // Every edit, including the programmatic ones from loadDraft and the send button,
        // overwrites the recipient's stored draft.
        saveDraft(jid, s.toString());
    }

    @Override
    public void onImeBack(EditTextWithBack ctrl, String text) {
        // Pressing back on the soft keyboard only restores the toggle buttons; popups are left as
        // they are.
        attachButton.setVisibility(View.VISIBLE);
        attachKeyboardButton.setVisibility(View.GONE);
        stickerButton.setVisibility(View.VISIBLE);
        stickerKeyboardButton.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The analytics session opens in onStart and closes in onStop, bracketing the fragment's
        // visible lifetime.
        FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //Helper methods

    /**
     *
     * @param data The data from the gallery.
     */
    private void sendGalleryPhotoAttachment(Intent data){
        // The content URI string is passed on unchanged as the path, unlike the video paths, which
        // FileHelper resolves first.
        Uri selectedImageUri = data.getData();
        String path = selectedImageUri.toString();

        // SendAttachmentsActivity receives the path, the message type code, the recipient and the
        // trade flag; the same set of extras is built by the other media senders below.
        Intent intent = new Intent(getActivity(), SendAttachmentsActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("data", MessageType.PHOTO.getMessageType());
        intent.putExtra("jid", this.jid);
        intent.putExtra("profileName", profileName);
        intent.putExtra("trade_allowed", canSendTrade);
        startActivity(intent);
    }

    private void sendGalleryVideoAttachment(Intent data){
        Uri selectedImageUri = data.getData();
        // The picked video's content URI is turned into a file path by FileHelper before it is
        // handed on.
        String path = FileHelper.getPath(getActivity().getApplicationContext(), selectedImageUri);

        Intent intent = new Intent(getActivity(), SendAttachmentsActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("data", MessageType.VIDEO.getMessageType());
        intent.putExtra("jid", this.jid);
        intent.putExtra("profileName", profileName);
        intent.putExtra("trade_allowed", canSendTrade);
        startActivity(intent);
    }

    /**
     *
     * @param data The data from the camera.
     */
    private void sendPhotoFromCamera(Intent data){
        // The result intent is not read here: the camera wrote into the file made by
        // createImageFile, whose "file:" URI string mCurrentPhotoPath holds; it is null if no file
        // was created in this fragment instance, and then an error toast appears.
        if(mCurrentPhotoPath != null) {
            Uri selectedImageUri = Uri.parse(mCurrentPhotoPath);
            String path = FileHelper.getPath(getActivity().getApplicationContext(), selectedImageUri);

            Intent intent = new Intent(getActivity(), SendAttachmentsActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("data", MessageType.PHOTO.getMessageType());
            intent.putExtra("jid", this.jid);
            intent.putExtra("profileName", profileName);
            intent.putExtra("trade_allowed", canSendTrade);
            startActivity(intent);
        } else {
            showMessage(getString(R.string.imagecapture_error_message));
        }
    }

    private void sendRecordedVideo(Intent data){
        Uri selectedImageUri = data.getData();
        // The recorded video's location comes from the result intent's URI, resolved to a file
        // path by FileHelper.
        String path = FileHelper.getPath(getActivity().getApplicationContext(), selectedImageUri);

        Intent intent = new Intent(getActivity(), SendAttachmentsActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("data", MessageType.VIDEO.getMessageType());
        intent.putExtra("jid", this.jid);
        intent.putExtra("profileName", profileName);
        intent.putExtra("trade_allowed", canSendTrade);
        startActivity(intent);
    }

    private void sendGift(){
        // Checked separately from canSendMessage, which the gift button tests first, so a gift
        // needs both flags; the refusal text here replaces only the recipient token.
        if(canSendGift) {
            final Intent intent = new Intent();
            final Bundle bundle = new Bundle();
            bundle.putString("jid", jid);
            bundle.putString("profileName", profileName);
            intent.putExtras(bundle);
            intent.setClass(getActivity().getApplicationContext(), GiftActivity.class);

            startActivity(intent);
        }
        else{
            String message = getString(R.string.message_send_gift_not_allowed);
            message = message.replaceAll("message_recipient",StringHelper.convertToUTF8(profileName));
            showMessage(message);
        }

    }

    private void initializeButtonContainersListeners(View view){
        // Attachment button listener for Camera capture.
        view.findViewById(R.id.attachmentsTakePhotoLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonTakePhotoVideo.performClick();
            }
        });

        // Attachment button listener for Photo from gallery.
        view.findViewById(R.id.attachmentsSendPhotoLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonSendPhoto.performClick();
            }
        });

        // Attachment button listener for Video from gallery.
        view.findViewById(R.id.attachmentsSendVideoLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonSendVideo.performClick();
            }
        });

        // Attachment button listener for Voice from recording.
        view.findViewById(R.id.attachmentsSendVoiceLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonSendVoice.performClick();
            }
        });
    }

    /**
     * Keyboard height detection.
     * @param parentLayout
     */

    private void checkKeyboardHeight(final View parentLayout) {
        // Runs on every global layout pass of the parent, so keyboardHeight follows the soft
        // keyboard as it opens, closes or changes size.
        parentLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        parentLayout.getWindowVisibleDisplayFrame(r);

                        int screenHeight = parentLayout.getRootView().getHeight();
                        // The gap between root height and the visible frame bottom approximates
                        // the soft keyboard height: for a 1920 px root and a visible frame ending
                        // at 1100 px the gap is 820 px.
                        int heightDifference = screenHeight - r.bottom;

                        // dismiss custom keyboard if size is changing.
                        if((previousHeightDifference - heightDifference) > 50){
                            popupAttachmentsWindow.dismiss();
                            popupStickerWindow.dismiss();
                        }

                        previousHeightDifference = heightDifference;
                        // Gaps of 100 px or less are not treated as a keyboard; with the 820 px
                        // example the keyboard counts as visible and 820 becomes the new
                        // keyboardHeight.
                        if (heightDifference > 100) {
                            isKeyboardVisible = true;
                            changeKeyboardHeight(heightDifference);
                        } else {
                            isKeyboardVisible = false;
                        }

                    }
                });
    }

    /**
     * Change the keyboard height.
     */

    private void changeKeyboardHeight(int height) {
        // Values of 100 px or less are ignored, keeping the previous height; the popups pick up a
        // new value only when their show paths call setHeight.
        if (height > 100) {
            keyboardHeight = height;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight);
            contentHolder.setLayoutParams(params);
        }
    }

    public void showKeyboard() {
        // contentHolder is hidden before focus moves to the message box, then the soft keyboard is
        // requested for it with no flags.
        contentHolder.setVisibility(View.GONE);
        messageText.requestFocus();
        inputMethodManager.showSoftInput(this.messageText, 0);
    }

    public void hideKeyboard() {
        // Focus is cleared before the soft keyboard is hidden using the text box's window token.
        messageText.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(messageText.getWindowToken(), 0);
    }

    private void loadAttachments(View view) {
        // Each attachment button checks canSendMessage at tap time and otherwise shows the same
        // templated refusal toast used elsewhere.
        this.buttonTakePhotoVideo = (Button) view.findViewById(R.id.buttonTakePhotoVideo);
        this.buttonTakePhotoVideo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (canSendMessage) {
                    getAttachmentFrom();
                } else {
                    String message = getString(R.string.message_sending_not_allowed);
                    message = message.replaceAll("message_recipient", StringHelper.convertToUTF8(profileName));
                    if (isMale)
                        message = message.replaceAll("recipient_gender", getString(R.string.label_his));
                    else message = message.replaceAll("recipient_gender", getString(R.string.label_her));
                    showMessage(message);
                }
            }
        });

        this.buttonSendPhoto = (Button) view.findViewById(R.id.buttonSendPhoto);
        this.buttonSendPhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (canSendMessage) {
                    HashMap<String, String> flurryParams = new HashMap<String, String>();
                    flurryParams.put(getString(R.string.label_type), "PhotoFromGallery");
                    FlurryAgent.logEvent("SendMultimedia", flurryParams);

                    Intent intentSendPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intentSendPhoto.setType("image/*");
                    intentSendPhoto.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intentSendPhoto, getString(R.string.label_select_picture)),
                            Constants.REQUEST_IMAGE_FROM_GALLERY);
                } else {
                    String message = getString(R.string.message_sending_not_allowed);
                    message = message.replaceAll("message_recipient", StringHelper.convertToUTF8(profileName));
                    if (isMale)
                        message = message.replaceAll("recipient_gender", getString(R.string.label_his));
                    else message = message.replaceAll("recipient_gender", getString(R.string.label_her));
                    showMessage(message);
                }
            }
        });

        this.buttonSendVideo = (Button) view.findViewById(R.id.buttonSendVideo);
        this.buttonSendVideo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(canSendMessage) {
                    HashMap<String, String> flurryParams = new HashMap<String, String>();
                    flurryParams.put(getString(R.string.label_type), "VideoFromGallery");
                    FlurryAgent.logEvent("SendMultimedia", flurryParams);

                    Intent intentSendVideo = new Intent("android.media.action.VIDEO_CAPTURE");
                    intentSendVideo.setType("video/*");
                    intentSendVideo.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intentSendVideo, getString(R.string.label_select_video)), 2);
                } else{
                    String message = getString(R.string.message_sending_not_allowed);
                    message = message.replaceAll("message_recipient",StringHelper.convertToUTF8(profileName));
                    if(isMale)
                        message = message .replaceAll("recipient_gender",getString(R.string.label_his));
                    else message = message .replaceAll("recipient_gender",getString(R.string.label_her));
                    showMessage(message);
                }
            }
        });

        this.buttonSendVoice = (Button) view.findViewById(R.id.buttonSendVoice);
        this.buttonSendVoice.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(canSendMessage) {
                    // Shows the recording popup over the keyboard area at the current
                    // keyboardHeight; the recording itself happens on the popup's record image
                    // touch listener.
                    attachButton.setVisibility(View.VISIBLE);
                    attachKeyboardButton.setVisibility(View.GONE);
                    popupRecordingWindow.setContentView(popupRecording);
                    popupRecordingWindow.update();
                    popupRecordingWindow.setHeight(keyboardHeight);
                    popupRecordingWindow.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
                } else {
                    String message = getString(R.string.message_sending_not_allowed);
                    message = message.replaceAll("message_recipient",StringHelper.convertToUTF8(profileName));
                    if(isMale)
                        message = message .replaceAll("recipient_gender",getString(R.string.label_his));
                    else message = message .replaceAll("recipient_gender",getString(R.string.label_her));
                    showMessage(message);
                }
            }
        });

        this.buttonSendGift = (Button) view.findViewById(R.id.buttonSendGift);
        this.buttonSendGift.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The attach toggle is reset and the keyboard hidden before the permission check,
                // so the bar returns to its normal state even when the gift is refused.
                attachButton.setVisibility(View.VISIBLE);
                attachKeyboardButton.setVisibility(View.GONE);
                hideKeyboard();
                if(canSendMessage) {
                    sendGift();
                } else{
                    String message = getString(R.string.message_sending_not_allowed);
                    message = message.replaceAll("message_recipient",StringHelper.convertToUTF8(profileName));
                    if(isMale)
                        message = message .replaceAll("recipient_gender",getString(R.string.label_his));
                    else message = message .replaceAll("recipient_gender",getString(R.string.label_her));
                    showMessage(message);
                }
            }
        });
    }

    /**
     *
     * Method to select whether to take photo or video.
     */
    private void getAttachmentFrom() {
        // The dialog items come from the attachment_from array resource: index 0 takes a photo,
        // index 1 records a video; any other index does nothing.
        final PackageManager pm = getActivity().getPackageManager();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.title_attachment_from).setItems(R.array.attachment_from, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(which == 0){
                    HashMap<String, String> flurryParams = new HashMap<String, String>();
                    flurryParams.put(getString(R.string.label_type), "TakePhoto");
                    FlurryAgent.logEvent("SendMultimedia", flurryParams);

                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // When no activity can handle the capture intent, nothing is started and no
                    // message is shown.
                    if (takePictureIntent.resolveActivity(pm) != null) {
                        // Create the File where the photo should go
                        File photoFile = null;
                        // If the file cannot be created, for example when the pictures directory
                        // is missing, the capture is skipped and an error message is shown.
                        try {
                            photoFile = createImageFile();
                        } catch (IOException ex) {
                            // Error occurred while creating the File
                            showMessage(getString(R.string.imagecapture_error_message));
                        }
                        // Continue only if the File was successfully created
                        if (photoFile != null) {
                            // The camera is told to write into the prepared file, which is why
                            // sendPhotoFromCamera reads mCurrentPhotoPath instead of the result
                            // intent.
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                            startActivityForResult(takePictureIntent, Constants.REQUEST_IMAGE_CAPTURE);
                        }
                    }
                } else if (which == 1) {
                    HashMap<String, String> flurryParams = new HashMap<String, String>();
                    flurryParams.put(getString(R.string.label_type), "TakeVideo");
                    FlurryAgent.logEvent("SendMultimedia", flurryParams);

                    Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    // Limits the capture to 15 seconds and 10 * 1024 * 1024 = 10,485,760 bytes;
                    // the request is skipped silently if no camera app resolves it.
                    takeVideoIntent.putExtra("android.intent.extra.durationLimit", 15);
                    takeVideoIntent.putExtra("android.intent.extra.sizeLimit", 10*1024*1024L);
                    if (takeVideoIntent.resolveActivity(pm) != null) {
                        startActivityForResult(takeVideoIntent, Constants.REQUEST_VIDEO_CAPTURE);
                    }
                }
            }
        });
        // Failures while creating or showing the dialog are swallowed, so the tap then has no
        // visible effect.
        try {
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            //Ignore the error
        }
    }

    /**
     * Written by createImageFile and read by sendPhotoFromCamera when the capture result arrives;
     * it holds the most recent file created.
     */
    private String mCurrentPhotoPath;
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The prefix is "JPEG_", the local timestamp and an underscore; createTempFile appends its
        // own unique characters and the ".jpg" suffix, so two captures in the same second still
        // get distinct files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName,  /* prefix */
                ".jpg",  /* suffix */
                storageDir  /* directory */
        );

        // Save a file: path for use when the capture returns
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * Method to load the stickers.
     * @param view
     */
    private void loadStickers(View view) {
        // Builds the category bar with one button per sticker pack and fills the sticker grid with
        // the first pack's stickers.
        final List<StickerPack> stickerPacks = StickerPackProvider.getInstance().getStickerPackList();
        final Animation animSlideDown = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.bottom_slide_down);
        final Animation animSlideUp = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.bottom_slide_up);

        final ScrollView stickerScrollHolder = (ScrollView) view.findViewById(R.id.stickerScrollHolder);
        final GridLayout stickerHolder = (GridLayout) view.findViewById(R.id.stickerHolder);
        final ScrollView categoryScrollHolder = (ScrollView) view.findViewById(R.id.categoryScrollHolder);
        final LinearLayout categoryHolder = (LinearLayout) view.findViewById(R.id.categoryHolder);
        categoryScrollHolder.setBackgroundColor(getResources().getColor(R.color.main));
        categoryHolder.setBackgroundColor(getResources().getColor(R.color.main));


        // Emptied before the buttons are added so that a child's index equals its pack's index,
        // which markSelectedCategory relies on.
        categoryHolder.removeAllViews();

        stickerScrollHolder.setOnTouchListener(new View.OnTouchListener() {
            // Remembers the scroll offset from the previous touch event, per listener, to tell the
            // scroll direction.
            int previousOffset = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int offset = stickerScrollHolder.getScrollY();
                // At the top (offset 0) the category bar slides back in if hidden; an offset above
                // 0 that equals the previous one or grows from it (say 0 then 240) slides it out,
                // and a shrinking offset (240 then 120) slides it in.
                if(offset == 0){
                    if(categoryScrollHolder.getVisibility() == View.GONE)
                        categoryScrollHolder.startAnimation(animSlideUp);
                }
                // manually transition to down.
                else if (offset > 0 && offset == previousOffset){
                    if (categoryScrollHolder.getVisibility() == View.VISIBLE){
                        categoryScrollHolder.startAnimation(animSlideDown);
                    }
                }
                // going down.
                else if (offset > previousOffset){
                    if (categoryScrollHolder.getVisibility() == View.VISIBLE){
                        categoryScrollHolder.startAnimation(animSlideDown);
                    }
                }
                // going up
                else if (offset < previousOffset){
                    if (categoryScrollHolder.getVisibility() == View.GONE){
                        categoryScrollHolder.startAnimation(animSlideUp);
                    }
                }
                previousOffset = offset;

                // Returning false leaves the touch to the ScrollView, so scrolling keeps working.
                return false;
            }
        });

        // The visibility flips only when an animation ends, so the bar is still drawn while it
        // slides and the touch listener reads the old state until then.
        animSlideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                 categoryScrollHolder.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animSlideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                categoryScrollHolder.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // False only while the first pack is processed; the first pack becomes the selected
        // category.
        boolean defaultSet = false;

        for(int i = 0; i < stickerPacks.size(); i++) {
            final int index = i;
            final StickerPack stickerPack = stickerPacks.get(i);
            final ImageButton imageButton = new ImageButton(getActivity().getApplicationContext());
            // The button id is the pack index, which the click handler passes on and
            // markSelectedCategory compares against.
            imageButton.setId(i);
            imageButton.setBackgroundColor(getResources().getColor(R.color.transparent));
            imageButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageButton.setPadding(0, 0, 0, 0);

            // Load the category icon; the first pack also fills the sticker grid.
            if (defaultSet) {
                // Non-selected packs load icon 0 and stay enabled; a rejected or failed task start
                // waits Constants.SLEEP_TIME and retries, up to five attempts, after which the
                // button keeps no icon and its default enabled state.
                for (int j = 0; j < 5; j++) {
                    LoadBitmapAsync task = new LoadBitmapAsync(getActivity().getApplicationContext(), imageButton);
                    try {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stickerPack.getIcons().get(0));
                        imageButton.setEnabled(true);
                        break;
                    } catch (RejectedExecutionException rx) {
                        // We had to many requests so wait for a bit.
                        try {
                            Thread.sleep(Constants.SLEEP_TIME);
                        } catch (InterruptedException e1) {
                        }
                    } catch (Exception e) {
                        try {
                            Thread.sleep(Constants.SLEEP_TIME);
                        } catch (InterruptedException e1) {
                        }
                    }
                }
            } else {
                for (int j = 0; j < 5; j++) {
                    LoadBitmapAsync task = new LoadBitmapAsync(getActivity().getApplicationContext(), imageButton);
                    try {
                        // The first pack fills the grid, loads icon 1 as its selected icon and is
                        // disabled so it cannot be picked again while selected; the grid fill is
                        // repeated if the icon task is rejected.
                        setStickers(stickerHolder, stickerPack.getStickers());
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stickerPack.getIcons().get(1));
                        imageButton.setEnabled(false);
                        break;
                    } catch (RejectedExecutionException rx) {
                        // We had to many requests so wait for a bit.
                        try {
                            Thread.sleep(Constants.SLEEP_TIME);
                        } catch (InterruptedException e1) {
                        }
                    } catch (Exception e) {
                        try {
                            Thread.sleep(Constants.SLEEP_TIME);
                        } catch (InterruptedException e1) {
                        }
                    }
                }
            }

            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replaces the grid with this pack's stickers, then swaps category icons so
                    // only this button shows the selected state.
                    setStickers(stickerHolder, stickerPack.getStickers());
                    markSelectedCategory(categoryHolder, index, stickerPacks);
                }
            });

            categoryHolder.addView(imageButton);

            if(!defaultSet){
                defaultSet = true;
            }

        }
    }

    private void setStickers(GridLayout stickerHolder, List<Sticker> stickers){
        // The grid is cleared first, so only the given pack's stickers remain in it.
        stickerHolder.removeAllViews();
        for (final Sticker sticker : stickers) {
            // Each sticker gets up to five tries to start its image load; the view is added to the
            // grid only after a task is accepted, so a sticker that fails five times is left out.
            for(int j = 0; j < 5; j++) {
                final ImageView imageView = new ImageView(getActivity().getApplicationContext());
                final LoadBitmapAsync task = new LoadBitmapAsync(getActivity().getApplicationContext(), imageView);
                try {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sticker.getLocation());
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    // Row and column start and span come from the sticker itself, so the pack data
                    // decides the grid layout.
                    params.rowSpec = GridLayout.spec(sticker.getRowSpec(), sticker.getRowSpan());
                    params.columnSpec = GridLayout.spec(sticker.getColSpec(), sticker.getColSpan());
                    imageView.setLayoutParams(params);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap sends the sticker's pack and name serialised to JSON by Gson
                            // as the body of a STICKER_BUNDLED message, then logs the sticker name
                            // for analytics.
                            if (canSendMessage) {
                                StickerMessage stickerMessage = new StickerMessage();
                                stickerMessage.setPack(sticker.getPack());
                                stickerMessage.setName(sticker.getName());
                                Gson gson = new Gson();
                                String stickerMessageString = gson.toJson(stickerMessage);
                                CheersMessage message = new CheersMessage();
                                message.setTo(jid);
                                message.setProfileName(profileName);
                                message.setMessageType(MessageType.STICKER_BUNDLED);
                                message.setBody(stickerMessageString);
                                keyboardPresenter.sendMessage(getActivity().getApplicationContext(), message);

                                HashMap<String, String> flurryParams = new HashMap<String, String>();
                                flurryParams.put(getString(R.string.label_sticker_id), sticker.getName());
                                FlurryAgent.logEvent("SendSticker", flurryParams);
                            } else {
                                String message = getString(R.string.message_sending_not_allowed);
                                message = message.replaceAll("message_recipient", StringHelper.convertToUTF8(profileName));
                                // Unlike the other refusal toasts, the gender word here is the
                                // literal "his" or "her" rather than a string resource.
                                if (isMale)
                                    message = message.replaceAll("recipient_gender", "his");
                                else message = message.replaceAll("recipient_gender", "her");
                                showMessage(message);
                            }
                        }
                    });
                    stickerHolder.addView(imageView);
                    break;
                } catch (RejectedExecutionException rx) {
                    // We had to many requests so wait for a bit.
                    try {
                        Thread.sleep(Constants.SLEEP_TIME);
                    } catch (InterruptedException e1) {
                    }
                } catch (Exception e) {
                    try {
                        Thread.sleep(Constants.SLEEP_TIME);
                    } catch (InterruptedException e1) {
                    }
                }
            }
        }
    }

    /**
     * Method to mark the selected category.
     * @param categoryHolder
     * @param selectedId
     * @param stickerPacks
     */
    private void markSelectedCategory(LinearLayout categoryHolder, int selectedId, List<StickerPack> stickerPacks){
        // The child index i also indexes stickerPacks, so the category bar must hold the pack
        // buttons in pack order, as loadStickers builds it.
        for(int i = 0; i < categoryHolder.getChildCount(); i++)
        {
            View view = categoryHolder.getChildAt(i);
            if(view instanceof ImageButton) {
                final ImageButton imageButton = (ImageButton) view;
                // The button whose id equals the selected index gets icon 1 and is disabled; every
                // other button gets icon 0 and is enabled, each load retried up to five times with
                // a sleep between.
                if(imageButton.getId() == selectedId){
                    // set the selected icon for the disabled imagebutton.
                    for(int j = 0; j < 5; j++) {
                        final LoadBitmapAsync task = new LoadBitmapAsync(getActivity().getApplicationContext(), imageButton);
                        try {
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stickerPacks.get(i).getIcons().get(1));
                            imageButton.setEnabled(false);
                            break;
                        } catch (RejectedExecutionException rx) {
                            // We had to many requests so wait for a bit.
                            try {
                                Thread.sleep(Constants.SLEEP_TIME);
                            } catch (InterruptedException e1) {
                            }
                        } catch (Exception e) {
                            try {
                                Thread.sleep(Constants.SLEEP_TIME);
                            } catch (InterruptedException e1) {
                            }
                        }
                    }
                } else {
                    // set the normal icon for the enabled imagebutton.
                    for(int j = 0; j < 5; j++) {
                        final LoadBitmapAsync task = new LoadBitmapAsync(getActivity().getApplicationContext(), imageButton);
                        try {
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stickerPacks.get(i).getIcons().get(0));
                            imageButton.setEnabled(true);
                            break;
                        } catch (RejectedExecutionException rx) {
                            // We had to many requests so wait for a bit.
                            try {
                                Thread.sleep(Constants.SLEEP_TIME);
                            } catch (InterruptedException e1) {
                            }
                        } catch (Exception e) {
                            try {
                                Thread.sleep(Constants.SLEEP_TIME);
                            } catch (InterruptedException e1) {
                            }

                        }
                    }
                }
            }
        }
    }


    /**
     * Method to load the required interface by recording audio.
     * @param view
     */
    private void loadRecording(View view) {
        // Builds the press-and-hold recorder: pressing the image records audio, releasing stops it
        // and, if the timer passed one second, hands the file to SendAttachmentsActivity.
        final TextView textTimer = (TextView) view.findViewById(R.id.textTimer);
        ImageView imageRecord = (ImageView) view.findViewById(R.id.imageRecord);

        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
        String recordingName = "VOICE_" + timeStamp + ".m4a";
        // The file name is built once, when the popup is created, from "VOICE_", a timestamp and
        // ".m4a" in the app's internal files directory; every press in this popup writes to that
        // same path.
        final String outputFile = getActivity().getFilesDir().getPath() + "/" + recordingName;

        imageRecord.setOnTouchListener(new View.OnTouchListener() {
            // Timer state lives in the listener: startTime marks the press, timeInMilliseconds is
            // the elapsed time the runnable last measured, and updatedTime is what the timer
            // shows.
            long startTime = 0;
            Handler customHandler = new Handler();
            long timeInMilliseconds = 0L;
            long timeSwapBuff = 0L;
            long updatedTime = 0L;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // A new recorder is configured for microphone input, MPEG-4 container and
                        // AAC; prepare or start failures are ignored and the timer keeps running.
                        myRecorder = new MediaRecorder();
                        myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        myRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                        myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                        myRecorder.setOutputFile(outputFile);
                        startTime = SystemClock.uptimeMillis();
                        timeSwapBuff = 0L;
                        // The timer starts before prepare so the display begins counting from the
                        // press.
                        customHandler.postDelayed(updateTimerThread, 0);
                        try {
                            myRecorder.prepare();
                            myRecorder.start();
                        } catch (IllegalStateException e) {
                            //ignore
                        } catch (IOException e) {
                            //ignore
                        }

                        // Consuming the down event keeps the following up event coming to this
                        // listener.
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        // timeSwapBuff is reset on each ACTION_DOWN, so each press starts its
                        // total from zero.
                        timeSwapBuff += timeInMilliseconds;
                        // The timer runnable is removed first so the displayed time stops at
                        // release.
                        customHandler.removeCallbacks(updateTimerThread);
                        try {
                            // stop can throw a RuntimeException, for example when no valid audio
                            // was captured; the finally block still resets and releases the
                            // recorder and clears the field.
                            myRecorder.stop();
                        } catch (RuntimeException ex) {
                            // Ignore failures while stopping the recorder.
                        } finally {
                            myRecorder.reset();
                            myRecorder.release();
                            myRecorder = null;
                        }

                        // The check reads the displayed timer for the current press. While it
                        // still shows "0:00", the
                        // recording is treated as failed and only a toast is shown.
                        if(!textTimer.getText().equals("0:00")) {
                            textTimer.setText("0:00");
                            popupRecordingWindow.dismiss();

                            // Store the current conversation.
                            SharedPreferences sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("jid", jid);
                            editor.putString("profileName", profileName);
                            editor.commit();

                            Intent refresh = new Intent(getActivity(), MessagingConversationActivity.class);
                            startActivity(refresh);

                            // Started after the conversation screen, so it sits on top of it, and
                            // the current activity is then finished; the audio file path goes out
                            // as the attachment path.
                            Intent intent = new Intent(getActivity(), SendAttachmentsActivity.class);
                            intent.putExtra("path", outputFile);
                            intent.putExtra("data", MessageType.AUDIO.getMessageType());
                            intent.putExtra("jid", jid);
                            intent.putExtra("profileName", profileName);
                            intent.putExtra("trade_allowed", canSendTrade);
                            startActivity(intent);
                            getActivity().finish();
                            return true;
                        } else{
                            Toast.makeText(getActivity().getApplicationContext(), R.string.label_failed_audio, Toast.LENGTH_LONG).show();
                        }
                        return false;
                    }
                }
                return false;
            }
            // Recomputes the elapsed time for the display: 75,400 ms gives 75 seconds, so mins = 1
            // and secs = 15, shown as "1:15".
            private Runnable updateTimerThread = new Runnable() {
                public void run() {
                    timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
                    updatedTime = timeSwapBuff + timeInMilliseconds;
                    int secs = (int) (updatedTime / 1000);
                    int mins = secs / 60;
                    secs = secs % 60;
                    textTimer.setText(mins + ":" + String.format("%02d", secs));
                    // Reposts itself with no delay, so the timer refreshes on each pass of the
                    // main message loop until ACTION_UP removes it.
                    customHandler.postDelayed(this, 0);
                }

            };
        });
    }
}
