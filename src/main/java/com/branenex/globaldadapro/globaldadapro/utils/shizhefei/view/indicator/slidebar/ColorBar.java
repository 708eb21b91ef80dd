/*
 * Holds the bar colour and pixel height, which ScrollIndicatorView.dispatchDraw reads on every
 * draw; the constructor doesn't keep the Context.
 */
package com.branenex.globaldadapro.globaldadapro.utils.shizhefei.view.indicator.slidebar;

import android.content.Context;

/**
 * 指示条：纯色，高度为像素，宽度与选中的 tab 相同，位于底部
 */
public class ColorBar {
    private int color;
    private int height;

    public ColorBar(Context context, int color, int height) {
        this.color = color;
        this.height = height;
    }

    public int getColor() {
        return color;
    }

    public int getHeight() {
        return height;
    }
}
