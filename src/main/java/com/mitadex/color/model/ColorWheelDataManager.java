/*
 * Lazily created singleton that holds the colour-wheel palettes. mColorGroups lists the user's
 * custom groups first, then twelve built-in groups, and mCustomColorsGroups holds the same custom
 * group objects in the same order. Custom groups are read from a JSON string in PreferenceUtils on
 * construction. Each delete or update changes both lists together and writes the whole custom list
 * back as JSON. Lookups go by slug, and getCurrentUseGroupSlug relies on the custom groups sitting
 * in front of the built-in ones.
 */
package com.mitadex.color.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitadex.color.AppEx;
import com.mitadex.color.R;
import com.mitadex.color.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class ColorWheelDataManager {

    private static final String TAG = ColorWheelDataManager.class.getSimpleName();

    private ArrayList<ColorGroup> mColorGroups = new ArrayList<>();
    private ArrayList<ColorGroup> mCustomColorsGroups = new ArrayList<>();

    private static ColorWheelDataManager sInstance;

    private ColorWheelDataManager() {
        // Custom groups are loaded before the built-in ones are appended, which puts them at the
        // front of mColorGroups.
        init();
    }

    public static ColorWheelDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new ColorWheelDataManager();
        }
        return sInstance;
    }

    private void init() {
        initCustomColorsGroup();
        initCommonColorWheelData();
    }

    private void initCommonColorWheelData() {
        // Twelve fixed palettes of nine colours each, added in this order after any custom groups.
        String[] pureColors = {"#F7412C", "#FF9B00", "#FEED19", "#48B14B", "#01BCD7", "#1293F6", "#9D1DB2", "#9E9E9E", "#607D8D"};
        String[] animalColors = {"#81281E", "#826045", "#CEBDAB", "#87868F", "#2A2020", "#8D6519", "#2D7CB4", "#593C2C", "#9FA9AE"};
        String[] plantColors = {"#AD1338", "#E18728", "#DF5F32", "#EBD0D6", "#0F2813", "#3B4C18", "#98BD3A", "#918739", "#D4D9A7"};
        String[] foodColors = {"#A59F2C", "#9E1C0F", "#4B5A26", "#C7CA9C", "#2E100D", "#7E3907", "#AA7930", "#B59B60", "#D5AB70"};
        String[] dreamColors = {"#1F3B46", "#4E6CC7", "#75ACBD", "#BAD1D7", "#392A6C", "#914099", "#8561CC", "#B265DB", "#D599CA"};
        String[] fashionColors = {"#ED8785", "#956148", "#B38769", "#F8E7D9", "#45181B", "#AD3A45", "#D99D30", "#7C85AB", "#A4908E"};
        String[] sportsColors = {"#75B1B5", "#D0AB83", "#7E473D", "#74A3C5", "#263D3D", "#E43D35", "#F0BD0F", "#366CBD", "#357937"};
        String[] festivalColors = {"#E9A43C", "#60B7C6", "#3475AE", "#84AD3A", "#19370F", "#E33429", "#8B301A", "#E2BC7E", "#F1E089"};
        String[] sunsetColors = {"#162124", "#9098AA", "#D2B2A7", "#D03F21", "#3F2605", "#692D17", "#8F5A06", "#D6820F", "#F4D970"};
        String[] oceanColors = {"#B52F2B", "#E44C27", "#BFC0ED", "#862F63", "#2B6C74", "#64CCCA", "#2F94CF", "#C5D646", "#357937"};
        String[] candyColors = {"#ADC123", "#30BFC6", "#88BB3D", "#CAD6A2", "#DC4775", "#EE9522", "#F5A499", "#ED7CAB", "#DD473D"};
        String[] forestColors = {"#DCE3DB", "#243B2A", "#829E7D", "#46613B", "#4B5042", "#5C5C5C", "#4F6669", "#9C7451", "#E6CFAF"};

        mColorGroups.add(new ColorGroup(pureColors, "Pure", "pure"));
        mColorGroups.add(new ColorGroup(animalColors, "Animal", "animal"));
        mColorGroups.add(new ColorGroup(plantColors, "Plant\uff0fGarden", "plant"));
        mColorGroups.add(new ColorGroup(foodColors, "Food", "food"));
        mColorGroups.add(new ColorGroup(dreamColors, "Dream", "dream"));
        mColorGroups.add(new ColorGroup(fashionColors, "Fashion", "fashion"));
        mColorGroups.add(new ColorGroup(sportsColors, "Sports", "sport"));
        mColorGroups.add(new ColorGroup(festivalColors, "Festival", "festival"));
        mColorGroups.add(new ColorGroup(sunsetColors, "Sunset", "sunset"));
        mColorGroups.add(new ColorGroup(oceanColors, "Ocean", "ocean"));
        mColorGroups.add(new ColorGroup(candyColors, "Candy", "candy"));
        mColorGroups.add(new ColorGroup(forestColors, "Forest", "forest"));
    }

    public ArrayList<ColorGroup> getColorWheelData() {
        // Returns the live list, not a copy, so changes made by the caller reach the manager.
        return mColorGroups;
    }

    public void initCustomColorsGroup() {
        // Nothing is loaded when no JSON is stored or it parses to null or an empty list; a parsed
        // list fills mCustomColorsGroups and is then appended to mColorGroups.
        String colorsStr = PreferenceUtils.getCustomColors(AppEx.getInstance().getApplicationContext());

        if (!TextUtils.isEmpty(colorsStr)) {
            ArrayList<ColorGroup> allColors = new Gson().fromJson(colorsStr, new TypeToken<List<ColorGroup>>() {
            }.getType());
            if (allColors != null && allColors.size() > 0) {
                Log.d(TAG, "initCustomColorsGroup: size:" + allColors.size());
                mCustomColorsGroups.clear();
                mCustomColorsGroups.addAll(allColors);
            }
        }
        if (mCustomColorsGroups.size() > 0) {
            mColorGroups.addAll(mCustomColorsGroups);
        }
    }

    public void deleteCustomColorsBySlug(String slug) {
        // A null or empty slug returns without saving; an unknown slug removes nothing but still
        // rewrites the stored JSON.
        if (TextUtils.isEmpty(slug)) {
            return;
        }
        ColorGroup toBeDeleted = null;
        if (mCustomColorsGroups.size() > 0) {
            for (ColorGroup cp : mCustomColorsGroups) {
                if (cp.getSlug().equals(slug)) {
                    toBeDeleted = cp;
                    break;
                }
            }
        }
        if (toBeDeleted != null) {
            mCustomColorsGroups.remove(toBeDeleted);
            // The same object sits in both lists, so it is removed from each by identity.
            mColorGroups.remove(toBeDeleted);
        }

        saveCustomColors();
    }

    public ColorGroup getCustomColorsGroupBySlug(String slug, int desiredSize) {
        ColorGroup colorsGroup = null;
        // With no slug or no custom groups, a fresh, unsaved group of nine "-1" slots is returned.
        // It is titled from the custom_colors string and given the slug "custom_colors_" plus the
        // current milliseconds; it joins the lists only through updateCustomColorsGroup.
        if (TextUtils.isEmpty(slug) || mCustomColorsGroups.size() == 0) {
            String[] colors = new String[9];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = "-1";
            }
            colorsGroup = new ColorGroup(colors, AppEx.getInstance().getApplicationContext().getString(R.string.custom_colors), "custom_colors_" + System.currentTimeMillis());
            return colorsGroup;
        }

        if (mCustomColorsGroups.size() > 0) {
            for (ColorGroup cp : mCustomColorsGroups) {
                if (cp.getSlug().equals(slug)) {
                    colorsGroup = cp;
                    int diffSize = 0;
                    // Padding changes the stored group in place. Example: a group of 6 colours
                    // asked for with desiredSize 9 gets 3 "-1" slots appended, and a larger group
                    // is not trimmed. An unmatched slug returns null.
                    if (colorsGroup.getSize() < desiredSize) {
                        diffSize = desiredSize - colorsGroup.getSize();
                    }
                    if (diffSize > 0) {
                        List<String> colorList = colorsGroup.getColorsList();
                        for (int i = 0; i < diffSize; i++) {
                            colorList.add("-1");
                        }
                        colorsGroup.setColors(colorList.toArray(new String[colorList.size()]));
                    }
                    break;
                }
            }
        }
        return colorsGroup;
    }


    public void updateCustomColorsGroup(ColorGroup newColorGroup) {
        // Unset slots are dropped before storing, so saved groups hold only chosen colours unless
        // every slot was unset.
        newColorGroup.filterUnsetColor();
        ColorGroup customColorsGroup = null;
        if (mCustomColorsGroups.size() > 0) {
            for (ColorGroup cp : mCustomColorsGroups) {
                if (cp.getSlug().equals(newColorGroup.getSlug())) {
                    customColorsGroup = cp;
                    break;
                }
            }
        }
        if (customColorsGroup != null) {
            // The matched object is shared with mColorGroups, so updating its colours and title
            // updates both lists; its slug stays the same.
            customColorsGroup.update(newColorGroup);
        } else {
            // A new slug goes to the front of both lists, which keeps custom groups ahead of the
            // built-in ones.
            mCustomColorsGroups.add(0, newColorGroup);
            mColorGroups.add(0, newColorGroup);
        }
        saveCustomColors();
    }

    private void saveCustomColors() {
        // Serialises the whole custom list, so every save replaces what was stored before.
        String json = new Gson().toJson(mCustomColorsGroups);

        Log.d(TAG, "saveCustomColors: " + json);

        PreferenceUtils.setCustomColors(AppEx.getInstance().getApplicationContext(), json);
    }

    public ColorGroup getColorGroupBySlug(String slug) {
        // An empty or unmatched slug falls back to the first group: a custom one when any exist,
        // otherwise "pure".
        ColorGroup cp = mColorGroups.get(0);
        if (TextUtils.isEmpty(slug)) {
            return cp;
        } else {
            for (ColorGroup colorGroup : mColorGroups) {
                if (colorGroup.getSlug().equals(slug)) {
                    cp = colorGroup;
                    break;
                }
            }
        }
        return cp;
    }

    public String getCurrentUseGroupSlug(Context context) {
        String slug = PreferenceUtils.getLastWheelSlug(context);
        // Without a saved slug, this picks the first built-in group: with 2 custom groups, index 2
        // is "pure". It depends on the custom groups staying at the front.
        return TextUtils.isEmpty(slug) ? mColorGroups.get(mCustomColorsGroups.size()).getSlug() : slug;
    }
}
