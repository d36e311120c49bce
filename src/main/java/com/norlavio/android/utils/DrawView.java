package com.norlavio.android.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a photo fitted into the view and, while drawing is enabled, lets the user paint an
 * opaque mask over parts of it with a finger. The strokes go into a copy of the photo, which
 * getBitmap returns; the end of every stroke is announced with the "mask_drawn" local broadcast.
 */
public class DrawView extends View {

    // Stroke width as a fraction of the photo's shorter side
    private static final float STROKE_RATIO = 0.06f;

    private final Bitmap bitmap;
    private final Canvas bitmapCanvas;
    private final Paint maskPaint;
    private final Path path = new Path();

    // Maps the photo onto the view (fit centre) and back
    private final Matrix drawMatrix = new Matrix();
    private final Matrix touchMatrix = new Matrix();
    private final float[] point = new float[2];

    private boolean drawEnabled;

    public DrawView(Context context, Bitmap bitmap) {
        super(context);
        // A mutable copy, so the strokes do not reach the caller's bitmap
        this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.bitmapCanvas = new Canvas(this.bitmap);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(Color.BLACK);
        maskPaint.setStyle(Paint.Style.STROKE);
        maskPaint.setStrokeJoin(Paint.Join.ROUND);
        maskPaint.setStrokeCap(Paint.Cap.ROUND);
        maskPaint.setStrokeWidth(Math.min(bitmap.getWidth(), bitmap.getHeight()) * STROKE_RATIO);
    }

    /**
     * @return The photo with the mask strokes drawn so far
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setDrawEnabled(boolean drawEnabled) {
        this.drawEnabled = drawEnabled;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        drawMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        drawMatrix.invert(touchMatrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(bitmap, drawMatrix, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawEnabled) {
            return false;
        }

        // Touch points are turned into photo coordinates, so the mask lands where the finger is
        point[0] = event.getX();
        point[1] = event.getY();
        touchMatrix.mapPoints(point);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(point[0], point[1]);
                // A tap without moving still leaves a dot
                path.lineTo(point[0] + 0.1f, point[1]);
                bitmapCanvas.drawPath(path, maskPaint);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(point[0], point[1]);
                bitmapCanvas.drawPath(path, maskPaint);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(point[0], point[1]);
                bitmapCanvas.drawPath(path, maskPaint);
                path.reset();
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("mask_drawn"));
                break;
            default:
                return false;
        }

        invalidate();
        return true;
    }
}
