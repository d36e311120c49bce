/*
 * Shows the signed-in user's profile on the home screen, in either a read-only details layout or
 * an in-place edit form, together with rows that open the account, privacy, blocked-list, help and
 * share screens. onCreateView wires those rows, and onActivityCreated binds the profile views,
 * registers for name-change broadcasts, shows the avatar, starts avatar download or upload work
 * when needed, and fills both layouts from the profile held by UserProfileProvider. Edit mode
 * edits that shared profile object; the finish button copies birthday, gender, city and about-me
 * into it and saves it with UpdateUserProfileAsync, whose success callback restores read-only
 * mode. City, birthday and gender come back through startActivityForResult, the DateSetListener
 * callbacks and GenderDialog.
 */
package com.norlavio.android.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavio.android.R;
import com.norlavio.android.connect.GenerateQRCodeActivity;
import com.norlavio.android.gallery.pictures.MyPicturesActivity;
import com.norlavio.android.home.blockedlist.BlockedListActivity;
import com.norlavio.android.home.helpsupport.HelpSupportActivity;
import com.norlavio.android.home.myaccount.MyAccountActivity;
import com.norlavio.android.home.securityprivacy.SecurityPrivacyActivity;
import com.norlavio.android.home.shareapp.ShareAppActivity;
import com.norlavio.android.location.LocationView;
import com.norlavio.android.location.search.LocationSearchActivity;
import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.models.CompleteLocation;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.ResponseObject;
import com.norlavio.android.registration.DateSetListener;
import com.norlavio.android.registration.RegistrationDataView;
import com.norlavio.android.registration.SelectDateFragment;
import com.norlavio.android.utils.AsyncTaskListener;
import com.norlavio.android.utils.BitmapLoader;
import com.norlavio.android.utils.DialogProvider;
import com.norlavio.android.utils.EditTextImeBackListener;
import com.norlavio.android.utils.EditTextWithBack;
import com.norlavio.android.utils.GenderDialog;
import com.norlavio.android.utils.UiHelper;
import com.norlavio.android.utils.data.SharedPreferencesProvider;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.workers.DownloadAvatarAsync;
import com.norlavio.android.workers.UpdateAvatarAsync;
import com.norlavio.android.workers.UpdateUserProfileAsync;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

import org.joda.time.LocalDate;

/**
 * Implements several view interfaces, but many of their callbacks have empty bodies here. The
 * click, gender, date, city-result and name-update callbacks are the ones that drive the screen.
 */
