/*
 * Image view that dims its image to alpha 50 of 255 while pressed or disabled, and restores full
 * alpha otherwise.
 */
package com.mitadex.color.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PressedImageView extends AppCompatImageView {

    public PressedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        // setPressed and setEnabled write the same alpha, so whichever of them runs last decides
        // it.
        if(pressed){
            setAlpha(50);
        }else{
            setAlpha(255);
        }
        super.setPressed(pressed);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if(!enabled){
            setAlpha(50);
        }else{
            setAlpha(255);
        }
        super.setEnabled(enabled);
    }
}
