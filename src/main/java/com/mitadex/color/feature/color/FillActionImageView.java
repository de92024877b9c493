package com.mitadex.color.feature.color;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.mitadex.color.view.floatingactionbutton.FloatingActionMenu;

public class FillActionImageView extends FloatingActionMenu implements ColorChangeCallback {
    private static final String TAG=FillActionImageView.class.getSimpleName();

    public FillActionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FillActionImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Brush mode (type 4) disables the floating menu; any other type re-enables it, so every type
     * change must reach here.
     */
    @Override
    public void onColorSelected(int colorType) {
        Log.d(TAG, "onFillTypeChange: ");
        if(colorType== 4){//画笔模式
            setMenuEnabled(false);
        }else{
            setMenuEnabled(true);
        }
    }
}
