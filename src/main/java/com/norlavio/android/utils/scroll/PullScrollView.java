package com.norlavio.android.utils.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView whose content can be pulled down past its top: the content follows the finger at
 * half speed and the header (a view at the top of the content, set with setHeader) stretches to
 * fill the gap. On release both spring back, and a pull farther than a third of the header's
 * height is reported as a turn. A horizontal swipe over the view is reported as a swipe.
 */
public class PullScrollView extends ScrollView {

    /**
     * Called when the user releases a pull that went far enough.
     */
    public interface OnTurnListener {
        void onTurn();
    }

    /**
     * onSwipeLeft: the finger moved right, towards the item on the left; onSwipeRight: the finger
     * moved left, towards the item on the right.
     */
    public interface OnSwipeListener {
        void onSwipeLeft();
        void onSwipeRight();
    }

    // The content moves by this share of the finger's movement
    private static final float PULL_RATIO = 0.5f;
    private static final long SPRING_BACK_DURATION = 200;

    private View header;
    private OnTurnListener onTurnListener;
    private OnSwipeListener onSwipeListener;

    private final int swipeMinDistance;

    private float startX;
    private float startY;
    private float pullStartY;
    private boolean hasStart;
    private boolean isPulling;
    private float pullOffset;

    public PullScrollView(Context context) {
        super(context);
        swipeMinDistance = (int) (80 * context.getResources().getDisplayMetrics().density);
    }

    public PullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeMinDistance = (int) (80 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Sets the view that stretches while the content is pulled down. Callers set it again after
     * rebuilding it.
     */
    public void setHeader(View header) {
        this.header = header;
    }

    public void setOnTurnListener(OnTurnListener onTurnListener) {
        this.onTurnListener = onTurnListener;
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A drag that starts on a child reaches onTouchEvent only after the interception, so the
        // start point is taken here
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            startX = ev.getX();
            startY = ev.getY();
            pullStartY = startY;
            hasStart = true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || getChildCount() == 0) {
            return super.onTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                pullStartY = startY;
                hasStart = true;
                break;

            case MotionEvent.ACTION_MOVE:
                if (!hasStart) {
                    startX = ev.getX();
                    startY = ev.getY();
                    pullStartY = startY;
                    hasStart = true;
                }
                // While the content is still scrolling, the pull starts from the current point
                if (!isPulling && getScrollY() != 0) {
                    pullStartY = ev.getY();
                }
                float deltaY = ev.getY() - pullStartY;
                // A pull starts only at the top of the content and only downwards
                if (getScrollY() == 0 && deltaY > 0) {
                    isPulling = true;
                    pull(deltaY * PULL_RATIO);
                    return true;
                } else if (isPulling) {
                    // Moving back up above the start ends the pull without a turn
                    isPulling = false;
                    pull(0);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isPulling) {
                    boolean isTurn = ev.getAction() == MotionEvent.ACTION_UP && header != null
                            && pullOffset > header.getHeight() / 3f;
                    springBack();
                    isPulling = false;
                    hasStart = false;
                    if (isTurn && onTurnListener != null) {
                        onTurnListener.onTurn();
                    }
                    return true;
                }
                if (ev.getAction() == MotionEvent.ACTION_UP && hasStart) {
                    detectSwipe(ev.getX() - startX, ev.getY() - startY);
                }
                hasStart = false;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void detectSwipe(float deltaX, float deltaY) {
        if (onSwipeListener == null) {
            return;
        }
        if (Math.abs(deltaX) > swipeMinDistance && Math.abs(deltaX) > Math.abs(deltaY)) {
            if (deltaX > 0) {
                onSwipeListener.onSwipeLeft();
            } else {
                onSwipeListener.onSwipeRight();
            }
        }
    }

    /**
     * Moves the content down by offset; the header grows upwards from its bottom edge by the same
     * amount, so it still starts at the top of the view.
     */
    private void pull(float offset) {
        pullOffset = offset;
        getChildAt(0).setTranslationY(offset);
        if (header != null && header.getHeight() > 0) {
            header.setPivotX(header.getWidth() / 2f);
            header.setPivotY(header.getHeight());
            float scale = (header.getHeight() + offset) / header.getHeight();
            header.setScaleX(scale);
            header.setScaleY(scale);
        }
    }

    private void springBack() {
        pullOffset = 0;
        getChildAt(0).animate().translationY(0).setDuration(SPRING_BACK_DURATION).start();
        if (header != null) {
            header.animate().scaleX(1f).scaleY(1f).setDuration(SPRING_BACK_DURATION).start();
        }
    }
}
