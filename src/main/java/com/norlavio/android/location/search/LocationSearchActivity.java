/*
 * Search screen where the user types a place query into the action-bar SearchView, sees matching
 * CompleteLocation suggestions in a list, and picks one to hand back to the calling activity as
 * its result. The activity is the passive view: LocationSearchPresenterImpl receives typing,
 * keyboard search actions and list taps, and calls back showProgress, hideProgress, clearMap and
 * populateSuggestions here. The presenter must exist before the views and the menu are built,
 * because both register it as their listener. Most nearby-place and messaging callbacks inherited
 * from LocationView are empty on this screen.
 */
package com.norlavio.android.location.search;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.R;
import com.norlavio.android.location.LocationAdapter;
import com.norlavio.android.models.CompleteLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocationSearchActivity extends BaseActivity implements LocationSearchView
{
    /**
     * Request code offered to activities that start this screen for a result; nothing in this
     * class reads it.
     */
    public static final int REQUEST_CODE_CITY_SELECTION = 12817;

    private LocationSearchPresenter locationSearchPresenter;

    private SearchView searchView;
    private ListView listLocationSuggestions;
    private ProgressBar progressBar;

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.location, menu);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        // Set searchable info
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Set views
        int searchTextResourceId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        // The plate and text views are internal to the platform SearchView, so their ids are
        // looked up by name at run time; the calls that follow assume both lookups find a view.
        int searchFieldId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        searchView.findViewById(searchFieldId).setBackgroundResource(R.drawable.textfield_focus);

        // Get the EditText element
        TextView editText = (TextView) searchView.findViewById(searchTextResourceId);
        editText.setTextColor(getResources().getColor(R.color.gray_dark));
        // Besides query-change events, the keyboard's search action is routed to the presenter,
        // which starts a lookup for the full field text.
        editText.setOnEditorActionListener(locationSearchPresenter);
        editText.setGravity(Gravity.BOTTOM);

        // Configure query changes
        searchView.setOnQueryTextListener(locationSearchPresenter);

        // Expand the search view
        searchView.onActionViewExpanded();

        return true;
    }

    /**
     * This and the other empty LocationView callbacks belong to the map and nearby-place screens
     * and have no work to do here.
     */
    @Override
    public void setNearbyPlacesProgressBarVisible(boolean visible)
    {
        // No need to implement this
    }

    @Override
    public void setNearbyListVisible(boolean visible)
    {
        // No need to implement this
    }

    @Override
    public void loadCurrentLocation()
    {
        // No need to implement this
    }

    @Override
    public void showPlaceName(String geocode)
    {
        // No need to implement this
    }

    @Override
    public void hidePlaceName()
    {
        // No need to implement this
    }

    /**
     * Swaps the list for the spinner while a lookup runs; the presenter calls this just before
     * loading, and hideProgress when results arrive.
     */
    @Override
    public void showProgress()
    {
        listLocationSuggestions.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress()
    {
        listLocationSuggestions.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void clearMap()
    {
        // Dropping the adapter empties the suggestion list so stale results are not shown during a
        // new lookup.
        listLocationSuggestions.setAdapter(null);
    }

    @Override
    public void populateNearbyPlaces(ArrayList<HashMap<String, String>> placesList)
    {
        // No need to implement this
    }

    @Override
    public void populateSuggestions(List<CompleteLocation> completeLocations)
    {
        LocationAdapter locationAdapter = new LocationAdapter(getLayoutInflater(), completeLocations);
        listLocationSuggestions.setAdapter(locationAdapter);
    }

    @Override
    public void showSuccessfulEvent()
    {
        // No need to implement this
    }

    @Override
    public void showFailedEvent()
    {
        // No need to implement this
    }

    @Override
    public void showMessage(String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void navigateToPreviousScreen(CompleteLocation location)
    {
        Intent returnIntent = new Intent();
        // The chosen location travels back under the key "CompleteLocation", the class's simple
        // name, so the caller must read the extra with that same key.
        returnIntent.putExtra(CompleteLocation.class.getSimpleName(), location);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        boolean handled;

        switch (menuItem.getItemId())
        {
            // The Up/home button cancels: the caller receives RESULT_CANCELED with no location
            // extra.
            case android.R.id.home:
                setResult(Activity.RESULT_CANCELED);
                finish();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(menuItem);
        }

        return handled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Initialization
        initializePresenter();
        // Views come after the presenter because initializeViews registers the presenter as the
        // list's click listener; reversing the order would register null.
        initializeViews();
    }

    private void initializePresenter()
    {
        locationSearchPresenter = new LocationSearchPresenterImpl(this, this);
    }

    private void initializeViews()
    {
        setContentView(R.layout.activity_location_search);

        listLocationSuggestions = (ListView) findViewById(R.id.locationSearchList);
        // Tapping a suggestion goes to the presenter, which reads the clicked CompleteLocation
        // from the adapter and ends this screen with it.
        listLocationSuggestions.setOnItemClickListener(locationSearchPresenter);

        progressBar = (ProgressBar) findViewById(R.id.locationSearchProgressBar);
        progressBar.setVisibility(View.GONE);

        setTitle("");
    }
}
