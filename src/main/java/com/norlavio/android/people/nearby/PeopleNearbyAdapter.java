/*
 * Feeds a grid of nearby users, in which each cell shows a square profile photo a third of the
 * screen wide plus distance, connected, birthday and wallet markers. Cells are recycled through a
 * view holder stored as the view's tag. The photo view's own tag records which username that cell
 * currently shows. A photo comes from the shared BitmapCache by username when present. Otherwise
 * PhotoView is asked to load it through the S3 client, showing a loader drawable meanwhile. The
 * justLoaded field and the photo tag together decide whether a cell's photo is bound again.
 */
package com.norlavio.android.people.nearby;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazonaws.services.s3.AmazonS3Client;
import com.norlavio.android.R;
import com.norlavio.android.handlers.photo.PhotoView;
import com.norlavio.android.models.UserData;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.BitmapCache;
import com.norlavio.android.utils.data.UserProfileProvider;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PeopleNearbyAdapter extends BaseAdapter {

    private final String TAG = PeopleNearbyAdapter.class.getName();

    private LayoutInflater layoutInflater = null;
    private List<UserData> userDataList;
    /**
     * Used for the inflater, the window manager and the loader drawable.
     */
    private Activity context;
    /**
     * Handed to PhotoView on a cache miss; replacing it affects only photos bound afterward.
     */
    private AmazonS3Client amazonS3Client;

    private Set<String> forLoading;
    /**
     * Username of the most recent cell whose photo was bound.
     */
    private String justLoaded;


    public PeopleNearbyAdapter(Activity context, List<UserData> userDataList, AmazonS3Client amazonS3Client) {
        this.context = context;
        this.userDataList = userDataList;
        this.amazonS3Client = amazonS3Client;
        this.layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        forLoading = new HashSet<String>();
        justLoaded = "";
    }

    /**
     * Setting a name other than the next cell's user makes that cell's photo bind again.
     */
    public void setJustLoaded(String justLoaded) {
        this.justLoaded = justLoaded;
    }

    public void setAmazonS3Client(AmazonS3Client amazonS3Client) {
        this.amazonS3Client = amazonS3Client;
    }

    @Override
    public int getCount() {
        return userDataList.size();
    }

    @Override
    public UserData getItem(int position) {
        return userDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids shift whenever the list changes.
        return position;
    }


    /**
     * InflateParams is suppressed because rows are inflated with a null parent, so the layout's
     * root layout_ attributes are not applied.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View base = convertView;
        NearbyViewHolder holder;
        final UserData userData = userDataList.get(position);

        // Only newly inflated cells run the holder's findViewById and size setup; recycled cells
        // take the holder back from the tag.
        if (convertView == null) {
            base = layoutInflater.inflate(R.layout.item_people_grid, null);
            holder = new NearbyViewHolder(base);
            base.setTag(holder);
            holder.profileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            holder = (NearbyViewHolder) base.getTag();
        }

        if (userData != null) {
            base.setVisibility(View.VISIBLE);

            if (!forLoading.contains(userData.getUserName())) {
                forLoading.add(userData.getUserName());
            }
            // A photo is skipped only when the previous bind was for this same user and this
            // cell's photo is already tagged with them. Example: binding user A twice in a row
            // into the same cell skips the second load, while binding A into a recycled cell
            // tagged B loads A.
            if (!justLoaded.equals(userData.getUserName())) {
                justLoaded = userData.getUserName();
                // The tag is set before loading so later binds can tell which user this cell
                // shows.
                holder.profileImage.setTag(userData.getUserName());

                BitmapCache bitmapCache = BitmapCache.getInstance();
                // A cache hit shows the bitmap at once; a miss passes username, S3 client and the
                // loader drawable to setImageURL.
                Bitmap retrievedBitmap = bitmapCache.getBitmapFromMemCache(userData.getUserName());
                if (retrievedBitmap != null) {
                    holder.profileImage.setImageBitmap(retrievedBitmap);
                } else {
                    holder.profileImage.setImageURL(userData.getUserName(), amazonS3Client, true, context.getResources().getDrawable(R.drawable.nearby_loader));
                }
            } else /* Just loaded same person, reset their tags if not already set */
            if (holder.profileImage.getTag() == null) {
                justLoaded = userData.getUserName();
                holder.profileImage.setTag(userData.getUserName());

                BitmapCache bitmapCache = BitmapCache.getInstance();
                Bitmap retrievedBitmap = bitmapCache.getBitmapFromMemCache(userData.getUserName());
                if (retrievedBitmap != null) {
                    holder.profileImage.setImageBitmap(retrievedBitmap);
                } else {
                    holder.profileImage.setImageURL(userData.getUserName(), amazonS3Client, true, context.getResources().getDrawable(R.drawable.nearby_loader));
                }

            } else if (!holder.profileImage.getTag().equals(userData.getUserName())) {
                justLoaded = userData.getUserName();
                holder.profileImage.setTag(userData.getUserName());

                BitmapCache bitmapCache = BitmapCache.getInstance();
                Bitmap retrievedBitmap = bitmapCache.getBitmapFromMemCache(userData.getUserName());
                if (retrievedBitmap != null) {
                    holder.profileImage.setImageBitmap(retrievedBitmap);
                } else {
                    holder.profileImage.setImageURL(userData.getUserName(), amazonS3Client, true, context.getResources().getDrawable(R.drawable.nearby_loader));
                }
            }

            // The viewer's own profile, read here only to decide whether distance may be shown.
            final UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();

            showDistanceIfPossible(holder, userProfile, userData);

            showConnectedIconIfPossible(holder, userData);

            showBirthdayIconIfPossible(holder, userData);

            showWalletIconIfPossible(holder, userData);

        } else {

            // A null entry at position 0 stays visible; others are collapsed with GONE. Either
            // way, the recycled view's old contents are left unchanged.
            if (position != 0) {
                base.setVisibility(View.GONE);
            }
        }

        return base;
    }

    private void showDistanceIfPossible(NearbyViewHolder holder, UserProfile userProfile, UserData userData) {
        // Distance is shown only when the viewer's search permission is exactly "Everyone" and the
        // distance is not negative. INVISIBLE, unlike GONE, still reserves the space.
        if (userProfile.getSearchPermission().equals("Everyone")
                && userData.getDistance() >= 0) {
            holder.distanceText.setVisibility(View.VISIBLE);
            holder.distanceText.setText(convertDistanceForDisplay(userData.getDistance()));
            holder.layoutNearbyDetails.setVisibility(View.VISIBLE);
        } else {
            holder.distanceText.setVisibility(View.INVISIBLE);
            holder.layoutNearbyDetails.setVisibility(View.INVISIBLE);
        }
    }

    private void showConnectedIconIfPossible(NearbyViewHolder holder, UserData userData) {
        if (userData.isConnected()) {
            holder.connectedFlag.setVisibility(View.VISIBLE);
        } else {
            holder.connectedFlag.setVisibility(View.GONE);
        }
    }

    private void showBirthdayIconIfPossible(NearbyViewHolder holder, UserData userData) {
        // The flag needs both isShowBirthday and isBirthday; any other combination hides it.
        if (userData.isShowBirthday()) {
            if (userData.isBirthday()) {
                holder.birthdayFlag.setVisibility(View.VISIBLE);
            } else {
                holder.birthdayFlag.setVisibility(View.GONE);
            }
        } else {
            holder.birthdayFlag.setVisibility(View.GONE);
        }
    }

    private void showWalletIconIfPossible(NearbyViewHolder holder, UserData userData) {
        try {
            // The three listed status names hide the flag, and any other name shows it. A null
            // status or null name throws here and lands in the catch, which hides it.
            String active = userData.getWalletStatusId().getName();
            if (active.equals("Inactive")) {
                holder.walletFlag.setVisibility(View.GONE);
            } else if (active.equals("Pending Activation Level 1")) {
                holder.walletFlag.setVisibility(View.GONE);
            } else if (active.equals("Blocked")) {
                holder.walletFlag.setVisibility(View.GONE);
            } else {
                holder.walletFlag.setVisibility(View.VISIBLE);
            }
        } catch (NullPointerException ex) {
            holder.walletFlag.setVisibility(View.GONE);
        }
    }

    private String convertDistanceForDisplay(double distance) {

        String userDistance = "";
        // Values are metres. Below 50 gives "< 50m". From 50 to under 1000 rounds to whole metres,
        // e.g. 437.6 gives "438m", though 999.6 gives "1000m". Above that, whole km are rounded,
        // so 1499 gives "1km" and 1500 gives "2km".
        if (distance < 50) {
            userDistance = "< 50m";
        } else if ((distance >= 50) && (distance < 1000)) {
            userDistance = Math.round(distance) + "m";
        } else {
            // convert to kms
            userDistance = (Math.round(distance / 1000)) + "km";
        }
        return userDistance;
    }

    /**
     * Inner and non-static so it can reach the adapter's context for the screen size.
     */
    private class NearbyViewHolder {

        public PhotoView profileImage;
        public TextView distanceText;
        public ImageView connectedFlag;
        public ImageView birthdayFlag;
        public ImageView walletFlag;
        public LinearLayout layoutNearbyDetails;

        public NearbyViewHolder(View base) {

            layoutNearbyDetails = (LinearLayout) base.findViewById(R.id.layoutNearbyDetails);

            profileImage = (PhotoView) base.findViewById(R.id.profilePhoto);
            distanceText = (TextView) base.findViewById(R.id.distanceText);
            birthdayFlag = (ImageView) base.findViewById(R.id.birthdayFlag);
            connectedFlag = (ImageView) base.findViewById(R.id.connectedFlag);
            walletFlag = (ImageView) base.findViewById(R.id.walletFlag);

            // Size comes from the whole display width with integer division, e.g. 1080 px gives
            // 360 px cells.
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;

            // Three photos per row of the screen width
            profileImage.getLayoutParams().height = (width / 3);
            profileImage.getLayoutParams().width = (width / 3);
        }
    }
}
