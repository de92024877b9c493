package com.mitadex.filler;

import android.view.View;

/**
 * Tells whether a point in screen coordinates (such as a touch event's raw position) falls on a
 * view.
 */
public class ColorHitTester {
    public static boolean isPointInView(View view, int x, int y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }
}
