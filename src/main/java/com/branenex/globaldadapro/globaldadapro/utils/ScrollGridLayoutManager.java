/*
 * Extends GridLayoutManager but only passes the context and the column count through, without
 * adding any behavior of its own.
 */
package com.branenex.globaldadapro.globaldadapro.utils;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * RecyclerView 的网格布局管理器
 */
public class ScrollGridLayoutManager extends GridLayoutManager {

    public ScrollGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
