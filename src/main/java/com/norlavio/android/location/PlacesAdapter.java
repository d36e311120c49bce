/*
 * Feeds a list of string maps to a list view, one row per map. getView reuses a recycled row when
 * one is given and inflates item_places only otherwise, then copies the four keyed values into the
 * row's text views. The list is held by reference, so getCount and getItem see later changes to
 * it.
 */
package com.norlavio.android.location;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlavio.android.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of nearby places built by LocationWorkerImpl: name and vicinity are shown, while the
 * latitude and longitude sit in hidden views that LocationActivity reads when a row is tapped.
 */
public class PlacesAdapter extends BaseAdapter {

  /**
   * These keys must match the ones the maps were filled with; a missing key makes get return null
   * for that view.
   */
  public static final String KEY_NAME = "name";
  public static final String KEY_VICINITY = "vicinity";
  public static final String KEY_LATITUDE = "lat";
  public static final String KEY_LONGITUDE = "lng";

  private LayoutInflater layoutInflater;
  private ArrayList<HashMap<String, String>> places;

  public PlacesAdapter(Context context, ArrayList<HashMap<String, String>> places) {
    this.layoutInflater = LayoutInflater.from(context);
    this.places = places;
  }

  @Override public int getCount() {
    return places.size();
  }

  @Override public HashMap<String, String> getItem(int position) {
    return places.get(position);
  }

  @Override public long getItemId(int position) {
    return position;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = layoutInflater.inflate(R.layout.item_places, parent, false);
    }

    // All four views are set on every call, so a recycled row never keeps a previous place's
    // values.
    HashMap<String, String> place = getItem(position);
    ((TextView) convertView.findViewById(R.id.textViewName)).setText(place.get(KEY_NAME));
    ((TextView) convertView.findViewById(R.id.textViewVicinity)).setText(place.get(KEY_VICINITY));
    ((TextView) convertView.findViewById(R.id.textViewLat)).setText(place.get(KEY_LATITUDE));
    ((TextView) convertView.findViewById(R.id.textViewLong)).setText(place.get(KEY_LONGITUDE));
    return convertView;
  }
}
