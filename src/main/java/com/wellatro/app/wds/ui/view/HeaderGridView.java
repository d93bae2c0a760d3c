/*
 * Shows header views as full rows at the top of a grid. It does this by wrapping whatever adapter
 * is set in HeaderViewGridAdapter, which reserves one row of cells per header ahead of the wrapped
 * items and shifts every later position back by that count. In each header row, the first cell
 * holds the header inside a FullWidthLayout, which measures to the grid's inner width and spreads
 * across its neighbours. The other cells are invisible EmptyCell views sized to the header's
 * height. The wrapper reads the shared header list directly, so adding a header after setAdapter
 * only needs a data-set notification.
 */
package com.wellatro.app.wds.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with header rows above its items. Each header takes a whole row at the grid's full
 * width; the other cells of that row are empty. Headers may be added before or after setAdapter.
 */
public class HeaderGridView extends GridView {

    /**
     * Read by the wrapper on every call; the order of this list is the order of the header rows
     * from the top.
     */
    private List<View> headerViews = new ArrayList<View>();
    private HeaderViewGridAdapter headerAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Before setAdapter there is no wrapper to notify, and the header is picked up when the first
     * wrapper is built.
     */
    public void addHeaderView(View view) {
        headerViews.add(view);
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A new wrapper is built for every adapter. GridView stops observing the old wrapper, and
        // that wrapper releases its inner adapter once its observer count reaches zero. A null
        // adapter clears the wrapper, so later addHeaderView calls only store the view.
        headerAdapter = adapter != null ? new HeaderViewGridAdapter(adapter) : null;
        super.setAdapter(headerAdapter);
    }

    /**
     * A value of zero or below becomes 1. This keeps the division and modulo in getView from
     * dividing by zero and keeps the header cell count non-negative.
     */
    private int getColumnCount() {
        int columns = getNumColumns();
        return columns > 0 ? columns : 1;
    }

    /**
     * Puts header rows in front of the wrapped adapter's items: for each header, one cell holding
     * it and (columns - 1) empty cells of the same height.
     */
    private class HeaderViewGridAdapter extends BaseAdapter {
        private ListAdapter adapter;
        /**
         * Counts observers registered on this wrapper; the wrapped adapter is listened to only
         * while at least one of them exists.
         */
        private int observerCount;
        /**
         * Relays changes in the wrapped adapter as changes of this wrapper, so the grid sees them
         * under its shifted positions.
         */
        private final DataSetObserver observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            };

        HeaderViewGridAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver o) {
            super.registerDataSetObserver(o);
            if (observerCount++ == 0) {
                adapter.registerDataSetObserver(observer);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver o) {
            super.unregisterDataSetObserver(o);
            if (--observerCount == 0) {
                adapter.unregisterDataSetObserver(observer);
            }
        }

        private int getHeaderCellCount() {
            // Example: 2 headers in a 3-column grid take 6 cells, positions 0 to 5, and the first
            // wrapped item sits at position 6.
            return headerViews.size() * getColumnCount();
        }

        @Override
        public int getCount() {
            return getHeaderCellCount() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            int headerCells = getHeaderCellCount();
            return position < headerCells ? null : adapter.getItem(position - headerCells);
        }

        @Override
        public long getItemId(int position) {
            int headerCells = getHeaderCellCount();
            return position < headerCells ? -1 : adapter.getItemId(position - headerCells);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header cells are disabled, so the grid cannot report every item as enabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int headerCells = getHeaderCellCount();
            // Header cells cannot be clicked or selected, and neither can any wrapped item that
            // the wrapped adapter disables.
            return position >= headerCells && adapter.isEnabled(position - headerCells);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int headerCells = getHeaderCellCount();
            // Header cells are built anew each time, never recycled.
            return position < headerCells ? ITEM_VIEW_TYPE_IGNORE : adapter.getItemViewType(position - headerCells);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headerCells = getHeaderCellCount();
            if (position >= headerCells) {
                return adapter.getView(position - headerCells, convertView, parent);
            }
            // With 3 columns, position 4 gives header 4 / 3 = 1 in column 4 % 3 = 1, so it gets an
            // empty cell; position 3 is column 0 and gets header 1 itself.
            View header = headerViews.get(position / getColumnCount());
            if (position % getColumnCount() == 0) {
                // A view can have only one parent, and each call builds a fresh container, so the
                // header is first taken out of whichever container held it before.
                if (header.getParent() instanceof ViewGroup) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                FullWidthLayout container = new FullWidthLayout(getContext());
                container.addView(header);
                return container;
            }
            return new EmptyCell(getContext(), header);
        }
    }

    /**
     * Measures to the grid's full inner width, so the header spills over the row's other cells.
     */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Uses the grid's measured width rather than the width given to the cell, leaving out
            // the grid's padding so the header ends at its inner edge.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * Takes the height of the header in its row, so the row lines up.
     */
    private static class EmptyCell extends View {
        private View header;

        EmptyCell(Context context, View header) {
            super(context);
            this.header = header;
            // Invisible rather than gone, so the cell still takes its space and the row's columns
            // stay in place.
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The height is whatever the header has measured to at the moment this cell is
            // measured.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(header.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }
}
