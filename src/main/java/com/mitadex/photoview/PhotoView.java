/*
 * Three matrices place the drawable: baseMatrix fits its intrinsic size into the area inside the
 * padding, and suppMatrix adds the user's zoom and pan. applyMatrix combines them into drawMatrix,
 * nudges the result back on screen and hands it to the ImageView. onTouchEvent feeds each event to
 * the scale and gesture detectors first, then runs its own down, move and up handling on shared
 * flags. Listeners get each point as drawable pixels, through the inverse of drawMatrix, and as
 * raw view coordinates.
 */
package com.mitadex.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows a drawable fitted inside the padding, zoomed by pinching (up to the scale factor) and
 * moved with the fingers. In MODE_NORMAL a one-finger drag moves the picture; in MODE_DRAW it is
 * reported to the drag listener instead. Taps, double taps and long presses reach the gesture
 * listener in both modes.
 */
public class PhotoView extends AppCompatImageView {
    public enum Mode {
        MODE_NORMAL, MODE_DRAW
    }

    /**
     * Recomputed whenever the drawable, padding or view size changes; it never holds user
     * movement.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * Zoom and pan from gestures, applied after baseMatrix; reset by setImageDrawable.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * The matrix shown, and the one inverted to map touches into drawable pixels.
     */
    private final Matrix drawMatrix = new Matrix();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;

    private float maxScale = 3f;
    private Mode mode = Mode.MODE_NORMAL;
    private boolean interaction = true;
    private PhotoViewGestureListener gestureListener;
    private PhotoViewDragListener dragListener;

