/*
 * Decodes an image from a local file path on a background thread and shows it in an ImageButton or
 * ImageView on the UI thread. Each constructor sets one weak reference and leaves the other null,
 * so onPostExecute updates only the view the task was built with. The weak references let the view
 * be collected if it goes away before decoding finishes; in that case the bitmap is simply
 * dropped.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.norlavio.android.utils.BitmapLoader;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class LoadBitmapAsync extends AsyncTask<String, Void, Bitmap> {
    private final WeakReference<ImageButton> imageButtonReference;
    private final WeakReference<ImageView> imageViewReference;

    private Context context;


    public LoadBitmapAsync(Context context, ImageButton imageButton) {
        this.context = context;
        this.imageButtonReference = new WeakReference<ImageButton>(imageButton);
        this.imageViewReference = null;
    }

    public LoadBitmapAsync(Context context, ImageView imageView) {
        this.context = context;
        this.imageButtonReference = null;
        this.imageViewReference = new WeakReference<ImageView>(imageView);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // The file path is the first execute argument.
        String localFilepath = params[0];
        Bitmap bitmap = null;

        try {
            // An IOException is swallowed and leaves bitmap null, which onPostExecute treats as
            // nothing to show.
            bitmap = BitmapLoader.getImage(this.context, localFilepath);
        }
        catch (IOException e) {
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (this.imageButtonReference != null && bitmap != null) {
            // get() returns null once the view has been collected, so it is checked before use.
            if (this.imageButtonReference.get() != null) {
                ImageButton imageButton = this.imageButtonReference.get();
                imageButton.setImageBitmap(bitmap);
            }
        }

        // Only one of the two references is non-null, so at most one view is updated.
        if (this.imageViewReference != null && bitmap != null) {
            if (this.imageViewReference.get() != null) {
                ImageView imageButton = this.imageViewReference.get();
                imageButton.setImageBitmap(bitmap);
            }
        }
    }
}
