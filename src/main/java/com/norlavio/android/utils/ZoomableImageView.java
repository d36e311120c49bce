package com.norlavio.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView for full-screen photos: the image starts fitted into the view, can be zoomed with two
 * fingers up to four times and moved with one finger while zoomed. A tap is a click, so an
 * OnClickListener still works.
 */
public class ZoomableImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    // Fits the image into the view; the zoom and move of the user come on top of it
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF imageRect = new RectF();

    private float zoom = 1f;
    private float lastTouchX;
    private float lastTouchY;

    private ScaleGestureDetector scaleGestureDetector;
    private GestureDetector gestureDetector;

    public ZoomableImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);

        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                float factor = newZoom / zoom;
                zoom = newZoom;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    /**
     * A new image starts fitted into the view again.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // One finger moves a zoomed image; two fingers belong to the scale detector
                if (!scaleGestureDetector.isInProgress() && event.getPointerCount() == 1 && zoom > 1f) {
                    zoomMatrix.postTranslate(event.getX() - lastTouchX, event.getY() - lastTouchY);
                    applyMatrix();
                }
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen continues the move from where it is
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastTouchX = event.getX(remaining);
                lastTouchY = event.getY(remaining);
                break;
        }
        return true;
    }

    private void resetZoom() {
        Drawable drawable = getDrawable();
        zoom = 1f;
        zoomMatrix.reset();
        baseMatrix.reset();
        if (drawable != null && getWidth() > 0 && getHeight() > 0) {
            baseMatrix.setRectToRect(
                    new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()),
                    Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /**
     * Keeps the image from leaving gaps: a side smaller than the view is centred, a larger one
     * covers the view edge to edge.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(zoomMatrix);
            imageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(imageRect);

            float dx = 0;
            float dy = 0;
            if (imageRect.width() <= getWidth()) {
                dx = (getWidth() - imageRect.width()) / 2 - imageRect.left;
            } else if (imageRect.left > 0) {
                dx = -imageRect.left;
            } else if (imageRect.right < getWidth()) {
                dx = getWidth() - imageRect.right;
            }
            if (imageRect.height() <= getHeight()) {
                dy = (getHeight() - imageRect.height()) / 2 - imageRect.top;
            } else if (imageRect.top > 0) {
                dy = -imageRect.top;
            } else if (imageRect.bottom < getHeight()) {
                dy = getHeight() - imageRect.bottom;
            }
            zoomMatrix.postTranslate(dx, dy);
        }

        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }
}
