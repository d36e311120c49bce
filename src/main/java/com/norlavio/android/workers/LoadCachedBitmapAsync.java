/*
 * Decodes image bytes on a background thread, stores the result in the shared BitmapCache under a
 * caller-given key, and sets it on an ImageView on the UI thread. The constructor chooses a
 * full-size decode, a thumbnail, or a thumbnail scaled to a fixed size, and doInBackground follows
 * that choice. The view is held by a weak reference. Any failure yields null, so the view is left
 * untouched.
 */
package com.norlavio.android.workers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.norlavio.android.utils.BitmapCache;
import com.norlavio.android.utils.BitmapLoader;

import java.lang.ref.WeakReference;

public class LoadCachedBitmapAsync extends AsyncTask<byte[], Void, Bitmap> {
    private Activity context;
    private String imageKey;
    private final WeakReference<ImageView> imageViewReference;
    /**
     * When true the image is decoded at full size and height and width are ignored. Only the first
     * constructor can set it.
     */
    private boolean noResize;

    /**
     * Zero in either dimension means the thumbnail is used as decoded.
     */
    private int height, width;

    public LoadCachedBitmapAsync(Activity context, String imageKey, ImageView imageView, boolean noResize) {
        this.context = context;
        this.imageKey = imageKey;
        this.imageViewReference = new WeakReference<>(imageView);
        this.noResize = noResize;
        this.height = 0;
        this.width = 0;
    }

    public LoadCachedBitmapAsync(Activity context, String imageKey, ImageView imageView) {
        this.context = context;
        this.imageKey = imageKey;
        this.imageViewReference = new WeakReference<>(imageView);
        this.noResize = false;
        this.height = 0;
        this.width = 0;
    }

    /**
     * Arguments come as height then width, but they are passed to createScaledBitmap as width,
     * height.
     */
    public LoadCachedBitmapAsync(Activity context, String imageKey, ImageView imageView, int height, int width) {
        this.context = context;
        this.imageKey = imageKey;
        this.imageViewReference = new WeakReference<>(imageView);
        this.noResize = false;
        this.height = height;
        this.width = width;
    }
    @Override
    protected Bitmap doInBackground(byte[]... params) {
        Bitmap bitmap = null;

        try {
            BitmapCache bitmapCache = BitmapCache.getInstance();

            if (this.noResize) {
                // The bytes to decode are the first execute argument.
                bitmap = BitmapLoader.getImage(this.context, params[0]);
            }
            else {
                bitmap = BitmapLoader.getThumbnail(this.context, params[0]);

                // Both sizes must be non-zero. For example, height 80 and width 120 scale the
                // thumbnail to 120 wide by 80 high without filtering, while height 0 with width
                // 120 leaves it unscaled.
                if (this.width != 0 && this.height != 0) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, this.width, this.height, false);
                }
            }

            // Caching happens in the background, before the view is set. A throw before this line
            // means nothing is cached under imageKey.
            bitmapCache.addBitmapToCache(this.imageKey, bitmap);
        }
        catch (Exception e) {
            // Any exception, from decoding, scaling or caching, yields null so that onPostExecute
            // does nothing.
            bitmap = null;
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null bitmap means decoding failed; a null view means it was collected before decoding
        // finished.
        if(imageViewReference != null && bitmap != null) {
            final ImageView imageView = imageViewReference.get();
            if(imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
