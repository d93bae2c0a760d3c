package com.wellatro.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.wellatro.recyclerview.view.LoadingFooter;

/**
 * Reads and sets the LoadingFooter of a RecyclerView whose adapter is a RecyclerViewAdapter.
 */
public class FooterStateUtils {

    /**
     * Adds the footer on first use, once the list holds a full page. While the list holds fewer than
     * pageSize items, TheEnd is shown as Normal.
     *
     * @param errorListener set as the footer's click listener; may be null
     */
    public static void setFooterState(Context context, RecyclerView recyclerView, int pageSize,
                                      LoadingFooter.State state, View.OnClickListener errorListener) {
        if (recyclerView == null || !(recyclerView.getAdapter() instanceof RecyclerViewAdapter)) {
            return;
        }
        RecyclerViewAdapter adapter = (RecyclerViewAdapter) recyclerView.getAdapter();
        LoadingFooter footer;
        if (adapter.getFooterView() instanceof LoadingFooter) {
            footer = (LoadingFooter) adapter.getFooterView();
        } else if (adapter.getInnerAdapter().getItemCount() < pageSize) {
            // 不足一页时不加 Footer：空列表的条目数仍为 0，PagingRecyclerView 才会显示空视图
            return;
        } else {
            footer = new LoadingFooter(context);
            adapter.addFooterView(footer);
        }
        // 不足一页时不提示“没有更多”
        if (state == LoadingFooter.State.TheEnd && adapter.getInnerAdapter().getItemCount() < pageSize) {
            state = LoadingFooter.State.Normal;
        }
        footer.setState(state);
        footer.setOnClickListener(errorListener);
    }

    /**
     * Normal when the list has no footer.
     */
    public static LoadingFooter.State getFooterState(RecyclerView recyclerView) {
        if (recyclerView != null && recyclerView.getAdapter() instanceof RecyclerViewAdapter) {
            View footer = ((RecyclerViewAdapter) recyclerView.getAdapter()).getFooterView();
            if (footer instanceof LoadingFooter) {
                return ((LoadingFooter) footer).getState();
            }
        }
        return LoadingFooter.State.Normal;
    }
}
