/*
 * Shows the security and privacy screen, drawing each setting as a pair of on and off images from
 * stored preferences and the cached user profile. Taps lead to a local preference write, the PIN
 * setup screen, a sub-settings screen, or a server update. The PIN, the PIN scope and auto-save
 * live only in shared preferences. The birthday announcement lives on the user profile: it is
 * changed at once and sent through updateSettings(String), and it is reverted unless the server
 * reports success, in which case the whole profile is then pushed by a second background task.
 */
package com.norlavio.android.home.securityprivacy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.R;
import com.norlavio.android.home.securityprivacy.history.HistorySettingsActivity;
import com.norlavio.android.home.securityprivacy.lastseen.LastSeenSettingsActivity;
import com.norlavio.android.home.securityprivacy.messages.MessageAcceptanceSettingsActivity;
import com.norlavio.android.home.securityprivacy.nearby.NearbySettingsActivity;
import com.norlavio.android.home.securityprivacy.trade.TradeOffersSettingsActivity;
import com.norlavio.android.login.PostRequestListener;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.JsonRequest;
import com.norlavio.android.models.api.ResponseCode;
import com.norlavio.android.models.api.ResponseObject;
import com.norlavio.android.models.api.usersettings.UserSettingsRequest;
import com.norlavio.android.models.api.usersettings.UserSettingsResponse;
import com.norlavio.android.utils.AppLocationManager;
import com.norlavio.android.utils.data.SharedPreferencesProvider;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.workers.PostRequestAsync;
import com.norlavio.android.workers.UpdateUserProfileAsync;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;

import java.util.concurrent.RejectedExecutionException;

public class SecurityPrivacyActivity extends BaseActivity implements SecurityPrivacyView, View.OnClickListener  {

    private final String TAG = SecurityPrivacyActivity.class.getName();

    Intent intent;

    /**
     * The scope radios store one of check_startup, check_wallet or check_transaction under pin_key
     * when tapped.
     */
    RadioButton radioCheersApp, radioWallet, radioTransaction;
    RadioGroup radioGroupPin;
    LinearLayout layoutRadio;
    /**
     * Each setting is drawn as an off image and an on image; the code keeps one of each pair
     * visible, and tapping the visible one flips the setting and shows the other.
     */
    ImageView switchOffPin, switchOnPin, switchOffAutoSave, switchOnAutoSave, switchOffBirthday, switchOnBirthday;
    LinearLayout layoutGallerySettings, layoutLastSeenSettings, layoutHistorySettings,
            layoutMessagesSettings, layoutGiftsSettings, layoutOffersSettings, layoutProximityInfo;
    SharedPreferences.Editor editorAutoSave, editorSecuredPin;
    SharedPreferences sharedPreferences;
    UserProfile userProfile;
    Bundle bundle;
    /**
     * Read once in onCreate: pinCode from security_pin, securedPin from pin_key and autoSave from
     * auto_save, each with an empty default when the key is absent; clicks later update both the
     * field and the store.
     */
    String pinCode, securedPin, autoSave;

    /**
     * onActivityResult ignores the request code, so both codes lead to the same redraw.
     */
    public static final int REQUEST_CODE_ENABLED_PIN = 8001;
    public static final int REQUEST_CODE_DISABLED_PIN = 8002;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Whatever the result code, the PIN switch is redrawn from pin_key as stored now, so it
        // shows whatever the PIN screen saved: a non-empty value shows the on image and the scope
        // radios, an empty one hides them.
        boolean securityPin;
        if (!SharedPreferencesProvider.getInstance().getSharedPreferences().getString("pin_key", "").equals("")) {
            securityPin = true;
        } else {
            securityPin = false;
        }

