/*
 * Draws a horizontal lightness slider for one base color and reports the shade picked on it.
 * setColor derives a light and a dark end from the base color's HSL lightness and puts the thumb
 * back in the middle; setPosition maps a 0..1 position onto that lightness range and stores the
 * result in selectedColor. onDraw paints the gradient track and the thumb and records the thumb
 * and bar rectangles that onTouchEvent hit-tests, so touches do nothing before the first draw.
 * While the thumb is dragged past the touch slop, a floating indicator window tinted with the
 * selected color follows the finger above the view.
 */
package com.mitadex.filler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.graphics.ColorUtils;

import com.mitadex.color.R;

public class ColorSeekBar extends View {
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View indicatorView;
    private ImageView indicatorImage;

    /**
     * Screen x of the indicator's center; moveIndicator clamps it to the track's span on screen.
     */
    private float indicatorX;
    private int indicatorWidth;
    private int indicatorHeight;

    /**
     * 0 is the light end, 0.5 the base color and 1 the dark end, matching the gradient order in
     * onDraw.
     */
    float position = 0.5f;

    /**
     * Touch area for taps: same horizontal span as the track but the full view height, set in
     * onDraw.
     */
    RectF barRect = new RectF();
    /**
     * Empty until the first onDraw, and an empty RectF contains no point, so ACTION_DOWN cannot
     * start a drag before then.
     */
    RectF thumbRect = new RectF();
    RectF trackRect = new RectF();

    boolean barPressed = false;
    boolean thumbDragging = false;

    Paint paint;
    /**
     * Down position, used to measure horizontal travel against the touch slop before the indicator
     * appears.
     */
    private float downX;
    private float downY;
    int color, selectedColor;
    /**
     * Lightness values in 0..1: the base color's own, the light end and the dark end of the track.
     */
    float baseLightness, maxLightness, minLightness;
    int darkColor, lightColor;

    /**
     * Called only from moveThumbTo, so setColor and setPosition called from code never notify it.
     */
    OnSeekBarChangeListener listener = null;

