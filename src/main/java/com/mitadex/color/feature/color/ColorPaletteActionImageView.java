/*
 * Image view that accepts fill-type change callbacks and ignores them. onFillTypeChanged is empty,
 * so the view looks the same for every fill type.
 */
package com.mitadex.color.feature.color;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ColorPaletteActionImageView extends AppCompatImageView implements ColorChangeCallback{
    public ColorPaletteActionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPaletteActionImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFillTypeChanged(int fillType) {

    }
}
