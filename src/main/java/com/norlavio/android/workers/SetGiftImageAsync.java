/*
 * Loads a gift by id from the local database and builds a looping AnimationDrawable from its
 * frames in the background. On the UI thread it sets that drawable on an ImageView and starts it.
 * The error field carries the outcome from doInBackground to onPostExecute, which calls the
 * listener's onTaskSuccess or onTaskError. The database helper is closed after the lookup whether
 * or not the lookup failed.
 */
package com.norlavio.android.workers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.norlavio.android.models.api.gift.CheersGift;
import com.norlavio.android.models.api.gift.CheersGiftFrame;
import com.norlavio.android.utils.AsyncTaskListener;
import com.norlavio.android.utils.BitmapLoader;
import com.norlavio.android.utils.DatabaseHelper;

import java.lang.ref.WeakReference;
import java.util.List;

public class SetGiftImageAsync extends AsyncTask<Long,Void,AnimationDrawable> {
    private Activity context;
    /**
     * Held weakly so the pending task does not keep the view alive. If the view is gone by
     * onPostExecute, success is still reported but nothing is drawn.
     */
    private WeakReference<ImageView> imageViewWeakReference;
    /**
     * Set on the worker thread and read in onPostExecute; AsyncTask runs onPostExecute after
     * doInBackground has returned.
     */
    private boolean error;
    private AsyncTaskListener asyncTaskListener;

    public SetGiftImageAsync(Activity context, ImageView contentImage,
                             AsyncTaskListener asyncTaskListener){
        this.context = context;
        this.imageViewWeakReference = new WeakReference<>(contentImage);
        this.asyncTaskListener = asyncTaskListener;
    }

    @Override
    protected AnimationDrawable doInBackground(Long... param) {
        long key = param[0];
        DatabaseHelper databaseHelper = new DatabaseHelper(this.context);
        AnimationDrawable animationDrawable = new AnimationDrawable();

        try{
            // A gift that is not found and comes back null fails on getFrames; that exception is
            // caught and reported as an error.
            CheersGift cheersGift = databaseHelper.getGiftById(key);
            animationDrawable = addFrames(this.context,
                    animationDrawable, cheersGift.getFrames(), cheersGift.getDuration());
            animationDrawable.setOneShot(false);
            error = false;
        } catch (Exception e){
            error = true;
        }
        if(databaseHelper != null){
            databaseHelper.closeDB();
        } else{
            error = true;
        }
        // On failure the partly built drawable is dropped and null is returned.
        if(error){
            animationDrawable = null;
        }
        return animationDrawable;
    }

    @Override
    protected void onPostExecute(AnimationDrawable animationDrawable) {
        if(!error){
            if(this.asyncTaskListener != null){
                this.asyncTaskListener.onTaskSuccess();
            }
            if(this.imageViewWeakReference.get() != null){
                final ImageView contentImage = this.imageViewWeakReference.get();
                contentImage.setImageDrawable(animationDrawable);
                // Starting is deferred to a posted runnable so it runs after the view has taken
                // the new drawable. The drawable is read back from the view at that point.
                contentImage.post(new Runnable() {
                    @Override
                    public void run() {
                        AnimationDrawable frameAnimation = (AnimationDrawable) contentImage.getDrawable();
                        try{
                            frameAnimation.start();
                        } catch (NullPointerException e){
                        }
                    }
                });

            }
        } else{
            if(asyncTaskListener != null){
                this.asyncTaskListener.onTaskError();
            }
        }
    }

    /* Adds the frames to the given AnimationDrawable */
    private AnimationDrawable addFrames(Context context, AnimationDrawable animationDrawable,
                                        List<CheersGiftFrame> frames, double duration){
        // Spreads the gift's duration in seconds evenly over its frames. For example, 2.4 s over 8
        // frames gives 2400/8 = 300 ms per frame. A result that truncates to 0 falls back to 300
        // ms. With an empty frame list the loop below adds nothing.
        Double doubleFrameDuration = (1000*duration)/frames.size();
        int frameDuration = doubleFrameDuration.intValue();
        if(frameDuration == 0){
            frameDuration = 300;
        }
        Drawable drawable;
        Bitmap bitmap;
        for(CheersGiftFrame frame : frames){
            // Each frame is decoded from its image buffer, and every frame gets the same duration.
            bitmap = BitmapLoader.getImage(context, frame.getImageBuffer());
            drawable = new BitmapDrawable(context.getResources(), bitmap);
            animationDrawable.addFrame(drawable, frameDuration);
        }
        return animationDrawable;
    }
}