public class HomeMenuFragment extends ListFragment implements
        HomeMenuView, LocationView, RegistrationDataView, DateSetListener,
        View.OnClickListener, GenderDialog.OnGenderSelectedListener {
    /**
     * Read-only detail views. setTextValues fills them from the shared profile.
     */
    private TextView textViewName;
    private TextView textViewGender;
    private TextView textViewBirthday;
    private TextView textViewLocation;
    private View viewBorder;
    private ImageView imageViewProfile;
    private ImageView imageViewEdit;
    private FragmentActivity fragmentActivity;
    private SharedPreferences sharedPreferences;
    /**
     * Edit-mode name field. setTextValues and updateProfileName fill it, but updateTextValues does
     * not read it, so the finish button saves no name from this field.
     */
    private EditText editTextName;
    /**
     * A plain TextView used as a gender picker: onClick opens GenderDialog, and onGenderSelected
     * writes the chosen label here.
     */
    private TextView spinnerGender;
    /**
     * Holds the birthday as "dd MMM yyyy" text. Clicking it opens the date picker, and
     * updateTextValues parses it back to milliseconds.
     */
    private TextView editTextBirthday;
    /**
     * Shows the description of the city picked in LocationSearchActivity. The text is only written
     * to the profile when the finish button is pressed.
     */
    private TextView textViewCity;
    private LinearLayout layoutProfileDetails;
    private View layoutEditProfile;
    private TextView textViewAboutMe;
    private EditTextWithBack editTextAboutMe;
    /**
     * Gender chosen in edit mode, as id 1, 2 or 3 with a localized label. enableProfileEdit or
     * onGenderSelected sets it, and updateTextValues saves its name.
     */
    private ResponseObject selectedGender;
    /**
     * Receives textViewCity clicks. It is created in onActivityCreated before that listener is
     * attached.
     */
    private HomeMenuPresenter homeMenuPresenter;
    private ImageView imageViewProfileBg;
    /**
     * The settings rows from here down are hidden together while editing by
     * setProfileSettingsMenuVisibility.
     */
    private View myAccountMenu;
    private View securityAndPrivacy;
    private TextView textViewManageGallery;
    private View blockedList;
    private View helpAndFeedback;
    private View shareApp;

    /**
     * Attaches an empty argument bundle; the fragment reads no arguments.
     */
    public static HomeMenuFragment newInstance() {
        HomeMenuFragment fragment = new HomeMenuFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Shows the QR-code action and hides the two nearby-places actions. findItem returns null for
     * an id missing from the menu, so the host's menu must contain all three ids.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem searchNearbyPlacesLocation = menu
                .findItem(R.id.action_qrcode);
        searchNearbyPlacesLocation.setVisible(true);

        MenuItem searchNearbyPlacesOption = menu
                .findItem(R.id.action_nearby_filter);
        searchNearbyPlacesOption.setVisible(false);

        MenuItem searchNearbyPlacesSearchAgain = menu
                .findItem(R.id.action_search_again);
        searchNearbyPlacesSearchAgain.setVisible(false);
    }

    /**
     * Handles only the QR-code item: it opens GenerateQRCodeActivity and returns true to consume
     * the event. Every other item is passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.action_qrcode:
                intent = new Intent(getActivity(),
                        GenerateQRCodeActivity.class);
                startActivity(intent);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Without setHasOptionsMenu(true), onCreateOptionsMenu and onOptionsItemSelected would not be
     * called for this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Inflates the layout and routes clicks on the five settings rows and the gallery text to
     * onClick. These fields must be set here because later edit-mode toggling changes their
     * visibility.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        this.myAccountMenu = view
                .findViewById(R.id.homeMyAccount);
        this.myAccountMenu.setOnClickListener(this);

        this.securityAndPrivacy = view
                .findViewById(R.id.homeSecurityAndPrivacy);
        this.securityAndPrivacy.setOnClickListener(this);

        this.textViewManageGallery = (TextView) view
                .findViewById(R.id.homeManageGalleryText);
        this.textViewManageGallery.setOnClickListener(this);

        this.blockedList = view
                .findViewById(R.id.homeBlockedList);
        this.blockedList.setOnClickListener(this);

        this.helpAndFeedback = view
                .findViewById(R.id.homeHelpAndFeedback);
        this.helpAndFeedback.setOnClickListener(this);

        this.shareApp = view
                .findViewById(R.id.homeShareApp);
        this.shareApp.setOnClickListener(this);

        return view;
    }

    /**
     * Handles only the city-search request code. On RESULT_OK, the CompleteLocation is read from
     * the extra keyed by its class's simple name, and only its description is shown. A cancelled
     * search leaves the city text unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == LocationSearchActivity.REQUEST_CODE_CITY_SELECTION) {
            if (resultCode == Activity.RESULT_OK) {
                CompleteLocation completeLocation = (CompleteLocation) data
                        .getSerializableExtra(CompleteLocation.class
                                .getSimpleName());
                this.textViewCity.setText(completeLocation.getDescription());
            }
        }
    }

    /**
     * The presenter is given this fragment as its view.
     */
    private void initializePresenter() {
        homeMenuPresenter = new HomeMenuPresenterImpl(this);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The receiver registered below listens for the local "profile_name_updated" broadcast.
        // onDestroy unregisters it.
        super.onActivityCreated(savedInstanceState);

        // ==========================================
        // =====EditProfile Setup Start==========
        // ==========================================
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(profileNameUpdatedBroadcastReceiver,
                new IntentFilter("profile_name_updated"));

        // Must run before textViewCity gets its listener, because setOnClickListener receives the
        // presenter reference held at that moment.
        initializePresenter();

        this.sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();

        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        this.textViewName = (TextView) getView().findViewById(R.id.textViewName);
        this.textViewGender = (TextView) getView().findViewById(R.id.textViewGender);
        this.textViewBirthday = (TextView) getView().findViewById(R.id.textViewBirthday);
        this.textViewLocation = (TextView) getView().findViewById(R.id.textViewLocation);
        this.editTextName = (EditText) getView().findViewById(R.id.editTextName);
        this.spinnerGender = (TextView) getView().findViewById(R.id.genderField);
        // Gender clicks go to onClick, which opens GenderDialog.
        this.spinnerGender.setOnClickListener(this);
        this.editTextBirthday = (TextView) getView().findViewById(R.id.editTextBirthday);

        this.textViewCity = (TextView) getView().findViewById(R.id.textViewEditProfileCity);
        // City clicks go to the presenter instead of onClick; onClick has no case for this id.
        this.textViewCity.setOnClickListener(homeMenuPresenter);

        this.imageViewProfileBg = (ImageView) getView().findViewById(R.id.imageViewProfileBg);
        // Local only; its click listener is attached further down with the other edit-mode views.
        Button buttonFinishEdit = (Button) getView().findViewById(R.id.buttonFinishEdit);
        this.layoutProfileDetails = (LinearLayout) getView().findViewById(R.id.layoutProfileDetails);
        this.layoutEditProfile = getView().findViewById(R.id.layoutEditProfile);

        this.imageViewEdit = (ImageView) getView().findViewById(R.id.imageViewEdit);

        this.textViewAboutMe = (TextView) getView().findViewById(R.id.textViewAboutMe);
        this.textViewAboutMe.setOnClickListener(this);

        this.editTextAboutMe = (EditTextWithBack) getView().findViewById(R.id.editTextAboutMe);
        // Multi-line input with the first letter of each sentence capitalized.
        this.editTextAboutMe.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // The watcher below enforces this line limit, taken from a resource.
        this.editTextAboutMe.setMaxLines(getResources().getInteger(R.integer.about_me_max_lines));
        this.editTextAboutMe.setHorizontallyScrolling(false);
        // Only onTextChanged does work; the other two callbacks are empty.
        this.editTextAboutMe.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                return;
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Despite its name, this holds the maximum line count. For example, with a limit
                // of 5, typing a character that wraps the text onto a sixth line makes
                // getLineCount() 6 > 5. The text is then rewritten without its final character,
                // focus is cleared and the keyboard is hidden. The setText call fires
                // onTextChanged again.
                int maxReturnCharacters = editTextAboutMe.getMaxLines();
                int newlines = editTextAboutMe.getLineCount();
                if (newlines > maxReturnCharacters) {
                    String editTextAbout = editTextAboutMe.getText().toString();
                    editTextAboutMe.setText(editTextAbout.substring(0, editTextAbout.length() - 1));
                    editTextAboutMe.clearFocus();
                    UiHelper.hideKeyboard(getActivity(), editTextAboutMe);
                }
            }
        });

        // When the IME reports Done, the host's bottom menu is hidden. The cast requires the host
        // to be MainActivity. Returning false lets the default editor action still run.
        this.editTextAboutMe.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_DONE:
                        ((MainActivity) getActivity()).setBottomMenuVisible(false);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // Pressing back while the keyboard is open also keeps the host's bottom menu hidden.
        this.editTextAboutMe.setOnEditTextImeBackListener(new EditTextImeBackListener() {
            @Override
            public void onImeBack(EditTextWithBack ctrl, String text) {
                ((MainActivity) getActivity()).setBottomMenuVisible(false);
            }
        });

        this.editTextBirthday = (TextView) getView().findViewById(R.id.editTextBirthday);

        // The border under the details is hidden in edit mode and shown again in read mode.
        this.viewBorder = getView().findViewById(R.id.viewBorder);
        this.imageViewProfile = (ImageView) getView().findViewById(R.id.imageViewProfile);

        // Add listeners
        buttonFinishEdit.setOnClickListener(this);
        // All four views share onClick, which dispatches on the view id.
        imageViewEdit.setOnClickListener(this);
        editTextBirthday.setOnClickListener(this);
        imageViewProfile.setOnClickListener(this);

        // setProfilePic first shows an avatar already stored on the device. performProfilePicCheck
        // then starts a download when no local path is stored, and an upload when the profile
        // marks the picture as not yet sent.
        setProfilePic();
        performProfilePicCheck();

        // Fills both the read-only and edit-mode views from the current profile.
        setTextValues();
        // ==========================================
        // =========EditProfile Setup End=========
        // ==========================================
    }

    /**
     * Unregisters the receiver registered in onActivityCreated before the superclass tears the
     * fragment down.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(profileNameUpdatedBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Created at field initialization, so the same instance is available for both registration and
     * unregistration.
     */
    private BroadcastReceiver profileNameUpdatedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // updateProfileName posts the view update to the main looper.
            updateProfileName();
        }
    };

    /**
     * The progress, message, event and date-fragment callbacks of the view interfaces have empty
     * bodies in this fragment.
     */
    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    /**
     * Hides the soft keyboard for the window that holds the given view. The view must be attached,
     * or it has no window token.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void showFailedEvent() {

    }

    @Override
    public void showSuccessfulEvent() {

    }

    @Override
    public void setDateFragment() {

    }

    /**
     * Seeds the picker with the date currently shown. For example, "05 Mar 1990" becomes LocalDate
     * 1990-03-05. Text that does not match the pattern gives a null default. Results come back
     * through onDateSet and the two threshold callbacks. fragmentActivity is set in onAttach.
     */
    public void selectDate(View v) {
        SelectDateFragment selectDateFragment = new SelectDateFragment();
        String dateString = ((TextView) v).getText()
                .toString();
        LocalDate dateDefault = stringToLocalDate(dateString);
        selectDateFragment.initDefault(dateDefault);
        selectDateFragment.setDateSetListener(this);
        selectDateFragment.show(fragmentActivity.getSupportFragmentManager(),
                "DatePicker");
    }

    @Override
    public void navigateToHome() {

    }

    /**
     * Delegates to showCityCountrySelectionPrompt, which starts the city search for a result.
     */
    @Override
    public void showCitySelectionPrompt() {
        showCityCountrySelectionPrompt();
    }

    @Override
    public void showConfirmationEmailPrompt() {

    }

    @Override
    public void navigateToCamera() {

    }

    /**
     * Logs the "ViewPhotoGallery" event, then opens MyPicturesActivity. Both the profile image and
     * the manage-gallery text route here.
     */
    @Override
    public void navigateToGallery() {
        Context context = getActivity();
        FlurryAgent.logEvent("ViewPhotoGallery");
        Intent intent = new Intent(context, MyPicturesActivity.class);
        startActivity(intent);
    }

    @Override
    public void navigateToCropImage(Uri profileImageUri) {

    }

    /**
     * The rethrown ClassCastException carries only the activity's toString() as its message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            fragmentActivity = (FragmentActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString());
        }
    }

    // ==========================================
    // =====EditProfile Start==========
    // ==========================================
    @Override
    public void onClick(View v) {
        // The edit icon and the about-me text both enter edit mode: each logs "EditProfile", hides
        // the host's bottomMenuBar and calls enableProfileEdit. The settings rows each open their
        // own activity through navigateToActivity.
        switch (v.getId()) {
            case R.id.imageViewProfile:
                navigateToGallery();
                break;
            case R.id.genderField:
                showGenderDialog();
                break;
            case R.id.editTextBirthday:
                selectDate(v);
                break;
            case R.id.homeManageGalleryText:
                navigateToGallery();
                break;
            case R.id.imageViewEdit:
                FlurryAgent.logEvent("EditProfile");
                getActivity().findViewById(R.id.bottomMenuBar).setVisibility(View.GONE);
                enableProfileEdit();
                break;
            case R.id.textViewAboutMe:
                FlurryAgent.logEvent("EditProfile");
                getActivity().findViewById(R.id.bottomMenuBar).setVisibility(View.GONE);
                enableProfileEdit();
                break;
            case R.id.homeShareApp:
                navigateToActivity(ShareAppActivity.class);
                break;
            case R.id.homeMyAccount:
                navigateToActivity(MyAccountActivity.class);
                break;
            case R.id.homeSecurityAndPrivacy:
                navigateToActivity(SecurityPrivacyActivity.class);
                break;
            case R.id.homeBlockedList:
                navigateToActivity(BlockedListActivity.class);
                break;
            case R.id.homeHelpAndFeedback:
                navigateToActivity(HelpSupportActivity.class);
                break;
            case R.id.buttonFinishEdit:
                try {
                    // Saving runs asynchronously. The keyboard is hidden right away, whatever the
                    // save outcome.
                    updateTextValues();
                } catch (UnsupportedEncodingException e) {
                }
                hideKeyboard(editTextAboutMe);
                break;
            default:
                break;
        }
    }

    /**
     * For ids 1 to 3, the dialog's object is replaced by one labelled with this app's localized
     * string. The saved gender then matches the strings that enableProfileEdit compares against.
     * For example, id 2 stores (2, female label) and shows that label. For any other id, the
     * dialog's object is kept and the field text is left unchanged.
     */
    @Override
    public void onGenderSelected(ResponseObject gender) {
        this.selectedGender = gender;
        if (gender.getId() == 1) {
            this.selectedGender = new ResponseObject(1L, getString(R.string.male));
            this.spinnerGender.setText(getString(R.string.male));
        } else if (gender.getId() == 2) {
            this.selectedGender = new ResponseObject(2L, getString(R.string.female));
            this.spinnerGender.setText(getString(R.string.female));
        } else if (gender.getId() == 3) {
            this.selectedGender = new ResponseObject(3L, getString(R.string.transgender));
            this.spinnerGender.setText(getString(R.string.transgender));
        }
    }

    /**
     * The date arrives already formatted. It is shown as it is and only parsed when the profile is
     * saved.
     */
    @Override
    public void onDateSet(String date) {
        this.editTextBirthday.setText(date);
    }

    /**
     * Shows a short toast and does not touch the birthday field.
     */
    @Override
    public void onDateSetLowerThanEqualEighteen(String date) {
        Toast.makeText(getActivity(),
                getString(R.string.must_be_eighteen),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the dialog for a date earlier than the allowed threshold.
     */
    @Override
    public void onDateSetLowerThanTreshold() {
        DialogProvider.showDateIsBeforeTresholdDialog(getActivity());
    }

    /**
     * Runs two independent checks, and both can start tasks in the same call. If no local picture
     * path is stored, the avatar is downloaded; on success it is shown and the profile is saved.
     * If the update flag is 0, the avatar is uploaded; on success the flag becomes 1 and the
     * profile is saved. The caught NullPointerException covers getActivity() returning null after
     * detach. Failures leave the profile unchanged, so the checks run again the next time the
     * fragment sets up its views.
     */
    public void performProfilePicCheck() {
        // Declared final so both anonymous listeners can capture the same profile object.
        final UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        if (userProfile != null) {
            if (userProfile.getProfilePicPath() == null) {
                try {
                    DownloadAvatarAsync downloadTask = new DownloadAvatarAsync(
                            getActivity().getApplicationContext(),
                            new AsyncTaskListener() {
                                @Override
                                public void onTaskSuccess() {
                                    setProfilePic();
                                    try {
                                        UpdateUserProfileAsync updateUserProfileAsync = new UpdateUserProfileAsync(getActivity().getApplicationContext(), null);
                                        // Saves with a null listener, so nothing reacts when the
                                        // save finishes.
                                        updateUserProfileAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userProfile);
                                    } catch (NullPointerException | RejectedExecutionException e) {

                                    }
                                }

                                @Override
                                public void onTaskSuccess(Object object) {

                                }

                                @Override
                                public void onTaskError() {
                                }
                            });
                    downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (NullPointerException | RejectedExecutionException e) {
                }
            }
        }

        if (userProfile != null) {
            if (userProfile.getIsProfilePicUpdated() == 0) {
                try {
                    UpdateAvatarAsync updateTask = new UpdateAvatarAsync(
                            new AsyncTaskListener() {
                                @Override
                                public void onTaskSuccess() {
                                    try {
                                        // The flag is set before saving so that the stored record
                                        // marks the picture as uploaded.
                                        userProfile.setIsProfilePicUpdated(1);
                                        UpdateUserProfileAsync updateUserProfileAsync = new UpdateUserProfileAsync(getActivity().getApplicationContext());
                                        updateUserProfileAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userProfile);
                                    } catch (NullPointerException | RejectedExecutionException e) {

                                    }
                                }

                                @Override
                                public void onTaskSuccess(Object object) {

                                }

                                @Override
                                public void onTaskError() {
                                }
                            });
                    updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (NullPointerException | RejectedExecutionException e) {
                }
            }
        }
    }

    public void setProfilePic() {
        final UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        if (userProfile != null) {
            if (userProfile.getProfilePicPath() != null) {
                Uri profileImageUri = Uri.parse("file://" + userProfile.getProfilePicPath());
                try {
                    if (getActivity() != null) {
                        Context context = getActivity().getApplicationContext();
                        Bitmap rotatedImage
                                = BitmapLoader.getRotatedProfileThumbnail(context, profileImageUri);

                        if (rotatedImage != null) {
                            imageViewProfile.setImageBitmap(rotatedImage);
                            imageViewProfileBg.setImageBitmap(rotatedImage);
                        }
                    }
                } catch (IOException ioe) {
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts an analytics session that onStop ends, so each start is paired with one stop.
        FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }

    /**
     * Read-only details become INVISIBLE, which keeps their layout space, while other read-mode
     * views become GONE. Gender is seeded by matching the stored text against localized labels;
     * for example, a stored value equal to the male string gives id 1. A value matching none of
     * the labels leaves selectedGender as it was. A NullPointerException from a detached fragment
     * is caught when setting the title.
     */
    public void enableProfileEdit() {
        // set all views for editing
        this.layoutProfileDetails.setVisibility(View.INVISIBLE);
        this.layoutEditProfile.setVisibility(View.VISIBLE);
        this.editTextAboutMe.setVisibility(View.VISIBLE);
        this.textViewManageGallery.setVisibility(View.VISIBLE);
        this.textViewAboutMe.setVisibility(View.GONE);
        this.viewBorder.setVisibility(View.GONE);
        this.imageViewEdit.setVisibility(View.GONE);
        setProfileSettingsMenuVisibility(false);

        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        this.spinnerGender.setText(userProfile.getGender());
        if (userProfile.getGender().equals(getString(R.string.male))) {
            this.selectedGender = new ResponseObject(1L, getString(R.string.male));
        } else if (userProfile.getGender().equals(getString(R.string.female))) {
            this.selectedGender = new ResponseObject(2L, getString(R.string.female));
        } else if (userProfile.getGender().equals(getString(R.string.transgender))) {
            this.selectedGender = new ResponseObject(3L, getString(R.string.transgender));
        }

        try {
            getActivity().setTitle(getString(R.string.title_edit_profile));
        } catch (NullPointerException e) {
        }
    }

    /**
     * Reverses enableProfileEdit, restores the profile title, and shows the bottomMenuBar again
     * that the edit click had hidden.
     */
    public void disableEditProfile() {
        // disable all views for editing
        this.layoutProfileDetails.setVisibility(View.VISIBLE);
        this.textViewAboutMe.setVisibility(View.VISIBLE);
        this.layoutEditProfile.setVisibility(View.GONE);
        this.textViewManageGallery.setVisibility(View.GONE);
        this.editTextAboutMe.setVisibility(View.GONE);
        this.viewBorder.setVisibility(View.VISIBLE);
        this.imageViewEdit.setVisibility(View.VISIBLE);
        setProfileSettingsMenuVisibility(true);
        getActivity().setTitle(R.string.menu_profile);
        getActivity().findViewById(R.id.bottomMenuBar).setVisibility(View.VISIBLE);
    }

    @Override
    public void showCityCountrySelectionPrompt() {
        Intent intent = new Intent(getActivity(),
                LocationSearchActivity.class);
        // onActivityResult matches this same request code to read the chosen city.
        startActivityForResult(intent,
                LocationSearchActivity.REQUEST_CODE_CITY_SELECTION);
    }

    @Override
    public void setNearbyPlacesProgressBarVisible(boolean visible) {

    }

    @Override
    public void setNearbyListVisible(boolean visible) {

    }

    /**
     * Posting to the main looper lets callers on any thread update the views. The profile is read
     * when the Runnable runs, not when it is posted.
     */
    @Override
    public void updateProfileName() {
        Handler refresh = new Handler(Looper.getMainLooper());
        refresh.post(new Runnable() {
            public void run() {
                UserProfile up = UserProfileProvider.getInstance().getUserProfile();
                textViewName.setText(up.getProfileName());
                editTextName.setText(up.getProfileName());
            }
        });
    }

    /**
     * Passes this fragment as a Serializable listener under "gender_listener_key". It is shown
     * with the activity's platform fragment manager, not the support one used for the date picker.
     */
    private void showGenderDialog() {
        Bundle args = new Bundle();
        args.putSerializable("gender_listener_key", this);
        GenderDialog genderDialog = new GenderDialog();
        genderDialog.setArguments(args);
        genderDialog.show(getActivity().getFragmentManager(),
                GenderDialog.class.getSimpleName());
    }

    /**
     * Parses "dd MMM yyyy" using the default locale. For example, "12 Jan 2000" becomes
     * 2000-01-12. Text that does not match returns null.
     */
    private LocalDate stringToLocalDate(String strDate) {
        LocalDate date = null;
        SimpleDateFormat sf = new SimpleDateFormat("dd MMM yyyy");
        try {
            date = new LocalDate(sf.parse(strDate));
        } catch (ParseException e) {
        }
        return date;
    }

    /**
     * GONE removes the rows from the layout entirely, so the edit form can use their space.
     */
    private void setProfileSettingsMenuVisibility(boolean visible) {
        int visibility = (visible) ? View.VISIBLE : View.GONE;
        this.myAccountMenu.setVisibility(visibility);
        this.securityAndPrivacy.setVisibility(visibility);
        this.blockedList.setVisibility(visibility);
        this.helpAndFeedback.setVisibility(visibility);
        this.shareApp.setVisibility(visibility);
    }

    /**
     * overridePendingTransition is called right after startActivity, so the slide animations apply
     * to that transition.
     */
    private void navigateToActivity(Class activity) {
        Intent intent = new Intent(getActivity(), activity);
        startActivity(intent);
        getActivity().overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    /**
     * When about-me is null or empty, the read-only view shows the default text and the edit field
     * is left untouched. Otherwise only the edit field is filled here; the read-only view keeps
     * the value set just above.
     */
    private void setTextValues() {
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        textViewName.setText(userProfile.getProfileName());
        textViewGender.setText(userProfile.getGender());
        textViewBirthday.setText(getDateTimeFromTimeStamp(userProfile.getBirthDayTimeStamp()));
        textViewLocation.setText(userProfile.getCity());
        textViewAboutMe.setText(userProfile.getAboutMe());
        editTextName.setText(userProfile.getProfileName());
        editTextBirthday.setText(getDateTimeFromTimeStamp(userProfile.getBirthDayTimeStamp()));
        textViewCity.setText(userProfile.getCity());
        if (userProfile.getAboutMe() == null || userProfile.getAboutMe().equals("")) {
            textViewAboutMe.setText(getString(R.string.about_default));
        } else {
            editTextAboutMe.setText(userProfile.getAboutMe());
        }
    }

    /**
     * Changes the shared profile object in place before the save task runs, so the in-memory
     * values change even if saving fails. A birthday that cannot be parsed is stored as 0. The
     * views switch back to read mode only in onTransactionSuccess.
     */
    private void updateTextValues() throws UnsupportedEncodingException {
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        long birthday = getTimeStampFromDateTime(editTextBirthday.getText().toString());
        String gender = selectedGender.getName();
        String city = textViewCity.getText().toString();
        String aboutMe = editTextAboutMe.getText().toString();

        userProfile.setBirthDayTimeStamp(birthday);
        userProfile.setGender(gender);
        userProfile.setCity(city);
        userProfile.setAboutMe(aboutMe);

        UpdateUserProfileAsync task = new UpdateUserProfileAsync(getActivity().getApplicationContext(),
                new DatabaseTransactionListener() {
                    @Override
                    public void onTransactionSuccess(Object object) {
                        disableEditProfile();
                        setTextValues();
                    }

                    @Override
                    public void onTransactionError() {
                    }
                });
        try {
            // If the executor rejects the task, no callback runs and the screen stays in edit
            // mode.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userProfile);
        } catch (RejectedExecutionException e) {
        }
    }

    /**
     * SimpleDateFormat.format treats the long as milliseconds since the epoch in the default time
     * zone. For example, 0 shows as "01 Jan 1970" in UTC.
     */
    private String getDateTimeFromTimeStamp(long timeStamp) {
        DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        return dateFormat.format(timeStamp);
    }

    /**
     * Returns midnight, in the default time zone, of the parsed day, in milliseconds. Any time of
     * day in the original timestamp is lost across a save. Text that does not match the pattern
     * returns 0.
     */
    private long getTimeStampFromDateTime(String dateTime) {
        long timeStamp = 0L;
        DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        try {
            Date date = dateFormat.parse(dateTime);
            timeStamp = date.getTime();
        } catch (ParseException e) {
        }
        return timeStamp;
    }
    // ==========================================
    // =====EditProfile End==========
    // ==========================================

    @Override
    public void loadCurrentLocation() {

    }

    /**
     * The place, map and suggestion callbacks of LocationView have empty bodies in this fragment.
     */
    @Override
    public void showPlaceName(String placeName) {

    }

    @Override
    public void hidePlaceName() {

    }

    @Override
    public void clearMap() {

    }

    @Override
    public void populateNearbyPlaces(
            ArrayList<HashMap<String, String>> placesList) {

    }

    @Override
    public void populateSuggestions(List<CompleteLocation> mCompleteLocations) {

    }

}
