/*
 * Shows the current user's KYC photos in a swipeable pager. onCreate reads the cached profile and
 * builds the bucket name, plus a prefix from the user name. It then asks a
 * DisplayProfilePresenterImpl to download the photos and binds an ImagePagerAdapter to
 * profilePicList. The adapter holds that same list object and builds one ImageView for each bitmap
 * in it. A Flurry analytics session starts in onStart and ends in onStop.
 */
package com.norlavio.android.home.myaccount;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.R;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.people.details.DisplayProfilePresenter;
import com.norlavio.android.people.details.DisplayProfilePresenterImpl;
import com.norlavio.android.people.details.DisplayProfileView;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

public class PersonalIdActivity extends BaseActivity implements DisplayProfileView {
    /**
     * Created in onCreate with this activity as its view.
     */
    DisplayProfilePresenter displayProfilePresenter;

    // ui components
    private ViewPager profilePicPager;

    // adapters
    private PagerAdapter profilePicPagerAdapter;

    // models
    private List<Bitmap> profilePicList;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button acts like the back button; the call still falls through to the
        // superclass.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_id);

        // initialise models
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();

        displayProfilePresenter = new DisplayProfilePresenterImpl(this);
        profilePicList = new ArrayList<>();

        // initialise ui components
        profilePicPager = (ViewPager) findViewById(R.id.profilePicPager);

        // download the KYC photos of the user
        String bucketName = StringHelper.getBucketName();
        // This needs a cached profile: the user name is read here without a null check.
        String prefix = StringHelper.getKYCPrefix(userProfile.getUserName());

        // Receives the application context rather than the activity.
        displayProfilePresenter.downloadS3Photos(getApplicationContext(), userProfile.getUserName(), bucketName, prefix);

        // initialise adapters
        profilePicPagerAdapter = new ImagePagerAdapter(getApplicationContext(), profilePicList);
        profilePicPager.setAdapter(profilePicPagerAdapter);
    }

    @Override
    public void setActivityTitle() {

    }

    @Override
    public void initControls() {

    }

    @Override
    public void destroyControls() {

    }

    @Override
    public void initButtonTexts() {

    }

    @Override
    public void initProfilePager() {

    }

    @Override
    public void loadInitialProfile(String userName) {

    }

    @Override
    public void initFieldValues() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void setButtonConnectionRequest() {

    }

    @Override
    public void setButtonConnectionRequest(String jid) {

    }

    @Override
    public void setButtonDisconnect() {

    }

    @Override
    public void setButtonDisconnect(String jid) {

    }

    @Override
    public void setButtonConnectionSent() {

    }

    @Override
    public void setButtonConnectionSent(String jid) {

    }

    @Override
    public void addImageToProfilePicList(Bitmap bitmap) {

    }

    @Override
    public void updateProfilePicList(List<Bitmap> profilePicList) {

    }

    @Override
    public void addCurrentProfilePicToList(Bitmap bitmap) {

    }

    /***
     * Adapter to load the pager
     */
    private class ImagePagerAdapter extends PagerAdapter {
        /**
         * Holds the same list object as the activity, not a copy, so the page count follows
         * changes made to that list.
         */
        Context context;
        List<Bitmap> profilePicList;

        private ImagePagerAdapter(Context context, List<Bitmap> profilePicList) {
            this.context = context;
            this.profilePicList = profilePicList;
        }

        @Override
        public int getCount() {
            return profilePicList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key is the ImageView that instantiateItem returned, so a view matches
            // only its own page.
            return view == ((ImageView) object);
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            // Each page fills the pager, and the bitmap is cropped to cover it.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            ImageView profilePic = new ImageView(context);
            profilePic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            profilePic.setLayoutParams(params);

            // position runs from 0 to getCount() minus 1, so get stays in range as long as the
            // list has not shrunk.
            profilePic.setImageBitmap(profilePicList.get(position));

            ((ViewPager) viewGroup).addView(profilePic, 0);

            // The returned view becomes the key that isViewFromObject and destroyItem receive.
            return profilePic;
        }

        /**
         * Removes the same ImageView that instantiateItem created for this position.
         */
        @Override
        public void destroyItem(ViewGroup viewGroup, int position, Object object) {
            ((ViewPager) viewGroup).removeView((ImageView) object);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Ties the analytics session to the time this activity is visible; onStop ends it.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
