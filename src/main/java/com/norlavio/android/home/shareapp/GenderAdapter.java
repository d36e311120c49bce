/*
 * Supplies gender choices to a spinner, one simple row per item showing its name, and reuses
 * recycled rows through a holder stored in the view tag. It reads straight from the list given to
 * its constructor, with no filtering.
 */
package com.norlavio.android.home.shareapp;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlavio.android.R;
import com.norlavio.android.models.api.ResponseObject;

import java.util.List;

public class GenderAdapter extends BaseAdapter {

	private Activity context;

	private List<ResponseObject> genderList;
	private LayoutInflater layoutInflater = null;

	public GenderAdapter( Activity context, List<ResponseObject> genderList ) {

		this.context = context;

		this.genderList = genderList;

		layoutInflater = (LayoutInflater) this.context
				.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}

	@Override
	public int getCount() {
		return this.genderList.size();
	}

	@Override
	public Object getItem( int i ) {
		return this.genderList.get( i );
	}

	@Override
	public long getItemId( int i ) {
		return i;
	}

	@Override
	public View getView( int position, View view, ViewGroup viewGroup ) {

		GenderViewHolder genderViewHolder;

		// A new row is inflated only when no recycled view is offered; otherwise the holder saved
		// in its tag gives the text view without another lookup.
		if (view == null) {

			view = layoutInflater.inflate( R.layout.spinner_item_simple, null );
			genderViewHolder = new GenderViewHolder( view );

			view.setTag( genderViewHolder );

		} else {
			genderViewHolder = (GenderViewHolder) view.getTag();
		}

		genderViewHolder.actionItem.setText( genderList.get( position ).getName() );

		return view;
	}

	/**
	 * Removes from the caller's own list, since the adapter holds that list rather than a copy;
	 * later items shift down one position, and no observers are notified here.
	 */
	public void removeItem( int position ) {
		genderList.remove( position );
	}

	private class GenderViewHolder {

		public TextView actionItem;

		public GenderViewHolder( View base ) {
			actionItem = (TextView) base.findViewById( R.id.actionItem );
		}
	}
}
