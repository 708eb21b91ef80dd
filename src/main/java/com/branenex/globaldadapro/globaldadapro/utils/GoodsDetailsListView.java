package com.branenex.globaldadapro.globaldadapro.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView of the goods detail images. It measures all of its rows (full height), so the page
 * around it does the scrolling.
 */
public class GoodsDetailsListView extends ListView {

    public GoodsDetailsListView(Context context) {
        super(context);
    }

    public GoodsDetailsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoodsDetailsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
