/*
 * Converts dp to pixels by delegating to DisplayUtil.dipToPix, adding no logic of its own.
 */
package com.branenex.globaldadapro.globaldadapro.utils;

import android.content.Context;

/**
 * 单位换算
 */
public class DensityUtils {

    /**
     * dp 转 px
     */
    public static int dp2px(Context context, int dp) {
        return DisplayUtil.dipToPix(context, dp);
    }
}
