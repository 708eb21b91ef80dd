/*
 * Lays out a row that is wider than its visible area: the main child fills the row and the menu
 * children sit past its right edge. Opening the row is a horizontal scroll of the whole layout by
 * up to getMenuWidth pixels. Dragging sets the scroll offset directly, while open and close
 * animate it with a Scroller that computeScroll advances frame by frame. The static findItem walks
 * a list's view tree to the row under a touch point. SwipeTouchTracker keeps each list's gesture
 * state, including which row is open, and drives dragBy, open and close.
 */
package com.branenex.globaldadapro.globaldadapro.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

/**
 * Row container that is swiped left to reveal its menu. Child 0 is the main content and fills
 * the row; every later child is a menu view (for example a delete button) laid out to the right
 * of it, outside the row, and scrolled into view by the swipe. The gesture is tracked by the list
 * that holds the rows: {@link OnSwipeItemTouchListener} for a RecyclerView,
 * {@link SwipeExpandableListView} for an ExpandableListView. At most one row of a list is open.
 */
public class SwipeItemLayout extends ViewGroup {
    private final Scroller mScroller;

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    /**
     * Width of all menu views, which is also the scroll offset of a fully open row.
     */
    public int getMenuWidth() {
        // GONE menu children add nothing, while visible or INVISIBLE ones add their measured width
        // plus their horizontal margins. The result is therefore only meaningful after
        // measurement.
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                width += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
        }
        return width;
    }

    public void open() {
        smoothScrollTo(getMenuWidth());
    }

    public void close() {
        smoothScrollTo(0);
    }

    /**
     * Any running animation is stopped and a new 250 ms one starts from the current offset, so
     * calling open during a close turns the row around from wherever it is.
     */
    private void smoothScrollTo(int x) {
        mScroller.abortAnimation();
        int startX = getScrollX();
        mScroller.startScroll(startX, 0, x - startX, 0, 250);
        invalidate();
    }

    /**
     * Moves the row by dx pixels (positive opens), kept between closed and fully open.
     */
    void dragBy(int dx) {
        // Stopping the Scroller first keeps computeScroll from overwriting the finger's position.
        // For example, with a menu width of 120 and an offset of 100, dx 50 gives 150 and is
        // clamped to 120, and dx -130 gives -30 and is clamped to 0.
        mScroller.abortAnimation();
        int x = getScrollX() + dx;
        if (x < 0) {
            x = 0;
        } else if (x > getMenuWidth()) {
            x = getMenuWidth();
        }
        scrollTo(x, 0);
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the animation has finished, which ends the chain
        // of postInvalidate calls.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The row's size comes from the main child alone, so menu views never make the row wider.
        int paddingH = getPaddingLeft() + getPaddingRight();
        int paddingV = getPaddingTop() + getPaddingBottom();
        View main = getChildAt(0);
        MarginLayoutParams mainLp = (MarginLayoutParams) main.getLayoutParams();
        // Passing 0 as the used space lets the main child take the full width that the parent
        // offers.
        measureChildWithMargins(main, widthMeasureSpec, 0, heightMeasureSpec, 0);
        int width = resolveSize(main.getMeasuredWidth() + mainLp.leftMargin + mainLp.rightMargin + paddingH, widthMeasureSpec);
        int height = resolveSize(main.getMeasuredHeight() + mainLp.topMargin + mainLp.bottomMargin + paddingV, heightMeasureSpec);
        int contentHeight = Math.max(height - paddingV, 0);
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // Menu width is measured without a limit, so each menu view takes its own width. Its
            // height is measured against the row's content height as an EXACTLY spec, so a
            // MATCH_PARENT menu is exactly as tall as the row minus its vertical margins.
            int childWidthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    lp.leftMargin + lp.rightMargin, lp.width);
            int childHeightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY),
                    lp.topMargin + lp.bottomMargin, lp.height);
            child.measure(childWidthSpec, childHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed end to end starting at the left padding: the main child first, then
        // each menu child after the previous child's right margin. This puts the menus to the
        // right of the visible area until the row is scrolled.
        int top = getPaddingTop();
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            x += lp.leftMargin;
            child.layout(x, top + lp.topMargin, x + child.getMeasuredWidth(), top + lp.topMargin + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + lp.rightMargin;
        }
        // If the menu has become narrower while the row was open, the offset is pulled back so
        // that no empty space shows past the last menu view.
        if (getScrollX() > getMenuWidth()) {
            scrollTo(getMenuWidth(), 0);
        }
    }

    /**
     * Measurement and layout cast every child's params to MarginLayoutParams, so these four
     * methods make sure children only ever get that type.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new MarginLayoutParams((MarginLayoutParams) p);
        }
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    /**
     * Finds the swipe row under (x, y), given in the list's own coordinates.
     */
    static SwipeItemLayout findItem(ViewGroup list, int x, int y) {
        // Children are scanned from last to first so that, where children overlap, the one drawn
        // on top wins. The point is converted into the hit child's coordinates before searching
        // inside it.
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            View child = list.getChildAt(i);
            if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                return findIn(child, x - child.getLeft(), y - child.getTop());
            }
        }
        return null;
    }

    /**
     * Returns the first SwipeItemLayout on the path down to the point, which is the view itself if
     * it is one, or null once a view that is not a group is reached. A group's own scroll offset
     * is added before its children are tested, because child bounds are in the group's scrolled
     * content space.
     */
    private static SwipeItemLayout findIn(View view, int x, int y) {
        if (view instanceof SwipeItemLayout) {
            return (SwipeItemLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int gx = x + group.getScrollX();
            int gy = y + group.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && gx >= child.getLeft() && gx < child.getRight()
                        && gy >= child.getTop() && gy < child.getBottom()) {
                    return findIn(child, gx - child.getLeft(), gy - child.getTop());
                }
            }
        }
        return null;
    }

    /**
     * The swipe gesture of one list. A horizontal move past the touch slop on a row starts the
     * drag; on release the row opens or closes by fling velocity, else by whether it is more than
     * half open. A touch on another row closes the open one.
     */
    static class SwipeTouchTracker {
        private final int mTouchSlop;
        private final int mMinFlingVelocity;
        private final int mMaxFlingVelocity;
        private VelocityTracker mVelocityTracker;
        /**
         * The row under the current gesture's down point, or null; dragBy, open and close always
         * act on this row.
         */
        private SwipeItemLayout mTouched;
        /**
         * The row left open by the last gesture. There is at most one, and it is closed when a new
         * gesture starts anywhere else.
         */
        private SwipeItemLayout mOpened;
        /**
         * The down position is used for the slop test, and the last x is used for the step-by-step
         * drag movement.
         */
        private float mDownX, mDownY, mLastX;
        private boolean mDragging;

        SwipeTouchTracker(Context context) {
            ViewConfiguration configuration = ViewConfiguration.get(context);
            mTouchSlop = configuration.getScaledTouchSlop();
            mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            // The velocity limits are in pixels per second and are scaled to the screen density.
            mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        }

        boolean isDragging() {
            return mDragging;
        }

        /**
         * Watches the gesture; returns true once a horizontal drag on a row has started, after
         * which the rest of the gesture goes to {@link #onTouch}.
         */
        boolean onIntercept(ViewGroup list, MotionEvent ev) {
            // The list calls this for every event of the gesture until it returns true, but only
            // down and move events change any state.
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDragging = false;
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    mLastX = mDownX;
                    mTouched = findItem(list, (int) ev.getX(), (int) ev.getY());
                    // A touch anywhere other than the open row closes that row, including empty
                    // space where mTouched is null. A touch on the open row leaves it open so that
                    // it can be dragged closed.
                    if (mOpened != null && mOpened != mTouched) {
                        mOpened.close();
                        mOpened = null;
                    }
                    // The same VelocityTracker may be reused across gestures, so samples from an
                    // earlier gesture are dropped here.
                    if (mVelocityTracker != null) {
                        mVelocityTracker.clear();
                    }
                    addMovement(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    addMovement(ev);
                    if (mTouched != null && !mDragging) {
                        float dx = ev.getX() - mDownX;
                        float dy = ev.getY() - mDownY;
                        // With a slop of 16 px, a move of dx -20, dy 5 starts a drag, while dx
                        // -20, dy 25 never does, because the vertical movement wins and the list
                        // scrolls. mLastX is reset here so that the first drag step does not jump
                        // by the slop distance.
                        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                            mDragging = true;
                            mLastX = ev.getX();
                            // Asking the list's parent not to intercept keeps an outer scrolling
                            // container from taking the horizontal gesture away.
                            ViewParent parent = list.getParent();
                            if (parent != null) {
                                parent.requestDisallowInterceptTouchEvent(true);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            return mDragging;
        }

        void onTouch(MotionEvent ev) {
            // With no touched row there is nothing to move, so the drag flag is cleared and the
            // event is dropped.
            if (mTouched == null) {
                mDragging = false;
                return;
            }
            addMovement(ev);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // The offset grows as the finger moves left: moving from x 300 to 280 calls
                    // dragBy(20), which opens the row by 20 px.
                    mTouched.dragBy((int) (mLastX - ev.getX()));
                    mLastX = ev.getX();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Velocity is in pixels per second and capped at the system maximum; a
                    // negative value means a leftward fling.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    float velocityX = mVelocityTracker.getXVelocity();
                    boolean open;
                    // For example, with a menu width of 200 and a slow release at offset 120, the
                    // row opens because 120 > 100. A fast rightward fling closes it even at offset
                    // 190.
                    if (velocityX < -mMinFlingVelocity) {
                        open = true;
                    } else if (velocityX > mMinFlingVelocity) {
                        open = false;
                    } else {
                        open = mTouched.getScrollX() > mTouched.getMenuWidth() / 2;
                    }
                    if (open) {
                        mTouched.open();
                        mOpened = mTouched;
                    } else {
                        mTouched.close();
                        mOpened = null;
                    }
                    mDragging = false;
                    // The tracker is recycled at the end of every drag, and addMovement obtains a
                    // new one on the next event.
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                    break;
                default:
                    break;
            }
        }

        /**
         * Creates the VelocityTracker only when needed, because it is released after each drag.
         */
        private void addMovement(MotionEvent ev) {
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(ev);
        }
    }

    /**
     * Adds the swipe gesture to the SwipeItemLayout rows of a RecyclerView.
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {
        /**
         * Each listener has its own tracker, so its record of the open row covers only the list
         * that the listener is attached to.
         */
        private final SwipeTouchTracker mTracker;

        public OnSwipeItemTouchListener(Context context) {
            mTracker = new SwipeTouchTracker(context);
        }

        /**
         * While this returns false, the RecyclerView and its rows handle events normally. Once it
         * returns true, RecyclerView sends the rest of the gesture to onTouchEvent below.
         */
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            return mTracker.onIntercept(rv, e);
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            mTracker.onTouch(e);
        }

        /**
         * This is left empty, so a child's disallow request does not clear this tracker's state.
         */
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
