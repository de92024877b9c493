package com.mitadex.color.feature.color;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class FastFillActionImageView extends AppCompatImageView implements ColorChangeCallback{
    private static final String TAG = FastFillActionImageView.class.getSimpleName();

    public FastFillActionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FastFillActionImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Brush mode (type 4) hides it as GONE, freeing its layout space; any other type shows it
     * again.
     */
    @Override
    public void onColorSelected(int colorType) {
        if(colorType== 4){//画笔模式
            setVisibility(GONE);
        }else{
            setVisibility(View.VISIBLE);
        }
    }
}
