/*
 * Mediates between LocationView and a LocationWorkerImpl it creates, passing itself to the worker
 * so that completion callbacks return here. Each request sets the view's busy state before
 * delegating, and the matching callback clears it and passes the result on. A send shows progress
 * until success closes the screen or failure shows the error dialog. A nearby search hides the
 * list behind its spinner until results arrive.
 */
package com.norlavio.android.location;

import android.content.Context;

import com.norlavio.android.models.CompleteLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocationPresenterImpl implements LocationPresenter {
  LocationView locationView;
  LocationWorker locationWorker;

  public LocationPresenterImpl(Context context, LocationView locationView) {
    this.locationView = locationView;
    this.locationWorker = new LocationWorkerImpl(context, this);
  }

  /**
   * The progress shown here is hidden only by onSendMessageSuccess or onSendMessageFailed, so the
   * worker must call one of them.
   */
  @Override public void sendMessage(String toJid, String profileName, String message, String lat, String lon) {
    locationView.showProgress();
    locationWorker.sendMessage(toJid, profileName, message, lat, lon);
  }

  @Override public void onSendMessageSuccess() {
    locationView.hideProgress();
    locationView.showSuccessfulEvent();
  }

  @Override public void onSendMessageFailed() {
    locationView.hideProgress();
    locationView.showFailedEvent();
  }

  @Override public void loadGeocodedName(double latitude, double longitude) {
    locationWorker.loadName(latitude, longitude);
  }

  @Override public void onSuccessfulGeocode(String message) {
    locationView.showPlaceName(message);
  }

  @Override public void onGeocodeFail() {
    locationView.hidePlaceName();
  }

  @Override public void loadSuggestions(String key, String query) {
    locationWorker.loadSuggestions(key, query);
  }

  @Override public void loadNearbyPlaces(String apiKey, double lat, double lon) {
    locationView.setNearbyListVisible(false);
    locationView.setNearbyPlacesProgressBarVisible(true);
    locationWorker.loadNearbyPlaces(apiKey, lat, lon);
  }

  /**
   * The map is cleared before the list is filled, so anything drawn for earlier results is
   * removed.
   */
  @Override public void displayNearbyPlaces(ArrayList<HashMap<String, String>> nearbyPlaces) {
    locationView.setNearbyListVisible(true);
    locationView.setNearbyPlacesProgressBarVisible(false);
    locationView.clearMap();
    locationView.populateNearbyPlaces(nearbyPlaces);
  }

  /**
   * Suggestion results also clear the map before the dropdown is refilled.
   */
  @Override public void onLocationRetrieve(List<CompleteLocation> completeLocations) {
    locationView.clearMap();
    locationView.populateSuggestions(completeLocations);
  }
}
