/*
 * TabLayout that, after each tab is added through either of the two overridden addTab methods,
 * gives the tab's view MATCH_PARENT size and layout weight 1 so the tabs share space equally.
 */
package com.mitadex.color.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;

public class TabLayoutEx extends TabLayout {
    private static final String TAG = "TabLayoutEx";

    public TabLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayoutEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addTab(Tab tab) {
        super.addTab(tab);
        // Runs after super.addTab, so these layout params are the last ones set on the tab's view.
        setTab(tab);
    }

    @Override
    public void addTab(Tab tab, boolean setSelected) {
        super.addTab(tab, setSelected);
        setTab(tab);
    }


    /**
     * 设置TabView的LayoutParam
     *
     * @param tab
     */
    private void setTab(Tab tab) {
        try {
            // Reads Tab's private field view by reflection. If it is missing or not a
            // LinearLayout, the error is printed and the tab keeps its default layout.
            Field field = Tab.class.getDeclaredField("view");
            field.setAccessible(true);
            LinearLayout tabView = (LinearLayout) field.get(tab);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Weight 1 on every tab lets a LinearLayout parent divide the space equally among
            // them.
            param.weight = 1;
            tabView.setLayoutParams(param);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
