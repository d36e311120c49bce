/*
 * Builds Google Maps web service URLs from the base chosen by getMapApiUrl, fetches them with
 * getResponse and turns the JSON into models for the location screens. Each public request method
 * wraps one AsyncTask subclass. If the executor refuses the task, the callback that a failure
 * would reach is called at once, with a failure or an empty list. Suggestions go to
 * onLocationSearchListener, while nearby places, reverse geocoding and sending report to
 * locationPresenter. Sending is a two-stage chain: the static map is saved to a file in the
 * background, then SendMessageAsync persists and sends the message and the shared conversation
 * list is updated.
 */
package com.norlavio.android.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;

import com.norlavio.android.Constants;
import com.norlavio.android.R;
import com.norlavio.android.location.search.OnLocationSearchListener;
import com.norlavio.android.messaging.conversation.keyboard.SendMessageListener;
import com.norlavio.android.models.CheersMessage;
import com.norlavio.android.models.CompleteLocation;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.models.LocationMessage;
import com.norlavio.android.models.MessageType;
import com.norlavio.android.utils.FileHelper;
import com.norlavio.android.utils.xmpp.ChatProvider;
import com.norlavio.android.utils.xmpp.ConversationProvider;
import com.norlavio.android.workers.SendMessageAsync;
import com.norlavio.android.workers.UpdateConversationsAsync;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

/**
 * Google Maps work for the location screens: place suggestions (Places autocomplete plus details),
 * nearby places, geocoding, and sending a location message with a static map snapshot. Every
 * request runs on AsyncTask.THREAD_POOL_EXECUTOR and reports back on the UI thread.
 *
 * The Maps base URL is Constants.MAP_API_URL (https) or MAP_API_URL_NORMAL (http); the Java system
 * property "maps.api.url" (ending in "/") replaces both, e.g. -Dmaps.api.url=http://127.0.0.1:8081/maps/api/.
 */
public class LocationWorkerImpl implements LocationWorker {

  /**
   * Read on every request, so setting the property takes effect without building a new worker.
   */
  private static final String MAP_API_URL_PROPERTY = "maps.api.url";
  /**
   * Appended to the base URL by both forward geocoding and reverse geocoding.
   */
  private static final String MAP_GEOCODE_URL = "geocode/json?";
  /**
   * Nearby places are searched within this many metres of the camera target.
   */
  private static final int NEARBY_RADIUS = 500;

  /**
   * Used for the Geocoder, the files directory, the map key string resource and the send task.
   */
  private Context context;
  /**
   * Both constructors set it; the presenter constructor assigns the presenter here, so a
   * LocationPresenter is also an OnLocationSearchListener.
   */
  private OnLocationSearchListener onLocationSearchListener;
  /**
   * Null when the caller only looks up suggestions (the personal details screen).
   */
  private LocationPresenter locationPresenter;

  public LocationWorkerImpl(Context context, LocationPresenter locationPresenter) {
    this.context = context;
    this.onLocationSearchListener = locationPresenter;
    this.locationPresenter = locationPresenter;
  }

  public LocationWorkerImpl(Context context, OnLocationSearchListener onLocationSearchListener) {
    this.context = context;
    this.onLocationSearchListener = onLocationSearchListener;
  }

  /**
   * Geocodes a place name through the Geocoding API and returns its first match, or null when the
   * request fails. A reply without results throws JSONException.
   */
  public static LatLng getLocationFromString(String name) throws JSONException, UnsupportedEncodingException {
    // URLEncoder turns spaces into plus signs, so for example "Rizal Park" is sent as
    // address=Rizal+Park.
    String url = getMapApiUrl(true) + MAP_GEOCODE_URL + "address=" + URLEncoder.encode(name, "UTF-8") + "&sensor=false";

    String response;
    try {
      response = getResponse(url);
    } catch (IOException e) {
      // Network errors and non-200 replies both give null, while malformed JSON is thrown to the
      // caller.
      return null;
    }
    if (response == null) {
      return null;
    }

    // Only the first result is used.
    JSONObject location = new JSONObject(response).getJSONArray("results")
        .getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
    return new LatLng(location.getDouble("lat"), location.getDouble("lng"));
  }

  @Override public void sendMessage(String jid, String profileName, String message, String latitude, String longitude) {
    SendLocationAsync task = new SendLocationAsync(jid, profileName, message, latitude, longitude);
    try {
      // Runs on the shared thread pool, so location requests run in parallel instead of queueing
      // on AsyncTask's serial default executor.
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } catch (RejectedExecutionException e) {
      // A refused task reports failure at once, on the calling thread.
      locationPresenter.onSendMessageFailed();
    }
  }

