package com.mitadex.color.feature.color;

/**
 * 颜色选中回调   Color selection callback
 */

public interface ColorChangeCallback {
    /**
     * Called with the color the user picked.
     */
    void onColorSelected(int seletedColor);

}
