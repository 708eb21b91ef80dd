/*
 * Wraps ViewPager's two touch entry points in try/catch. An IllegalArgumentException from the
 * superclass is logged and the event is reported as not handled, instead of crashing the app.
 */
package com.branenex.globaldadapro.globaldadapro.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable photo pages. A pinch on a PhotoView can make ViewPager's touch handling
 * throw IllegalArgumentException (pointerIndex out of range); it is swallowed here.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Returning false from the intercept leaves the event with the child view, so the page
            // under the finger keeps the gesture.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }
}
