/*
 * Runs a people search screen: a form (name text, city, gender boxes, age range, last-seen period)
 * whose values go to a PeopleSearchPresenter, and a paged grid showing the shared result list held
 * by PeopleSearchProvider. The fragment is the presenter's PeopleSearchView, and the presenter
 * reports back through showProgress, showSearchResults, showSearchNoResultPrompt,
 * showSearchErrorPrompt and the grid visibility methods. The fragment also listens for its own
 * clicks, checkbox changes, editor actions, focus, scrolling, grid taps and range-bar moves. Form
 * values are loaded from the profile's SearchPreferences on show and resume, and written back to
 * that object and to SharedPreferences when a search starts. Scrolling to the bottom of a grid
 * holding at least twelve items disables the grid and asks for the next page.
 */
package com.norlavio.android.people.search;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.services.s3.AmazonS3Client;
import com.norlavio.android.R;
import com.norlavio.android.aws.utils.AuthenticationUtils;
import com.norlavio.android.location.search.LocationSearchActivity;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.models.CompleteLocation;
import com.norlavio.android.models.SearchPreferences;
import com.norlavio.android.models.UserData;
import com.norlavio.android.models.api.ResponseObject;
import com.norlavio.android.people.details.DisplayProfileActivity;
import com.norlavio.android.people.nearby.PeopleNearbyAdapter;
import com.norlavio.android.people.search.impl.PeopleSearchPresenterImpl;
import com.norlavio.android.utils.EditTextImeBackListener;
import com.norlavio.android.utils.EditTextWithBack;
import com.norlavio.android.utils.RangeSeekBar;
import com.norlavio.android.utils.UiHelper;
import com.norlavio.android.utils.data.PeopleSearchProvider;
import com.norlavio.android.utils.data.SharedPreferencesProvider;
import com.norlavio.android.utils.data.UserProfileProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class PeopleSearchFragment extends Fragment implements PeopleSearchView {
    public static final String TAG = PeopleSearchFragment.class.getSimpleName();
    /**
     * Created in onCreateView with this fragment as its view, so it is rebuilt each time the view
     * is, and every search request goes through it.
     */
    private PeopleSearchPresenter peopleSearchPresenter;

    private View layoutSearchFields;
    private ProgressBar progressBar;

    private EditText editTextStartAge;
    private EditText editTextEndAge;
    private RangeSeekBar<Integer> rangeSeekBarAge;
    private GridView gridViewSearchResult;
    private EditTextWithBack editTextSearch;
    private MenuItem menuSearchAgain;

    private CheckBox checkBoxMale;
    private CheckBox checkBoxFemale;
    private CheckBox checkBoxTransgender;
    private CheckBox checkBoxToday;
    private CheckBox checkBoxPastSevenDays;
    private CheckBox checkBoxAnytime;

    /**
     * City returned by LocationSearchActivity; null when none was picked or the picker was
     * cancelled, and passed to the presenter as it is.
     */
    private CompleteLocation completeLocationSelected;
    private TextView textViewCityField;
    /**
     * Asked for focus while the form is built, so focus starts on this view rather than on one of
     * the input fields.
     */
    private TextView dummyText;
    private View layoutPrompt;
    private TextView textViewPrompt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu would never run and menuSearchAgain would stay null.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        peopleSearchPresenter = new PeopleSearchPresenterImpl(this);
        View view = inflater.inflate(R.layout.fragment_people_search, container, false);
        // initResultGrid runs last; it builds the adapter over the shared result list and starts
        // the background S3 client task.
        initSearchFields(view);
        initPrompts(view);
        initProgress(view);
        initResultGrid(view);
        return view;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Goes from results back to the form: empties the shared list, reloads the saved form
        // values and hides this item. The MainActivity cast can fail when the fragment is hosted
        // elsewhere or detached, so any exception is swallowed and the menu still responds.
        if (item.getItemId() == R.id.action_search_again) {
            clearSearchResultGrid();
            showSearchFields();
            menuSearchAgain.setVisible(false);

            try {
                editTextSearch.clearFocus();
                ((MainActivity) getActivity()).setBottomMenuVisible(true);
            }catch(Exception ignored){};
        }
        // Always falls through to super, so the item is not reported as consumed here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The nearby filter item comes from a menu shared with other screens and is hidden on this
        // one.
        menu.findItem(R.id.action_nearby_filter).setVisible(false);
        menuSearchAgain = menu.findItem(R.id.action_search_again);
        // The menu can be built after results already fill the grid, so the item's visibility is
        // taken from the grid's current state.
        setSearchAgainMenuVisibility();
    }

    public void setSearchAgainMenuVisibility() {
        // True only when the grid exists, has an adapter and is shown; the null check on
        // menuSearchAgain covers calls made before the menu exists.
        boolean visible = gridViewSearchResult != null && gridViewSearchResult.getAdapter() != null
                && gridViewSearchResult.getVisibility() == View.VISIBLE;
        if (menuSearchAgain != null) {
            menuSearchAgain.setVisible(visible);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid taps carry a PeopleNearbyAdapter, and position indexes the same shared list that
        // adapter shows. Any other adapter is treated as a list of city rows, and the row's
        // actionItem text is copied into the city field.
        if(parent.getAdapter() instanceof PeopleNearbyAdapter) {
            List<UserData> users = PeopleSearchProvider.getInstance().getSearchResults();
            navigateToUserProfile(users.get(position));
        } else {
            TextView textViewCity = (TextView)view.findViewById(R.id.actionItem);
            String stringCity = textViewCity.getText().toString();
            textViewCityField.setText(stringCity);
        }
    }

    @Override
    public void onClick(View view) {
        int checkBoxId = view.getId();
        // A CheckBox toggles itself before its click listener runs, so "all unchecked" here means
        // the user just unchecked the only checked period. Rechecking it keeps exactly one period
        // selected. Example: Today checked, user taps Today, all three are now off, so Today is
        // checked again; tapping Anytime instead leaves Anytime on and clears the other two.
        boolean allAreUnchecked = !checkBoxAnytime.isChecked() && !checkBoxPastSevenDays.isChecked() && !checkBoxToday.isChecked();
        switch (checkBoxId) {
            // Order matters: reset paging, save the form, install a fresh adapter with an S3
            // client, then request the first page.
            case R.id.searchButton:
                peopleSearchPresenter.resetSearchResultsPageNumber();
                saveSearchPreferences();
                reInitResultGrid();
                // true lets the presenter hide the grid for a fresh search; paging from onScroll
                // passes false.
                searchByOtherCriteria(true);
                UiHelper.hideKeyboard(getActivity(), editTextSearch);
                break;
            case R.id.checkAnytime:
                if(allAreUnchecked) {
                    checkBoxAnytime.setChecked(true);
                }
                checkBoxPastSevenDays.setChecked(false);
                checkBoxToday.setChecked(false);
                break;
            case R.id.checkToday:
                if(allAreUnchecked) {
                    checkBoxToday.setChecked(true);
                }

                checkBoxPastSevenDays.setChecked(false);
                checkBoxAnytime.setChecked(false);
                break;
            case R.id.checkLastWeek:
                if(allAreUnchecked) {
                    checkBoxPastSevenDays.setChecked(true);
                }

                checkBoxToday.setChecked(false);
                checkBoxAnytime.setChecked(false);
                break;
            case R.id.searchCity:
                navigateToCitySelectionScreen();
                break;
            // The prompt's "search again" returns to the form and opens the keyboard on the search
            // field.
            case R.id.searchPromptAgain:
                clearSearchResultGrid();
                showSearchFields();
                UiHelper.showKeyboard(getActivity(), editTextSearch);
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action from the search field is handled; returning false for anything
        // else leaves it to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH && v.getId() == R.id.searchField) {
            editTextSearch.clearFocus();
            peopleSearchPresenter.resetSearchResultsPageNumber();
            reInitResultGrid();
            searchByOtherCriteria(true);
            // Saved after the request here, unlike the button path; searchByOtherCriteria reads
            // the form fields directly, so the values sent are the same either way.
            saveSearchPreferences();
            UiHelper.hideKeyboard(getActivity(), editTextSearch);

            try {
                ((MainActivity) getActivity()).setBottomMenuVisible(true);
            } catch (Exception ignored) {
            }
            return true;
        }
        return false;
    }

    @Override
    public void clearSearchResultGrid() {
        // Empties the shared result list in place, the same list the grid adapters are built over.
        PeopleSearchProvider.getInstance().getSearchResults().clear();
        gridViewSearchResult.setEnabled(false);
        AbsListView.OnScrollListener onScrollListener = this;
        // Reattaches this fragment as the scroll listener, since showSearchNoResultPrompt can
        // detach it; this turns bottom-of-list paging back on for the next search.
        gridViewSearchResult.setOnScrollListener(onScrollListener);
        gridViewSearchResult.setEnabled(true);
    }

    @Override
    public void showSearchErrorPrompt() {
        progressBar.setVisibility(View.GONE);
        layoutPrompt.setVisibility(View.VISIBLE);
        layoutSearchFields.setVisibility(View.GONE);
        gridViewSearchResult.setVisibility(View.GONE);
        textViewPrompt.setText(getString(R.string.search_error));
    }

    @Override
    public void showSearchNoResultPrompt() {
        // A null list counts as "has results" and takes the else branch.
        boolean noCurrentResults = PeopleSearchProvider.getInstance().getSearchResults() != null
                && PeopleSearchProvider.getInstance().getSearchResults().size() == 0;
        if(noCurrentResults) {
            layoutPrompt.setVisibility(View.VISIBLE);
            layoutSearchFields.setVisibility(View.GONE);
            gridViewSearchResult.setVisibility(View.GONE);
            textViewPrompt.setText(getString(R.string.search_no_results));
        } else {
            // When a later page comes back empty but earlier results remain, the scroll listener
            // is removed so reaching the bottom stops requesting pages; clearSearchResultGrid
            // restores it.
            AbsListView.OnScrollListener onScrollListener = null;
            gridViewSearchResult.setOnScrollListener(onScrollListener);
        }
        // refreshList posts its work to the main thread, so it runs after the visibility changes
        // above.
        refreshList();
        gridViewSearchResult.setEnabled(true);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showProgress() {
        // Hides the form and any prompt, but leaves the grid as it is.
        progressBar.setVisibility(View.VISIBLE);
        layoutPrompt.setVisibility(View.GONE);
        layoutSearchFields.setVisibility(View.GONE);
    }

    @Override
    public void showSearchResults() {
        refreshList();
    }

    @Override
    public void hideProgress() {
        gridViewSearchResult.setEnabled(true);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showSearchFields() {
        // Reloads the saved preferences, so form edits that were never searched are dropped.
        initSearchFieldsDefaultValues();
        progressBar.setVisibility(View.GONE);
        layoutPrompt.setVisibility(View.GONE);
        layoutSearchFields.setVisibility(View.VISIBLE);
        gridViewSearchResult.setVisibility(View.GONE);
        editTextSearch.requestFocus();
    }

    @Override
    public void navigateToUserProfile(UserData user) {
        Bundle bundle = new Bundle();
        // The profile and, when present, the wallet status name travel as extras under these keys.
        bundle.putParcelable("user_profile", user);

        boolean walletStatusExists = user.getWalletStatusId() != null;
        if (walletStatusExists) {
            bundle.putString("WALLET_STATUS", user.getWalletStatusId().getName());
        }

        Intent i = new Intent(getActivity(), DisplayProfileActivity.class);
        i.putExtras(bundle);
        startActivity(i);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only city-selection results are handled. OK expects the intent to carry a serialized
        // CompleteLocation under that class's simple name; cancel clears any earlier choice as
        // well as the field.
        if (requestCode == LocationSearchActivity.REQUEST_CODE_CITY_SELECTION && resultCode == Activity.RESULT_OK) {
            completeLocationSelected = (CompleteLocation) data.getSerializableExtra(CompleteLocation.class.getSimpleName());
            textViewCityField.setText(completeLocationSelected.getDescription());
        } else if (requestCode == LocationSearchActivity.REQUEST_CODE_CITY_SELECTION && resultCode == Activity.RESULT_CANCELED) {
            completeLocationSelected = null;
            textViewCityField.setText("");
        }
    }

    @Override
    public void navigateToCitySelectionScreen() {
        Intent i = new Intent(getActivity(), LocationSearchActivity.class);
        startActivityForResult(i, LocationSearchActivity.REQUEST_CODE_CITY_SELECTION);
    }

    @Override
    public void hideSearchResultsGrid() {
        gridViewSearchResult.setVisibility(View.GONE);
    }


    @Override
    public void showSearchResultsGrid() {
        gridViewSearchResult.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        int checkBoxId = button.getId();
        switch (checkBoxId) {
            case R.id.checkMale:
                // Fires after the state has changed. If unchecking left no gender selected, the
                // same box is rechecked, so at least one gender stays on; that recheck fires this
                // listener again, but a box is checked by then, so it stops there.
                if(noGenderCheckBoxChecked()) {
                    checkBoxMale.setChecked(true);
                }
                break;
            case R.id.checkFemale:
                if(noGenderCheckBoxChecked()) {
                    checkBoxFemale.setChecked(true);
                }
                break;
            case R.id.checkTrans:
                if(noGenderCheckBoxChecked()) {
                    checkBoxTransgender.setChecked(true);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from city selection; it resets gender, age
        // and period fields, but not the city field.
        initSearchFieldsDefaultValues();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs when either age field gains or loses focus. A blank field falls back to 18 or 70;
        // non-numeric text makes parseInt throw NumberFormatException. Example: start blank and
        // end "40" rewrites the fields as "18" and "40". Only the text fields are rewritten, not
        // the bar's thumbs.
        int startAgeValue = 18;
        int endAgeValue = 70;
        String startAgeString = editTextStartAge.getText().toString();
        if(!startAgeString.equals("")) {
            startAgeValue = Integer.parseInt(startAgeString);
        }
        String endAgeString = editTextEndAge.getText().toString();
        if(!endAgeString.equals("")) {
            endAgeValue = Integer.parseInt(endAgeString);
        }

        onRangeSeekBarValuesChanged(rangeSeekBarAge, startAgeValue, endAgeValue);
    }

    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
        // Called by the bar on every move while dragging (setNotifyWhileDragging) and by
        // onFocusChange; it only copies the two values into the text fields.
        editTextStartAge.setText(minValue.toString(), TextView.BufferType.EDITABLE);
        editTextEndAge.setText(maxValue.toString(), TextView.BufferType.EDITABLE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Paging starts only once the adapter holds 12 or more items. The bottom is reached when
        // the last visible index equals the total. Example: first visible 8, 4 visible, total 12
        // gives 8 + 4 == 12, so the next page is requested.
        boolean hasData = gridViewSearchResult.getAdapter() != null && gridViewSearchResult.getAdapter().getCount() >= 12;
        boolean reachedBottom = hasData && firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0;
        if(reachedBottom) {
            // The grid stays disabled until hideProgress or showSearchNoResultPrompt enables it
            // again.
            disableSearchResultGrid();
            searchByOtherCriteria(false);
        }
    }

    // Moves users without a known distance towards the end of the list
    private void sortSearchResults() {
        List<UserData> results = PeopleSearchProvider.getInstance().getSearchResults();
        // i-- makes the element shifted into slot i get checked next, and n-- keeps already-moved
        // items at the tail from being visited again. Example distances [-1, 5, -1, 3] become [5,
        // 3, -1, -1], and the others keep their relative order.
        for (int i=0, n=results.size(); i<n; i++) {
            UserData user = results.get(i);
            if(user.getDistance() < 0) {
                results.add(results.remove(i--));
                n--;
            }
        }
        for(UserData user : results) {
        }
    }

    private void refreshList() {
        // Uses a main-looper Handler, so the grid and menu are touched on the UI thread whatever
        // thread the presenter calls back from.
        Handler refresh = new Handler(Looper.getMainLooper());
        refresh.post(new Runnable() {
            public void run() {
                sortSearchResults();
                sortSearchResults();

                // The cast relies on initResultGrid and reInitResultGrid having installed a
                // PeopleNearbyAdapter.
                PeopleNearbyAdapter peopleNearbyAdapter = (PeopleNearbyAdapter)gridViewSearchResult.getAdapter();
                peopleNearbyAdapter.notifyDataSetChanged();
                gridViewSearchResult.setVisibility(View.VISIBLE);
                hideProgress();
                menuSearchAgain.setVisible(true);
            }
        });
    }

    private void disableSearchResultGrid() {
        gridViewSearchResult.setEnabled(false);
    }

    private void searchByOtherCriteria(boolean hideGrid) {
        // Gender ids 1, 2 and 3 with their labels are sent in a fixed male, female, trans order;
        // an empty list is possible only if no box is checked.
        ArrayList<ResponseObject> genders = new ArrayList<>();
        if(checkBoxMale.isChecked()) {
            genders.add(new ResponseObject(1L, "Male"));
        }
        if(checkBoxFemale.isChecked()) {
            genders.add(new ResponseObject(2L, "Female"));
        }
        if(checkBoxTransgender.isChecked()) {
            genders.add(new ResponseObject(3L, "Transgender"));
        }

        // Unlike onFocusChange, a blank age here falls back to the SearchPreferences defaults.
        String rawStartAge = editTextStartAge.getText().toString();
        String rawEndAge = editTextEndAge.getText().toString();
        int startAge = SearchPreferences.START_AGE_DEFAULT;
        if(!rawStartAge.equals("")) {
            startAge = Integer.parseInt(rawStartAge);
        }
        // A blank end age becomes 75, the same default saveSearchPreferences stores.
        int endAge = SearchPreferences.END_AGE_DEFAULT;
        if(!rawEndAge.equals("")) {
            endAge = Integer.parseInt(rawEndAge);
        }

        // Today wins over past seven days, and anytime is the fallback when neither is checked.
        int daysActive = SearchPreferences.LAST_SEEN_ANYTIME;
        if(checkBoxToday.isChecked()) {
            daysActive = SearchPreferences.LAST_SEEN_TODAY;
        } else if(checkBoxPastSevenDays.isChecked()) {
            daysActive = SearchPreferences.LAST_SEEN_PAST_SEVEN_DAYS;
        }
        // The query text, the selected city (null if none), genders, ages and period all go to the
        // presenter in one call.
        peopleSearchPresenter.searchByOtherCriteria(hideGrid, editTextSearch.getText().toString(),
                completeLocationSelected, genders, startAge, endAge, daysActive);
    }

    private void initResultGrid(View view) {
        gridViewSearchResult = (GridView) view.findViewById(R.id.searchResultGrid);
        gridViewSearchResult.setOnItemClickListener(this);
        gridViewSearchResult.setOnScrollListener(this);
        // The first adapter has no S3 client; InitS3Client supplies one later. If the pool rejects
        // the task, the adapter keeps a null client until the next search calls reInitResultGrid.
        PeopleNearbyAdapter adapter = new PeopleNearbyAdapter(getActivity(), PeopleSearchProvider.getInstance().getSearchResults(), null);
        gridViewSearchResult.setAdapter(adapter);
        InitS3Client task = new InitS3Client(getActivity());
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException ignored) {
            // ignored
        }
    }

    private void reInitResultGrid() {
        // Builds the S3 client on the calling thread; callers are click and editor handlers, so
        // this is the UI thread.
        AmazonS3Client amazonS3Client = AuthenticationUtils.getS3Client(getActivity().getApplicationContext());
        PeopleNearbyAdapter adapter = new PeopleNearbyAdapter(getActivity(), PeopleSearchProvider.getInstance().getSearchResults(), amazonS3Client);
        if(gridViewSearchResult != null) {
            gridViewSearchResult.setAdapter(adapter);
        }
    }

    private void initProgress(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    }

    private void initPrompts(View view) {
        layoutPrompt = view.findViewById(R.id.searchPromptLayout);
        View promptSearchAgain = view.findViewById(R.id.searchPromptAgain);
        promptSearchAgain.setOnClickListener(this);
        textViewPrompt = (TextView) view.findViewById(R.id.searchPromptText);
    }

    private void initSearchFields(View view) {
        layoutSearchFields = view.findViewById(R.id.searchFieldsLayout);

        Button searchButton = (Button) view.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(this);

        checkBoxMale = (CheckBox) view.findViewById(R.id.checkMale);
        checkBoxMale.setOnCheckedChangeListener(this);
        checkBoxFemale = (CheckBox) view.findViewById(R.id.checkFemale);
        checkBoxFemale.setOnCheckedChangeListener(this);
        checkBoxTransgender = (CheckBox) view.findViewById(R.id.checkTrans);
        checkBoxTransgender.setOnCheckedChangeListener(this);
        checkBoxToday = (CheckBox) view.findViewById(R.id.checkToday);
        checkBoxToday.setOnClickListener(this);
        checkBoxPastSevenDays = (CheckBox) view.findViewById(R.id.checkLastWeek);
        checkBoxPastSevenDays.setOnClickListener(this);
        checkBoxAnytime = (CheckBox) view.findViewById(R.id.checkAnytime);
        checkBoxAnytime.setOnClickListener(this);

        editTextSearch = (EditTextWithBack) view.findViewById(R.id.searchField);
        editTextSearch.setOnEditorActionListener(this);
        editTextSearch.setOnEditTextImeBackListener(new EditTextImeBackListener() {
            @Override
            public void onImeBack(EditTextWithBack ctrl, String text) {
                try {
                    editTextSearch.clearFocus();
                    ((MainActivity) getActivity()).setBottomMenuVisible(true);
                } catch (Exception ignored) {
                }
            }
        });

        editTextSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                switch (v.getId()) {
                    case R.id.searchField:
                        if(hasFocus){
                            try {
                                ((MainActivity) getActivity()).setBottomMenuVisible(false);
                            } catch(Exception ignored) {};
                        } else {
                            try {
                                ((MainActivity) getActivity()).setBottomMenuVisible(true);
                            } catch(Exception ignored) {};
                        }
                        break;
                }
            }
        });

        editTextStartAge = (EditText) view.findViewById(R.id.searchAgeFrom);
        editTextStartAge.setOnFocusChangeListener(this);
        editTextEndAge = (EditText) view.findViewById(R.id.searchAgeTo);
        editTextEndAge.setOnFocusChangeListener(this);

        // The bar spans 18 to 99, is made in code and added to the age container, aligned to its
        // bottom.
        rangeSeekBarAge = new RangeSeekBar<>(18, 99, getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rangeSeekBarAge.setNotifyWhileDragging(true);
        rangeSeekBarAge.setOnRangeSeekBarChangeListener(this);
        rangeSeekBarAge.setLayoutParams(params);
        rangeSeekBarAge.setPadding(25, 25, 25, 25);
        RelativeLayout searchAgeFromContainer = (RelativeLayout) view.findViewById(R.id.searchAgeFromContainer);
        searchAgeFromContainer.addView(rangeSeekBarAge);

        dummyText = (TextView) view.findViewById(R.id.dummyText);
        dummyText.requestFocus();

        textViewCityField = (TextView) view.findViewById(R.id.searchCity);
        textViewCityField.setOnClickListener(this);
    }

    private void initSearchFieldsDefaultValues() {
        // Requires a user profile with SearchPreferences already loaded; the saved values become
        // the form's contents.
        SearchPreferences searchPreferences = UserProfileProvider.getInstance().getUserProfile().getSearchPreferences();
        checkBoxMale.setChecked(searchPreferences.isMaleIncluded());
        checkBoxFemale.setChecked(searchPreferences.isFemaleIncluded());
        checkBoxTransgender.setChecked(searchPreferences.isTransgenderIncluded());

        editTextStartAge.setText(""+searchPreferences.getStartAge());
        editTextEndAge.setText(""+searchPreferences.getEndAge());
        rangeSeekBarAge.setSelectedMinValue(searchPreferences.getStartAge());
        rangeSeekBarAge.setSelectedMaxValue(searchPreferences.getEndAge());

        checkBoxToday.setOnClickListener(null);
        checkBoxAnytime.setOnClickListener(null);
        checkBoxPastSevenDays.setOnClickListener(null);

        // Exactly one period box ends up checked; any unrecognized saved value falls back to
        // anytime.
        if(searchPreferences.getLastSeen() == SearchPreferences.LAST_SEEN_TODAY) {
            checkBoxToday.setChecked(true);
            checkBoxPastSevenDays.setChecked(false);
            checkBoxAnytime.setChecked(false);
        } else if(searchPreferences.getLastSeen() == SearchPreferences.LAST_SEEN_PAST_SEVEN_DAYS) {
            checkBoxToday.setChecked(false);
            checkBoxPastSevenDays.setChecked(true);
            checkBoxAnytime.setChecked(false);
        } else if(searchPreferences.getLastSeen() == SearchPreferences.LAST_SEEN_ANYTIME){
            checkBoxToday.setChecked(false);
            checkBoxPastSevenDays.setChecked(false);
            checkBoxAnytime.setChecked(true);
        } else {
            checkBoxToday.setChecked(false);
            checkBoxPastSevenDays.setChecked(false);
            checkBoxAnytime.setChecked(true);
        }

        checkBoxToday.setOnClickListener(this);
        checkBoxAnytime.setOnClickListener(this);
        checkBoxPastSevenDays.setOnClickListener(this);
    }

    private void saveSearchPreferences() {
        // Writes the form into the profile's SearchPreferences object, then mirrors it to
        // SharedPreferences under the search_* keys; apply() writes to disk asynchronously.
        SharedPreferences sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();
        SearchPreferences searchPreferences = UserProfileProvider.getInstance().getUserProfile().getSearchPreferences();
        searchPreferences.setMaleIncluded(checkBoxMale.isChecked());
        searchPreferences.setFemaleIncluded(checkBoxFemale.isChecked());
        searchPreferences.setTransgenderIncluded(checkBoxTransgender.isChecked());
        // Same precedence as searchByOtherCriteria: Today, then past seven days, otherwise
        // anytime.
        if(checkBoxToday.isChecked()) {
            searchPreferences.setLastSeen(SearchPreferences.LAST_SEEN_TODAY);
        } else if(checkBoxPastSevenDays.isChecked()) {
            searchPreferences.setLastSeen(SearchPreferences.LAST_SEEN_PAST_SEVEN_DAYS);
        } else {
            searchPreferences.setLastSeen(SearchPreferences.LAST_SEEN_ANYTIME);
        }
        if(editTextStartAge.getText().toString().equals("")) {
            searchPreferences.setStartAge(SearchPreferences.START_AGE_DEFAULT);
        } else {
            searchPreferences.setStartAge(Integer.parseInt(editTextStartAge.getText().toString()));
        }
        if(editTextEndAge.getText().toString().equals("")) {
            searchPreferences.setEndAge(SearchPreferences.END_AGE_DEFAULT);
        } else {
            searchPreferences.setEndAge(Integer.parseInt(editTextEndAge.getText().toString()));
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("search_male", searchPreferences.isMaleIncluded());
        editor.putBoolean("search_female", searchPreferences.isFemaleIncluded());
        editor.putBoolean("search_trans", searchPreferences.isTransgenderIncluded());
        editor.putInt("search_start_age", searchPreferences.getStartAge());
        editor.putInt("search_end_age", searchPreferences.getEndAge());
        editor.putInt("search_last_seen", searchPreferences.getLastSeen());
        editor.apply();

        // Puts the same object back into the profile after it was changed above.
        UserProfileProvider.getInstance().getUserProfile().setSearchPreferences(searchPreferences);
    }

    private boolean noGenderCheckBoxChecked() {
        return !checkBoxMale.isChecked() && !checkBoxFemale.isChecked() && !checkBoxTransgender.isChecked();
    }

    /**
     * Builds the S3 client off the UI thread, and onPostExecute hands it to the grid adapter on
     * the UI thread.
     */
    private class InitS3Client extends AsyncTask<Void, Void, AmazonS3Client> {
        Activity activity;
        private InitS3Client(Activity activity) {
            this.activity = activity;
        }
        @Override
        protected AmazonS3Client doInBackground(Void... params) {
            AmazonS3Client amazonS3Client = null;
            try {
                // Uses the fragment's getActivity() rather than the stored field; a
                // NullPointerException, for example when the fragment has no activity, is caught
                // and yields a null client.
                amazonS3Client = AuthenticationUtils.getS3Client(getActivity().getApplicationContext());
            } catch (NullPointerException ignored) {
                // ignored
            }
            return amazonS3Client;
        }

        @Override
        protected void onPostExecute(AmazonS3Client amazonS3Client) {
            // Sets the client on whichever adapter the grid holds when the task finishes, which
            // may already be one installed by reInitResultGrid.
            PeopleNearbyAdapter peopleNearbyAdapter = (PeopleNearbyAdapter) gridViewSearchResult.getAdapter();
            peopleNearbyAdapter.setAmazonS3Client(amazonS3Client);
            hideProgress();
        }
    }
}
