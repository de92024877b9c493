/*
 * Callback interface for a color picked from a group and for editing a group.
 */
package com.mitadex.color.feature.color;

import com.mitadex.color.model.ColorGroup;

public interface ColorGroupListener {
    void onColorSelected(ColorGroup group, int position);

    void onGroupEdit(ColorGroup group);
}