    /**
     * Positions in view pixels: where the finger went down, where the last move was, and the scale
     * focus of the previous step.
     */
    private float downX, downY, lastX, lastY, lastFocusX, lastFocusY;
    /**
     * multiTouch is cleared only on ACTION_DOWN, so after a second finger lifts, the remaining
     * finger neither pans nor draws until a new gesture starts.
     */
    private boolean dragging, drawing, longPressing, multiTouch;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes ImageView draw with setImageMatrix rather than its own
        // fitting.
        setScaleType(ScaleType.MATRIX);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Tap callbacks receive the drawable-pixel point, then the view point.
                if (gestureListener != null) {
                    float[] p = toImageCoordinates(e.getX(), e.getY());
                    gestureListener.onSingleTap(p[0], p[1], e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (gestureListener != null) {
                    float[] p = toImageCoordinates(e.getX(), e.getY());
                    gestureListener.onDoubleTap(p[0], p[1], e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                if (gestureListener != null) {
                    float[] p = toImageCoordinates(e.getX(), e.getY());
                    gestureListener.onDoubleTapEvent(p[0], p[1], e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // No long press once a drag or a second finger began; the listener's return value
                // decides whether later moves go to onDrawScroll.
                if (gestureListener != null && !dragging && !multiTouch) {
                    float[] p = toImageCoordinates(e.getX(), e.getY());
                    longPressing = gestureListener.onLongPress(p[0], p[1], e.getX(), e.getY());
                }
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                lastFocusX = detector.getFocusX();
                lastFocusY = detector.getFocusY();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Clamps the new zoom to 1..maxScale and scales by the ratio: at zoom 2.5 with
                // factor 1.5 and maxScale 3, the target is 3 and the step is 1.2.
                float target = Math.max(1f, Math.min(maxScale, scale * detector.getScaleFactor()));
                // The pivot is shifted by the padding because the image matrix works inside it.
                suppMatrix.postScale(target / scale, target / scale,
                        detector.getFocusX() - getPaddingLeft(), detector.getFocusY() - getPaddingTop());
                // Moving the focus between steps pans the picture, so two fingers can zoom and
                // drag together.
                suppMatrix.postTranslate(detector.getFocusX() - lastFocusX, detector.getFocusY() - lastFocusY);
                lastFocusX = detector.getFocusX();
                lastFocusY = detector.getFocusY();
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * The largest zoom, as a multiple of the fitted size.
     */
    public void setScaleFactor(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * While false, touches are ignored.
     */
    public void setInteraction(boolean interaction) {
        this.interaction = interaction;
    }

    public void setPhotoViewGestureListener(PhotoViewGestureListener listener) {
        gestureListener = listener;
    }

    public void setPhotoViewDragListener(PhotoViewDragListener listener) {
        dragListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new picture starts unzoomed.
        suppMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    /**
     * Maps a point of this view to the drawable's pixel coordinates. The image matrix works inside
     * the padding, as ImageView draws it.
     */
    public float[] toImageCoordinates(float x, float y) {
        Matrix inverse = new Matrix();
        drawMatrix.invert(inverse);
        float[] point = {x - getPaddingLeft(), y - getPaddingTop()};
        inverse.mapPoints(point);
        return point;
    }

    private float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        // Only equal-factor scales and translations go into suppMatrix, so its x scale is the zoom
        // as a multiple of the fitted size.
        return values[Matrix.MSCALE_X];
    }

    private void updateBaseMatrix() {
        Drawable drawable = getDrawable();
        // There is nothing to fit before layout or without a sized drawable; onSizeChanged calls
        // this again once the view has a width.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || getWidth() == 0) {
            return;
        }
        RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF target = new RectF(0, 0, contentWidth(), contentHeight());
        // A uniform fit, centred: a 1000x500 drawable in a 500x500 content area scales by 0.5 to
        // 500x250 and sits 125 down.
        baseMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
        applyMatrix();
    }

    /**
     * Keeps the picture on screen: centred on an axis where it is smaller than the view, and with
     * no gap at the edges where it is larger.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        float dx = shift(rect.left, rect.right, 0, contentWidth());
        float dy = shift(rect.top, rect.bottom, 0, contentHeight());
        // The correction goes into suppMatrix as well, so the next gesture starts from the
        // corrected position.
        suppMatrix.postTranslate(dx, dy);
        drawMatrix.postTranslate(dx, dy);
        setImageMatrix(drawMatrix);
    }

    private int contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int contentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private static float shift(float start, float end, float min, float max) {
        // With content 0..500, a picture at -100..300 fits and moves 150 to be centred; one at
        // 50..1050 moves -50 to close the left gap; one at -600..400 moves 100 right; one covering
        // both edges stays.
        if (end - start <= max - min) {
            return (min + max) / 2 - (start + end) / 2;
        }
        if (start > min) {
            return min - start;
        }
        return end < max ? max - end : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go to parents when interaction is off or nothing is
        // shown.
        if (!interaction || getDrawable() == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = drawing = longPressing = multiTouch = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger ends any draw with onDrawCancel; from here the gesture is for
                // pinching.
                multiTouch = true;
                cancelDrawing();
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                // Ending a long press passes only the view point.
                if (longPressing) {
                    gestureListener.onLongPressEnd(x, y);
                } else if (drawing && dragListener != null) {
                    float[] p = toImageCoordinates(x, y);
                    dragListener.onDrawEnd(p[0], p[1], x, y);
                }
                dragging = drawing = longPressing = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (longPressing) {
                    gestureListener.onLongPressEnd(x, y);
                }
                // A cancelled gesture reports onDrawCancel, not onDrawEnd.
                cancelDrawing();
                dragging = longPressing = false;
                break;
        }
        return true;
    }

    private void onMove(float x, float y) {
        if (multiTouch) {
            return;
        }
        // An accepted long press takes every single-finger move, reported as the segment from the
        // last point to this one.
        if (longPressing) {
            float[] old = toImageCoordinates(lastX, lastY);
            float[] cur = toImageCoordinates(x, y);
            gestureListener.onDrawScroll(old[0], old[1], cur[0], cur[1], x, y);
            return;
        }
        // A drag starts once the finger is more than touchSlop from its down point: with a slop of
        // 24, a move of (15, 20) is 25 away and starts it.
        if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
            dragging = true;
            if (mode == Mode.MODE_DRAW && dragListener != null) {
                drawing = true;
                float[] p = toImageCoordinates(downX, downY);
                dragListener.onDrawStart(p[0], p[1], downX, downY);
                // Rewinding to the down point makes the first reported segment begin where the
                // finger landed, so the slop distance is drawn too.
                lastX = downX;
                lastY = downY;
            }
        }
        if (drawing) {
            float[] prev = toImageCoordinates(lastX, lastY);
            float[] cur = toImageCoordinates(x, y);
            dragListener.onDrawMove(prev[0], prev[1], cur[0], cur[1], x, y);
        } else if (dragging && mode == Mode.MODE_NORMAL) {
            // Pans by the finger's step in view pixels; applyMatrix then keeps the picture on
            // screen.
            suppMatrix.postTranslate(x - lastX, y - lastY);
            applyMatrix();
        }
    }

    private void cancelDrawing() {
        if (drawing && dragListener != null) {
            dragListener.onDrawCancel();
        }
        drawing = false;
    }
}
