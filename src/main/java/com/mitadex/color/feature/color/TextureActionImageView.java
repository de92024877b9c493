/*
 * Image view that follows fill-type changes through ColorChangeCallback by setting its
 * clickability and alpha together in every branch. Because both are set on each call, the two
 * always match the last fill type received.
 */
package com.mitadex.color.feature.color;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.mitadex.filler.ColorActivity;

public class TextureActionImageView extends AppCompatImageView implements ColorChangeCallback{
    private static final String TAG = TextureActionImageView.class.getSimpleName();

    public TextureActionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextureActionImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Brush mode (FILL_TYPE_OIL) both dims it and makes it unclickable, since alpha alone would
     * leave it tappable.
     */
    @Override
    public void onFillTypeChanged(int fillType) {

        if(fillType == ColorActivity.FILL_TYPE_OIL){//画笔模式
            setClickable(false);
            setAlpha(0.3f);
        }else{
            // Leaving brush mode restores both clickability and full opacity.
            setClickable(true);
            setAlpha(1.0f);
        }

    }
}