        if (securityPin) {
            switchOnPin.setVisibility(View.VISIBLE);
            switchOffPin.setVisibility(View.GONE);
            layoutRadio.setVisibility(View.VISIBLE);
        } else {
            switchOnPin.setVisibility(View.GONE);
            switchOffPin.setVisibility(View.VISIBLE);
            layoutRadio.setVisibility(View.GONE);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_privacy);
        // The three preference strings are read before any view is bound, because the render calls
        // at the end of onCreate depend on them.
        sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();
        pinCode = sharedPreferences.getString("security_pin", "");
        securedPin = sharedPreferences.getString("pin_key", "");
        autoSave = sharedPreferences.getString("auto_save", "");
        // The birthday handlers in onClick change this profile object before sending the update.
        userProfile = UserProfileProvider.getInstance().getUserProfile();

        switchOffPin = (ImageView) findViewById(R.id.switchOffPin);
        switchOnPin = (ImageView) findViewById(R.id.switchOnPin);
        switchOffAutoSave = (ImageView) findViewById(R.id.switchOffAutoSave);
        switchOnAutoSave = (ImageView) findViewById(R.id.switchOnAutoSave);
        switchOffBirthday = (ImageView) findViewById(R.id.switchOffBirthday);
        switchOnBirthday = (ImageView) findViewById(R.id.switchOnBirthday);

        layoutRadio = (LinearLayout) findViewById(R.id.layoutRadio);
        radioGroupPin = (RadioGroup) findViewById(R.id.radioGroupPin);
        radioCheersApp = (RadioButton) findViewById(R.id.radioCheersApp);
        radioWallet = (RadioButton) findViewById(R.id.radioWallet);
        radioTransaction = (RadioButton) findViewById(R.id.radioTransaction);

        layoutGallerySettings = (LinearLayout) findViewById(R.id.layoutGallerySettings);
        layoutLastSeenSettings = (LinearLayout) findViewById(R.id.layoutLastSeenSettings);
        layoutHistorySettings = (LinearLayout) findViewById(R.id.layoutHistorySettings);
        layoutMessagesSettings = (LinearLayout) findViewById(R.id.layoutMessagesSettings);
        layoutGiftsSettings = (LinearLayout) findViewById(R.id.layoutGiftsSettings);
        layoutOffersSettings = (LinearLayout) findViewById(R.id.layoutOffersSettings);
        layoutProximityInfo = (LinearLayout) findViewById(R.id.layoutProximityInfo);

        // Every switch image, settings row and radio routes to onClick below, which dispatches on
        // the view id.
        switchOffPin.setOnClickListener(this);
        switchOnPin.setOnClickListener(this);
        switchOffAutoSave.setOnClickListener(this);
        switchOnAutoSave.setOnClickListener(this);
        switchOffBirthday.setOnClickListener(this);
        switchOnBirthday.setOnClickListener(this);

        layoutGallerySettings.setOnClickListener(this);
        layoutLastSeenSettings.setOnClickListener(this);
        layoutHistorySettings.setOnClickListener(this);
        layoutMessagesSettings.setOnClickListener(this);
        layoutGiftsSettings.setOnClickListener(this);
        layoutOffersSettings.setOnClickListener(this);
        layoutProximityInfo.setOnClickListener(this);

        radioCheersApp.setOnClickListener(this);
        radioWallet.setOnClickListener(this);
        radioTransaction.setOnClickListener(this);

        // Rendering must follow both the preference reads and the view lookups above, since each
        // of these methods reads the cached fields and changes the bound views.
        getPinCode();
        getSecuredPin();
        birthdaySettings();
        autoSaveSettings();

