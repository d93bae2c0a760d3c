/*
 * Puts a RecyclerView into a vertical grid of spanCount columns and turns off its nested
 * scrolling; a null view is ignored.
 */
package com.wellatro.app.wds.model.utils;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView 的布局设置
 */
public class RecyclerViewUtils {

    /**
     * 设为 spanCount 列的网格，并关闭嵌套滚动，让列表随外层一起滚动
     */
    public static void setupGrid(Context context, RecyclerView recyclerView, int spanCount) {
        if (recyclerView == null) {
            return;
        }
        recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
        recyclerView.setNestedScrollingEnabled(false);
    }
}
