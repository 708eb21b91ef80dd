/*
 * Holds only a nested callback interface that passes the position of a tapped row.
 */
package com.branenex.globaldadapro.globaldadapro.adapter.home;

/**
 * 列表条目点击回调
 */
public class BasicSkinCareAdapter {

    //define interface
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
