package com.wellatro.recyclerview;

import android.support.v7.widget.GridLayoutManager;

/**
 * Span lookup for a GridLayoutManager over a RecyclerViewAdapter: header and footer rows take the
 * whole width, every item of the wrapped adapter takes one span.
 */
public class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private RecyclerViewAdapter adapter;
    private int spanCount;

    public GridSpanSizeLookup(RecyclerViewAdapter adapter, int spanCount) {
        this.adapter = adapter;
        this.spanCount = spanCount;
    }

    @Override
    public int getSpanSize(int position) {
        boolean fullWidth = adapter.isHeader(position) || adapter.isFooter(position);
        return fullWidth ? spanCount : 1;
    }
}
