/*
 * Synchronises gift categories and gifts between the server and the local cache through a chain of
 * asynchronous tasks. doInBackground reads the stored categories from the database. onPostExecute
 * then posts a categories request, merges unseen categories by name, hands the names to
 * GiftProvider, persists the merged set and posts a gifts request for all of them. The gifts
 * response runs three tasks in turn, each started from the previous one's onPostExecute: add and
 * download new gifts, delete gifts the server no longer lists, and re-download gifts with too few
 * cached frames. The "gift_loaded" preference is set true once a gifts response parses, and false
 * when a step scheduled after that cannot be queued.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.norlavio.android.aws.utils.AWSConstants;
import com.norlavio.android.aws.utils.AuthenticationUtils;
import com.norlavio.android.handlers.gift.GiftDownloadManager;
import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.login.PostRequestListener;
import com.norlavio.android.models.Density;
import com.norlavio.android.models.api.BaseRequest;
import com.norlavio.android.models.api.JsonRequest;
import com.norlavio.android.models.api.gift.CheersGift;
import com.norlavio.android.models.api.gift.CheersGiftCategory;
import com.norlavio.android.models.api.gift.CheersGiftRequest;
import com.norlavio.android.models.api.gift.GiftCategoryResponse;
import com.norlavio.android.models.api.gift.GiftResponse;
import com.norlavio.android.utils.AppLocationManager;
import com.norlavio.android.utils.AsyncTaskListener;
import com.norlavio.android.utils.DatabaseHelper;
import com.norlavio.android.utils.data.GiftProvider;
import com.norlavio.android.utils.data.SharedPreferencesProvider;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

/**
 * The Boolean result is an error flag. True means the stored categories could not be read, and
 * onPostExecute then only notifies the listener instead of contacting the server.
 */
public class CheckGiftsAsync extends AsyncTask<Void,Void,Boolean> {

    private final String TAG = CheckGiftsAsync.class.getName();

    private Context context;

    /**
     * Category names already known, used to decide by name whether a server category is new. This
     * same set object is later handed to GiftProvider.
     */
    private HashSet<String> cheersGiftCategoryNamesSet;
    /**
     * Filled from the database in doInBackground and extended with new server categories in the
     * response callback. It must therefore be read only after this task's background step has
     * finished.
     */
    private HashSet<CheersGiftCategory> cheersGiftCategorySet;

    /**
     * Optional; only the two-argument constructor sets it. It is told of a database read failure
     * or a null categories response, and never of success.
     */
    private DatabaseTransactionListener databaseTransactionListener;

    public CheckGiftsAsync(Context context) {
        this.context = context;
    }

    public CheckGiftsAsync(Context context, DatabaseTransactionListener databaseTransactionListener) {
        this.context = context;
        this.databaseTransactionListener = databaseTransactionListener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        boolean error = false;

        DatabaseHelper databaseHelper = new DatabaseHelper(context);

        if (databaseHelper != null) {
            cheersGiftCategoryNamesSet = new HashSet<>();
            try {
                // Any exception here, including one from iterating a null result, is caught and
                // becomes the error flag.
                cheersGiftCategorySet = databaseHelper.getGiftCategories();

                for (CheersGiftCategory cheersGiftCategory : cheersGiftCategorySet) {
                    cheersGiftCategoryNamesSet.add(cheersGiftCategory.getCategoryName());
                }

            } catch (Exception ex) {
                error = true;
            }
            // Reached whether or not the read threw, because the catch does not return early, so
            // the database is closed in both cases.
            databaseHelper.closeDB();
        } else {
            error = true;
        }

        return error;
    }

