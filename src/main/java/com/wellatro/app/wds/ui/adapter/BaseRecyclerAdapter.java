package com.wellatro.app.wds.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a data list. The list passed in is kept, not copied, so callers change
 * it in place and then notify. Subclasses declare their holders as inner classes, which read context
 * from the adapter.
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context context;
    /**
     * An empty list stands in for a null one, so getItemCount is 0 rather than failing.
     */
    protected List<T> dataList;

    /**
     * A list of a subtype of T is kept as it is; the adapter only reads and removes items of it.
     */
    @SuppressWarnings("unchecked")
    public BaseRecyclerAdapter(Context context, List<? extends T> dataList) {
        this.context = context;
        this.dataList = dataList != null ? (List<T>) dataList : new ArrayList<T>();
    }

    /**
     * Null for a position outside the list.
     */
    public T getItem(int position) {
        if (position >= 0 && position < dataList.size()) {
            return dataList.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Holder base. Subclasses look up their views in bindViews and fill them in bind.
     */
    public static class BaseViewHolder<E> extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public void bindViews(View itemView) {
        }

        public void bind(E data) {
        }

        public void bind(E data, int position) {
            bind(data);
        }
    }
}
