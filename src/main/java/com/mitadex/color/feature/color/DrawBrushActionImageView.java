/*
 * Image view that follows fill-type changes through ColorChangeCallback by setting only its alpha.
 * Clickability and visibility are left unchanged.
 */
package com.mitadex.color.feature.color;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.mitadex.filler.ColorActivity;

public class DrawBrushActionImageView extends AppCompatImageView implements ColorChangeCallback{
    private static final String TAG = DrawBrushActionImageView.class.getSimpleName();

    public DrawBrushActionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawBrushActionImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fully opaque only in brush mode (FILL_TYPE_OIL); every other type dims it to 30%.
     */
    @Override
    public void onFillTypeChanged(int fillType) {

        if(fillType == ColorActivity.FILL_TYPE_OIL){//画笔模式
            setAlpha(1.0f);
        }else{
            // At 0.3 the view stays drawn but faded. Each call sets the alpha outright, so the
            // last fill type received decides it.
            setAlpha(0.3f);
        }


    }
}
