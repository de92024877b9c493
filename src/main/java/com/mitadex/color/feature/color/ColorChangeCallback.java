package com.mitadex.color.feature.color;

/**
 * 颜色选中回调   Color selection callback
 */

public interface ColorChangeCallback {
    /**
     * Called with the fill type, one of ColorActivity's FILL_TYPE_* constants.
     */
    void onFillTypeChanged(int fillType);

}
