/*
 * Adds no behaviour to ListView; the two-argument constructor lets layout XML inflate it.
 */
package com.branenex.globaldadapro.globaldadapro.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 品牌A-Z列表，由字母索引条LettersView通过setSelection定位
 */
public class MyLettersListView extends ListView {

    public MyLettersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
