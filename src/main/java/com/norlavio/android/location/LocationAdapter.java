/*
 * Binds a list of CompleteLocation objects to item_simple_text rows, showing each description in
 * the row's actionItem text view. A recycled convertView is reused when the list supplies one.
 */
package com.norlavio.android.location;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlavio.android.R;
import com.norlavio.android.models.CompleteLocation;

import java.util.List;

public class LocationAdapter extends BaseAdapter {

  private LayoutInflater layoutInflater;
  private List<CompleteLocation> completeLocations;

  public LocationAdapter(LayoutInflater layoutInflater, List<CompleteLocation> completeLocations) {
    this.layoutInflater = layoutInflater;
    this.completeLocations = completeLocations;
  }

  @Override public int getCount() {
    return completeLocations.size();
  }

  @Override public CompleteLocation getItem(int position) {
    return completeLocations.get(position);
  }

  /**
   * Every item reports id 0, so callers must use the position, not the id, to find an item.
   */
  @Override public long getItemId(int position) {
    return 0;
  }

  /**
   * Inflates only when no recycled view is given; the text is rebound on every call so reused rows
   * show the right description.
   */
  @Override public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = layoutInflater.inflate(R.layout.item_simple_text, parent, false);
    }

    TextView locationName = (TextView) convertView.findViewById(R.id.actionItem);
    locationName.setText(getItem(position).getDescription());
    return convertView;
  }
}
