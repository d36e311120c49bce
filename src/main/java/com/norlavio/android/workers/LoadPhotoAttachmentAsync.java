/*
 * Loads a photo attachment bitmap off the UI thread and shows it in an image view that has a
 * progress bar beside it. onPreExecute puts the sent-photo placeholder in place and shows the
 * spinner. doInBackground tries the shared BitmapCache under the key, then a rotated thumbnail of
 * the file, then a plain decode, and stores any result under the key. onPostExecute shows the
 * bitmap or an error drawable and hides the spinner, unless the task was built with isLoading set.
 * Both views are held weakly, so a view collected while the task runs is simply skipped.
 */
package com.norlavio.android.workers;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norlavio.android.R;
import com.norlavio.android.utils.BitmapCache;
import com.norlavio.android.utils.BitmapLoader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * AsyncTask to initiate async work for retrieving message attachments
 * such as profile thumbnails or local photos
 */
public class LoadPhotoAttachmentAsync extends AsyncTask<String, Void, Bitmap> {

    private Context context;
    /**
     * Weak so the task does not keep a detached view alive; every use checks get() for null first.
     */
    private WeakReference<ImageView> imageViewReference;
    private WeakReference<ProgressBar> progressReference;
    /**
     * When true, onPostExecute keeps the placeholder and spinner up and never shows the loaded
     * bitmap, though the bitmap is still cached.
     */
    private boolean isLoading;
    /**
     * Cache key; null turns off both the cache lookup and the cache store.
     */
    private String attachmentKey;

    public LoadPhotoAttachmentAsync(Context context,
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
            imageViewReference.get().setImageDrawable(context.getResources().getDrawable(R.drawable.sentphoto_placeholder));
        }
        if (progressReference != null && progressReference.get() != null) {
            progressReference.get().setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // Only the first execute argument is read, so the task must be started with at least one
        // path.
        String path = params[0];
        Bitmap bitmap = loadBitmap(path, attachmentKey);
        // Add bitmap to cache
        if (attachmentKey != null && bitmap != null) {
            // A bitmap that came from the cache is stored again under the same key; a failing
            // store is ignored and the bitmap is still returned.
            try {
                BitmapCache bitmapCache = BitmapCache.getInstance();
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
                imageViewReference.get().setImageDrawable(context.getResources().getDrawable(R.drawable.sentphoto_placeholder));
            }
            if (progressReference != null && progressReference.get() != null) {
                progressReference.get().setVisibility(View.VISIBLE);
            }
        } else {
            if (imageViewReference != null && imageViewReference.get() != null) {
                // A null result from every loading route shows the error drawable rather than
                // leaving the placeholder up.
                if (bitmap != null) {
                    imageViewReference.get().setImageBitmap(bitmap);
                } else {
                    imageViewReference.get().setImageDrawable(context.getResources().getDrawable(R.drawable.sendfileerror_placeholder));
                }
            }
            if (progressReference != null && progressReference.get() != null) {
                progressReference.get().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tries three sources in order and stops at the first non-null bitmap: the cache under
     * attachmentKey, the rotated thumbnail, then a full decode of the file. Returns null when all
     * fail, and the listed exceptions never leave this method.
     */
    private Bitmap loadBitmap(String path, String attachmentKey) {
        Bitmap bitmap = null;
        // See if this bitmap was already cached earlier
        if (attachmentKey != null) {
            BitmapCache bitmapCache = BitmapCache.getInstance();
            bitmap = bitmapCache.getBitmapFromCache(attachmentKey);
        }
        // Continue to check and create a new bitmap
        if (bitmap == null) {
            Uri uriPath = Uri.parse("file://" + path);
            // Auto rotate if we can
            try {
                bitmap = BitmapLoader.getRotatedProfileThumbnail(context, uriPath);
            } catch (IOException e) {
                // Do nothing
            }
            // If our auto-rotator failed or is unable to create thumbnail, we fallback to default
            if (bitmap == null) {
                ContentResolver cr = context.getContentResolver();
                // Stays null if the open fails, and decodeStream then returns null for the null
                // stream.
                InputStream in = null;
                try {
                    in = cr.openInputStream(uriPath);
                } catch (Exception e) {
                    // Do nothing
                }
                try {
                    // Null options decode at full size with the default configuration.
                    bitmap = BitmapFactory.decodeStream(in, null, null);
                } catch (Exception priorExceptionBmp) {
                    // Do nothing
                } catch (Throwable throwable) {
                    // Reached for errors such as OutOfMemoryError, because Exception is caught
                    // first; the result is dropped and a garbage collection is requested.
                    bitmap = null;
                    System.gc();
                } finally {
                    // The stream is closed on every path out of the decode.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            // Do nothing
                        }
                    }
                }
            }
        }
        return bitmap;
    }
}
