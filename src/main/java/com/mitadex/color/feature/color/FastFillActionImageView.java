/*
 * Image view that follows fill-type changes through ColorChangeCallback by setting only its
 * visibility, leaving alpha and clickability unchanged. Each call sets the visibility outright, so
 * whichever fill type arrives last decides whether the view shows. Switching back from brush mode
 * restores it to VISIBLE.
 */
package com.mitadex.color.feature.color;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.mitadex.filler.ColorActivity;

public class FastFillActionImageView extends AppCompatImageView implements ColorChangeCallback{
    private static final String TAG = FastFillActionImageView.class.getSimpleName();

    public FastFillActionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FastFillActionImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Brush mode (FILL_TYPE_OIL) hides it as GONE, freeing its layout space; any other type shows
     * it again.
     */
    @Override
    public void onFillTypeChanged(int fillType) {
        if(fillType == ColorActivity.FILL_TYPE_OIL){//画笔模式
            setVisibility(GONE);
        }else{
            setVisibility(View.VISIBLE);
        }
    }
}
