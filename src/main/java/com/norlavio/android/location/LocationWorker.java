/*
 * Declares the work the presenter delegates: sending a location message, reverse-geocoding a
 * point, and loading search suggestions and nearby places.
 */
package com.norlavio.android.location;

public interface LocationWorker {
  void sendMessage(String jid, String profileName, String message, String latitude, String longitude);
  void loadName(double latitude, double longitude);
  void loadSuggestions(String key, String query);
  void loadNearbyPlaces(String key, double lat, double lon);
}
