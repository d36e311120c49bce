/*
 * Declares the presenter contract: requests the view makes (send, geocode, suggestions, nearby
 * places), paired with callbacks invoked when each finishes. Search results arrive through the
 * inherited OnLocationSearchListener.
 */
package com.norlavio.android.location;

import com.norlavio.android.location.search.OnLocationSearchListener;

import java.util.ArrayList;
import java.util.HashMap;

public interface LocationPresenter extends OnLocationSearchListener {

  void sendMessage(String toJid, String profileName, String message, String lat, String lon);
  void onSendMessageSuccess();
  void onSendMessageFailed();

  void loadGeocodedName(double latitude, double longitude);
  void onSuccessfulGeocode(String message);
  void onGeocodeFail();

  void loadSuggestions(String key, String query);

  void loadNearbyPlaces(String apiKey, double lat, double lon);
  void displayNearbyPlaces(ArrayList<HashMap<String,String>> nearbyPlaces);
}
