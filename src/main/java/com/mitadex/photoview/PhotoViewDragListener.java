package com.mitadex.photoview;

/**
 * One-finger drags on a PhotoView in draw mode. x and y are image coordinates (the drawable's
 * pixels), vx and vy view coordinates.
 */
public interface PhotoViewDragListener {
    void onDrawStart(float x, float y, float vx, float vy);

    /**
     * The previous image point, the current image point, then the current view point.
     */
    void onDrawMove(float prevX, float prevY, float x, float y, float vx, float vy);

    void onDrawEnd(float x, float y, float vx, float vy);

    /**
     * The drag was taken over, by a second finger or by the system.
     */
    void onDrawCancel();
}
