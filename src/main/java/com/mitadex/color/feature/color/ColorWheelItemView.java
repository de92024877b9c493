/*
 * Layout that remembers which of its nested ColorView descendants a point last hit. On each attach
 * it clears the list and rebuilds it with a depth-first walk, so list indexes follow child order.
 * selectColorViewAt stores the index of the first ColorView that ColorHitTester says contains the
 * point.
 */
package com.mitadex.color.feature.color;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mitadex.filler.ColorHitTester;
import com.mitadex.filler.ColorView;

import java.util.ArrayList;
import java.util.List;

public class ColorWheelItemView extends ConstraintLayout {
    private static final String TAG = "ColorWheelItemView";
    private List<ColorView> colorViews = new ArrayList<>();
    /**
     * Starts at 0 and goes back to 0 on reset. A point that misses every view leaves the previous
     * index in place.
     */
    private int clickedIndex = 0;

    public ColorWheelItemView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ColorWheelItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void collectColorViews(View view) {
        // A ViewGroup is searched through and not added itself. Only non-group ColorViews are
        // collected.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childrenCount = viewGroup.getChildCount();
            for (int i = 0; i < childrenCount; i++) {
                collectColorViews(viewGroup.getChildAt(i));
            }
        } else if (view instanceof ColorView) {
            colorViews.add((ColorView) view);
        }
    }

    public void selectColorViewAt(int x, int y) {
        if (null == colorViews || colorViews.size() <= 0) {
            return;
        }
        for (int i = 0; i < colorViews.size(); i++) {
            ColorView colorView=colorViews.get(i);
            if (ColorHitTester.isPointInView(colorView, x, y)) {
                clickedIndex = i;
                return;
            }
        }
    }

    public void resetClickedIndex(){
        this.clickedIndex=0;
    }

    public int getClickedColorViewIndex() {
        return clickedIndex;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        colorViews.clear();
        collectColorViews(this);
    }
}
