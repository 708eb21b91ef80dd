/*
 * Gives each grid cell left, right and bottom spacing, plus top spacing in the first row, so that
 * the outer gaps and the gaps between columns are all `space` pixels wide. With a header, the
 * header gets no offset and every position after it is shifted down by one.
 */
package com.branenex.globaldadapro.globaldadapro.utils;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格条目间距；hasHeader 为 true 时第一个条目是头部，不留间距
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private boolean hasHeader;

    public SpaceItemDecoration(int space, boolean hasHeader) {
        this.space = space;
        this.hasHeader = hasHeader;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (hasHeader) {
            if (position == 0) {
                return;
            }
            position = position - 1;
        }
        int spanCount = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        // With space 30 and 3 columns, column 0 gets left 30 and right 10, column 1 gets left 20
        // and right 20, and column 2 gets left 10 and right 30. Every inner gap is then 10+20 = 30
        // px. Layouts that are not grids count as one column and get the full space on both sides.
        int column = position % spanCount;
        outRect.left = space - column * space / spanCount;
        outRect.right = (column + 1) * space / spanCount;
        outRect.bottom = space;
        // Only the first row gets top spacing, because every later row is already separated by the
        // bottom spacing of the row above.
        if (position < spanCount) {
            outRect.top = space;
        }
    }
}
