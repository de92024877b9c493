/*
 * Draws a hue gradient under a fade from transparent to black, with a white ring at the chosen
 * colour, and turns touches into that colour. A touch writes hue and value into hsv, redraws and
 * tells the listener. Saturation stays 1 because nothing writes hsv[1].
 */
package com.mitadex.color.view.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour field the user drags across: hue from left to right, brightness from top to bottom.
 */
public class ColorPickerView extends View {
    /**
     * Red at both ends makes the gradient wrap the hue circle, with stops 60 degrees apart.
     */
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] hsv = {0f, 1f, 1f};
    private OnColorChangedListener listener;

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        paint.setShader(new LinearGradient(0, 0, width, 0, HUES, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, paint);
        paint.setShader(new LinearGradient(0, 0, 0, height, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, paint);
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(hsv[0] / 360f * width, (1f - hsv[2]) * height, 12f, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A view that has not been laid out would divide by zero below, so touches are ignored
        // until it has a size.
        if (getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        float x = Math.max(0f, Math.min(event.getX(), getWidth()));
        float y = Math.max(0f, Math.min(event.getY(), getHeight()));
        // Clamped below 360 so the hue stays in [0, 360). For example, x 150 on a 300-pixel width
        // gives hue 180 (cyan), and y 75 of 300 gives value 0.75.
        hsv[0] = Math.min(359.9f, x / getWidth() * 360f);
        hsv[2] = 1f - y / getHeight();
        invalidate();
        if (listener != null) {
            listener.onColorChanged(getColor());
        }
        // Returning true keeps the drag's move events coming to this view.
        return true;
    }
}
