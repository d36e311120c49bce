/*
 * Lists city names for a dropdown-style view and narrows them as the user types. The full list
 * stays untouched while a separate filtered list, at first the same list object, supplies the
 * count, the items and the rows. The filter builds a new list of matches on each pass and swaps it
 * in. Rows reuse recycled views, with the text view cached in a holder stored in the view tag.
 */
package com.norlavio.android.home.shareapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.norlavio.android.R;
import com.norlavio.android.models.api.ResponseObject;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends BaseAdapter implements Filterable {

	private Activity context;

	private List<ResponseObject> cityList;
	/**
	 * Every position handed to this adapter indexes this list, not cityList.
	 */
	private List<ResponseObject> filteredList;

	private LayoutInflater layoutInflater = null;

	public CityAdapter( Activity context, List<ResponseObject> cityList ) {

		this.context = context;

		this.cityList = cityList;
		this.filteredList = cityList;

		layoutInflater = (LayoutInflater) this.context
				.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}

	@Override
	public int getCount() {
		return filteredList.size();
	}

	@Override
	public Object getItem( int i ) {
		return filteredList.get( i );
	}

	@Override
	public long getItemId( int i ) {
		// The id is just the position in the current filtered list, so it changes whenever the
		// filter changes.
		return i;
	}

	@Override
	public View getView( int position, View view, ViewGroup viewGroup ) {

		CityViewHolder cityViewHolder;

		if (view == null) {

			view = layoutInflater.inflate( R.layout.item_simple_text, null );
			cityViewHolder = new CityViewHolder( view );

			view.setTag( cityViewHolder );

		} else {
			cityViewHolder = (CityViewHolder) view.getTag();
		}

		cityViewHolder.actionItem.setText( filteredList.get( position ).getName() );

		return view;
	}

	// ========================================================
	// -------------------- FILTER METHODS --------------------
	
	@SuppressLint("DefaultLocale")
	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults( CharSequence constraint, FilterResults results ) {
				// Replaces the shown list with the matches and redraws; cityList is never changed,
				// so a later, wider prefix can bring names back.
				filteredList = (List<ResponseObject>) results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering( CharSequence constraint ) {

				FilterResults results = new FilterResults();
				List<ResponseObject> FilteredArrayNames = new ArrayList<ResponseObject>();

				// Matching is a case-insensitive prefix test on each name; e.g. "sa" keeps "Salem"
				// and "San Jose" but not "Lisbon". A null constraint leaves the result empty, so
				// no rows are shown.
				if (constraint != null) {
					constraint = constraint.toString()
							.toLowerCase();
					for (int i = 0; i < cityList.size(); i++) {
						if (cityList.get( i )
								.getName()
								.toLowerCase()
								.startsWith( constraint.toString() )) {
							FilteredArrayNames.add( cityList.get( i ) );
						}
					}
				}

				results.count = FilteredArrayNames.size();
				results.values = FilteredArrayNames;
				return results;
			}
		};
		return filter;
	}
	
	// ========================================================
	// ------------------- INNER CLASSES ----------------------

	private class CityViewHolder {

		public TextView actionItem;

		public CityViewHolder( View base ) {
			actionItem = (TextView) base.findViewById( R.id.actionItem );
		}
	}
}
