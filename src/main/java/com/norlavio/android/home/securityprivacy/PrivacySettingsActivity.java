/*
 * Lets the user edit one privacy permission of the current user profile, chosen by the "settings"
 * intent extra, which every branch compares against a label string. loadSettings sets the title
 * and visible options and checks the radio matching the stored value; the radio listeners are
 * attached only afterwards. A choice goes straight to updateSettings(String), or for last seen and
 * proximity first through a confirmation dialog that hands the pending value over in locSettings.
 * updateSettings writes the value into the profile, builds a request carrying every permission and
 * posts it on the thread pool. The server's response code decides whether the changed profile is
 * kept and passed on, or reverted from a snapshot with an error dialog, while showProgress and
 * hideProgress lock and unlock the options around the request.
 */
package com.norlavio.android.home.securityprivacy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.R;
import com.norlavio.android.login.PostRequestListener;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.JsonRequest;
import com.norlavio.android.models.api.ResponseCode;
import com.norlavio.android.models.api.ResponseObject;
import com.norlavio.android.models.api.usersettings.UserSettingsRequest;
import com.norlavio.android.models.api.usersettings.UserSettingsResponse;
import com.norlavio.android.utils.AppLocationManager;
import com.norlavio.android.utils.UiHelper;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.workers.PostRequestAsync;
import com.norlavio.android.workers.UpdateUserProfileAsync;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;

import java.util.concurrent.RejectedExecutionException;

public class PrivacySettingsActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, DialogInterface.OnClickListener {

