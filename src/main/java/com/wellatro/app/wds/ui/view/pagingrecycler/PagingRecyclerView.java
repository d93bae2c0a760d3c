/*
 * Wraps a RecyclerView in a swipe-to-refresh layout with an error view, and turns scrolling to the
 * end of the list into numbered page requests. A pull resets the page counter and calls
 * PagingCallback.onRefresh. Reaching the end sets the footer to Loading and calls onLoadMore with
 * the next page number. While the footer stays at Loading, further end-of-list scrolls request
 * nothing. So after each page the caller reports through setHasMore, onLoadFinished or finishLoad,
 * which sets the footer back and rechecks whether the error view should show.
 */
package com.wellatro.app.wds.ui.view.pagingrecycler;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.ui.view.common.CommonError;
import com.wellatro.recyclerview.EndlessRecyclerOnScrollListener;
import com.wellatro.recyclerview.FooterStateUtils;
import com.wellatro.recyclerview.RecyclerViewAdapter;
import com.wellatro.recyclerview.view.LoadingFooter;

public class PagingRecyclerView extends RelativeLayout {

    /**
     * A pull calls onRefresh. Callers implement either onRefresh or onPullRefresh, so by default
     * onRefresh hands on to onPullRefresh.
     */
    public interface PagingCallback {
        public void onLoadMore(int page);
        public default void onRefresh() {
            onPullRefresh();
        }
        public default void onPullRefresh() {
        }
    }

    /**
     * Shown by updateErrorVisibility whenever the list has no items.
     */
    private CommonError commonError;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * The RecyclerViewAdapter that setAdapter builds around the caller's adapter. The RecyclerView
     * displays it, and the empty check counts its items.
     */
    private RecyclerViewAdapter wrappedAdapter;
    private RecyclerView.LayoutManager layoutManager;

    private RecyclerView.Adapter originalAdapter;
    private PagingCallback callback;

    /**
     * Incremented before each onLoadMore and then passed to it; resetPage sets it back to 0.
     */
    private int page;
    /**
     * Whether another page may be requested; when false, an end-of-list scroll shows the TheEnd
     * footer instead of calling onLoadMore. It starts true and is lowered by setHasMore or
     * setEnableLoadmore(false).
     */
    private boolean hasMore = true;

