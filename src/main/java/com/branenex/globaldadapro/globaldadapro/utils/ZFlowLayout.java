/*
 * Measures and places children in rows: each child goes to the right of the previous one, and a
 * new row starts when the row width plus spacing would exceed the available width. onMeasure and
 * onLayout repeat the same wrapping rule, the first to sum the widest row and the row heights and
 * the second to assign positions, so the two must stay in step. Margins count as part of a child's
 * width and height.
 */
package com.branenex.globaldadapro.globaldadapro.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子控件从左到右排列，一行放不下时换到下一行
 */
public class ZFlowLayout extends ViewGroup {

    /**
     * 同一行相邻子控件之间的距离（px）
     */
    private int horizontalSpace = 0;
    /**
     * 相邻两行之间的距离（px）
     */
    private int verticalSpace = 0;

    public ZFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHorizontalSpace(int horizontalSpace) {
        this.horizontalSpace = horizontalSpace;
        requestLayout();
    }

    /**
     * @param verticalSpace 行间距
     * @param unit          行间距的单位，TypedValue.COMPLEX_UNIT_*（1 = dp）
     */
    public void setVerticalSpace(int verticalSpace, int unit) {
        // For example, 8 with COMPLEX_UNIT_DIP on a screen density of 2 gives 16 px; the result is
        // truncated to an int.
        this.verticalSpace = (int) TypedValue.applyDimension(unit, verticalSpace,
                getResources().getDisplayMetrics());
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // 一行可用的宽度；宽度不受限时不换行
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int maxWidth = 0;
        int totalHeight = 0;
        int lineCount = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            // Each child is measured against the whole parent spec with no space marked as used,
            // so a child may be as wide as the whole layout.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A row is broken only when it already holds a child, so a child wider than
            // maxLineWidth still gets a row of its own rather than leaving an empty row. For
            // example, with 300 px available, spacing 10 and three 120 px children, the second
            // child fits at 250, the third would reach 380, and so the third starts row two.
            if (lineWidth > 0 && lineWidth + horizontalSpace + childWidth > maxLineWidth) {
                // 换行
                maxWidth = Math.max(maxWidth, lineWidth);
                totalHeight += lineHeight;
                lineCount++;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += (lineWidth > 0 ? horizontalSpace : 0) + childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }
        // The last row is never closed inside the loop, so it is added here. With no visible
        // children, all totals stay 0.
        if (lineWidth > 0) {
            maxWidth = Math.max(maxWidth, lineWidth);
            totalHeight += lineHeight;
            lineCount++;
        }
        // verticalSpace is added only between rows, so three rows of height 40 with spacing 16
        // give 152.
        if (lineCount > 1) {
            totalHeight += verticalSpace * (lineCount - 1);
        }

        // EXACTLY uses the given size, AT_MOST uses the content size up to the limit, and
        // UNSPECIFIED uses the content size as it is. Padding is added to the content size.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : maxWidth + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        int height = heightMode == MeasureSpec.EXACTLY ? heightSize
                : totalHeight + getPaddingTop() + getPaddingBottom();
        if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Wrapping here uses the width actually assigned, which gives the same rows as onMeasure
        // when the layout receives the width it was measured with.
        int maxLineWidth = r - l - getPaddingLeft() - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineWidth = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (lineWidth > 0 && lineWidth + horizontalSpace + childWidth > maxLineWidth) {
                // 换行
                top += lineHeight + verticalSpace;
                // lineHeight is reset so that the new row's height comes only from its own
                // children.
                lineWidth = 0;
                lineHeight = 0;
            }
            if (lineWidth > 0) {
                lineWidth += horizontalSpace;
            }
            // lineWidth is the width already used in the row, spacing included, so the child's
            // left edge is the padding plus that width plus the child's own left margin.
            int cl = left + lineWidth + lp.leftMargin;
            int ct = top + lp.topMargin;
            child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Default params are WRAP_CONTENT with zero margins; every child must carry
        // MarginLayoutParams because measurement and layout cast to that type.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
