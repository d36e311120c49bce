package com.norlavio.android.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.norlavio.android.R;

/**
 * A seek bar with two thumbs that select a range between an absolute minimum and maximum, for
 * example an age range. Values are handed out in the number type of the bounds (Integer, Long,
 * Float or Double); Integer and Long values are rounded.
 *
 * @param <T> The number type of the values
 */
public class RangeSeekBar<T extends Number> extends ImageView {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private enum Thumb {
        MIN, MAX
    }

    // Kept for its number type, which the handed-out values take
    private final T absoluteMinValue;
    private final double absoluteMin;
    private final double absoluteMax;

    // Selected values as fractions of the absolute range, 0 to 1
    private double normalizedMinValue = 0d;
    private double normalizedMaxValue = 1d;

    private Thumb pressedThumb = null;
    private boolean notifyWhileDragging = false;
    private OnRangeSeekBarChangeListener<T> listener;

    private final float thumbRadius;
    private final float lineHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int lineColor;
    private final int rangeColor;
    private final int thumbColor;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMin = absoluteMinValue.doubleValue();
        this.absoluteMax = absoluteMaxValue.doubleValue();

        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        lineHeight = 4 * density;
        lineColor = context.getResources().getColor(R.color.gray_light);
        rangeColor = context.getResources().getColor(R.color.main);
        thumbColor = context.getResources().getColor(R.color.white);

        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * @param notifyWhileDragging true to report every move of a thumb, false to report only when
     *                            the thumb is released
     */
    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    private T getSelectedMinValue() {
        return normalizedToValue(normalizedMinValue);
    }

    private T getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
    }

    /**
     * Moves the lower thumb; the value is kept within the absolute range and not above the
     * upper thumb. The listener is not told.
     */
    public void setSelectedMinValue(T value) {
        normalizedMinValue = Math.max(0d, Math.min(1d, Math.min(valueToNormalized(value), normalizedMaxValue)));
        invalidate();
    }

    /**
     * Moves the upper thumb; the value is kept within the absolute range and not below the
     * lower thumb. The listener is not told.
     */
    public void setSelectedMaxValue(T value) {
        normalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(valueToNormalized(value), normalizedMinValue)));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 200;
        if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(widthMeasureSpec)) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(heightMeasureSpec)) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);

        // The whole line, then the selected part over it
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(lineColor);
        canvas.drawRect(lineStart(), centerY - lineHeight / 2, lineEnd(), centerY + lineHeight / 2, paint);
        paint.setColor(rangeColor);
        canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);

        drawThumb(canvas, minX, centerY, Thumb.MIN == pressedThumb);
        drawThumb(canvas, maxX, centerY, Thumb.MAX == pressedThumb);
    }

    private void drawThumb(Canvas canvas, float x, float centerY, boolean pressed) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pressed ? rangeColor : thumbColor);
        canvas.drawCircle(x, centerY, thumbRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineHeight / 2);
        paint.setColor(rangeColor);
        canvas.drawCircle(x, centerY, thumbRadius - lineHeight / 4, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = nearestThumb(event.getX());
                setPressed(true);
                // Keeps a scrolling parent from taking over the drag
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                trackTouchEvent(event);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    trackTouchEvent(event);
                    if (notifyWhileDragging) {
                        notifyListener();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pressedThumb != null) {
                    trackTouchEvent(event);
                }
                pressedThumb = null;
                setPressed(false);
                invalidate();
                notifyListener();
                break;
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = null;
                setPressed(false);
                invalidate();
                break;
        }
        return true;
    }

    private void trackTouchEvent(MotionEvent event) {
        double value = screenToNormalized(event.getX());
        // A thumb cannot pass the other one
        if (Thumb.MIN == pressedThumb) {
            normalizedMinValue = Math.min(value, normalizedMaxValue);
        } else if (Thumb.MAX == pressedThumb) {
            normalizedMaxValue = Math.max(value, normalizedMinValue);
        }
        invalidate();
    }

    /**
     * The thumb closer to x. When both sit on the same spot, the one that can still move towards
     * x is taken.
     */
    private Thumb nearestThumb(float x) {
        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);
        float minDistance = Math.abs(x - minX);
        float maxDistance = Math.abs(x - maxX);
        if (minDistance == maxDistance) {
            return x < minX ? Thumb.MIN : Thumb.MAX;
        }
        return minDistance < maxDistance ? Thumb.MIN : Thumb.MAX;
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    private float lineStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float lineEnd() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float normalizedToScreen(double normalized) {
        return (float) (lineStart() + normalized * (lineEnd() - lineStart()));
    }

    private double screenToNormalized(float screenX) {
        float width = lineEnd() - lineStart();
        if (width <= 0) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (screenX - lineStart()) / width));
    }

    private double valueToNormalized(T value) {
        if (absoluteMax == absoluteMin) {
            return 0d;
        }
        return (value.doubleValue() - absoluteMin) / (absoluteMax - absoluteMin);
    }

    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        double value = absoluteMin + normalized * (absoluteMax - absoluteMin);
        if (absoluteMinValue instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (absoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        } else if (absoluteMinValue instanceof Float) {
            return (T) Float.valueOf((float) value);
        }
        return (T) Double.valueOf(value);
    }
}