    private boolean enableRefresh = true;
    /**
     * Caps hasMore in setHasMore and reset, so paging cannot resume while this is off.
     */
    private boolean enableLoadmore = true;

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Without a callback a pull resets nothing. Only the page counter is reset here;
            // hasMore and the footer keep their values until reset or setHasMore.
            if(callback != null) {
                resetPage();
                callback.onRefresh();
            }
        }
    };

    private EndlessRecyclerOnScrollListener scrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);

            // The footer stays at Loading until setHasMore or reset changes it, so end-of-list
            // events that arrive while a page is outstanding do not request it again.
            if(FooterStateUtils.getFooterState(recyclerView) == LoadingFooter.State.Loading) {
                Log.d("@Jordan", "the state is Loading, just wait..");
                return;
            }

            if(hasMore) {
                // The footer is set before the callback, so a callback that finishes at once and
                // calls setHasMore overwrites Loading rather than being overwritten by it.
                FooterStateUtils.setFooterState(getContext(), recyclerView, 10, LoadingFooter.State.Loading, null);
                if(callback!= null) {
                    // Pre-increment: after a reset page is 0, so the first load passes 1 and the
                    // next passes 2.
                    callback.onLoadMore(++page);
                }
            } else {
                FooterStateUtils.setFooterState(getContext(), recyclerView, 10, LoadingFooter.State.TheEnd, null);
            }
        }
    };

    public PagingRecyclerView(Context context) {
        this(context, null);
    }

    public PagingRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagingRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        // Inflates into this layout itself; the three views below are looked up in what it adds.
        LayoutInflater.from(context).inflate(R.layout.swipe_recycler, this);
        commonError = (CommonError) findViewById(R.id.view_error);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        // The built-in list is wired to paging here; attachRecyclerView is only needed for other
        // lists.
        recyclerView.addOnScrollListener(scrollListener);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
    }

    /**
     * Messages with what 1000 re-run updateErrorVisibility; all other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    updateErrorVisibility();
                    break;
                default:
                    break;
            }
        }
    };

    private void updateErrorVisibility() {
        // The error view shows when no adapter has been set or the adapter has zero items.
        if (wrappedAdapter != null && wrappedAdapter.getItemCount() > 0) {
            commonError.setVisible(false);
        } else {
            commonError.setVisible(true);
        }
    }

    public void resetPage() {
        page = 0;
    }

    /**
     * Starts paging over: page 0, more pages allowed again (unless load-more is off), footer back
     * to Normal.
     */
    public void reset() {
        resetPage();
        // With load-more disabled, hasMore stays false after a reset.
        hasMore = enableLoadmore;
        FooterStateUtils.setFooterState(getContext(), recyclerView, 10, LoadingFooter.State.Normal, null);
    }

    /**
     * Called when a page has been handled. hasMore says whether a further page may exist (a full
     * page came back); a short page ends paging, and the end footer shows on later scrolls.
     * isFirstPage tells whether the page just handled was the first one: a first page that is
     * also the last shows no end footer.
     */
    public void setHasMore(boolean hasMore, boolean isFirstPage) {
        // With load-more off there is never a next page.
        this.hasMore = hasMore && enableLoadmore;
        LoadingFooter.State state = LoadingFooter.State.Normal;
        // For example: (false, false) gives TheEnd, (false, true) gives Normal, and (true, either)
        // gives Normal, provided load-more is enabled.
        if (!this.hasMore && !isFirstPage) {
            state = LoadingFooter.State.TheEnd;
        }
        FooterStateUtils.setFooterState(getContext(), recyclerView, 10, state, null);
        updateErrorVisibility();
    }

    public void onLoadFinished(boolean hasMore, boolean isFirstPage) {
        setHasMore(hasMore, isFirstPage);
    }

    public void finishLoad(boolean hasMore, boolean isFirstPage) {
        setHasMore(hasMore, isFirstPage);
    }

    /**
     * Redraws the list after its data changed and shows the error view when it is empty.
     */
    public void notifyDataChanged() {
        if (wrappedAdapter != null) {
            // Notifies the wrapper the list displays, not the adapter passed to setAdapter.
            wrappedAdapter.notifyDataSetChanged();
        }
        updateErrorVisibility();
    }

    public void notifyDataSetChanged() {
        notifyDataChanged();
    }

    /**
     * Makes the paging follow recyclerView's scrolling. The listener is added once.
     */
    public void attachRecyclerView(RecyclerView recyclerView) {
        if (recyclerView != null) {
            // Removing first makes repeat calls harmless, so the listener is never registered
            // twice on the same list.
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    public void configLayoutManager(RecyclerView.LayoutManager layoutManager, boolean autidividerItemDecoration) {
        this.layoutManager = layoutManager;
        if (recyclerView != null) {
            recyclerView.setLayoutManager(layoutManager);

            // Each call with the flag set adds another decoration; earlier ones stay until
            // clearDecorations.
            if (autidividerItemDecoration) {
                // GridLayoutManager extends LinearLayoutManager, so grids are excluded here and
                // handled below; a grid gets a divider only with a single span.
                if (layoutManager instanceof LinearLayoutManager && !(layoutManager instanceof GridLayoutManager)) {
                    addDivider(recyclerView);
                } else if (layoutManager instanceof GridLayoutManager) {
                    if (((GridLayoutManager) layoutManager).getSpanCount() == 1) {
                        addDivider(recyclerView);
                    }
                }
            }
        }
    }

    public void addDivider(RecyclerView recyclerView) {
        if (recyclerView != null) {
            // The dimension resolved to whole pixels.
            int spacingDp = getResources().getDimensionPixelSize(R.dimen.recycler_divider_height);
            recyclerView.addItemDecoration(new ItemSpaceDecoration(spacingDp));
        }
    }

    /**
     * Removes every item decoration of recyclerView, such as the divider configLayoutManager adds.
     */
    public static void clearDecorations(RecyclerView recyclerView) {
        if (recyclerView != null) {
            // Always removing index 0 empties the list as its count shrinks, with no index
            // shifting to track.
            while (recyclerView.getItemDecorationCount() > 0) {
                recyclerView.removeItemDecorationAt(0);
            }
        }
    }

    /**
     * Gives every item but the first a negative top offset of dividerHeight pixels, shifting it up
     * by that much.
     */
    public class ItemSpaceDecoration extends RecyclerView.ItemDecoration {
        private int dividerHeight;

        public ItemSpaceDecoration(int dividerHeight) {
            this.dividerHeight = dividerHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The item at position 0 keeps a zero offset.
            if (parent.getChildPosition(view) != 0) {
                outRect.top = -dividerHeight;
            }
        }
    }

    public CommonError getCommonError() {
        return commonError;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        // A null adapter leaves the current one in place.
        if (recyclerView != null && adapter != null) {
            originalAdapter = adapter;
            wrappedAdapter = new RecyclerViewAdapter(adapter);
            recyclerView.setAdapter(wrappedAdapter);
        }
    }

    public void setCallback(PagingCallback callback) {
        this.callback = callback;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
        // Enabling again does not restore hasMore; that waits for reset or setHasMore.
        if (!enable) {
            hasMore = false;
        }
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(enable);
        }
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        configLayoutManager(layoutManager, true);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager, boolean autoDivider) {
        configLayoutManager(layoutManager, autoDivider);
    }

    public void initLayoutManager(RecyclerView.LayoutManager layoutManager, boolean autoDivider) {
        configLayoutManager(layoutManager, autoDivider);
    }

    public void setRefreshing(final boolean refreshing) {
        if (swipeRefreshLayout != null) {
            // The refreshing state is applied 10 ms later on the calling thread's looper, while
            // the error view below updates at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(refreshing);
                }
            }, 10);
        }

        // Ending a refresh rechecks whether the list is empty.
        if (!refreshing) {
            updateErrorVisibility();
        }
    }
}
