/*
 * Draws a slider track in one paint color: a filled bar of trackHeight centered vertically in the
 * bounds, with dotCount circles of dotRadius spaced evenly along it.
 */
package com.mitadex.color.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class DotsDrawable extends Drawable {
    private Paint paint;
    private int dotCount;
    private float trackHeight;
    private float dotRadius;

    public DotsDrawable(int color, float trackHeight, float dotRadius) {
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(color);
        this.trackHeight = trackHeight;
        this.dotRadius = dotRadius;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = this.getBounds();
        // Inset from top and bottom, truncated to int. For example, bounds height 40 and
        // trackHeight 6 give 17, which leaves a bar 6 pixels tall.
        int top = (int) ((bounds.height() - this.trackHeight) / 2);
        canvas.drawRect(bounds.left, bounds.top + top, bounds.right, bounds.bottom - top, this.paint);
        if (this.dotCount > 0) {
            float y = bounds.top + bounds.height() / 2;
            float offsetX = bounds.left + this.dotRadius;
            // Circle centers run from left+radius to right-radius. For example, width 200, radius
            // 10 and 5 dots give spacing 45 and centers at 10, 55, 100, 145 and 190. With one dot
            // the float division yields infinity, but only the first circle is drawn.
            float spacing = (bounds.width() - this.dotRadius * 2) / (this.dotCount - 1);

            for(int i = 0; i < this.dotCount; ++i) {
                canvas.drawCircle(offsetX, y, this.dotRadius, this.paint);
                offsetX += spacing;
            }
        }

    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setDotCount(int dotCount) {
        // Redraws only when the count actually changes.
        if (this.dotCount != dotCount) {
            this.dotCount = dotCount;
            this.invalidateSelf();
        }

    }
}
