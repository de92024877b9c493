package com.mitadex.color.view.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An item of a FloatingActionMenu: a round image button.
 */
public class FloatingActionButton extends AppCompatImageView {
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}
