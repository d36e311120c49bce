/*
 * Presenter for the location search screen that turns query typing, keyboard search actions and
 * list taps into lookups and results. The constructor builds a LocationWorkerImpl with this
 * presenter as its listener, so finished lookups come back through onLocationRetrieve, which hides
 * the spinner and fills the list. The map key is read once from string resources at construction.
 * The remaining LocationPresenter callbacks have empty bodies here.
 */
package com.norlavio.android.location.search;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norlavio.android.R;
import com.norlavio.android.location.LocationWorker;
import com.norlavio.android.location.LocationWorkerImpl;
import com.norlavio.android.models.CompleteLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocationSearchPresenterImpl implements LocationSearchPresenter
{
    private LocationSearchView locationSearchView;
    private LocationWorker locationWorker;

    private String mapApiKey;

    public LocationSearchPresenterImpl(Context context, LocationSearchView locationSearchView)
    {
        this.locationSearchView = locationSearchView;
        // Passing this makes the worker report suggestions back through onLocationRetrieve.
        this.locationWorker = new LocationWorkerImpl(context, this);

        mapApiKey = context.getString(R.string.map_api_key);
    }

    @Override
    public boolean onSuggestionSelect(int position)
    {
        // Returning false from the suggestion and submit callbacks leaves those events to the
        // SearchView's default handling.
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position)
    {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        boolean handled = false;

        // Lookups start only from four characters: "Par" (3) returns false and does nothing, while
        // "Pari" (4) clears the list, shows the spinner and queries the worker.
        if (newText.length() > 3)
        {
            locationSearchView.clearMap();
            locationSearchView.showProgress();
            locationWorker.loadSuggestions(mapApiKey, newText);

            handled = true;
        }

        return handled;
    }

    @Override
    public void sendMessage(String jid, String profileName, String placeName, String latitude, String longitude)
    {
        // No need to implement this
    }

    @Override
    public void onSendMessageSuccess()
    {
        // No need to implement this
    }

    @Override
    public void onSendMessageFailed()
    {
        // No need to implement this
    }

    @Override
    public void loadGeocodedName(double latitude, double longitude)
    {
        // No need to implement this
    }

    @Override
    public void onSuccessfulGeocode(String geocode)
    {
        // No need to implement this
    }

    @Override
    public void onGeocodeFail()
    {
        // No need to implement this
    }

    @Override
    public void loadSuggestions(String key, String input)
    {
        // No need to implement this
    }

    @Override
    public void loadNearbyPlaces(String key, double latitude, double longitude)
    {
        // No need to implement this
    }

    @Override
    public void displayNearbyPlaces(ArrayList<HashMap<String, String>> placesList)
    {
        // No need to implement this
    }

    @Override
    public void onLocationRetrieve(List<CompleteLocation> completeLocations)
    {
        // The spinner goes away before the list is filled, which also makes the list visible
        // again.
        locationSearchView.hideProgress();
        locationSearchView.populateSuggestions(completeLocations);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Adapter adapter = parent.getAdapter();
        // The cast relies on the list adapter, set in populateSuggestions, holding
        // CompleteLocation items.
        CompleteLocation completeLocation = (CompleteLocation) adapter.getItem(position);

        locationSearchView.navigateToPreviousScreen(completeLocation);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
    {
        boolean handled = false;

        // Only the keyboard's search action starts a lookup, with the whole field text and no
        // length minimum; handled stays false on every path, so the editor still runs its own
        // handling of the action.
        switch (actionId)
        {
            case EditorInfo.IME_ACTION_SEARCH:
                String searchTerm = textView.getText().toString();
                // The key comes from the same string resource the constructor stored in mapApiKey.
                String key = textView.getContext().getString(R.string.map_api_key);

                locationSearchView.clearMap();
                locationSearchView.showProgress();
                locationWorker.loadSuggestions(key, searchTerm);
                break;
        }

        return handled;
    }
}
