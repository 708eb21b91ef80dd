/*
 * Holds the four pixel edges of a rectangle passed to the constructor. Only the top and bottom
 * edges can be read back, through the two getters.
 */
package com.branenex.globaldadapro.globaldadapro.utils;

/**
 * 网页中轮播图所在区域
 */
public class PagerDesc {
    private int top;
    private int left;
    private int right;
    private int bottom;

    public PagerDesc(int top, int left, int right, int bottom) {
        this.top = top;
        this.left = left;
        this.right = right;
        this.bottom = bottom;
    }

    public int getTop() {
        return top;
    }

    public int getBottom() {
        return bottom;
    }
}
