package com.mitadex.color.view;

/**
 * 涂色页面模态(modal机制)
 * 当涂色页面的涂色区域(display)变为模态时，
 * 点击涂色区域外的区域，不要把事件传递过去
 * 用于FrameLayoutEx判断
 *
 */
public interface ColorPageModalController {

    //是否在内部
    boolean isInside(int touchX, int touchY);

    //是否touch控件
    boolean onTouchDown();

    void onTouchUp();
}
