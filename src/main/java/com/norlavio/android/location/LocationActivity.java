/*
 * Shows a map screen for picking a place and sending it as a location message, acting as the view
 * in a presenter/worker split. Map camera moves, device fixes from the shared location manager,
 * typed search text and list taps all feed LocationPresenter. The presenter calls back through the
 * LocationView methods here to update the place-name button, the nearby-places list and the
 * suggestion dropdown. cameraTargetLatitude and cameraTargetLongitude hold the last map centre,
 * and these are what the send button transmits. A chosen suggestion is geocoded on a background
 * task that recentres the map, which fires onCameraChange and so reloads the name and nearby
 * places.
 */
package com.norlavio.android.location;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.R;
import com.norlavio.android.models.CompleteLocation;
import com.norlavio.android.utils.AppLocationManager;
import com.norlavio.android.utils.GenericErrorDialog;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;

public class LocationActivity extends BaseActivity
    implements LocationView,
        LocationListener,
        GoogleMap.OnCameraChangeListener,
        AdapterView.OnItemClickListener,
        View.OnClickListener {

  private Button buttonLocation;
  private ListView listViewNearbyPlaces;
  private String jid;
  private String profileName;
  /**
   * Suggestions from the last populateSuggestions call; the dropdown's row positions index into
   * this list, so both must be replaced together.
   */
  private List<CompleteLocation> suggestionsList;
  private SimpleCursorAdapter suggestionsAdapter;
  private SearchView searchView;
  private LocationPresenter locationPresenter;
  private GoogleMap map;
  private ProgressBar progressBar;
  private ProgressBar progressBarNearbyPlaces;
  /**
   * Latest map centre, written by onLocationChanged and onCameraChange and read by onClick; both
   * stay 0.0 until either of those runs.
   */
  private double cameraTargetLatitude;
  private double cameraTargetLongitude;

  /**
   * Coordinates passed in the intent, with -1 meaning none was given; onLocationChanged uses them
   * once and then resets them to -1 so later fixes follow the device.
   */
  private double paramLatitude;
  private double paramLongitude;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_location);
    progressBarNearbyPlaces = (ProgressBar) findViewById(R.id.locationProgressBarNearbyPlaces);
    locationPresenter = new LocationPresenterImpl(this, this);
    suggestionsList = new ArrayList<>();
    Bundle extras = getIntent().getExtras();
    jid = extras.getString("jid");
    profileName = extras.getString("profileName");
    // A default of -1 marks that the caller supplied no coordinate.
    paramLatitude = extras.getDouble("latitude", -1);
    paramLongitude = extras.getDouble("longitude", -1);

    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    StrictMode.setThreadPolicy(policy);

    buttonLocation = (Button) findViewById(R.id.buttonLocation);
    listViewNearbyPlaces = (ListView) findViewById(R.id.listViewPlaces);
    listViewNearbyPlaces.setOnItemClickListener(this);
    progressBar = (ProgressBar) findViewById(R.id.progressBar);
    buttonLocation.setOnClickListener(this);

    // The map is only fetched when Play services report SUCCESS; otherwise the platform error
    // dialog is shown and map stays null.
    int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
    if (status != ConnectionResult.SUCCESS) {
      int requestCode = 10;
      Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
      dialog.show();
    } else {
      map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
      map.setOnCameraChangeListener(this);
      // Centres right away on the last location the shared manager already holds, if any, instead
      // of waiting for a new fix.
      Location location = AppLocationManager.getInstance().getLocation();
      if (location != null) {
        onLocationChanged(location);
      }
    }
    setTitle("");
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.location, menu);
    SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
    MenuItem searchItem = menu.findItem(R.id.action_search);
    searchView = (SearchView) searchItem.getActionView();
    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

    // Looks up framework-internal view ids by name so the query field and its background plate can
    // be restyled; getIdentifier returns 0 when a name is not found.
    int textId = searchView.getContext()
        .getResources()
        .getIdentifier("android:id/search_src_text", null, null);

    int editTextId = searchView.getContext()
        .getResources()
        .getIdentifier("android:id/search_plate", null, null);

    searchView.findViewById(editTextId).setBackgroundResource(R.drawable.border_text);
    final TextView textView = (TextView) searchView.findViewById(textId);
    textView.setTextColor(getResources().getColor(R.color.gray_dark));
    textView.setGravity(Gravity.BOTTOM);
    // Opens the search field already expanded rather than collapsed to an icon.
    searchView.onActionViewExpanded();

    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override public boolean onQueryTextSubmit(String s) {
        return false;
      }

      // Only queries longer than three characters load suggestions: "Rome" (4) does, "Rom" (3)
      // does not. Returning false for short text leaves the SearchView to its default handling.
      @Override public boolean onQueryTextChange(String s) {
        if (s.length() > 3) {
          locationPresenter.loadSuggestions(getString(R.string.map_api_key), s);
          return true;
        } else {
          return false;
        }
      }
    });
    searchView.setSuggestionsAdapter(suggestionsAdapter);
    searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
      // Selecting or clicking a suggestion geocodes its description off the main thread. The
      // position indexes suggestionsList because populateSuggestions gives each cursor row its
      // list index. Returning false lets SearchView also apply its default handling.
      @Override public boolean onSuggestionSelect(int position) {

        try {
          textView.setText("");
          GeocodeNameAsync geocodeNameAsync = new GeocodeNameAsync(getApplicationContext());
          try {
            // THREAD_POOL_EXECUTOR runs geocode tasks in parallel instead of queueing them behind
            // other AsyncTasks on the default serial executor.
            geocodeNameAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                suggestionsList.get(position).getDescription());
          } catch (RejectedExecutionException e) {

          }
        } catch (Exception e) {

        }
        return false;
      }

      @Override public boolean onSuggestionClick(int position) {
        try {
          textView.setText("");
          GeocodeNameAsync geocodeNameAsync = new GeocodeNameAsync(getApplicationContext());
          try {
            geocodeNameAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                suggestionsList.get(position).getDescription());
          } catch (RejectedExecutionException e) {
          }
        } catch (Exception e) {

        }

        return false;
      }
    });
    // Focus is dropped after setup so the field does not start with the cursor in it.
    textView.clearFocus();
    searchView.clearFocus();
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Intent coordinates win only on the first call: with extras 48.85/2.35 the map centres there
   * and they reset to -1, so the next fix uses the device position. The target is stored for
   * onClick, the camera jumps and then animates to zoom 15, and nearby places are requested for
   * that point.
   */
  @Override public void onLocationChanged(Location location) {
    if (location != null) {
      double latitude;
      double longitude;
      if (paramLatitude != -1 && paramLongitude != -1) {
        latitude = paramLatitude;
        longitude = paramLongitude;
        paramLatitude = -1;
        paramLongitude = -1;
      } else {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
      }
      LatLng latLng = new LatLng(latitude, longitude);

      cameraTargetLatitude = latitude;
      cameraTargetLongitude = longitude;
      map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
      map.animateCamera(CameraUpdateFactory.zoomTo(15));
      locationPresenter.loadNearbyPlaces(getString(R.string.map_api_key), latitude, longitude);
    }
  }

  /**
   * Only onLocationChanged acts; the provider status callbacks do nothing.
   */
  @Override public void onStatusChanged(String s, int i, Bundle bundle) {

  }

  @Override public void onProviderEnabled(String s) {

  }

  @Override public void onProviderDisabled(String s) {

  }

  /**
   * Sends the button's current text, which is the last geocoded name set by showPlaceName,
   * together with the map centre formatted by Double.toString.
   */
  @Override public void onClick(View view) {
    FlurryAgent.logEvent("SendMap");
    locationPresenter.sendMessage(jid, profileName, buttonLocation.getText().toString(),
        Double.toString(cameraTargetLatitude), Double.toString(cameraTargetLongitude));
  }

  /**
   * Builds the message from the tapped row's views: the vicinity text is sent as the name, and the
   * row's latitude and longitude strings are sent as displayed.
   */
  @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
    TextView textViewVicinity = (TextView) view.findViewById(R.id.textViewVicinity);
    TextView textViewLat = (TextView) view.findViewById(R.id.textViewLat);
    TextView textViewLong = (TextView) view.findViewById(R.id.textViewLong);
    String name = textViewVicinity.getText().toString();
    String lat = textViewLat.getText().toString();
    String longi = textViewLong.getText().toString();
    locationPresenter.sendMessage(jid, profileName, name, lat, longi);
  }

  /**
   * Every camera change, including those from this class's own moveCamera and animateCamera calls,
   * reloads both the geocoded name and the nearby places for the new centre.
   */
  @Override public void onCameraChange(CameraPosition cameraPosition) {
    double latitude = cameraPosition.target.latitude;
    double longitude = cameraPosition.target.longitude;
    cameraTargetLatitude = latitude;
    cameraTargetLongitude = longitude;
    locationPresenter.loadGeocodedName(latitude, longitude);
    locationPresenter.loadNearbyPlaces(getString(R.string.map_api_key), latitude, longitude);
  }

  @Override public void setNearbyPlacesProgressBarVisible(boolean visible) {
    int visibility = visible ? View.VISIBLE : View.GONE;
    progressBarNearbyPlaces.setVisibility(visibility);
  }

  @Override public void setNearbyListVisible(boolean visible) {
    int visibility = visible ? View.VISIBLE : View.GONE;
    listViewNearbyPlaces.setVisibility(visibility);
  }

  /**
   * Left empty; the map is centred from onCreate and onLocationChanged instead.
   */
  @Override public void loadCurrentLocation() {

  }

  @Override public void showPlaceName(String geocode) {
    buttonLocation.setText(geocode);
    buttonLocation.setVisibility(View.VISIBLE);
  }

  @Override public void hidePlaceName() {
    buttonLocation.setText("");
    buttonLocation.setVisibility(View.GONE);
  }

  @Override public void showProgress() {
    progressBar.setVisibility(View.VISIBLE);
  }

  @Override public void hideProgress() {
    progressBar.setVisibility(View.GONE);
  }

  @Override public void clearMap() {
    map.clear();
  }

  /**
   * Each result set gets a new adapter, which replaces the whole list.
   */
  @Override public void populateNearbyPlaces(ArrayList<HashMap<String, String>> placesList) {
    PlacesAdapter adapter = new PlacesAdapter(this, placesList);
    listViewNearbyPlaces.setAdapter(adapter);
    adapter.notifyDataSetChanged();
  }

  /**
   * Builds a two-column MatrixCursor for the SearchView dropdown. _id is the column that
   * CursorAdapter requires, and here it holds each row's list index: three results give ids "0",
   * "1" and "2".
   */
  @Override public void populateSuggestions(List<CompleteLocation> completeLocations) {
    String[] columnNames = new String[] { "description", "_id" };
    // Only the description column is paired with a view id.
    int[] fieldMap = { R.id.actionItem };
    final MatrixCursor cursor = new MatrixCursor(columnNames);
    int index = 0;
    // One array is reused for every row.
    final String[] temp = new String[2];
    for (CompleteLocation completeLocation : completeLocations) {
      temp[0] = completeLocation.getDescription();
      temp[1] = String.valueOf(index);
      cursor.addRow(temp);
      index++;
    }

    // Stored together with the cursor so dropdown positions map back to these objects.
    suggestionsList = completeLocations;
    suggestionsAdapter =
        new SimpleCursorAdapter(getApplicationContext(), R.layout.item_simple_text, cursor,
            columnNames, fieldMap, 0);
    // A new adapter is set on each call, so the dropdown shows only the latest results.
    searchView.setSuggestionsAdapter(suggestionsAdapter);
    suggestionsAdapter.notifyDataSetChanged();
  }

  /**
   * A successful send closes the screen.
   */
  @Override public void showSuccessfulEvent() {
    finish();
  }

  /**
   * A failed send shows the generic error dialog through a support-fragment transaction with no
   * tag.
   */
  @Override public void showFailedEvent() {
    GenericErrorDialog genericErrorDialog = new GenericErrorDialog();
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.add(genericErrorDialog, null);
    transaction.commit();
  }

  @Override public void showMessage(String message) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
  }

  @Override protected void onStart() {
    super.onStart();
    FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
  }

  @Override protected void onStop() {
    super.onStop();
    FlurryAgent.onEndSession(this);
  }

  /**
   * At TRIM_MEMORY_RUNNING_CRITICAL the screen shows a notice and closes itself; lower levels only
   * get the default handling.
   */
  @Override public void onTrimMemory(int level) {
    super.onTrimMemory(level);
    if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
      showMessage(getString(R.string.memory_critical_error_message));
      finish();
    }
  }

  /**
   * Turns a suggestion's description into coordinates in the background, then recentres the map on
   * the main thread.
   */
  private class GeocodeNameAsync extends AsyncTask<String, Void, LatLng> {

    /**
     * Holds the application context passed in, not the activity.
     */
    private Context context;

    private GeocodeNameAsync(Context applicationContext) {
      this.context = applicationContext;
    }

    @Override protected LatLng doInBackground(String... strings) {

      // Asks the device geocoder for at most one match; an IOException leaves latLng null.
      Geocoder geocoder = new Geocoder(context, Locale.getDefault());
      String name = strings[0];
      LatLng latLng = null;
      List<Address> addresses;
      try {
        addresses = geocoder.getFromLocationName(name, 1);
        if (!addresses.isEmpty()) {
          Address address = addresses.get(0);
          double latitude = address.getLatitude();
          double longitude = address.getLongitude();
          latLng = new LatLng(latitude, longitude);
        }
      } catch (IOException ignored) {

      }
      // When the device geocoder gives no match, this falls back to
      // LocationWorkerImpl.getLocationFromString; if that also fails, the result stays null.
      if (latLng == null) {
        try {
          latLng = LocationWorkerImpl.getLocationFromString(name);
        } catch (JSONException | UnsupportedEncodingException ignored) {

        }
      }
      return latLng;
    }

    /**
     * Runs on the main thread. A null result leaves the map unchanged; otherwise the camera move
     * triggers onCameraChange, which reloads the place name and nearby places.
     */
    @Override protected void onPostExecute(LatLng result) {
      if (result != null) {
        map.moveCamera(CameraUpdateFactory.newLatLng(result));
        map.animateCamera(CameraUpdateFactory.zoomTo(15));
      }
    }
  }
}
