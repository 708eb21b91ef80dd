/*
 * Sends the list's touch stream through a SwipeTouchTracker. While intercepting, a horizontal drag
 * that has started takes the gesture away from the rows, and onTouchEvent then passes events to
 * the tracker until the drag ends. Events outside a drag go to the usual list scrolling and
 * clicking.
 */
package com.branenex.globaldadapro.globaldadapro.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose rows may be SwipeItemLayouts: a horizontal swipe on such a row opens
 * its menu (the cart's delete action) instead of scrolling or clicking.
 */
public class SwipeExpandableListView extends ExpandableListView {
    private final SwipeItemLayout.SwipeTouchTracker mTracker;

    public SwipeExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTracker = new SwipeItemLayout.SwipeTouchTracker(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once this returns true, the framework cancels the child that had the gesture and sends
        // the rest of it to this list's onTouchEvent.
        if (mTracker.onIntercept(this, ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A gesture that no row took comes here directly, so the drag may also start here.
        if (!mTracker.isDragging() && ev.getActionMasked() != MotionEvent.ACTION_DOWN
                && mTracker.onIntercept(this, ev)) {
            // When the drag starts here, the list itself receives a copied ACTION_CANCEL. This
            // ends its own scroll or pressed state from the first part of the gesture before the
            // tracker takes over. The copy is recycled after use.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (mTracker.isDragging()) {
            mTracker.onTouch(ev);
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
