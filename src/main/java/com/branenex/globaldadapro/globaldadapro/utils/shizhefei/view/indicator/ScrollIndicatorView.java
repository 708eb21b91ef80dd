/*
 * Lays out adapter-supplied tabs in a horizontally scrolling strip and draws a coloured bar under
 * the selected tab, sliding it with page scrolls. setAdapter builds one child per page inside an
 * inner horizontal LinearLayout, so a child's index equals its page position, and forwards tab
 * clicks to the OnTabClickListener. setCurrentItem puts the bar at rest, restyles every tab and
 * centres the chosen one after layout. onPageScrolled stores a position and fraction that
 * dispatchDraw uses to place the bar between two tabs. onMeasure sizes tabs to their content and,
 * when they don't fill the view, measures again with equal widths.
 */
package com.branenex.globaldadapro.globaldadapro.utils.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.branenex.globaldadapro.globaldadapro.utils.shizhefei.view.indicator.slidebar.ColorBar;
import com.branenex.globaldadapro.globaldadapro.utils.shizhefei.view.indicator.transition.OnTransitionTextListener;

/**
 * 可横向滚动的 tab 栏：tab 来自适配器，选中的 tab 下方画指示条
 */
public class ScrollIndicatorView extends HorizontalScrollView {
    /**
     * Only child of the scroll view; it holds the tabs in adapter order.
     */
    private LinearLayout tabLayout;
    private OnTransitionTextListener onTransitionListener;
    private ColorBar scrollBar;
    private Paint barPaint = new Paint();
    /**
     * Index that updateTabs marks selected and styles fully; setAdapter resets it to 0 when it
     * falls outside a new tab count.
     */
    private int currentItem = 0;
    /**
     * Page the bar starts from, with positionOffset as the 0 to 1 fraction toward the next tab;
     * both are read by dispatchDraw.
     */
    private int scrollPosition = 0;
    private float positionOffset = 0;
    private OnTabClickListener onTabClickListener;

    interface OnTabClickListener {
        void onTabClick(int position);
    }

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport lets the tab layout stretch to the view's width, which the weighted second
        // pass in onMeasure relies on.
        setFillViewport(true);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Full height keeps tabs over the whole strip so the bar drawn at the bottom lines up
        // under them.
        addView(tabLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnTransitionListener(OnTransitionTextListener onTransitionListener) {
        this.onTransitionListener = onTransitionListener;
        // Restyles tabs that already exist; before setAdapter there are none and nothing changes.
        updateTabs();
    }

    public void setScrollBar(ColorBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    /**
     * 由适配器重新生成所有 tab
     */
    void setAdapter(IndicatorViewPager.IndicatorFragmentPagerAdapter adapter) {
        tabLayout.removeAllViews();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // A null convert view means each tab view is created anew after the old ones are
            // removed.
            View tab = adapter.getViewForTab(i, null, tabLayout);
            // A final copy per iteration, so each click listener reports its own position and not
            // the loop's last value.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTabClickListener != null) {
                        onTabClickListener.onTabClick(position);
                    }
                }
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Keeps the old selection when it still exists. With zero tabs it becomes 0, and every
        // later lookup of child 0 gets null and does nothing.
        if (currentItem >= count) {
            currentItem = 0;
        }
        setCurrentItem(currentItem);
    }

    public void setCurrentItem(int item) {
        currentItem = item;
        scrollPosition = item;
        // Clearing the offset puts the bar exactly under the chosen tab, cancelling any partial
        // slide.
        positionOffset = 0;
        updateTabs();
        scrollToTab(item);
        invalidate();
    }

    /**
     * 页面滑动时跟随
     */
    void onPageScrolled(int position, float offset) {
        // Example: position 2, offset 0.3 gives tab 2 a percent of 0.7, tab 3 a percent of 0.3,
        // and every other tab 0, so the text style fades between the two neighbours.
        scrollPosition = position;
        positionOffset = offset;
        if (onTransitionListener != null) {
            for (int i = 0; i < tabLayout.getChildCount(); i++) {
                float percent = 0;
                if (i == position) {
                    percent = 1 - offset;
                } else if (i == position + 1) {
                    percent = offset;
                }
                onTransitionListener.onTransition(tabLayout.getChildAt(i), i, percent);
            }
        }
        invalidate();
    }

    /**
     * Sets each tab to either fully selected (1) or unselected (0), with no in-between values.
     */
    private void updateTabs() {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View tab = tabLayout.getChildAt(i);
            tab.setSelected(i == currentItem);
            if (onTransitionListener != null) {
                onTransitionListener.onTransition(tab, i, i == currentItem ? 1 : 0);
            }
        }
    }

    private void scrollToTab(final int position) {
        // Posted so it runs after layout, when the tab's position is known. The target centres the
        // tab: a tab at left 300 with width 100 in a 400 wide view scrolls to 300 + 50 - 200 =
        // 150.
        post(new Runnable() {
            @Override
            public void run() {
                View tab = tabLayout.getChildAt(position);
                if (tab != null) {
                    smoothScrollTo(tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2, 0);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // tab 按内容宽度排列；不够铺满时平分宽度
        setTabsWeight(false);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: three tabs measuring 600 in total inside a 1080 wide view get width 0 and
        // weight 1, and the second pass gives each of them 360.
        if (tabLayout.getChildCount() > 0 && tabLayout.getMeasuredWidth() < getMeasuredWidth()) {
            setTabsWeight(true);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void setTabsWeight(boolean split) {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            // The cast holds because setAdapter adds every tab with LinearLayout.LayoutParams.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLayout.getChildAt(i).getLayoutParams();
            lp.width = split ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.weight = split ? 1 : 0;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (scrollBar == null) {
            return;
        }
        // Null when there are no tabs or the position is past the last one, and then no bar is
        // drawn.
        View tab = tabLayout.getChildAt(scrollPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabLayout.getChildAt(scrollPosition + 1);
        // Example: tab 0 spans 0 to 200, tab 1 spans 200 to 500, offset 0.5 gives a bar from 100
        // to 350. On the last tab or at offset 0, the bar matches the tab exactly.
        if (next != null && positionOffset > 0) {
            left += (next.getLeft() - tab.getLeft()) * positionOffset;
            right += (next.getRight() - tab.getRight()) * positionOffset;
        }
        // Tab edges are relative to tabLayout; adding its left turns them into this view's content
        // coordinates, which scroll with the tabs.
        left += tabLayout.getLeft();
        right += tabLayout.getLeft();
        barPaint.setColor(scrollBar.getColor());
        // The bar sits on the bottom padding edge, and its height is taken in pixels.
        int bottom = getHeight() - getPaddingBottom();
        canvas.drawRect(left, bottom - scrollBar.getHeight(), right, bottom, barPaint);
    }
}