        FlurryAgent.logEvent("ViewSecurityPrivacy");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session is opened and closed with the activity's start and stop, so each
        // visible period counts as one session.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Checks the radio for the stored scope and writes the same value back under pin_key, so the
     * stored value stays the same; it also logs an analytics event on every screen open. Any value
     * other than the three known scopes, including the empty default, leaves all radios unchecked
     * and writes nothing.
     */
    public void getSecuredPin() {
        if (securedPin.equals("check_startup")) {
            FlurryAgent.logEvent("SetPINCodetoOpening");
            radioCheersApp.setChecked(true);
            sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();
            editorSecuredPin = sharedPreferences.edit();
            editorSecuredPin.putString("pin_key", securedPin);
            editorSecuredPin.apply();
        } else if (securedPin.equals("check_wallet")) {
            FlurryAgent.logEvent("SetPINCodetoWallet");
            radioWallet.setChecked(true);
            sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();
            editorSecuredPin = sharedPreferences.edit();
            editorSecuredPin.putString("pin_key", securedPin);
            editorSecuredPin.apply();
        } else if (securedPin.equals("check_transaction")) {
            FlurryAgent.logEvent("SetPINCodetoTrans");
            radioTransaction.setChecked(true);
            sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();
            editorSecuredPin = sharedPreferences.edit();
            editorSecuredPin.putString("pin_key", securedPin);
            editorSecuredPin.apply();
        }
    }

