/*
 * Sets the status bar background color and, on Android 6.0 and later, also picks light or dark
 * status bar icons to suit it. On versions before 5.0 the call does nothing.
 */
package com.branenex.globaldadapro.globaldadapro.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏工具
 */
public class StatusBarUtil {

    /**
     * 设置状态栏颜色
     *
     * @param activity 页面
     * @param color    状态栏颜色
     * @param flag     true: 深色背景，浅色图标；false: 浅色背景，深色图标
     */
    public static void initWindow(Activity activity, int color, boolean flag) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // Translucent status has to be cleared and system bar background drawing switched on,
            // or setStatusBarColor has no visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decorView = window.getDecorView();
                // Only the light-status-bar bit is changed; the other system UI flags already set
                // on the decor view are kept.
                int visibility = decorView.getSystemUiVisibility();
                if (flag) {
                    visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(visibility);
            }
        }
    }
}