  @Override public void loadName(double latitude, double longitude) {
    LoadNameAsync task = new LoadNameAsync(latitude, longitude);
    try {
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } catch (RejectedExecutionException e) {
      locationPresenter.onGeocodeFail();
    }
  }

  @Override public void loadSuggestions(String key, String query) {
    LoadSuggestionsAsync task = new LoadSuggestionsAsync(key, query);
    try {
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } catch (RejectedExecutionException e) {
      // An empty list stands both for no matches and for a refused task.
      onLocationSearchListener.onLocationRetrieve(new ArrayList<CompleteLocation>());
    }
  }

  @Override public void loadNearbyPlaces(String key, double lat, double lon) {
    LoadNearbyPlacesAsync task = new LoadNearbyPlacesAsync(key, lat, lon);
    try {
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } catch (RejectedExecutionException e) {
      locationPresenter.displayNearbyPlaces(new ArrayList<HashMap<String, String>>());
    }
  }

  /**
   * The https base when secure, else the http base.
   */
  private static String getMapApiUrl(boolean secure) {
    // An empty property counts as unset.
    String mapApiUrl = System.getProperty(MAP_API_URL_PROPERTY);
    if (mapApiUrl == null || mapApiUrl.isEmpty()) {
      mapApiUrl = secure ? Constants.MAP_API_URL : Constants.MAP_API_URL_NORMAL;
    }
    return mapApiUrl;
  }

