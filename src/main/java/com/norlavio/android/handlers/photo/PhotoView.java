package com.norlavio.android.handlers.photo;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Profile photo view for lists and headers: loads like RoundedPhotoView, through the same
 * manager, pools and caches, but draws the photo unclipped (list rows lay their own frame over
 * it).
 */
public class PhotoView extends RoundedPhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isRounded() {
        return false;
    }
}
