/*
 * ViewPager whose swiping can be switched off with setPagingEnable; paging is on by default.
 */
package com.mitadex.color.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerEx extends ViewPager {

    private static final String TAG = "ViewPagerEx";


    private boolean pagingEnabled = true;


    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagingEnabled = true;
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(pagingEnabled){
            return super.onInterceptTouchEvent(ev);
        }
        // Not intercepting leaves touches to the child pages, and returning false from
        // onTouchEvent drops the pager's own handling, so no swipe changes the page.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(pagingEnabled){
            return super.onTouchEvent(ev);
        }
        return false;
    }

    public void setPagingEnable(boolean pagingEnable){
        this.pagingEnabled = pagingEnable;
    }


}