  /**
   * GETs the URL and returns the body, or null when the status is not 200.
   */
  private static String getResponse(String url) throws IOException {
    // The timeouts come from Constants, so a silent server ends in an IOException instead of
    // holding the pool thread.
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    try {
      connection.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
      connection.setReadTimeout(Constants.SOCKET_TIMEOUT);
      // getResponseCode sends the request; any status other than 200 gives null.
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        return null;
      }
      // The body is read in full before the finally block disconnects.
      return FileHelper.convertStreamToString(connection.getInputStream());
    } finally {
      connection.disconnect();
    }
  }

  /**
   * Autocomplete gives the descriptions; a details request per prediction adds the coordinates,
   * the city, the country code and the region (first-level administrative area) code. Any failure
   * ends the lookup with the suggestions found so far.
   */
  private class LoadSuggestionsAsync extends AsyncTask<Void, Void, List<CompleteLocation>> {

    private String key;
    private String query;

    private LoadSuggestionsAsync(String key, String query) {
      this.key = key;
      this.query = query;
    }

    @Override protected List<CompleteLocation> doInBackground(Void... params) {
      List<CompleteLocation> completeLocations = new ArrayList<>();
      try {
        // Both the query and the key are URL-encoded before they go into the URL.
        String url = getMapApiUrl(true) + Constants.MAP_AUTOCOMPLETE_PLACES_URL
            + "input=" + URLEncoder.encode(query, "UTF-8") + "&key=" + URLEncoder.encode(key, "UTF-8");
        String response = getResponse(url);
        if (response == null) {
          // A non-200 autocomplete reply gives an empty list rather than an error.
          return completeLocations;
        }

        JSONArray predictions = new JSONObject(response).getJSONArray("predictions");
        for (int i = 0; i < predictions.length(); i++) {
          JSONObject prediction = predictions.getJSONObject(i);

          CompleteLocation completeLocation = new CompleteLocation();
          completeLocation.setDescription(prediction.getString("description"));
          // The first term of the description, e.g. "Manila" in "Manila, Metro Manila,
          // Philippines", stands for the city until the details name one.
          JSONArray terms = prediction.optJSONArray("terms");
          if (terms != null && terms.length() > 0) {
            completeLocation.setCity(terms.getJSONObject(0).getString("value"));
          }

          // One details request is made per prediction, one after another, so five predictions
          // cost six requests in all.
          String detailsUrl = getMapApiUrl(true) + Constants.MAP_DETAILS_PLACES_URL
              + "placeid=" + URLEncoder.encode(prediction.getString("place_id"), "UTF-8")
              + "&key=" + URLEncoder.encode(key, "UTF-8");
          String detailsResponse = getResponse(detailsUrl);
          // A non-200 details reply keeps the prediction with only its description and term-based
          // city set.
          if (detailsResponse != null) {
            // A missing result, geometry or location throws JSONException, which ends the whole
            // lookup and drops this prediction; the earlier suggestions are kept.
            JSONObject result = new JSONObject(detailsResponse).getJSONObject("result");
            JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
            completeLocation.setLatitude(location.getDouble("lat"));
            completeLocation.setLongitude(location.getDouble("lng"));

            JSONArray addressComponents = result.optJSONArray("address_components");
            for (int j = 0; addressComponents != null && j < addressComponents.length(); j++) {
              JSONObject component = addressComponents.getJSONObject(j);
              // The types array is matched as JSON text with the quotes included, so
              // ["sublocality","political"] does not match "locality" while
              // ["locality","political"] does.
              String types = component.getJSONArray("types").toString();
              // A locality overwrites the city taken from the terms; the checks exclude each
              // other, so one component sets at most one field.
              if (types.contains("\"locality\"")) {
                completeLocation.setCity(component.getString("long_name"));
              } else if (types.contains("\"administrative_area_level_1\"")) {
                completeLocation.setRegionKey(component.getString("short_name"));
              } else if (types.contains("\"country\"")) {
                completeLocation.setCountryInitials(component.getString("short_name"));
              }
            }
          }

          completeLocations.add(completeLocation);
        }
      } catch (IOException | JSONException e) {
        // The suggestions found so far are still delivered
      }
      return completeLocations;
    }

    @Override protected void onPostExecute(List<CompleteLocation> completeLocations) {
      // Runs on the UI thread, also when the list is empty after a failure.
      onLocationSearchListener.onLocationRetrieve(completeLocations);
    }
  }

  /**
   * Places of the MAP_PLACE_TYPE types around the point. Each row holds the PlacesAdapter keys;
   * a failed request gives an empty list, so the screen drops its spinner.
   */
  private class LoadNearbyPlacesAsync extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

    private String key;
    private double latitude;
    private double longitude;

    private LoadNearbyPlacesAsync(String key, double latitude, double longitude) {
      this.key = key;
      this.latitude = latitude;
      this.longitude = longitude;
    }

    @Override protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
      ArrayList<HashMap<String, String>> places = new ArrayList<>();
      try {
        // For example, a camera target of 14.5,121.0 gives location=14.5,121.0&radius=500,
        // followed by the encoded types and key.
        String url = getMapApiUrl(true) + Constants.MAP_NEARBY_PLACES_URL
            + "location=" + latitude + "," + longitude
            + "&radius=" + NEARBY_RADIUS
            + "&types=" + URLEncoder.encode(Constants.MAP_PLACE_TYPE, "UTF-8")
            + "&key=" + URLEncoder.encode(key, "UTF-8");
        String response = getResponse(url);
        if (response == null) {
          return places;
        }

        JSONArray results = new JSONObject(response).getJSONArray("results");
        for (int i = 0; i < results.length(); i++) {
          JSONObject result = results.getJSONObject(i);
          JSONObject location = result.getJSONObject("geometry").getJSONObject("location");

          HashMap<String, String> place = new HashMap<>();
          // optString stores an empty string for a missing name or vicinity, while a missing
          // geometry throws and ends the list before this row.
          place.put(PlacesAdapter.KEY_NAME, result.optString("name"));
          place.put(PlacesAdapter.KEY_VICINITY, result.optString("vicinity"));
          place.put(PlacesAdapter.KEY_LATITUDE, String.valueOf(location.getDouble("lat")));
          place.put(PlacesAdapter.KEY_LONGITUDE, String.valueOf(location.getDouble("lng")));
          places.add(place);
        }
      } catch (IOException | JSONException e) {
        // The places found so far are still shown
      }
      return places;
    }

    @Override protected void onPostExecute(ArrayList<HashMap<String, String>> places) {
      // Called even with an empty list, which is also what the screen receives when the task was
      // refused.
      locationPresenter.displayNearbyPlaces(places);
    }
  }

  /**
   * Reverse geocoding: the device Geocoder first, then the Geocoding API. Null means no name.
   */
  private class LoadNameAsync extends AsyncTask<Void, Void, String> {

    private double latitude;
    private double longitude;

    private LoadNameAsync(double latitude, double longitude) {
      this.latitude = latitude;
      this.longitude = longitude;
    }

    @Override protected String doInBackground(Void... params) {
      String name = null;
      try {
        // Asks for at most one address; the Geocoder throws IllegalArgumentException for
        // coordinates out of range, and that case falls through to the web lookup.
        List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
        // getMaxAddressLineIndex is -1 when the address has no lines, so such an address leaves
        // name null.
        if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0) {
          name = addresses.get(0).getAddressLine(0);
        }
      } catch (IOException | IllegalArgumentException ignored) {
      }

      // The web API is asked only when the device Geocoder gave no name.
      if (name == null) {
        try {
          String response = getResponse(getMapApiUrl(true) + MAP_GEOCODE_URL
              + "latlng=" + latitude + "," + longitude + "&sensor=false");
          if (response != null) {
            // An empty results array throws JSONException and leaves name null.
            name = new JSONObject(response).getJSONArray("results").getJSONObject(0).getString("formatted_address");
          }
        } catch (IOException | JSONException ignored) {
        }
      }
      return name;
    }

    @Override protected void onPostExecute(String name) {
      // An empty string is treated like null, so both end in onGeocodeFail.
      if (name != null && !name.isEmpty()) {
        locationPresenter.onSuccessfulGeocode(name);
      } else {
        locationPresenter.onGeocodeFail();
      }
    }
  }

  /**
   * Fetches a static map of the point into the files directory, then sends it as a LOCATION
   * message: the snapshot is the attachment uploaded for the recipient, and the body carries the
   * place name and coordinates.
   */
  private class SendLocationAsync extends AsyncTask<Void, Void, File> {

    private String jid;
    private String profileName;
    private String place;
    private String latitude;
    private String longitude;

    private SendLocationAsync(String jid, String profileName, String place, String latitude, String longitude) {
      this.jid = jid;
      this.profileName = profileName;
      this.place = place;
      this.latitude = latitude;
      this.longitude = longitude;
    }

    @Override protected File doInBackground(Void... params) {
      // The name carries the current time in milliseconds, so each send gets a new file.
      File file = new File(context.getFilesDir(), "location_" + System.currentTimeMillis() + ".png");
      try {
        String center = latitude + "," + longitude;
        // The same center string places both the map center and the marker, so the pin sits in the
        // middle of a 400x300 image at zoom 15; the key comes from the map_api_key string
        // resource.
        String url = getMapApiUrl(true) + Constants.MAP_SNAPSHOT_URL
            + "center=" + center + "&zoom=15&size=400x300"
            + "&markers=" + URLEncoder.encode(center, "UTF-8")
            + "&key=" + URLEncoder.encode(context.getString(R.string.map_api_key), "UTF-8");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
          connection.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
          connection.setReadTimeout(Constants.SOCKET_TIMEOUT);
          if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            // A non-200 reply gives null, which onPostExecute turns into onSendMessageFailed.
            return null;
          }
          InputStream inputStream = connection.getInputStream();
          // Commons IO creates or overwrites the file and copies the whole body into it.
          FileUtils.copyInputStreamToFile(inputStream, file);
        } finally {
          connection.disconnect();
        }
      } catch (IOException e) {
        // An IOException from the connection or from the copy also returns null.
        return null;
      }
      return file;
    }

    @Override protected void onPostExecute(File file) {
      if (file == null) {
        locationPresenter.onSendMessageFailed();
        return;
      }

      LocationMessage locationMessage = new LocationMessage();
      locationMessage.setPlace(place);
      locationMessage.setLatitude(latitude);
      locationMessage.setLongitude(longitude);

      CheersMessage cheersMessage = new CheersMessage();
      cheersMessage.setTo(jid);
      cheersMessage.setProfileName(profileName);
      cheersMessage.setMessageType(MessageType.LOCATION);
      // The body is the LocationMessage as JSON, holding the place, latitude and longitude strings
      // as they were received.
      cheersMessage.setBody(new Gson().toJson(locationMessage));
      // The URI points at the saved snapshot, and its file name becomes the attachment name.
      cheersMessage.setUri(Uri.parse("file://" + file.getAbsolutePath()));
      cheersMessage.setAttachmentName(file.getName());

      // The send task uses the chat held by the ChatProvider singleton.
      SendMessageAsync task = new SendMessageAsync(context, ChatProvider.getInstance().getChat(), new SendMessageListener() {
        @Override public void sendMessageSuccess() {
        }

        /**
         * Comes after the screen has closed; the message row shows the failed status.
         */
        @Override public void sendMessageError() {
        }

        @Override public void persistSuccess(Conversation conversation) {
          // Success is reported to the presenter once the message is persisted, not once it is
          // sent.
          locationPresenter.onSendMessageSuccess();

          ConversationProvider conversationProvider = ConversationProvider.getInstance();
          // The conversation is added to the shared list and the change is broadcast before the
          // background update runs.
          conversationProvider.getConversationList().add(conversation);
          conversationProvider.broadcastConversationThreadUpdateEvent();

          UpdateConversationsAsync updateConversationsAsync = new UpdateConversationsAsync(context);
          try {
            // A refused update task is ignored, since the message is already persisted.
            updateConversationsAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, conversation);
          } catch (RejectedExecutionException e) {
          }
        }

        @Override public void persistError() {
          // Persisting failed, so the presenter is told that the send failed.
          locationPresenter.onSendMessageFailed();
        }
      });

      try {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cheersMessage);
      } catch (RejectedExecutionException e) {
        // A refused send task is reported the same way as a failed snapshot download.
        locationPresenter.onSendMessageFailed();
      }
    }
  }
}
