package com.wellatro.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds header views to a RecyclerView whose adapter is a RecyclerViewAdapter.
 */
public class HeaderViewUtils {

    /**
     * Each call adds one more header. Nothing happens for any other adapter.
     */
    public static void addHeaderView(RecyclerView recyclerView, View view) {
        if (recyclerView != null && recyclerView.getAdapter() instanceof RecyclerViewAdapter) {
            ((RecyclerViewAdapter) recyclerView.getAdapter()).addHeaderView(view);
        }
    }
}
