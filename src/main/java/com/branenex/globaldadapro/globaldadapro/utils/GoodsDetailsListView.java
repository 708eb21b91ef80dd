/*
 * Adds nothing but the inflation constructor, so its full-height measuring comes entirely from
 * MyListView.onMeasure.
 */
package com.branenex.globaldadapro.globaldadapro.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ListView of the goods detail images. It measures all of its rows (full height), so the page
 * around it does the scrolling.
 */
public class GoodsDetailsListView extends MyListView {

    public GoodsDetailsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
