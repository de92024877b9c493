package com.mitadex.color.feature.color;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class TextureActionImageView extends AppCompatImageView implements ColorChangeCallback{
    private static final String TAG = TextureActionImageView.class.getSimpleName();

    public TextureActionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextureActionImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Brush mode (type 4) both dims it and makes it unclickable, since alpha alone would leave it
     * tappable.
     */
    @Override
    public void onColorSelected(int colorType) {

        if(colorType== 4){//画笔模式
            setClickable(false);
            setAlpha(0.3f);
        }else{
            setClickable(true);
            setAlpha(1.0f);
        }

    }
}
