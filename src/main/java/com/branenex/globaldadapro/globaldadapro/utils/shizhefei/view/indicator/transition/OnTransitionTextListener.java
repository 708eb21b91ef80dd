/*
 * Restyles a tab's text from its degree of selection by blending colour and size linearly between
 * an unselected and a selected pair. The two chainable setters store these pairs, and
 * ScrollIndicatorView calls onTransition for every tab with a percent from 0 to 1.
 */
package com.branenex.globaldadapro.globaldadapro.utils.shizhefei.view.indicator.transition;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * 随选中程度改变 tab 文字的颜色和大小（sp）
 */
public class OnTransitionTextListener {
    private int selectColor;
    private int unSelectColor;
    private float selectSize;
    private float unSelectSize;

    public OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
        this.selectColor = selectColor;
        this.unSelectColor = unSelectColor;
        return this;
    }

    public OnTransitionTextListener setSize(float selectSize, float unSelectSize) {
        this.selectSize = selectSize;
        this.unSelectSize = unSelectSize;
        return this;
    }

    /**
     * @param view          tab 的 View（TextView）
     * @param position      tab 位置
     * @param selectPercent 选中程度，0 未选中，1 选中
     */
    public void onTransition(View view, int position, float selectPercent) {
        // Tab views must be TextViews, otherwise this cast throws.
        TextView textView = (TextView) view;
        textView.setTextColor(mixColor(unSelectColor, selectColor, selectPercent));
        // setTextSize with one float uses sp. Example: unselected 14, selected 18, percent 0.25
        // gives 15.
        textView.setTextSize(unSelectSize + (selectSize - unSelectSize) * selectPercent);
    }

    /**
     * Interpolates each ARGB channel separately, and the int cast truncates. Example: red going
     * from 0 to 200 at 0.5 gives 100, and at 0.333 gives 66.
     */
    private static int mixColor(int from, int to, float percent) {
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * percent);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * percent);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * percent);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * percent);
        return Color.argb(a, r, g, b);
    }
}
