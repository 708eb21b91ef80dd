package com.branenex.globaldadapro.globaldadapro.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * The type Display util.
 */
public class DisplayUtil {
    /**
     * Dip to pix int.
     *
     * @param context the context
     * @param dip     the dip
     * @return the int
     */
    public static int dipToPix(Context context, int dip) {
        // The float result is truncated, not rounded: 3 dip at density 1.5 gives 4.5, which is
        // returned as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context
                .getResources().getDisplayMetrics());
    }
}
