/*
 * Decodes a thumbnail from a local path off the UI thread, optionally scales it, caches it under
 * the given key, then shows it in an ImageView. The view is held through a weak reference, so a
 * pending task does not keep it alive. If the view has been collected or decoding fails, nothing
 * is shown.
 */
package com.norlavio.android.workers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.norlavio.android.utils.BitmapCache;
import com.norlavio.android.utils.BitmapLoader;

import java.lang.ref.WeakReference;

public class DownloadImagesFromURLTask extends AsyncTask<String, Void, Bitmap> {

    private Activity context;
    private final WeakReference<ImageView> imageViewReference;
    /**
     * True only with the five-argument constructor. The bitmap is then scaled to exactly width by
     * height, ignoring its aspect ratio.
     */
    private boolean customHeight;
    private int height, width;
    private String imageKey;

    public DownloadImagesFromURLTask(Activity context, String imageKey, ImageView imageView) {

        this.context = context;
        this.imageKey = imageKey;
        this.imageViewReference = new WeakReference<ImageView>(imageView);
        this.customHeight = false;
        this.height = 0;
        this.width = 0;
    }

    public DownloadImagesFromURLTask(Activity context, String imageKey, ImageView imageView, int height, int width) {

        this.context = context;
        this.imageKey = imageKey;
        this.imageViewReference = new WeakReference<ImageView>(imageView);
        this.customHeight = true;
        this.height = height;
        this.width = width;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        String imagePath = params[0];
        Bitmap bitmap = null;

        try {

            BitmapCache bitmapCache = BitmapCache.getInstance();
            bitmap = BitmapLoader.getThumbnail(this.context, imagePath);

            if (this.customHeight) {

                // If getThumbnail returned null this call throws, and the catch below turns that
                // into a null result, so nothing is cached or shown.
                bitmap = Bitmap.createScaledBitmap(bitmap, this.width, this.height, false);
            }

            // The bitmap is cached before the view is set, so later lookups for imageKey can reuse
            // it even if the view is already gone.
            bitmapCache.addBitmapToCache(this.imageKey, bitmap);
        }
        catch (Exception ex) {

            bitmap = null;
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {

        if (this.imageViewReference != null && bitmap != null) {

            ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
