package com.wellatro.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Header and footer helpers for a RecyclerView whose adapter is a RecyclerViewAdapter. Each does
 * nothing for any other adapter.
 */
public class RecyclerViewUtils {

    /**
     * Sets the list's header. A list that already has a header keeps it.
     */
    public static void setHeaderView(RecyclerView recyclerView, View view) {
        RecyclerViewAdapter adapter = getAdapter(recyclerView);
        if (adapter != null && adapter.getHeaderViewsCount() == 0) {
            adapter.addHeaderView(view);
        }
    }

    /**
     * Adds view as a header unless it already is one, so repeated calls add it once.
     */
    public static void addHeaderOnlyOneTime(RecyclerView recyclerView, View view) {
        RecyclerViewAdapter adapter = getAdapter(recyclerView);
        if (adapter != null && !adapter.hasHeaderView(view)) {
            adapter.addHeaderView(view);
        }
    }

    /**
     * Drops the loading footer, so a new list starts with no paging state.
     */
    public static void reset(RecyclerView recyclerView) {
        RecyclerViewAdapter adapter = getAdapter(recyclerView);
        if (adapter != null && adapter.getFooterView() != null) {
            adapter.removeFooterView(adapter.getFooterView());
        }
    }

    private static RecyclerViewAdapter getAdapter(RecyclerView recyclerView) {
        if (recyclerView != null && recyclerView.getAdapter() instanceof RecyclerViewAdapter) {
            return (RecyclerViewAdapter) recyclerView.getAdapter();
        }
        return null;
    }
}