    public ColorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // setColor runs before initIndicator, so setIndicatorColor sees a null indicatorView on
        // that first call, which is why it checks for null.
        init(context);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void init(Context context){
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setColor(Color.RED);
        initIndicator(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Skips drawing before measurement, when the track and gradient would have no size.
        if (width == 0 || height == 0) return;

        RectF rect;
        trackRect = new RectF(0, 0, width, height);
        // The track takes the middle half of the width and is 10dp tall; for width 400, height 100
        // and 10dp = 30px it spans x 100..300 and y 35..65.
        trackRect.inset(width / 4, (height - DisplayUtils.dpToPx(10, getContext())) / 2);
        // Light end on the left, base color in the middle, dark end on the right, the same
        // direction setPosition uses.
        LinearGradient gradient = new LinearGradient(
                trackRect.left,
                0,
                trackRect.right,
                0,
                new int[]{lightColor, color, darkColor},
                new float[]{0f, 0.5f, 1f},
                Shader.TileMode.CLAMP);

        paint.setShader(gradient);
        canvas.drawRoundRect(trackRect, 40, 40, paint);
        // Clears the shader so the thumb circles below use plain colors.
        paint.setShader(null);

        // scale bar rect.
        barRect.set(trackRect);
        // The inset is negative, so the bar grows vertically to the view's full height: track
        // height 30 in a 100px view gives inset -35 and a bar spanning 0..100.
        barRect.inset(0, (barRect.height() - height) / 2);

        // draw thumb
        paint.setColor(Color.WHITE);
        float rad = DisplayUtils.dpToPx(12, getContext());
        rect = new RectF(-rad, -rad, rad, rad);
        rect.offset(trackRect.left, trackRect.centerY());
        // Thumb center is trackRect.left plus the track width times position; track 100..300 at
        // position 0.5 gives x 200.
        rect.offset(trackRect.width() * position, 0);

        canvas.drawCircle(rect.centerX(), rect.centerY(), rad, paint);
        paint.setColor(selectedColor);
        // The colored disc is 4dp smaller than the white one, leaving a white ring around the
        // selected color.
        canvas.drawCircle(rect.centerX(), rect.centerY(), rad - DisplayUtils.dpToPx(4, getContext()), paint);
        // save to thumb rect.
        this.thumbRect.set(rect);
        Log.d("ColorSeekBar", "onDraw: ");
    }

    /**
     * Example: base lightness 0.5 gives a dark end of 0.1 and a light end of 0.9; a base of 0.05
     * is already darker, so the dark end keeps 0.05 and equals the base.
     */
    public void setColor(int color){
        this.color = color;
        selectedColor = color;

        float[] hsl = new float[3];
        ColorUtils.colorToHSL(this.color, hsl);
        baseLightness = hsl[2];

        minLightness = Math.min(baseLightness, 0.1f);
        hsl[2] = minLightness;
        darkColor = ColorUtils.HSLToColor(hsl);

        maxLightness = Math.max(baseLightness, 0.9f);
        hsl[2] = maxLightness;
        lightColor = ColorUtils.HSLToColor(hsl);
        selectedColor = this.color;
        // Position 0.5 yields baseLightness, so selectedColor returns to the base color (up to HSL
        // rounding) and the indicator is retinted; no listener call is made.
        setPosition(0.5f);
        invalidate();
    }

    /**
     * Lightness is interpolated linearly in two halves: with light 0.9, base 0.5 and dark 0.1, p =
     * 0.25 gives 0.7 and p = 0.75 gives 0.3; p is not clamped here, only moveThumbTo clamps it.
     */
    public void setPosition(float p){
        this.position = p;
        float[] hsl = new float[3];
        // Hue and saturation are taken from the base color on every call, so repeated moves do not
        // drift.
        ColorUtils.colorToHSL(color, hsl);
        float nLightness;
        if (p <= 0.5){ // 0 - 0.5
            nLightness = maxLightness + (baseLightness - maxLightness) * (p / 0.5f);
        }else { // 0.5 - 1.0
            nLightness = baseLightness + (minLightness - baseLightness) * ((p - 0.5f) / 0.5f);
        }
        hsl[2] = nLightness;
        selectedColor = ColorUtils.HSLToColor(hsl);
        setIndicatorColor(selectedColor);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        float x = event.getX();
        float y = event.getY();

        // Masking drops the pointer-index bits so multi-touch events still match these cases.
        switch (action & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // The thumb is tested first because it overlaps the bar; returning true claims the
                // gesture so the following MOVE and UP events reach this view.
                if (thumbRect.contains(x, y)){
                    thumbDragging = true;
                    barPressed = false;
                    return true;
                } else if (barRect.contains(x, y)){
                    barPressed = true;
                    return true;
                }
                // A press outside both rectangles falls through to the default View handling.
                break;

            case MotionEvent.ACTION_MOVE:
                // Leaving the bar cancels the tap, so lifting the finger elsewhere does not jump
                // the thumb.
                if (barPressed && !barRect.contains(x, y)){
                    barPressed = false;
                }
                if (thumbDragging){
                    moveThumbTo(x, y);
                    // The indicator shows only after horizontal travel from the down point exceeds
                    // the slop, so a plain tap on the thumb never pops it up.
                    if (Math.abs(downX - x) > ViewConfiguration.getTouchSlop()){
                        if (!isIndicatorShown()) showIndicator(event.getRawX(), event.getRawY());
                        else moveIndicator(event.getRawX());
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (barPressed){
                    // A tap released on the bar moves the thumb to the tap point and notifies the
                    // listener.
                    onBarClick(x, y);
                }
                // Every UP hides the indicator, whether or not it was shown.
                hideIndicator();
                thumbDragging = false;
                break;

            case MotionEvent.ACTION_CANCEL:
                barPressed = false;
                thumbDragging = false;
                hideIndicator();
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Example with a bar spanning 100..300: x = 150 gives 0.25, and x = 350 is clamped to 300 and
     * gives 1.0.
     */
    private void moveThumbTo(float x, float y) {
        if (x < barRect.left) x = barRect.left;
        if (x > barRect.right) x = barRect.right;
        float f = (x - barRect.left) / barRect.width();
        setPosition(f);

        if (listener != null) listener.onPositionChanged(this);
    }

    private void onBarClick(float x, float y) {
        Log.d("ColorSeekBar", "onBarClick@" + new PointF(x, y).toString());
        moveThumbTo(x, y);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public interface OnSeekBarChangeListener{
        void onPositionChanged(ColorSeekBar bar);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener){
        this.listener = listener;
    }

    /**
     * The indicator lives in its own window positioned in screen pixels from the top-left corner;
     * not focusable so key input stays with the activity, and not touch-modal so touches outside
     * it reach the windows behind.
     */
    private void initIndicator(Context context){
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;

        indicatorView = inflate(getContext(), R.layout.seekbar_indicator_layout, null);
        indicatorImage = indicatorView.findViewById(R.id.indicator_inner_iv);
        // Fixed sizes from resources are used for centering, because a WRAP_CONTENT window has no
        // size until it is laid out.
        indicatorWidth = getResources().getDimensionPixelSize(R.dimen.seekbar_indicator_width);
        indicatorHeight = getResources().getDimensionPixelSize(R.dimen.seekbar_indicator_height);
    }

    private boolean isIndicatorShown(){
        // The view has a parent only while it is attached to the window manager.
        return (indicatorView != null && indicatorView.getParent() != null);
    }

    /**
     * Example: rawX 500 and an indicator 60px wide give x = 470; y puts its bottom edge on the
     * view's top edge on screen.
     */
    private void showIndicator(float rawX, float rawY){
        if (indicatorView == null || indicatorView.getParent() != null) return;
        int[] locations = new int[2];
        getLocationOnScreen(locations);

        indicatorX = rawX;

        layoutParams.x = (int) (indicatorX - indicatorWidth / 2);
        layoutParams.y = locations[1] - indicatorHeight;

        // Starts transparent and fades in over 100 ms; the window is added only when the animation
        // starts.
        indicatorView.setAlpha(0f);
        indicatorView.setVisibility(View.VISIBLE);
        indicatorView.animate()
                .alpha(1f)
                .setDuration(100)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        windowManager.addView(indicatorView, layoutParams);
                    }
                })
                .start();
    }

    private void hideIndicator(){
        if(indicatorView == null) return;
        // Marked GONE here, and showIndicator sets it VISIBLE again before the next fade-in.
        indicatorView.setVisibility(View.GONE);
        // removeViewImmediate detaches at once, so isIndicatorShown is false right after this
        // call.
        if (indicatorView.getParent() != null) windowManager.removeViewImmediate(indicatorView);
    }

    /**
     * Must be called only while the indicator is attached; onTouchEvent checks isIndicatorShown
     * before calling it.
     */
    private void moveIndicator(float rawX){
        indicatorX = rawX;
        int[] locations = new int[2];
        getLocationOnScreen(locations);
        // The track is in view coordinates and rawX on the screen.
        if (indicatorX < locations[0] + trackRect.left) indicatorX = locations[0] + trackRect.left;
        if (indicatorX > locations[0] + trackRect.right) indicatorX = locations[0] + trackRect.right;

        layoutParams.x = (int)(indicatorX - indicatorWidth / 2);
        windowManager.updateViewLayout(indicatorView, layoutParams);
    }

    private void setIndicatorColor(int color){
        if (indicatorView != null) {
            // The selected color is applied as a color filter on the inner image rather than by
            // redrawing it.
            indicatorImage.setColorFilter(color);
        }
    }

}
