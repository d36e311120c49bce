/*
 * Turns each BaseUser in the shared contact list into a row with the profile name, a profile photo
 * sized to the overlay frame and a suggested-contact flag. Rows are recycled through a view holder
 * stored as the view tag. Photos come from BitmapCache when they are cached; otherwise PhotoView
 * loads them with a no-picture placeholder.
 */
package com.norlavio.android.messaging.contacts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.services.s3.AmazonS3Client;
import com.norlavio.android.R;
import com.norlavio.android.handlers.photo.PhotoView;
import com.norlavio.android.models.api.BaseUser;
import com.norlavio.android.utils.BitmapCache;
import com.norlavio.android.utils.StringHelper;

import java.util.List;

public class ContactsAdapter extends BaseAdapter {
    /**
     * This is the same list object as the activity's contactList and is not copied, so the count
     * and positions follow the activity's sorting and additions.
     */
    private List<BaseUser> contactList;
    private Activity context;
    private LayoutInflater layoutInflater = null;
    private AmazonS3Client amazonS3Client;


    public ContactsAdapter(Activity context, List<BaseUser> contacts, AmazonS3Client amazonS3Client) {
        this.context = context;
        this.contactList = contacts;
        this.amazonS3Client = amazonS3Client;
        this.layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return contactList.size();
    }

    @Override
    public Object getItem(int position) {
        return contactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids change whenever the list is re-sorted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        BaseUser baseUser = contactList.get(position);

        ContactsViewHolder viewHolder;

        // A new row is inflated and its child views are looked up once; recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.item_contacts, null);
            viewHolder = new ContactsViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ContactsViewHolder) view.getTag();
        }

        viewHolder.profileName.setText(StringHelper.convertToUTF8(baseUser.getProfileName()));
        // The photo takes the overlay drawable's intrinsic size so the picture fits the frame; for
        // example, a 96x96 overlay sets the photo to 96 by 96.
        int imageHeight = viewHolder.profileOverlay.getDrawable().getIntrinsicHeight();
        int imageWidth = viewHolder.profileOverlay.getDrawable().getIntrinsicWidth();
        viewHolder.profileImage.setTag(baseUser.getUserName());
        viewHolder.profileImage.getLayoutParams().height = imageHeight;
        viewHolder.profileImage.getLayoutParams().width = imageWidth;
        Bitmap bitmap;

        BitmapCache bitmapCache = BitmapCache.getInstance();

        if (bitmapCache.isBitmapCached(baseUser.getUserName())) {
            bitmap = bitmapCache.getBitmapFromCache(baseUser.getUserName());
            viewHolder.profileImage.setImageBitmap(bitmap);
        } else {
            viewHolder.profileImage.setImageURL(baseUser.getUserName(), this.amazonS3Client, true, this.context.getResources().getDrawable(R.drawable.small_frame_no_picture));
        }

        // Both branches set visibility because a recycled row may still show the flag from a
        // previous suggested contact.
        if(baseUser.isSuggestedContact()) {
            viewHolder.suggestedFlag.setVisibility(View.VISIBLE);
        } else {
            viewHolder.suggestedFlag.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Holds the four child views of a row so getView does not search the layout each time it
     * rebinds a recycled row.
     */
    private class ContactsViewHolder {
        public PhotoView profileImage;
        public TextView profileName;
        public ImageView profileOverlay;
        public ImageView suggestedFlag;


        public ContactsViewHolder(View base) {
            this.profileImage = (PhotoView) base.findViewById(R.id.profilePhoto);
            this.profileOverlay = (ImageView) base.findViewById(R.id.profileOverlay);
            this.profileName = (TextView) base.findViewById(R.id.profileName);
            this.suggestedFlag = (ImageView) base.findViewById(R.id.suggestedFlag);
        }
    }

}
