/*
 * Draws a round color swatch that can be marked selected or shown as unset. The circle fills the
 * smaller side of the view less 4px, and fillType chooses a solid fill or a radial or linear
 * gradient from a near-white tint of color to color itself, the gradient styles adding a light
 * grey outline. When unset, a bitmap from resources fills the circle's square instead and no
 * selection dot is drawn. Each setter and onClick ends with invalidate, so onDraw reads the latest
 * state.
 */
package com.mitadex.filler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.mitadex.color.R;

public class ColorView extends View implements View.OnClickListener {
    private static final String TAG = "ColorView";

    private Paint paint;
    /**
     * Color of the dot drawn in the middle while selected.
     */
    private int innerColor;
    public int color;
    private boolean selected;
    private int borderColor = Color.parseColor("#FFCCCCCC");

    /**
     * When true, onDraw shows the unset bitmap instead of the color.
     */
    private boolean unset;
    private Bitmap unsetBitmap;
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Compared with the ColorActivity fill type constants; any other value, including the default
     * 0, draws a solid fill.
     */
    private int fillType;

    public ColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerColor = Color.WHITE;

        Drawable drawable = getResources().getDrawable(R.drawable.ic_color_unset);
        // The resource must decode to a BitmapDrawable, otherwise this cast throws
        // ClassCastException.
        unsetBitmap = ((BitmapDrawable) drawable).getBitmap();
        bitmapWidth = unsetBitmap.getWidth();
        bitmapHeight = unsetBitmap.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        if (width == 0 || height == 0) return;

        // Example: a 100x80 view gives r = 36, and the outline of radius 38 still fits within half
        // the height.
        int r = (Math.min(width, height) / 2) - 4;

        RectF rect = new RectF(-r, -r, r, r);
        float cenX = width / 2;
        float cenY = height / 2;
        rect.offset(cenX, cenY);

        if (fillType == ColorActivity.FILL_TYPE_RADIAL_GRADIENT) {
            paint.setColor(borderColor);
            canvas.drawCircle(cenX, cenY, r + 2, paint);
            float[] hsl = new float[3];
            ColorUtils.colorToHSL(color, hsl);
            float l = hsl[2];
            // Moves lightness 95% of the way to white: l = 0.4 gives 0.4 + 0.6 * 0.95 = 0.97.
            float nl = l + ((1 - l) * 0.95f);
            hsl[2] = nl;
            int c = ColorUtils.HSLToColor(hsl);

            // Tint at the center blending to color at 80% of the radius; CLAMP keeps the outer 20%
            // solid color.
            RadialGradient shader = new RadialGradient(rect.centerX(),
                    rect.centerY(),
                    r,
                    new int[]{c, color},
                    new float[]{0.f, 0.8f},
                    Shader.TileMode.CLAMP);
            paint.setShader(shader);
        }else if (fillType == ColorActivity.FILL_TYPE_LINEAR_GRADIENT) {
            paint.setColor(borderColor);
            canvas.drawCircle(cenX, cenY, r + 2, paint);
            float[] hsl = new float[3];
            ColorUtils.colorToHSL(color, hsl);
            float l = hsl[2];
            float nl = l + ((1 - l) * 0.95f);
            hsl[2] = nl;
            int c = ColorUtils.HSLToColor(hsl);
            // Vertical gradient from the top edge to the middle; CLAMP keeps the lower half solid
            // color.
            LinearGradient shader = new LinearGradient(rect.left, rect.top, rect.left, rect.bottom, new int[]{c, color}, new float[]{0f, 0.5f}, Shader.TileMode.CLAMP);
            paint.setShader(shader);
        }else {
            paint.setShader(null);
            paint.setColor(color);
        }

        if (!unset) {
            // The paint still carries whichever shader or color the fill type branch set above.
            canvas.drawCircle(cenX, cenY, r, paint);
            if (selected) {
                // Without clearing the shader the dot would be painted with the gradient.
                paint.setShader(null);
                paint.setColor(innerColor);
                // Integer division: r = 36 gives a dot radius of 14.
                canvas.drawCircle(cenX, cenY, (2 * r / 5), paint);
            }
        } else {
            Rect src = new Rect(0, 0, bitmapWidth, bitmapHeight);
            Paint bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);
            // The bitmap is scaled into the circle's bounding square.
            canvas.drawBitmap(unsetBitmap, src, rect, bitmapPaint);
        }
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        // -1 switches to unset drawing and leaves the stored color as it was.
        if (color == -1) {
            unset = true;
        } else {
            this.color = color;
            unset = false;
            invalidate();
        }
        invalidate();
    }

    public boolean isUnset() {
        return unset;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean sel) {
        selected = sel;
        invalidate();
    }

    @Override
    public void onClick(View v) {
        // Toggles the same flag setSelected writes.
        selected = !selected;
        invalidate();
    }

    public void setFillType(int fillType) {
        this.fillType = fillType;
        invalidate();
    }
}
