/*
 * Shows one row per payment method with its title, subtitle and logo, and loads logos in the
 * background. getView inflates a row or reuses a recycled one, fills it, and takes the logo from
 * the shared BitmapCache when present. On a miss, LoadImageBitmapAsync first tries a bundled
 * asset, and if that fails starts a DownloadImagesFromS3Task whose result comes back through the
 * AsyncTaskListener callbacks. Each ImageView's tag holds the key of the method its row currently
 * shows, and every path that sets a bitmap checks that tag first, because a row may be recycled
 * before its load finishes.
 */
package com.norlavio.android.wallet.transfer;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavio.android.aws.utils.AWSConstants;
import com.norlavio.android.R;
import com.norlavio.android.models.PaymentMethod;
import com.norlavio.android.models.S3ProfilePic;
import com.norlavio.android.utils.AsyncTaskListener;
import com.norlavio.android.utils.BitmapCache;
import com.norlavio.android.utils.BitmapLoader;
import com.norlavio.android.workers.DownloadImagesFromS3Task;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class PaymentMethodSelectionAdapter extends BaseAdapter {

    private static final String TAG = PaymentMethodSelectionAdapter.class.getSimpleName();

    private Context context;
    /**
     * Stored as given rather than copied; getCount, getItem and getView read this same list on
     * every call.
     */
    private List<PaymentMethod> paymentMethods;


    public PaymentMethodSelectionAdapter(Context context, List<PaymentMethod> paymentMethods) {
        this.context = context;
        this.paymentMethods = paymentMethods;
    }

    @Override
    public int getCount() {
        return paymentMethods.size();
    }

    @Override
    public PaymentMethod getItem(int position) {
        return paymentMethods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when ListView passes one; inflating with attachToRoot false
        // applies the parent's layout params but leaves attaching the row to ListView.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_payment_method_selection, parent, false);

        PaymentMethod paymentMethod = paymentMethods.get(position);

        TextView title = (TextView) convertView.findViewById(R.id.paymentMethodItemTextViewTitle);
        title.setText(paymentMethod.getPaymentMethod());

        TextView subtitle = (TextView) convertView.findViewById(R.id.paymentMethodItemTextViewSubtitle);
        subtitle.setText(paymentMethod.getSubtitle());

        ImageView imageViewLogo = (ImageView) convertView.findViewById(R.id.imageViewPaymentMethodIcon);
        // The key may be null; viewStillShowsKey treats a null key as matching only a null tag.
        String key = paymentMethod.getLogoKey();
        // On a cache hit the logo is set right away. On a miss it is loaded in the background and
        // set into this row's ImageView when ready, if the row still shows the same key.
        imageViewLogo.setTag(key);
        Bitmap logo = BitmapCache.getInstance().getBitmapFromCache(key);
        boolean logoNotInBitmapCache = logo == null;
        if (logoNotInBitmapCache) {
            // Clears the previous method's logo from a recycled row so it is not shown while the
            // new one loads.
            imageViewLogo.setImageDrawable(null);
            retrieveLogo(imageViewLogo, key);
        } else {
            imageViewLogo.setImageBitmap(logo);
        }

        return convertView;
    }

    /**
     * Each cache miss starts its own task, so a row redrawn before its load ends starts another
     * one. If the pool refuses the task, the logo stays empty until the row is drawn again.
     */
    private void retrieveLogo(ImageView imageViewLogo, String key) {
        LoadImageBitmapAsync task = new LoadImageBitmapAsync(imageViewLogo, key);
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException e) {
        }
    }

    /**
     * Does both loading steps: doInBackground tries the assets, and as the listener of the
     * download task it also receives the downloaded images. The key is final, so every check
     * compares against the key that was current when the load started.
     */
    private class LoadImageBitmapAsync extends AsyncTask<Void, Void, Bitmap> implements AsyncTaskListener {

        private static final String LOGOS_DIR_ON_ASSETS = "payment_methods/";

        private ImageView imageViewLogo;
        private final String key;

        public LoadImageBitmapAsync(ImageView imageViewLogo, String key) {
            this.imageViewLogo = imageViewLogo;
            this.key = key;
        }

        @Override
        public void onTaskSuccess(Object object) {
            List<S3ProfilePic> s3PhotosList = (List<S3ProfilePic>) object;
            attachS3PhotoToImageView(s3PhotosList);
            addS3PhotoToBitmapCache(s3PhotosList);
        }

        @Override
        public void onTaskSuccess() {}

        @Override
        public void onTaskError() {}

        /**
         * Runs on the UI thread; logo is null whenever the asset was missing, and the download
         * path sets the view itself later.
         */
        @Override
        protected void onPostExecute(Bitmap logo) {
            if (logo != null && viewStillShowsKey()) {
                imageViewLogo.setImageBitmap(logo);
            }
        }

        /**
         * Example: a row first showing method A is recycled for method B, and its tag becomes B's
         * key; when A's load finishes the tag no longer equals A's key, so A's bitmap is dropped.
         */
        private boolean viewStillShowsKey() {
            Object tag = imageViewLogo.getTag();
            return key == null ? tag == null : key.equals(tag);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap logo;
            logo = loadLogoFromAssets();

            boolean notInAssets = logo == null;
            if (notInAssets) {
                // the downloaded logo is set later in onTaskSuccess
                downloadLogoFromS3();
                logo = null;
            }

            return logo;
        }

        /**
         * Each decoded image replaces the previous one, so if several images arrive the last that
         * decodes stays shown.
         */
        private void attachS3PhotoToImageView(List<S3ProfilePic> s3PhotosList) {
            for (S3ProfilePic s3Photo : s3PhotosList) {
                Bitmap logo = BitmapLoader.getProfileThumbnail(context, s3Photo.getImageByte());
                if (logo != null && viewStillShowsKey()) {
                    imageViewLogo.setImageBitmap(logo);
                }
            }
        }

        /**
         * Every image is decoded again here and cached under the same key, so a later image
         * overwrites an earlier entry.
         */
        private void addS3PhotoToBitmapCache(List<S3ProfilePic> s3PhotosList) {
            for (S3ProfilePic s3Photo : s3PhotosList) {
                try {
                    Bitmap logo = BitmapLoader.getProfileThumbnail(context, s3Photo.getImageByte());
                    if (logo != null) {
                        BitmapCache.getInstance().addBitmapToCache(key, logo);
                    }
                } catch (IOException e) {
                }
            }
        }

        private Bitmap loadLogoFromAssets() {
            // The key is used verbatim as the file name, e.g. key "visa.png" opens
            // "payment_methods/visa.png".
            String filePath = LOGOS_DIR_ON_ASSETS + key;
            AssetManager assetManager = context.getAssets();
            Bitmap bitmap = null;
            try {
                InputStream inputStream = assetManager.open(filePath);
                // A missing file throws and is caught, leaving null; an undecodable file also
                // gives null from decodeStream.
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            } catch (IOException e) {
            }
            return bitmap;
        }

        private void downloadLogoFromS3() {
            String bucketName = AWSConstants.FILES_BUCKET_NAME;
            // Bucket name and prefix are the task's two arguments; the result comes back as a list
            // in onTaskSuccess(Object).
            String prefix = "paymentMethod/android/drawable-hdpi/" + key;
            DownloadImagesFromS3Task task = new DownloadImagesFromS3Task(context, this);
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bucketName, prefix);
            } catch (RejectedExecutionException e) {
            }
        }
    }
}
