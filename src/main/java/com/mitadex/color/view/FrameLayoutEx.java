/*
 * When a ColorPageModalController is set and reports a modal state on touch down, the container
 * takes presses that land outside the controller's area away from its children. It handles those
 * presses itself and reports the matching up events to onTouchUp.
 */
package com.mitadex.color.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 特定处理涂色页面的涂色界面，当点击外部时候，不给子view，给容器；
 * 当点击内部时候，给子View
 *
 */
public class FrameLayoutEx extends FrameLayout {

    private final static String TAG = "FrameLayoutEx";

    private ColorPageModalController modalController;


    public FrameLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameLayoutEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColorPageModalController(ColorPageModalController modalController) {
        this.modalController = modalController;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //分发所有的touch事件
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //拦截down事件
        if(modalController != null && ev.getAction() == MotionEvent.ACTION_DOWN){
            // isInside gets raw screen coordinates, so the controller must compare them against
            // on-screen positions.
            if(modalController.onTouchDown()){
                //判断是否碰到了有效区域
                if(!modalController.isInside((int)ev.getRawX(),(int)ev.getRawY())){
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handle = false;
        // With a controller set, the value returned for DOWN decides whether this view receives
        // the rest of the gesture. UP is always consumed and reported, and other actions return
        // false.
        if(modalController != null){
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    //判断涂色界面的状态
                    handle = modalController.onTouchDown();
                    break;
                case MotionEvent.ACTION_UP:
                    handle = true;
                    modalController.onTouchUp();
                    break;
            }
            return handle;
        }
        return super.onTouchEvent(event);
    }
}
