package com.mitadex.color.feature.color;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.mitadex.color.view.floatingactionbutton.FloatingActionMenu;
import com.mitadex.filler.ColorActivity;

public class FillActionImageView extends FloatingActionMenu implements ColorChangeCallback {
    private static final String TAG=FillActionImageView.class.getSimpleName();

    public FillActionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FillActionImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Brush mode (FILL_TYPE_OIL) disables the floating menu; any other type re-enables it, so every
     * type change must reach here.
     */
    @Override
    public void onFillTypeChanged(int fillType) {
        Log.d(TAG, "onFillTypeChange: ");
        if(fillType == ColorActivity.FILL_TYPE_OIL){//画笔模式
            setMenuEnabled(false);
        }else{
            setMenuEnabled(true);
        }
    }
}
