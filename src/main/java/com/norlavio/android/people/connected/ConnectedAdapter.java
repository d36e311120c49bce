/*
 * Shows contacts in an Android list, sorted by profile name ignoring case, with a letter header
 * above the first contact of each initial, a fast-scroll index and a prefix filter. The
 * constructor and notifyDataSetChanged sort the full list in place, then rebuild the section
 * tables from the filtered list. getView reads those tables through getItemViewType to decide
 * which rows show a header. The filter builds a new list of matches under a lock on the adapter
 * and publishes it, and that publish re-sorts the full list and rebuilds the index. Profile photos
 * come from a shared bitmap cache, or are loaded through the S3 client when one is set.
 */
package com.norlavio.android.people.connected;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.amazonaws.services.s3.AmazonS3Client;
import com.norlavio.android.R;
import com.norlavio.android.handlers.photo.PhotoView;
import com.norlavio.android.models.ConnectionStatus;
import com.norlavio.android.models.PresenceStatus;
import com.norlavio.android.models.api.BaseUser;
import com.norlavio.android.utils.BitmapCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ConnectedAdapter extends BaseAdapter implements Filterable, SectionIndexer {

	/**
	 * getViewTypeCount reports two types, so these ids must stay within 0 and 1.
	 */
	public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_ITEM = 1;
	
	private LayoutInflater layoutInflater = null;
	/**
	 * Sorted in place; until a filter publishes, filteredList is this same object, so sorting
	 * reorders both.
	 */
	private List<BaseUser> contactsList;
	private List<BaseUser> filteredList;
	
	private AmazonS3Client amazonS3Client;
	private Activity context;
	
	/**
	 * Maps an upper-cased first letter to the first filtered position with that letter;
	 * headerPositions holds the same positions in ascending order.
	 */
	private HashMap<String, Integer> alphaIndexer;
	private String[] sections;
	private ArrayList<Integer> headerPositions;

	/**
	 * Drops any active filter, but nothing is sorted or re-indexed until notifyDataSetChanged
	 * runs.
	 */
	public void setContactsList(List<BaseUser> list)
	{
		this.contactsList = list;
		this.filteredList = list;
	}
	
	public void setAmazonS3Client(AmazonS3Client amazonS3Client) {
		this.amazonS3Client = amazonS3Client;
	}

	/**
	 * Sorts the caller's list in place, so every profile name must be non-null; the index is then
	 * built from that same list.
	 */
	public ConnectedAdapter(Activity context, List<BaseUser> contactsList, AmazonS3Client client) {
		this.context = context;
		this.contactsList = contactsList;
		this.filteredList = contactsList;
		this.amazonS3Client = client;

		layoutInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
        Comparator<BaseUser> nameComparator = new Comparator<BaseUser>() {

			@Override
			public int compare(BaseUser lhs, BaseUser rhs) {
				return lhs.getProfileName().compareToIgnoreCase(rhs.getProfileName());
			}
        	
        };

        
        Collections.sort(contactsList, nameComparator);

		initializeSectionIndexer();
	}
	
	@Override
	public int getCount() {
		return filteredList.size();
	}

	@Override
	public BaseUser getItem(int pos) {
		return filteredList.get(pos);
	}

	/**
	 * Ids are plain positions, so they change whenever a filter or sort reorders rows.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		
		Comparator<BaseUser> nameComparator = new Comparator<BaseUser>() {

			@Override
			public int compare(BaseUser lhs, BaseUser rhs) {
				return lhs.getProfileName().compareToIgnoreCase(rhs.getProfileName());
			}
        	
        };

        
        // performFiltering takes the same lock, so a background filter never iterates while the
        // list is being reordered.
        synchronized (this) {
            Collections.sort(contactsList, nameComparator);
        }

		// Rebuilt from filteredList before observers are told, so rows laid out afterwards see
		// matching header positions.
		initializeSectionIndexer();
		
		super.notifyDataSetChanged();
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ContactsViewHolder viewHolder;

		View row = convertView;
		
		BaseUser p = filteredList.get(position);
		if (convertView == null) {
			row=layoutInflater.inflate(R.layout.item_connected, null);
            viewHolder = new ContactsViewHolder(row);
            row.setTag(viewHolder);
		} else
			viewHolder= (ContactsViewHolder) row.getTag();

		
		viewHolder.profileName.setText(p.getProfileName());

		// The photo is sized to the overlay drawable so the frame and picture line up.
		int height = viewHolder.profileOverlay.getDrawable().getIntrinsicHeight();
		int width = viewHolder.profileOverlay.getDrawable().getIntrinsicWidth();
		
		viewHolder.profileImage.setTag(p.getUserName());
		viewHolder.profileImage.getLayoutParams().height = height;
		viewHolder.profileImage.getLayoutParams().width = width;
		
		String splitString = p.getProfileName();
        // Header rows show the upper-cased first letter of the name; every other row hides its
        // section bar.
        if (this.getItemViewType(position) == VIEW_TYPE_HEADER) {
			this.setSection(viewHolder.textSection ,splitString);
        } else {
        	viewHolder.listSection.setVisibility(View.GONE);
        }

		// Rows are recycled, so status views are reset to the offline look before any presence is
		// applied.
		viewHolder.profileStatus.setVisibility(View.GONE);
		viewHolder.statusIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.offline_indicator));
		
		// A last-active time of -1, or a null connection status, keeps the offline look; online
		// and away hide the text, and any other presence shows the status text beside the offline
		// indicator.
		if (p.getLastActiveTime() != -1) {
			ConnectionStatus status = p.getConnectionStatus();
			if (status != null) {
				if (status.getPresence().equals(PresenceStatus.ONLINE)) {
					viewHolder.profileStatus.setVisibility(View.GONE);
					viewHolder.profileStatus.setText("");
					viewHolder.statusIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.online_indicator));
				}
				else if (status.getPresence().equals(PresenceStatus.AWAY)) {
					viewHolder.profileStatus.setVisibility(View.GONE);
					viewHolder.profileStatus.setText("");
					viewHolder.statusIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.away_indicator));
				}
				else {
					viewHolder.profileStatus.setVisibility(View.VISIBLE);
					viewHolder.profileStatus.setText(status.getStatus());
					viewHolder.statusIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.offline_indicator));
				}
					
			}
		}
		else {
			viewHolder.profileStatus.setVisibility(View.GONE);
			viewHolder.statusIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.offline_indicator));
		}
		
		// The cache is keyed by user name; on a miss with no S3 client set, the image view is not
		// updated.
		BitmapCache cache = BitmapCache.getInstance();
		
		if (cache.isBitmapCached(p.getUserName())) {
			Bitmap bm = cache.getBitmapFromCache(p.getUserName());
			viewHolder.profileImage.setImageBitmap(bm);
		}
		else {
			if (amazonS3Client != null)
				viewHolder.profileImage.setImageURL(p.getUserName(), amazonS3Client, true, context.getResources().getDrawable(R.drawable.small_frame_no_picture));
		}
		
		return (row);
	}

	
	/**
	 * Looks up each child view once per inflated row; getView stores it as the row's tag.
	 */
	private class ContactsViewHolder
	{
		public PhotoView profileImage;
		public ImageView profileOverlay;
		public TextView profileName;
		public TextView profileStatus;
		public ImageView statusIndicator;
		public LinearLayout listSection;
		public TextView textSection;
		
		public ContactsViewHolder(View base)
		{
			this.listSection = (LinearLayout)base.findViewById(R.id.section);
			this.textSection = (TextView)base.findViewById(R.id.sectiontext);
			this.profileImage = (PhotoView)base.findViewById(R.id.profilePhoto);
			this.profileOverlay = (ImageView)base.findViewById(R.id.profileOverlay);
			this.profileName = (TextView)base.findViewById(R.id.profileName);
			this.profileStatus = (TextView)base.findViewById(R.id.profileStatus);
			this.statusIndicator = (ImageView)base.findViewById(R.id.statusIndicator);
		}
	}
	
	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			 
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Replaces the shown list, and notifyDataSetChanged then re-sorts the full list
				// and rebuilds headers for the new matches.
				filteredList = (List<BaseUser>) results.values;
				notifyDataSetChanged();
			}
			 
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				List<BaseUser> FilteredArrList = new ArrayList<BaseUser>();
				// Case-insensitive prefix match, e.g. "an" keeps "Anna" and "ANDY" but not "Joan";
				// an empty constraint keeps everyone. Matches keep the full list's sorted order.
				CharSequence seq = constraint.toString().toLowerCase();
				// perform search
				synchronized (ConnectedAdapter.this) {
					for (BaseUser c : contactsList) {
						if (c.getProfileName().toLowerCase().startsWith(seq.toString()))
							FilteredArrList.add(c);
					}
				}
				results.count = FilteredArrList.size();
				results.values = FilteredArrList;
				return results;
			}
		};
		return filter;
	}
	
	@Override
    public int getItemViewType(int position) {
        // Position 0 is a header whenever the list has rows, since the first row always starts a
        // section.
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        }
        for(int i : headerPositions){
            if (position == i) return VIEW_TYPE_HEADER;
        }
        return VIEW_TYPE_ITEM;
    }

	@Override
    public int getViewTypeCount() {
        return 2;
    }

	@Override
	public int getPositionForSection(int sectionIndex) {
        // An index at or past the section count maps to position 0; alphaIndexer has one key per
        // entry of sections.
        return sectionIndex >= alphaIndexer.size() ? 0 : alphaIndexer.get(sections[sectionIndex]);
	}

	@Override
	public int getSectionForPosition(int pos) {
		BaseUser user = this.getItem(pos);
		// sections are stored upper-cased
		String sectionName = user.getProfileName().length() > 0 ? user.getProfileName().substring(0, 1).toUpperCase() : "";

		// Linear search; a letter not found falls back to section 0.
		for (int i = 0; i < sections.length; i++) {
			if (sections[i].equals(sectionName)) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public Object[] getSections() {
        // returns sections used by the fast scroller
        return sections;
	}


    /**
     * Example: filtered names "adam", "Alice", "Bob" give A at 0 and B at 2, header positions 0
     * and 2, and sections A and B. Only the first position of each letter is recorded.
     */
    private void initializeSectionIndexer(){
		alphaIndexer = new HashMap<String, Integer>();
        headerPositions = new ArrayList<Integer>();

        for (int i = 0; i < filteredList.size(); i++) {
                String currentProfileName = filteredList.get(i).getProfileName();
                String sectionName = currentProfileName.length() > 0 ? currentProfileName.substring(0, 1) : "";
                sectionName = sectionName.toUpperCase();
                if(!alphaIndexer.containsKey(sectionName)){
                        alphaIndexer.put(sectionName, i);
                        headerPositions.add(i);
                }
        }

        Set<String> sectionLetters = alphaIndexer.keySet();

        // create a list from the set to sort
        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);

        // Natural string order; keys are already upper-cased, so case does not split letters.
        Collections.sort(sectionList);

        sections = new String[sectionList.size()];

        for (int i = 0; i < sectionList.size(); i++) {
            sections[i] = sectionList.get(i);
        }
}
    
    private void setSection(TextView v, String label) {
        // Shows only the upper-cased first character, or nothing for an empty name.
        v.setText(label.length() > 0 ? label.toUpperCase().substring(0, 1) : "");
   }
}
