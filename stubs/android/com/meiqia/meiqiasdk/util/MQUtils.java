// Stand-in for the Meiqia SDK (com.meiqia) utilities: dp to px conversion.
package com.meiqia.meiqiasdk.util;

import android.content.Context;

public class MQUtils {

    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }
}
