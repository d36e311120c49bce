/*
 * Lists the screen operations the presenter drives: progress and spinner visibility, the
 * place-name display, the suggestion dropdown, the nearby-places list, map clearing and the
 * outcome of a send. LocationActivity implements it.
 */
package com.norlavio.android.location;

import com.norlavio.android.models.CompleteLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface LocationView {
  void showMessage(String message);
  void showProgress();
  void hideProgress();
  void clearMap();

  void showPlaceName(String geocode);
  void hidePlaceName();

  void populateSuggestions(List<CompleteLocation> completeLocations);
  void showSuccessfulEvent();
  void showFailedEvent();
  void loadCurrentLocation();

  void populateNearbyPlaces(ArrayList<HashMap<String, String>> nearbyPlaces);
  void setNearbyPlacesProgressBarVisible(boolean visible);
  void setNearbyListVisible(boolean visible);
}
