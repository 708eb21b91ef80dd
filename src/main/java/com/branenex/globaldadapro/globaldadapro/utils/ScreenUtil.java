/*
 * Reads the status bar height in pixels from the platform dimension resource "status_bar_height",
 * and returns 0 when that resource is not found.
 */
package com.branenex.globaldadapro.globaldadapro.utils;

import android.app.Activity;

/**
 * 屏幕工具
 */
public class ScreenUtil {

    /**
     * 状态栏高度（px）
     */
    public static int getStatusHeight(Activity activity) {
        int statusHeight = 0;
        // getIdentifier returns 0 for a missing resource, so the size is read only for a positive
        // id.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return statusHeight;
    }
}