    /**
     * An empty security_pin means no PIN is set: the off image shows and the scope radios are
     * hidden. Any non-empty value shows the on image and the radios.
     */
    public void getPinCode() {
        if (pinCode.equals("")) {
            switchOffPin.setVisibility(View.VISIBLE);
            switchOnPin.setVisibility(View.GONE);
            layoutRadio.setVisibility(View.GONE);
        } else {
            switchOffPin.setVisibility(View.GONE);
            switchOnPin.setVisibility(View.VISIBLE);
            layoutRadio.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Compares the profile value with the localized everyone and nobody labels; a value matching
     * neither leaves both images as they were. revertBirthdaySettings also calls this to redraw
     * after a failed update.
     */
    public void birthdaySettings() {
        if (userProfile.getBirthdayAnnouncementPermission().equals(getString(R.string.label_setting_everyone))) {
            switchOnBirthday.setVisibility(View.VISIBLE);
            switchOffBirthday.setVisibility(View.GONE);
        } else if (userProfile.getBirthdayAnnouncementPermission().equals(getString(R.string.label_setting_nobody))) {
            switchOnBirthday.setVisibility(View.GONE);
            switchOffBirthday.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only on and off change the images; the empty default from a missing key leaves the
     * visibility the layout set.
     */
    public void autoSaveSettings() {
        if (autoSave.equals("on")) {
            switchOnAutoSave.setVisibility(View.VISIBLE);
            switchOffAutoSave.setVisibility(View.GONE);
        } else if (autoSave.equals("off")) {
            switchOnAutoSave.setVisibility(View.GONE);
            switchOffAutoSave.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pushes the whole cached profile through a background task on the parallel pool; it runs only
     * after the server accepts a birthday change. A rejected task is dropped without notice.
     */
    public void updateSettings(){
        final UpdateUserProfileAsync updateUserProfileTask = new UpdateUserProfileAsync(getApplicationContext());
        try {
            updateUserProfileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userProfile);
        } catch (RejectedExecutionException ignore) {
        }
    }

    /**
     * The birthday setting has two states, so the revert value is the opposite of the requested
     * one: asking for everyone gives nobody, and any other value gives everyone. onClick has
     * already set the new value on the profile field before calling this.
     */
    public void updateSettings(String updatedSettings) {
        final String previousSettings = updatedSettings.equals(getString(R.string.label_setting_everyone))
                ? getString(R.string.label_setting_nobody) : getString(R.string.label_setting_everyone);
        UserSettingsRequest userSettingsRequest = generateRequest();
        JsonRequest jsonRequest = JsonRequest.generateUpdateUserSettingsRequest(userSettingsRequest);
        // The activity is passed as the task's context, and the outcome comes back through the
        // listener below.
        PostRequestAsync postRequestAsync = new PostRequestAsync(this, new PostRequestListener() {
            @Override
            public void onRequestSuccess(String response) {
                if (response != null) {
                    Gson gson = new Gson();
                    UserSettingsResponse userSettingsResponse = gson.fromJson(response, UserSettingsResponse.class);
                    String successfulResponse = ResponseCode.SUCCESSFUL.getResponseCode();

                    // Only the SUCCESSFUL code commits: the value is set again and the full
                    // profile is pushed. Any other code reverts. Comparing from the constant side
                    // means a body with no response code counts as not successful instead of
                    // throwing.
                    if (successfulResponse.equals(userSettingsResponse.getResponseCode())) {
                        userProfile.setBirthdayAnnouncementPermission(updatedSettings);
                        updateSettings();
                    } else {
                        revertBirthdaySettings(previousSettings);
                    }
                } else {
                    revertBirthdaySettings(previousSettings);
                }
            }

            // On failure the profile and the switch go back to the value from before onClick.
            @Override
            public void onRequestFailure() {
                revertBirthdaySettings(previousSettings);
            }
        });
        try {
            // If the pool rejects the request, no callback runs, so the changed value is neither
            // committed nor reverted.
            postRequestAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);
        } catch (RejectedExecutionException ignore) {
        }
    }

    /**
     * Restores the profile field to the earlier value and redraws both birthday images from it.
     */
    private void revertBirthdaySettings(String previousSettings) {
        userProfile.setBirthdayAnnouncementPermission(previousSettings);
        birthdaySettings();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home button acts like back, and the event is still passed to super.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void navigateToSettings(String settings) {
        // One shared screen serves several settings, chosen by the label sent in the settings
        // extra; the gallery and gifts rows both come here with different labels.
        intent = new Intent(this, PrivacySettingsActivity.class);
        intent.putExtra("settings", settings);
        startActivity(intent);
    }

    @Override
    public void navigateToNearbySettings() {
        Intent intent = new Intent(this, NearbySettingsActivity.class);
        startActivity(intent);
    }

    @Override
    public void navigateToLastSeenSettings() {
        Intent intent = new Intent(this, LastSeenSettingsActivity.class);
        startActivity(intent);
    }

    @Override
    public void navigateToHistorySettings() {
        Intent intent = new Intent(this, HistorySettingsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; any id not listed falls to default and does nothing.
        switch (v.getId()) {
            // The off image is visible when no PIN is set, so tapping it opens PIN setup asking to
            // turn the PIN on; the result is handled in onActivityResult.
            case R.id.switchOffPin:
                intent = new Intent(this, PinSetupActivity.class);
                bundle = new Bundle();
                bundle.putString("pinCodeSwitch", "on");
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_DISABLED_PIN);
                break;
            // The on image is visible when a PIN exists, so tapping it opens PIN setup asking to
            // turn the PIN off.
            case R.id.switchOnPin:
                intent = new Intent(this, PinSetupActivity.class);
                bundle = new Bundle();
                bundle.putString("pinCodeSwitch", "off");
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_ENABLED_PIN);
                break;
            // Each scope radio updates securedPin and overwrites pin_key with its scope string,
            // with no server call and no image change.
            case R.id.radioCheersApp:
                securedPin = "check_startup";
                sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();
                editorSecuredPin = sharedPreferences.edit();
                editorSecuredPin.putString("pin_key", securedPin);
                editorSecuredPin.apply();
                break;
            case R.id.radioWallet:
                securedPin = "check_wallet";
                sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();
                editorSecuredPin = sharedPreferences.edit();
                editorSecuredPin.putString("pin_key", securedPin);
                editorSecuredPin.apply();
                break;
            case R.id.radioTransaction:
                securedPin = "check_transaction";
                sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();
                editorSecuredPin = sharedPreferences.edit();
                editorSecuredPin.putString("pin_key", securedPin);
                editorSecuredPin.apply();
                break;
            case R.id.layoutGallerySettings:
                navigateToSettings(getString(R.string.label_show_gallery));
                break;
            case R.id.layoutLastSeenSettings:
                navigateToLastSeenSettings();
                break;
            case R.id.layoutMessagesSettings:
                navigateToMessageAcceptanceSettings();
                break;
            case R.id.layoutGiftsSettings:
                navigateToSettings(getString(R.string.label_accept_gifts));
                break;
            case R.id.layoutOffersSettings:
                navigateToTradeOffersSettings();
                break;
            case R.id.layoutProximityInfo:
                navigateToNearbySettings();
                break;
            case R.id.layoutHistorySettings:
                navigateToHistorySettings();
                break;
            // Auto-save is purely local: tapping the off image turns it on, saves it, and swaps
            // the images right away with no server call. The on image below does the reverse.
            case R.id.switchOffAutoSave:
                FlurryAgent.logEvent("ChangeAutoSave");
                autoSave = "on";
                sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();
                editorAutoSave = sharedPreferences.edit();
                editorAutoSave.putString("auto_save", autoSave);
                editorAutoSave.apply();
                switchOffAutoSave.setVisibility(View.GONE);
                switchOnAutoSave.setVisibility(View.VISIBLE);
                break;
            case R.id.switchOnAutoSave:
                FlurryAgent.logEvent("ChangeAutoSave");
                autoSave = "off";
                sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();
                editorAutoSave = sharedPreferences.edit();
                editorAutoSave.putString("auto_save", autoSave);
                editorAutoSave.apply();
                switchOnAutoSave.setVisibility(View.GONE);
                switchOffAutoSave.setVisibility(View.VISIBLE);
                break;
            // The birthday change is applied at once: the profile and images switch now, and
            // updateSettings reverts both if the server does not confirm. Only this direction logs
            // an analytics event.
            case R.id.switchOffBirthday:
                FlurryAgent.logEvent("ChangeBirthdayNotif");
                userProfile.setBirthdayAnnouncementPermission(getString(R.string.label_setting_everyone));
                updateSettings(getString(R.string.label_setting_everyone));
                switchOffBirthday.setVisibility(View.GONE);
                switchOnBirthday.setVisibility(View.VISIBLE);
                break;
            case R.id.switchOnBirthday:
                userProfile.setBirthdayAnnouncementPermission(getString(R.string.label_setting_nobody));
                updateSettings(getString(R.string.label_setting_nobody));
                switchOnBirthday.setVisibility(View.GONE);
                switchOffBirthday.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void navigateToMessageAcceptanceSettings() {
        Intent intent = new Intent(this, MessageAcceptanceSettingsActivity.class);
        startActivity(intent);
    }

    @Override
    public void navigateToTradeOffersSettings() {
        Intent intent = new Intent(this, TradeOffersSettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Builds a full settings snapshot, not only the changed field: the user's credentials, the
     * location when one is known, and every permission as a name plus a numeric id. The profile is
     * read from the provider at call time.
     */
    private UserSettingsRequest generateRequest() {
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        AppLocationManager appLocationManager = AppLocationManager.getInstance();
        Location currentLocation = appLocationManager.getLocation();
        UserSettingsRequest request = new UserSettingsRequest();
        request.setEmail(userProfile.getEmail());
        request.setAccessToken(userProfile.getAccessToken());
        request.setDeviceUid(userProfile.getDeviceUid());
        // When no location is available, the coordinates are left unset on the request.
        if (currentLocation != null) {
            request.setLatitude(currentLocation.getLatitude());
            request.setLongitude(currentLocation.getLongitude());
        }

        // initialize responses
        ResponseObject showPhotoId = new ResponseObject();
        ResponseObject showLastActive = new ResponseObject();
        ResponseObject acceptMsg = new ResponseObject();
        ResponseObject acceptGift = new ResponseObject();
        ResponseObject acceptTradeOffer = new ResponseObject();
        ResponseObject birthdayAnnouncePermission = new ResponseObject();
        ResponseObject searchPermission = new ResponseObject();

        // Every permission uses one scale: 1 for everyone, 2 for connected, 3 for nobody. A name
        // matching no label keeps the name but gets no id. Example: a photo permission equal to
        // the connected label gives that label as the name and id 2.
        showPhotoId.setName(userProfile.getShowPhotoPermission());
        if (userProfile.getShowPhotoPermission().equals(getString(R.string.label_setting_everyone))) {
            showPhotoId.setId(1L);
        } else if (userProfile.getShowPhotoPermission().equals(getString(R.string.label_setting_connected))) {
            showPhotoId.setId(2L);
        } else if (userProfile.getShowPhotoPermission().equals(getString(R.string.label_setting_nobody))) {
            showPhotoId.setId(3L);
        }

        showLastActive.setName(userProfile.getShowLastActiveTimePermission());
        if (userProfile.getShowLastActiveTimePermission().equals(getString(R.string.label_setting_everyone))) {
            showLastActive.setId(1L);
        } else if (userProfile.getShowLastActiveTimePermission().equals(getString(R.string.label_setting_connected))) {
            showLastActive.setId(2L);
        } else if (userProfile.getShowLastActiveTimePermission().equals(getString(R.string.label_setting_nobody))) {
            showLastActive.setId(3L);
        }

        acceptMsg.setName(userProfile.getAcceptMessagePermission());
        if (userProfile.getAcceptMessagePermission().equals(getString(R.string.label_setting_everyone))) {
            acceptMsg.setId(1L);
        } else if (userProfile.getAcceptMessagePermission().equals(getString(R.string.label_setting_connected))) {
            acceptMsg.setId(2L);
        } else if (userProfile.getAcceptMessagePermission().equals(getString(R.string.label_setting_nobody))) {
            acceptMsg.setId(3L);
        }

        acceptGift.setName(userProfile.getAcceptGiftPermission());
        if (userProfile.getAcceptGiftPermission().equals(getString(R.string.label_setting_everyone))) {
            acceptGift.setId(1L);
        } else if (userProfile.getAcceptGiftPermission().equals(getString(R.string.label_setting_connected))) {
            acceptGift.setId(2L);
        } else if (userProfile.getAcceptGiftPermission().equals(getString(R.string.label_setting_nobody))) {
            acceptGift.setId(3L);
        }

        acceptTradeOffer.setName(userProfile.getAcceptTradePermission());
        if (userProfile.getAcceptTradePermission().equals(getString(R.string.label_setting_everyone))) {
            acceptTradeOffer.setId(1L);
        } else if (userProfile.getAcceptTradePermission().equals(getString(R.string.label_setting_connected))) {
            acceptTradeOffer.setId(2L);
        } else if (userProfile.getAcceptTradePermission().equals(getString(R.string.label_setting_nobody))) {
            acceptTradeOffer.setId(3L);
        }

        // Search and birthday have no connected option here, so only ids 1 and 3 can be produced
        // for them.
        searchPermission.setName(userProfile.getSearchPermission());
        if (userProfile.getSearchPermission().equals(getString(R.string.label_setting_everyone))) {
            searchPermission.setId(1L);
        } else if (userProfile.getSearchPermission().equals(getString(R.string.label_setting_nobody))) {
            searchPermission.setId(3L);
        }

        birthdayAnnouncePermission.setName(userProfile.getBirthdayAnnouncementPermission());
        if (userProfile.getBirthdayAnnouncementPermission().equals(getString(R.string.label_setting_everyone))) {
            birthdayAnnouncePermission.setId(1L);
        } else if (userProfile.getBirthdayAnnouncementPermission().equals(getString(R.string.label_setting_nobody))) {
            birthdayAnnouncePermission.setId(3L);
        }

        // All seven permissions are attached, whichever one the user changed.
        request.setShowPhotoIdPermission(showPhotoId);
        request.setShowLastActiveTimePermission(showLastActive);
        request.setAcceptMessagesPermission(acceptMsg);
        request.setAcceptGiftPermission(acceptGift);
        request.setAcceptTradePermission(acceptTradeOffer);
        request.setSearchPermission(searchPermission);
        request.setBirthdayAnnouncePermission(birthdayAnnouncePermission);

        return request;
    }
}
