/*
 * Produces a video thumbnail for a message attachment in the background and shows it in an image
 * view that has a progress bar beside it. It shares BitmapCache with the photo attachment loader.
 * onPreExecute shows the sent-video placeholder and spinner. doInBackground checks the cache under
 * the key, otherwise asks the platform for a thumbnail of the video file, and caches any result.
 * onPostExecute shows the thumbnail or an error drawable and hides the spinner, unless isLoading
 * keeps the placeholder up.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norlavio.android.R;
import com.norlavio.android.utils.BitmapCache;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * AsyncTask to initiate async work for retrieving video message attachments
 * such as video thumbnails
 */
public class LoadVideoThumbnailAsync extends AsyncTask<String, Void, Bitmap> {

    private Context context;
    /**
     * Weak so the task does not keep a detached view alive; each use checks get() for null.
     */
    private WeakReference<ImageView> imageViewReference;
    private WeakReference<ProgressBar> progressReference;
    /**
     * When true, the result is never shown and the placeholder and spinner stay visible.
     */
    private boolean isLoading;
    /**
     * Cache key; null skips both the cache lookup and the cache store.
     */
    private String attachmentKey;

    public LoadVideoThumbnailAsync(Context context,
                                   ImageView imageView,
                                   ProgressBar progressBar,
                                   boolean isLoading,
                                   String attachmentKey) {
        this.context = context;
        imageViewReference = new WeakReference<>(imageView);
        progressReference = new WeakReference<>(progressBar);
        this.isLoading = isLoading;
        this.attachmentKey = attachmentKey;
    }

    @Override
    protected void onPreExecute() {
        if (imageViewReference != null && imageViewReference.get() != null) {
            imageViewReference.get().setImageDrawable(context.getResources().getDrawable(R.drawable.sentvideo_placeholder));
        }
        if (progressReference != null && progressReference.get() != null) {
            progressReference.get().setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // A plain file path, passed straight to ThumbnailUtils rather than as a Uri.
        String path = params[0];
        BitmapCache bitmapCache = BitmapCache.getInstance();
        Bitmap bitmap = null;
        // See if this key was already cached
        if (attachmentKey != null) {
            bitmap = bitmapCache.getBitmapFromCache(attachmentKey);
        }
        if (bitmap == null) {
            // Asks for the platform's MINI_KIND thumbnail size; null comes back when the file
            // cannot be read as a video, which later leads to the error drawable.
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        // Add thumbnail to cache
        if (attachmentKey != null && bitmap != null) {
            // A cache hit is written back under the same key; a failing store is ignored.
            try {
                bitmapCache.addBitmapToCache(attachmentKey, bitmap);
            } catch (IOException e) {
                // Do nothing
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (isLoading) {
            if (imageViewReference != null && imageViewReference.get() != null) {
                imageViewReference.get().setImageDrawable(context.getResources().getDrawable(R.drawable.sentvideo_placeholder));
            }
            if (progressReference != null && progressReference.get() != null) {
                progressReference.get().setVisibility(View.VISIBLE);
            }
        } else {
            if (imageViewReference != null && imageViewReference.get() != null) {
                if (bitmap != null) {
                    imageViewReference.get().setImageBitmap(bitmap);
                } else {
                    // Shown when neither the cache nor the thumbnail call produced a bitmap.
                    imageViewReference.get().setImageDrawable(context.getResources().getDrawable(R.drawable.sendfileerror_placeholder));
                }
            }
            if (progressReference != null && progressReference.get() != null) {
                progressReference.get().setVisibility(View.GONE);
            }
        }
    }
}
