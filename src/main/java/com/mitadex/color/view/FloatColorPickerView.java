/*
 * A ColorView whose setColor only stores the color in the inherited field and requests a redraw,
 * without calling the parent's setColor.
 */
package com.mitadex.color.view;

import android.content.Context;
import android.util.AttributeSet;

import com.mitadex.filler.ColorView;

public class FloatColorPickerView extends ColorView {
    public FloatColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setColor(int color) {
        this.color = color;
        invalidate();
    }
}
