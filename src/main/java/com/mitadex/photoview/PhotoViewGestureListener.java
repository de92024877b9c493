package com.mitadex.photoview;

/**
 * Taps and long presses on a PhotoView, in both modes. x and y are image coordinates (the
 * drawable's pixels), vx and vy view coordinates, unless said otherwise.
 */
public interface PhotoViewGestureListener {
    void onSingleTap(float x, float y, float vx, float vy);

    /**
     * Returns true to follow the finger: the moves then reach onDrawScroll and the lift
     * onLongPressEnd.
     */
    boolean onLongPress(float x, float y, float vx, float vy);

    /**
     * x and y are view coordinates of where the finger lifted.
     */
    void onLongPressEnd(float x, float y);

    /**
     * A move during a followed long press: the previous and current image points, then the
     * current view point.
     */
    void onDrawScroll(float oldX, float oldY, float curX, float curY, float x, float y);

    void onDoubleTap(float x, float y, float vx, float vy);

    void onDoubleTapEvent(float x, float y, float vx, float vy);
}