    @Override
    protected void onPostExecute(Boolean error) {
        // Runs on the main thread after the read. Without a base request nothing is sent and no
        // listener is called.
        if (!error) {
            BaseRequest baseRequest = BaseRequest.generateRequest();
            if (baseRequest != null) {

                JsonRequest jsonRequest = JsonRequest.generateGiftCategoriesRequest(baseRequest);

                PostRequestAsync postRequestAsync = new PostRequestAsync(context, new PostRequestListener() {
                    @Override
                    public void onRequestSuccess(String responseString) {
                        if (responseString != null) {
                            Gson gson = new Gson();

                            GiftCategoryResponse giftCategoryResponse;
                            try {
                                giftCategoryResponse = gson.fromJson(responseString, GiftCategoryResponse.class);
                            } catch (Exception ex) {
                                giftCategoryResponse = null;
                            }
                            // Current response category list
                            List<CheersGiftCategory> cheersGiftCategoryResponseList = giftCategoryResponse != null ? giftCategoryResponse.getCheersGiftCategories() : null;

                            // A non-null body that fails to parse, has no category list or has an
                            // empty one ends here silently. No categories are stored, no gifts are
                            // requested and the listener is not called.
                            if (cheersGiftCategoryResponseList != null && !cheersGiftCategoryResponseList.isEmpty()) {

                                // If the category is not contained within the local static set, we add it. But we are assuming that,
                                // any pre-existing category (even in the response) will be the same category in the local set.
                                for (CheersGiftCategory cheersGiftCategory : cheersGiftCategoryResponseList) {

                                    // Example: local names {A, B} and response {B, C} leave the
                                    // names as {A, B, C}. Only the C object is added to the
                                    // category set, so B keeps its stored object.
                                    if (!cheersGiftCategoryNamesSet.contains(cheersGiftCategory.getCategoryName())) {
                                        cheersGiftCategoryNamesSet.add(cheersGiftCategory.getCategoryName());

                                        cheersGiftCategorySet.add(cheersGiftCategory);
                                    }
                                }

                                // Persisting and the gifts request are started independently. The
                                // gifts request carries the merged set at once and does not wait
                                // for the categories to be written.
                                GiftProvider.getInstance().setCheersGiftCategorySet(cheersGiftCategoryNamesSet);
                                persistGiftCategories(cheersGiftCategorySet);
                                getGifts(cheersGiftCategorySet);
                            }
                        } else {
                            // Only a null response body reaches the listener from this callback.
                            if (databaseTransactionListener != null) {
                                databaseTransactionListener.onTransactionError();
                            }
                        }
                    }

                    @Override
                    public void onRequestFailure() {

                    }

                });

                try {
                    // If the pool rejects the task, the request is never sent and nothing is
                    // reported.
                    postRequestAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);
                } catch (RejectedExecutionException ree) {
                    // Swallow ree
                }
            }
        } else {
            if (databaseTransactionListener != null) {
                databaseTransactionListener.onTransactionError();
            }
        }
    }

    /**
     * Hands the categories to a separate task as a list built from the set. A rejected submission
     * is dropped, so the categories are simply not written this time.
     */
    private void persistGiftCategories(Set<CheersGiftCategory> cheersGiftCategorySet) {

        List<CheersGiftCategory> cheersGiftCategoryList = new ArrayList<>();

        for (CheersGiftCategory cheersGiftCategory : cheersGiftCategorySet) {
            cheersGiftCategoryList.add(cheersGiftCategory);
        }

        PersistGiftCategoriesAsync persistGiftCategoriesAsync = new PersistGiftCategoriesAsync(context);

        try {
            persistGiftCategoriesAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cheersGiftCategoryList);
        } catch (RejectedExecutionException ree) {
            // Swallow ree.
        }
    }

    /**
     * Sends one gifts request covering every category in the merged set, tagged with the current
     * country code, and routes a response to onGetGiftsSuccess. Without a base request nothing is
     * sent.
     */
    private void getGifts(Set<CheersGiftCategory> cheersGiftCategorySet) {

        BaseRequest baseRequest = BaseRequest.generateRequest();

        if (baseRequest != null) {
            List<CheersGiftCategory> cheersGiftCategoryList = new ArrayList<>();

            for (CheersGiftCategory cheersGiftCategory : cheersGiftCategorySet) {
                cheersGiftCategoryList.add(cheersGiftCategory);
            }

            String countryCode = AppLocationManager.getInstance().getCountryCode();


            CheersGiftRequest cheersGiftRequest = new CheersGiftRequest(baseRequest, cheersGiftCategoryList, countryCode);

            JsonRequest jsonRequest = JsonRequest.generateGiftsRequest(cheersGiftRequest);

            PostRequestAsync postRequestAsync = new PostRequestAsync(context, new PostRequestListener() {
                @Override
                public void onRequestSuccess(String responseString) {
                    onGetGiftsSuccess(responseString);
                }

                @Override
                public void onRequestFailure() {

                }
            });

            try {
                postRequestAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);
            } catch (RejectedExecutionException ree) {
                // Swallow ree
            }
        }
    }

    /**
     * A malformed body, or one that Gson parses to null (as it does an empty string), throws
     * inside the try and leaves the marker untouched.
     */
    private void onGetGiftsSuccess(String responseString) {
        if (responseString != null) {

            Gson gson = new Gson();

            try {
                GiftResponse giftResponse = gson.fromJson(responseString, GiftResponse.class);

                // With a null gift list no check runs, yet the marker is still set true. When the
                // list is present, the marker is set as soon as the first task is queued, not when
                // the downloads finish.
                if (giftResponse.getCheersGifts() != null) {
                    checkForNewGifts(giftResponse);
                }

                // Set the marker
                setGiftMarker(true);
            } catch (Exception ex) {
                // Swallow ex. Invalid response.
            }
        }
    }

    /**
     * Starts the first step of the chain. The check tasks and the S3 listings share one rejection
     * rule: the marker is set false when the pool refuses them.
     */
    private void checkForNewGifts(GiftResponse giftResponse) {
        CheckForNewGiftsAsync checkForNewGiftsAsync = new CheckForNewGiftsAsync();

        try {
            checkForNewGiftsAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, giftResponse);
        } catch (RejectedExecutionException ree) {
            setGiftMarker(false);
        }
    }

    private void checkForDeletedGifts(HashSet<CheersGift> cheersGifts) {
        CheckForDeletedGiftsAsync checkForDeletedGiftsAsync = new CheckForDeletedGiftsAsync();

        try {
            checkForDeletedGiftsAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cheersGifts);
        } catch (RejectedExecutionException ree) {
            setGiftMarker(false);
        }
    }

    private void checkForMissingAssets(HashSet<CheersGift> cheersGifts) {
        CheckForMissingAssetsAsync checkForMissingAssetsAsync = new CheckForMissingAssetsAsync();

        try {
            checkForMissingAssetsAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cheersGifts);
        } catch (RejectedExecutionException ree) {
            setGiftMarker(false);
        }
    }

    /**
     * Lists the objects under the prefix on a pool thread, then downloads each one for the given
     * gift.
     */
    private void loadS3Objects(Context context, String bucketName, String prefix, CheersGift cheersGift) {

        LoadS3ObjectsAsync loadS3ObjectsAsync = new LoadS3ObjectsAsync(context, cheersGift);

        try {
            String[] params = {bucketName, prefix};
            loadS3ObjectsAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } catch (RejectedExecutionException ree) {
            setGiftMarker(false);
        }
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * later call in the same run overrides an earlier value.
     */
    private void setGiftMarker(boolean value) {
        SharedPreferences sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("gift_loaded", value);
        editor.apply();
    }

    /**
     * Takes the parsed response and returns every gift it lists, new or already known. That set
     * becomes the reference for the deletion check.
     */
    private class CheckForNewGiftsAsync extends AsyncTask<GiftResponse, Void, HashSet<CheersGift>> {

        @Override
        protected HashSet<CheersGift> doInBackground(GiftResponse... giftResponses) {

            GiftResponse giftResponse = giftResponses[0];

            // Read once per run; decides which asset folder the downloads come from.
            Density density = Density.getDensity(context.getResources().getDisplayMetrics().density);
            HashSet<CheersGift> cheersGifts = new HashSet<>();

            for (CheersGift cheersGift : giftResponse.getCheersGifts()) {
                // A gift counts as new only when GiftProvider's set does not contain it, so
                // CheersGift equality decides what is persisted and downloaded.
                if (!GiftProvider.getInstance().getCheersGiftSet().contains(cheersGift)) {

                    // The doNotTouch flag should remain false in this case.

                    cheersGift.setDoNotTouch(false);

                    // Persist the new gift.
                    PersistGiftAsync persistGiftAsync = new PersistGiftAsync(context);
                    try {
                        persistGiftAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cheersGift);
                    } catch (RejectedExecutionException ree) {
                        // Swallow ree.
                    }

                    // Download the gift files; densities from xxxhdpi up use the xxhdpi assets.
                    String categoryName = cheersGift.getCheersGiftCategory().getCategoryName();
                    String prefix;

                    // Example: category "Love", file name "heart" and a density named "hdpi" give
                    // "Love/android/hdpi/heart/". Any density at or above XXXHDPI gives
                    // "Love/android/xxhdpi/heart/".
                    if (density.getDensity() >= Density.XXXHDPI.getDensity()) {
                        prefix = categoryName + "/android/xxhdpi/" + cheersGift.getFileName() + "/";
                    } else {
                        prefix = categoryName + "/android/" + density.getName() + "/" + cheersGift.getFileName() + "/";
                    }

                    loadS3Objects(context, AWSConstants.GIFTS_BUCKET_NAME, prefix, cheersGift);

                    // Added to the set without waiting for the downloads to complete.

                    GiftProvider.getInstance().addGiftToSet(cheersGift);
                }

                // Known gifts are added too, so the returned set mirrors the whole response.
                cheersGifts.add(cheersGift);
            }

            return cheersGifts;
        }

        @Override
        protected void onPostExecute(HashSet<CheersGift> cheersGifts) {
            checkForDeletedGifts(cheersGifts);
        }
    }

    /**
     * Removes from GiftProvider, and deletes from storage, every cached gift the response no
     * longer lists unless it is flagged do-not-touch. It then passes the response set on.
     */
    private class CheckForDeletedGiftsAsync extends AsyncTask<HashSet<CheersGift>, Void, HashSet<CheersGift>> {

        @Override
        protected HashSet<CheersGift> doInBackground(HashSet<CheersGift>... giftSets) {
            HashSet<CheersGift> cheersGifts = giftSets[0];
            // Current static set
            HashSet<CheersGift> currentGiftSet = GiftProvider.getInstance().getCheersGiftSet();
            // Looping over a copied array lets removeGiftFromSet change the live set mid-loop.
            // Iterating the HashSet itself while removing would throw
            // ConcurrentModificationException.
            CheersGift[] currentGiftArray = currentGiftSet.toArray(new CheersGift[currentGiftSet.size()]);

            for (int i = 0; i < currentGiftArray.length; i++) {
                CheersGift cheersGift = currentGiftArray[i];

                // Example: cached {g1, g2, g3} and response {g1, g2} delete g3, unless g3 is
                // do-not-touch. Gifts added by the previous step are in the response, so they
                // stay.
                if (!cheersGifts.contains(cheersGift)) {

                    // Gifts flagged as do-not-touch are kept.
                    if (cheersGift.isDoNotTouch()) {
                        continue;
                    }

                    // Persist the gift delete.
                    PersistGiftDeleteAsync persistGiftDeleteAsync = new PersistGiftDeleteAsync(context);
                    try {
                        persistGiftDeleteAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cheersGift);
                    } catch (RejectedExecutionException ree) {
                        // Swallow ree.
                    }

                    // Removed from the set without waiting for the delete to complete.

                    GiftProvider.getInstance().removeGiftFromSet(cheersGift);
                }
            }

            return cheersGifts;
        }

        @Override
        protected void onPostExecute(HashSet<CheersGift> cheersGifts) {
            checkForMissingAssets(cheersGifts);
        }
    }

    /**
     * Last step of the chain. It checks every gift still in GiftProvider's set, including ones
     * just added, and overrides no onPostExecute, so nothing follows it.
     */
    private class CheckForMissingAssetsAsync extends AsyncTask<HashSet<CheersGift>, Void, HashSet<CheersGift>> {

        @Override
        protected HashSet<CheersGift> doInBackground(HashSet<CheersGift>... giftSets) {
            HashSet<CheersGift> cheersGifts = giftSets[0];
            // Current static set
            HashSet<CheersGift> currentGiftSet = GiftProvider.getInstance().getCheersGiftSet();
            CheersGift[] currentGiftArray = currentGiftSet.toArray(new CheersGift[currentGiftSet.size()]);

            Density density = Density.getDensity(context.getResources().getDisplayMetrics().density);

            for (int i = 0; i < currentGiftArray.length; i++) {
                CheersGift cheersGift = currentGiftArray[i];

                // Download the gift files again if fewer frames are cached than the gift declares.

                int numberOfFrames = cheersGift.getNumberOfFiles();
                // Example: a gift declaring 12 files with 8 cached frames is fetched again from
                // its folder; with 12 cached it is skipped.
                int cachedNumberOfFrames = cheersGift.getFrames().size();

                if (numberOfFrames > cachedNumberOfFrames) {
                    String categoryName = cheersGift.getCheersGiftCategory().getCategoryName();
                    String prefix;

                    // Same folder rule as for new gifts.
                    if (density.getDensity() >= Density.XXXHDPI.getDensity()) {
                        prefix = categoryName + "/android/xxhdpi/" + cheersGift.getFileName() + "/";
                    } else {
                        prefix = categoryName + "/android/" + density.getName() + "/" + cheersGift.getFileName() + "/";
                    }

                    loadS3Objects(context, AWSConstants.GIFTS_BUCKET_NAME, prefix, cheersGift);
                }
            }

            return cheersGifts;
        }
    }

    /**
     * Lists the keys under the bucket and prefix in the background. Then, on the main thread, it
     * starts one download per key for its gift, reusing the same S3 client.
     */
    private class LoadS3ObjectsAsync extends AsyncTask<String, Void, List<String>> {

        private Context context;
        /**
         * Set when creating the client or listing throws, and it then blocks every download.
         */
        private boolean error;
        private String bucketName, prefix;
        private AmazonS3Client amazonS3Client;
        private CheersGift cheersGift;
        private AsyncTaskListener asyncTaskListener;

        public LoadS3ObjectsAsync(Context context, CheersGift cheersGift) {
            this.context = context;
            this.cheersGift = cheersGift;
            error = false;
        }

        private LoadS3ObjectsAsync(Context context, CheersGift cheersGift, AsyncTaskListener asyncTaskListener) {
            this.context = context;
            this.cheersGift = cheersGift;
            this.asyncTaskListener = asyncTaskListener;
            error = false;
        }

        @Override
        protected List<String> doInBackground(String... params) {

            List<String> keys = new ArrayList<>();

            try {
                this.amazonS3Client = AuthenticationUtils.getS3Client(context);
                this.bucketName = params[0];
                this.prefix = params[1];

                // List the object keys under the prefix, skipping folder entries.
                ObjectListing objectListing = amazonS3Client.listObjects(bucketName, prefix);
                List<S3ObjectSummary> objectSummaryList = objectListing.getObjectSummaries();

                for (S3ObjectSummary os : objectSummaryList) {
                    // Keys ending in "/" are folder placeholders rather than files, so they are
                    // left out.
                    if (!os.getKey().endsWith("/")) {
                        keys.add(os.getKey());
                    }
                }
            } catch (Exception ex) {
                error = true;
            }

            return keys;
        }

        @Override
        protected void onPostExecute(List<String> keys) {

            // A listener hears only about failures; success is not reported.
            if (asyncTaskListener != null) {
                if (error) {
                    asyncTaskListener.onTaskError();
                }
            }

            // Downloads use the gifts bucket constant and the client created in doInBackground. An
            // empty listing starts nothing.
            if (!error && !keys.isEmpty()) {
                for (String key : keys) {
                    GiftDownloadManager.startDownload(context, AWSConstants.GIFTS_BUCKET_NAME, key, cheersGift, amazonS3Client);
                }
            }
        }
    }
}