    private final String TAG = PrivacySettingsActivity.class.getName();
    /**
     * Label string from the intent extra that picks which permission this screen edits; it is
     * compared with getString of label resources in loadSettings, updateSettings and
     * onCheckedChanged.
     */
    String settings;
    UserProfile userProfile;
    TextView textViewSetting;
    TextView textViewLastSeenMsg;
    TextView textViewProxInfoMsg;
    LinearLayout layoutRestrictions;
    LinearLayout layoutProximity;
    RadioGroup radioGroupSettings, radioGroupProximity;
    RadioButton radioEveryone, radioConnected, radioNobody, radioShowNearby, radioHideNearby;
    ProgressBar progressBar;
    /**
     * Value picked on a radio that needs confirmation, held until the dialog's OK button passes it
     * to updateSettings.
     */
    String locSettings;
    String settingsValue;

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_settings);

        Bundle extras = getIntent().getExtras();
        // The intent must carry extras with a "settings" string: with no extras getExtras returns
        // null and this line throws, and with the key missing settings is null and loadSettings
        // throws at the first equals.
        this.settings = extras.getString("settings");

        // app's profile
        this.userProfile = UserProfileProvider.getInstance().getUserProfile();

        // the views
        textViewSetting = (TextView) findViewById(R.id.textViewSetting);
        textViewLastSeenMsg = (TextView) findViewById(R.id.textViewLastSeenMsg);
        textViewProxInfoMsg = (TextView) findViewById(R.id.textViewProxInfoMsg);
        layoutRestrictions = (LinearLayout) findViewById(R.id.layoutRestrictions);
        layoutProximity = (LinearLayout) findViewById(R.id.layoutProximity);
        radioGroupSettings = (RadioGroup) findViewById(R.id.radioGroupSettings);
        radioEveryone = (RadioButton) findViewById(R.id.radioEveryone);
        radioConnected = (RadioButton) findViewById(R.id.radioConnected);
        radioNobody = (RadioButton) findViewById(R.id.radioNobody);
        radioGroupProximity = (RadioGroup) findViewById(R.id.radioGroupProximity);
        radioShowNearby = (RadioButton) findViewById(R.id.radioShowNearby);
        radioHideNearby = (RadioButton) findViewById(R.id.radioHideNearby);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // load the settings on screen
        loadSettings();

        // listeners
        radioGroupSettings.setOnCheckedChangeListener(this);
        radioGroupProximity.setOnCheckedChangeListener(this);
    }

    /**
     * Load the settings
     */
    public void loadSettings() {
        // At most one branch runs; a label matching none of them leaves the title, texts and
        // radios as the layout defines them.
        if (settings.equals(getString(R.string.label_show_gallery))) {
            FlurryAgent.logEvent("EditGallerySet");

            // title
            setTitle(getString(R.string.title_show_gallery));

            // setting
            textViewSetting.setText(getString(R.string.label_show_gallery));
            // Gallery visibility is offered as everyone or connected only, so the nobody option is
            // hidden.
            radioNobody.setVisibility(View.GONE);

            // load
            if (this.userProfile.getShowPhotoPermission() != null) {
                // load to screen
                loadSettingsFromServer(this.userProfile.getShowPhotoPermission());
                // load to server
                updateSettings(settingsValue);
            }

        } else if (settings.equals(getString(R.string.label_show_last_seen))) {
            FlurryAgent.logEvent("EditLastSeenSet");

            // title
            setTitle(getString(R.string.title_show_last_seen));

            // setting
            textViewSetting.setText(getString(R.string.label_show_last_seen));

            // Last seen keeps all three options and shows the extra message view with its layout
            // text.
            textViewLastSeenMsg.setVisibility(View.VISIBLE);

            // load
            if (this.userProfile.getShowLastActiveTimePermission() != null) {
                loadSettingsFromServer(this.userProfile.getShowLastActiveTimePermission());
            }

        } else if (settings.equals(getString(R.string.label_accept_message))) {
            FlurryAgent.logEvent("EditAcceptMessagesSetting");

            // title
            setTitle(getString(R.string.title_accept_message));

            // setting
            textViewLastSeenMsg.setVisibility(View.VISIBLE);
            // Accept messages reuses the last-seen message view but gives it its own text.
            textViewLastSeenMsg.setText(getString(R.string.label_accept_message_message));
            textViewSetting.setText(getString(R.string.label_accept_message));
            radioNobody.setVisibility(View.GONE);

            // load
            if (this.userProfile.getAcceptMessagePermission() != null) {
                loadSettingsFromServer(this.userProfile.getAcceptMessagePermission());
            }

        } else if (settings.equals(getString(R.string.label_accept_gifts))) {
            FlurryAgent.logEvent("EditAcceptGiftsSetting");

            // title
            setTitle(getString(R.string.title_accept_gifts));

            // setting
            textViewSetting.setText(getString(R.string.label_accept_gifts));
            // Gifts reuse the proximity info view to show their explanation.
            textViewProxInfoMsg.setVisibility(View.VISIBLE);
            textViewProxInfoMsg.setText(R.string.accept_gifts_message);

            // load
            if (this.userProfile.getAcceptGiftPermission() != null) {
                // load to screen
                loadSettingsFromServer(this.userProfile.getAcceptGiftPermission());
                // disable
                if (!this.userProfile.getAcceptGiftPermission().equals(getString(R.string.label_setting_everyone))) {
                    // A stored gift value other than everyone disables the everyone option when
                    // the screen opens.
                    radioEveryone.setEnabled(false);
                }
            }

        } else if (settings.equals(getString(R.string.label_accept_trade_offers))) {
            FlurryAgent.logEvent("EditAcceptTradeSetting");

            // title
            setTitle(getString(R.string.title_accept_trade_offers));

            // setting
            textViewSetting.setText(getString(R.string.label_accept_trade_offers));

            // load
            if (this.userProfile.getAcceptTradePermission() != null) {
                // load to screen
                loadSettingsFromServer(this.userProfile.getAcceptTradePermission());
                // disable
                if (!this.userProfile.getAcceptTradePermission().equals(getString(R.string.label_setting_everyone))) {
                    // Same rule as for gifts: a stored trade value other than everyone disables
                    // the everyone option.
                    radioEveryone.setEnabled(false);
                }
            }

        } else if (settings.equals(getString(R.string.label_proximity_information))) {
            FlurryAgent.logEvent("EditNearbyInformationSetting");

            // title
            setTitle(getString(R.string.title_proximity_information));

            // layouts
            layoutRestrictions.setVisibility(View.GONE);
            // Proximity swaps the three-way restrictions layout for the show/hide-nearby pair,
            // whose value is read through loadSearchSettingsFromServer instead.
            layoutProximity.setVisibility(View.VISIBLE);

            // msg
            textViewProxInfoMsg.setVisibility(View.VISIBLE);

            // setting
            textViewSetting.setText(getString(R.string.label_proximity_information));

            // load
            if (this.userProfile.getSearchPermission() != null) {
                loadSearchSettingsFromServer(this.userProfile.getSearchPermission());
            }

        }

    }

    /**
     * Apply the settings
     */
    public void loadSettingsFromServer(String settingsValue) {

        // Checks the radio whose label equals the stored value; a value matching none of the three
        // labels checks nothing. It reads only the given string and sends no request.
        if (settingsValue.equals(getString(R.string.label_setting_everyone))) {
            // success
            radioEveryone.setChecked(true);
            settingsValue = getString(R.string.label_setting_everyone);

        } else if (settingsValue.equals(getString(R.string.label_setting_connected))) {
            // success
            radioConnected.setChecked(true);
            settingsValue = getString(R.string.label_setting_connected);

        } else if (settingsValue.equals(getString(R.string.label_setting_nobody))) {
            // success
            radioNobody.setChecked(true);
            settingsValue = getString(R.string.label_setting_nobody);
        }
    }

    /**
     * Load the proximity search settings to screen
     *
     * @param settingsSearchValue
     */
    public void loadSearchSettingsFromServer(String settingsSearchValue) {

        // Everyone maps to show nearby and nobody to hide nearby; a connected value has no
        // counterpart here and checks neither radio.
        if (settingsSearchValue.equals(getString(R.string.label_setting_everyone))) {
            // show nearby
            radioShowNearby.setChecked(true);

        } else if (settingsSearchValue.equals(getString(R.string.label_setting_nobody))) {
            // hide nearby
            radioHideNearby.setChecked(true);
        }
    }

    /**
     * Confirmation message
     */
    public void getConfirmationMessage() {

        // Any exception while building or showing the dialog is caught and ignored, so the screen
        // just stays as it is.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.label_failed_update_settings)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            // OK closes this activity.
                            finish();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();

            // view to center
            TextView messageText = (TextView) alert.findViewById(android.R.id.message);
            messageText.setTextSize(15);
            messageText.setGravity(Gravity.CENTER);

        } catch (Exception ex) {
        }

    }

    /**
     * Update the server database
     */
    @SuppressWarnings("unchecked")
    public void updateSettings() {

        /* update the server */
        UpdateUserProfileAsync task = new UpdateUserProfileAsync(getApplicationContext());
        // Called from the success branch of updateSettings(String); the thread pool lets it run
        // alongside other AsyncTasks instead of waiting on the serial default executor, and a
        // rejected task is dropped without notice.
        try {
            /* Task performed on a separate thread */
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userProfile);
        } catch (RejectedExecutionException ex) {
        }

    }

    /**
     * Update the server database
     */
    @SuppressWarnings("unchecked")
    public void updateSettings(String updatedSettings) {

        // Snapshot of the six permissions this method can change, taken before any setter runs so
        // a failed request can be undone; its order (photo, message, gift, trade, search, last
        // seen) must match the indices in restoreSettings. Birthday announcement is not captured
        // because nothing here changes it.
        final String[] previousSettings = {userProfile.getShowPhotoPermission(), userProfile.getAcceptMessagePermission(),
                userProfile.getAcceptGiftPermission(), userProfile.getAcceptTradePermission(),
                userProfile.getSearchPermission(), userProfile.getShowLastActiveTimePermission()};
        // A null value skips the profile change, but the request below is still built and sent
        // from the current profile.
        if (updatedSettings != null) {
            if (settings.equals(getString(R.string.label_show_gallery))) {
                userProfile.setShowPhotoPermission(updatedSettings);
            } else if (settings.equals(getString(R.string.label_accept_message))) {
                // Accept messages cascades: one choice sets messages, gifts and trade to the same
                // value, e.g. picking connected makes all three connected, and on failure the
                // snapshot reverts all three together.
                userProfile.setAcceptMessagePermission(updatedSettings);
                userProfile.setAcceptGiftPermission(updatedSettings);
                userProfile.setAcceptTradePermission(updatedSettings);
            } else if (settings.equals(getString(R.string.label_accept_gifts))) {
                userProfile.setAcceptGiftPermission(updatedSettings);
            } else if (settings.equals(getString(R.string.label_accept_trade_offers))) {
                userProfile.setAcceptTradePermission(updatedSettings);
            } else if (settings.equals(getString(R.string.label_proximity_information))) {
                userProfile.setSearchPermission(updatedSettings);
            } else if (settings.equals(getString(R.string.label_show_last_seen))) {
                userProfile.setShowLastActiveTimePermission(updatedSettings);
            }

        }
        /* update the server */
        // create a request for settings update
        UserSettingsRequest userSettingsRequest = generateRequest();
        // The request is built after the setters so it carries the new value together with every
        // other current permission.
        JsonRequest jsonRequest = JsonRequest.generateUpdateUserSettingsRequest(userSettingsRequest);

        // A new listener is made for each call, so each response reverts to the snapshot taken for
        // its own request.
        PostRequestAsync postRequestAsync = new PostRequestAsync(this, new PostRequestListener() {

            @Override
            public void onRequestSuccess(String json) {
                // On a null body nothing runs: progress stays visible and the options stay
                // disabled. An unlisted response code is handled like a failed request.
                if (json != null) {
                    Gson gson = new Gson();

                    // Only the response code of the parsed UserSettingsResponse is used to choose
                    // the outcome.
                    UserSettingsResponse userSettingsResponse = gson.fromJson(json, UserSettingsResponse.class);

                    if (ResponseCode.SUCCESSFUL.getResponseCode().equals(userSettingsResponse.getResponseCode())) {
                        // Success keeps the changed profile and hands it to
                        // UpdateUserProfileAsync; the radio already shows the new value, so
                        // nothing on screen changes beyond unlocking.
                        updateSettings();
                        hideProgress();
                    } else if (ResponseCode.FAILED_TO_UPDATED_SETTINGS.getResponseCode().equals(userSettingsResponse.getResponseCode())) {
                        // This code means the server refused the change: the profile is reverted
                        // and the specific limited-update dialog is shown, whereas any other code
                        // gets the generic error dialog.
                        restoreSettings(previousSettings);
                        hideProgress();
                        showChangeSettingsFailed();
                    } else {
                        restoreSettings(previousSettings);
                        hideProgress();
                        showChangeSettingsError();
                    }
                }
            }

            @Override
            public void onRequestFailure() {
                // Progress is hidden here, so the options can be chosen again after the error
                // dialog.
                restoreSettings(previousSettings);
                hideProgress();
                showChangeSettingsError();
            }

        });

        try {
            // If the pool rejects the task, the exception is caught and ignored and neither
            // listener callback runs.
            postRequestAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);

        } catch (RejectedExecutionException ex) {
        }
    }

    /**
     * Shows the refusal message with a warning icon; the neutral OK has a null listener, so it
     * only dismisses, and errors while showing are ignored.
     */
    public void showChangeSettingsFailed() {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.title_activity_privacy_settings);
            builder.setIcon(R.drawable.ic_action_warning);
            builder.setMessage(R.string.settings_update_failed_limited).setNeutralButton(R.string.button_ok, null);
            AlertDialog dialog = builder.create();
            dialog.show();

        } catch (Exception ex) {
        }
    }

    public void showChangeSettingsError() {
        // Used both for a failed request and for a response code that is neither success nor the
        // refusal code.
        UiHelper.showGenericErrorDialog(this);
    }

    /**
     * Writes the snapshot from updateSettings(String) back by index; it changes only the profile
     * fields, not which radio buttons are checked.
     */
    private void restoreSettings(String[] previous) {
        userProfile.setShowPhotoPermission(previous[0]);
        userProfile.setAcceptMessagePermission(previous[1]);
        userProfile.setAcceptGiftPermission(previous[2]);
        userProfile.setAcceptTradePermission(previous[3]);
        userProfile.setSearchPermission(previous[4]);
        userProfile.setShowLastActiveTimePermission(previous[5]);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                // onBackPressed runs first, and the item is still passed to super, whose result is
                // returned.
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // everything but proximity setting
        if (group == radioGroupSettings) {
            // Each choice either sends at once or, when the screen edits last seen, only records
            // the value and waits for the dialog.
            switch (checkedId) {
                case R.id.radioEveryone:
                    if (settings.equals(getString(R.string.label_show_last_seen))) {
                        // The dialog is shown before locSettings is set; its button callback runs
                        // on the main thread only after this handler returns, so it reads the
                        // value set here.
                        showSettingsPromptLimited();
                        locSettings = getString(R.string.label_setting_everyone);
                    } else {
                        showProgress();
                        updateSettings(getString(R.string.label_setting_everyone));
                    }
                    break;
                case R.id.radioConnected:
                    if (settings.equals(getString(R.string.label_show_last_seen))) {
                        showSettingsPromptLimited();
                        locSettings = getString(R.string.label_setting_connected);
                    } else {
                        showProgress();
                        updateSettings(getString(R.string.label_setting_connected));
                    }
                    break;
                case R.id.radioNobody:
                    if (settings.equals(getString(R.string.label_show_last_seen))) {
                        showSettingsPromptLimited();
                        locSettings = getString(R.string.label_setting_nobody);
                    } else {
                        showProgress();
                        updateSettings(getString(R.string.label_setting_nobody));
                    }
                    break;
            }
        }

        // proximity settings. Show or hide me
        if (group == radioGroupProximity) {
            // When the screen edits proximity information every choice goes through the
            // confirmation dialog; the else branches send at once.
            switch (checkedId) {
                case R.id.radioShowNearby:
                    if (settings.equals(getString(R.string.label_proximity_information))) {
                        showSettingsPrompt();
                        // Show nearby is stored as everyone and hide nearby as nobody, the same
                        // mapping loadSearchSettingsFromServer reads back.
                        locSettings = getString(R.string.label_setting_everyone);
                    } else {
                        showProgress();
                        updateSettings(getString(R.string.label_setting_everyone));
                    }
                    break;
                case R.id.radioHideNearby:
                    if (settings.equals(getString(R.string.label_proximity_information))) {
                        showSettingsPrompt();
                        locSettings = getString(R.string.label_setting_nobody);
                    } else {
                        showProgress();
                        updateSettings(getString(R.string.label_setting_nobody));
                    }
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts an analytics session while the activity is visible; onStop ends it, so the two
        // calls must stay paired.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Show the progress bar
     */
    public void showProgress() {
        // All five options are disabled while a request is pending, so no second change can start
        // before the response arrives.
        radioEveryone.setEnabled(false);
        radioConnected.setEnabled(false);
        radioNobody.setEnabled(false);
        radioShowNearby.setEnabled(false);
        radioHideNearby.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hide the progress bar
     */
    public void hideProgress() {
        // Called on every response path of updateSettings(String) except a null body, enabling all
        // five options again.
        radioEveryone.setEnabled(true);
        radioConnected.setEnabled(true);
        radioNobody.setEnabled(true);
        radioShowNearby.setEnabled(true);
        radioHideNearby.setEnabled(true);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Dialog to ask user for settings update permission
     */
    public void showSettingsPrompt() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so the user must press OK or Cancel; both buttons are routed to this
            // activity's onClick.
            builder.setMessage(getString(R.string.label_change_settings)).setCancelable(false).setPositiveButton(getString(R.string.button_ok), this).setNegativeButton(getString(R.string.button_cancel), this);
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Dialog to ask user for settings update permission
     */
    public void showSettingsPromptLimited() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Same as showSettingsPrompt but with the last-seen message text.
            builder.setMessage(getString(R.string.label_change_settings_limited)).setCancelable(false).setPositiveButton(getString(R.string.button_ok), this).setNegativeButton(getString(R.string.button_cancel), this);
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception ex) {
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Only OK sends locSettings; Cancel falls to default, sends nothing and leaves the profile
        // unchanged.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE: // change settings
                showProgress();
                updateSettings(locSettings);
                break;
            default:
                break;
        }

    }

    /**
     * Generate settings update request
     *
     * @return
     */
    private UserSettingsRequest generateRequest() {
        AppLocationManager appLocationManager = AppLocationManager.getInstance();
        // Location may be null; latitude and longitude are then left unset on the request.
        Location location = appLocationManager.getLocation();
        UserSettingsRequest userSettingsRequest = new UserSettingsRequest();
        userSettingsRequest.setEmail(this.userProfile.getEmail());
        userSettingsRequest.setAccessToken(this.userProfile.getAccessToken());
        userSettingsRequest.setDeviceUid(this.userProfile.getDeviceUid());
        if (location != null) {
            userSettingsRequest.setLatitude(location.getLatitude());
            userSettingsRequest.setLongitude(location.getLongitude());
        }

        // request values
        ResponseObject showPhotoIdPermission = new ResponseObject();
        ResponseObject showLastActiveTimePermission = new ResponseObject();
        ResponseObject acceptMessagesPermission = new ResponseObject();
        ResponseObject acceptGiftPermission = new ResponseObject();
        ResponseObject acceptTradePermission = new ResponseObject();
        ResponseObject birthdayAnnouncePermission = new ResponseObject();
        ResponseObject searchPermission = new ResponseObject();

        // ShowPhotoIdPermission
        showPhotoIdPermission.setName(this.userProfile.getShowPhotoPermission());
        // Every permission getter used here must be non-null, since equals is called on it and a
        // null throws NullPointerException. Labels map to ids everyone 1, connected 2, nobody 3,
        // e.g. a stored connected label gives name connected and id 2; a label matching none
        // leaves the id unset.
        if (this.userProfile.getShowPhotoPermission().equals(getString(R.string.label_setting_everyone))) {
            showPhotoIdPermission.setId(1L);
        } else if (this.userProfile.getShowPhotoPermission().equals(getString(R.string.label_setting_connected))) {
            showPhotoIdPermission.setId(2L);
        } else if (this.userProfile.getShowPhotoPermission().equals(getString(R.string.label_setting_nobody))) {
            showPhotoIdPermission.setId(3L);
        }

        // showLastActiveTimePermission
        showLastActiveTimePermission.setName(this.userProfile.getShowLastActiveTimePermission());
        if (this.userProfile.getShowLastActiveTimePermission().equals(getString(R.string.label_setting_everyone))) {
            showLastActiveTimePermission.setId(1L);
        } else if (this.userProfile.getShowLastActiveTimePermission().equals(getString(R.string.label_setting_connected))) {
            showLastActiveTimePermission.setId(2L);
        } else if (this.userProfile.getShowLastActiveTimePermission().equals(getString(R.string.label_setting_nobody))) {
            showLastActiveTimePermission.setId(3L);
        }

        // acceptMessagesPermission
        acceptMessagesPermission.setName(this.userProfile.getAcceptMessagePermission());
        if (this.userProfile.getAcceptMessagePermission().equals(getString(R.string.label_setting_everyone))) {
            acceptMessagesPermission.setId(1L);
        } else if (this.userProfile.getAcceptMessagePermission().equals(getString(R.string.label_setting_connected))) {
            acceptMessagesPermission.setId(2L);
        } else if (this.userProfile.getAcceptMessagePermission().equals(getString(R.string.label_setting_nobody))) {
            acceptMessagesPermission.setId(3L);
        }

        // acceptGiftPermission
        acceptGiftPermission.setName(this.userProfile.getAcceptGiftPermission());
        if (this.userProfile.getAcceptGiftPermission().equals(getString(R.string.label_setting_everyone))) {
            acceptGiftPermission.setId(1L);
        } else if (this.userProfile.getAcceptGiftPermission().equals(getString(R.string.label_setting_connected))) {
            acceptGiftPermission.setId(2L);
        } else if (this.userProfile.getAcceptGiftPermission().equals(getString(R.string.label_setting_nobody))) {
            acceptGiftPermission.setId(3L);
        }

        // acceptTradePermission
        acceptTradePermission.setName(this.userProfile.getAcceptTradePermission());
        if (this.userProfile.getAcceptTradePermission().equals(getString(R.string.label_setting_everyone))) {
            acceptTradePermission.setId(1L);
        } else if (this.userProfile.getAcceptTradePermission().equals(getString(R.string.label_setting_connected))) {
            acceptTradePermission.setId(2L);
        } else if (this.userProfile.getAcceptTradePermission().equals(getString(R.string.label_setting_nobody))) {
            acceptTradePermission.setId(3L);
        }

        // searchPermission
        searchPermission.setName(this.userProfile.getSearchPermission());
        // Search and birthday announcement take only everyone (1) or nobody (3); any other value,
        // connected included, leaves their id unset.
        if (this.userProfile.getSearchPermission().equals(getString(R.string.label_setting_everyone))) {
            searchPermission.setId(1L);
        } else if (this.userProfile.getSearchPermission().equals(getString(R.string.label_setting_nobody))) {
            searchPermission.setId(3L);
        }

        // birthdayAnnouncePermission
        birthdayAnnouncePermission.setName(this.userProfile.getBirthdayAnnouncementPermission());
        if (this.userProfile.getBirthdayAnnouncementPermission().equals(getString(R.string.label_setting_everyone))) {
            birthdayAnnouncePermission.setId(1L);
        } else if (this.userProfile.getBirthdayAnnouncementPermission().equals(getString(R.string.label_setting_nobody))) {
            birthdayAnnouncePermission.setId(3L);
        }

        // All seven permissions are sent on each update, not just the one edited, so the request
        // mirrors the whole current profile.
        userSettingsRequest.setShowPhotoIdPermission(showPhotoIdPermission);
        userSettingsRequest.setShowLastActiveTimePermission(showLastActiveTimePermission);
        userSettingsRequest.setAcceptMessagesPermission(acceptMessagesPermission);
        userSettingsRequest.setAcceptGiftPermission(acceptGiftPermission);
        userSettingsRequest.setAcceptTradePermission(acceptTradePermission);
        userSettingsRequest.setSearchPermission(searchPermission);
        userSettingsRequest.setBirthdayAnnouncePermission(birthdayAnnouncePermission);

        return userSettingsRequest;
    }

}
