/*
 * A named palette kept as colour strings, where "-1" marks an unset slot and the slug identifies
 * the group. Gson stores it by field name, so renaming the m-prefixed fields changes the saved
 * JSON.
 */
package com.mitadex.color.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ColorGroup {

    private String[] mColors;
    private String mGroupTitle;

    private String mSlug;

    public ColorGroup(String[] colors, String title, String slug) {
        mColors = colors;
        mGroupTitle = title;
        mSlug = slug;
    }

    public String getColorStr(int position) {
        // Past the end, the unset marker "-1" is returned instead of throwing; a negative position
        // still throws.
        return position < mColors.length ? mColors[position] : "-1";
    }

    public int getColor(int position) {
        int color = "-1".equals(getColorStr(position)) ? -1 : Color.parseColor(getColorStr(position));
        return color;
    }

    public void setColor(int position, int color) {
        // Example: opaque 0xFFF7412C becomes "#fff7412c", an #AARRGGBB string that
        // Color.parseColor reads back.
        mColors[position] = "#" + Integer.toHexString(color);
    }

    public void filterUnsetColor() {

        List<String> colorList = new ArrayList<>();
        for (String c : mColors) {
            if (!c.equals("-1")) {
                colorList.add(c);
            }
        }
        // If every slot is unset, the array is left as it was rather than made empty.
        if (colorList.size() > 0) {
            mColors = colorList.toArray(new String[colorList.size()]);
        }
    }

    public List<String> getColorsList() {
        List<String> colorsList = new ArrayList<>();
        Collections.addAll(colorsList, mColors);
        return colorsList;
    }

    public String[] getColors() {
        return mColors;
    }

    public void setColors(String[] colors) {
        this.mColors = colors;
    }

    public void update(ColorGroup newColorGroup) {
        this.mColors = newColorGroup.getColors();
        this.mGroupTitle = newColorGroup.getTitle();
    }

    public void setTitle(String title) {
        mGroupTitle = title;
    }

    public String getTitle() {
        return mGroupTitle;
    }

    public String getSlug() {
        return mSlug;
    }

    public int getSize() {
        // A null array counts as size zero.
        return mColors == null || mColors.length == 0 ? 0 : mColors.length;
    }
}
