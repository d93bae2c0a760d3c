/*
 * ListView counterpart of PagingGridView with the same paging logic. Each scroll event checks that
 * paging is on, more data remains and nothing is loading, then requests the next page once the
 * last visible row is within trigger rows of the adapter's end. The caller resets loading through
 * setmLoading(false) after each page and calls setmMore(false) when data runs out.
 */
package cn.torvovio.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

public class PagingListView extends ListView {

	private OnNextPageListener nextPageListener;

	/**
	 * 正在加载标志位，true表示正在加载下一页
	 * */
	private boolean loading;

	/**
	 * 分页开始标志，false表示分页已经结束，true表示有分页
	 * */
	private boolean pagingEnabled;

	/**
	 * 是否还有更多标志位
	 * */
	private boolean hasMore;

	/**
	 * 距离末尾多少项时触发加载下一页
	 * */
	private int trigger = 3;

	public PagingListView(Context context) {
		this(context, null);
	}

	public PagingListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Taking the scroll listener slot means any other setOnScrollListener call turns off
		// automatic paging.
		initScrollListener();
	}

	/**
	 * 滚动监听
	 * */
	private void initScrollListener() {
		OnScrollListener onScrollListener = new OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				checkLoadNextPage(false);
			}
		};
		setOnScrollListener(onScrollListener);
	}

	/**
	 * 检查是否需要加载下一页
	 * */
	private void checkLoadNextPage(boolean loadImmediately) {
		if (pagingEnabled) {
			if (hasMore) {
				if (!loading) {
					if (loadImmediately) {
						loading = true;
						if (nextPageListener != null) {
							nextPageListener.onNextPage();
						}
					} else {
						Adapter adapter = getAdapter();
						if (adapter != null) {
							int count = adapter.getCount();
							int childCount = getChildCount();
							// An empty adapter, or a view with no laid-out rows, never triggers a
							// load.
							if (count != 0 && childCount != 0) {
								int lastVisibleIndex = getPositionForView(getChildAt(childCount - 1));
								// With 30 rows, the last visible row at 27 and a trigger of 3, 3
								// <= 3 starts a load; with the last visible row at 26 the result
								// is 4 and it waits.
								if (count - lastVisibleIndex <= trigger) {
									// Raised before notifying, so repeated scroll callbacks are
									// ignored until setmLoading(false).
									loading = true;
									if (nextPageListener != null) {
										nextPageListener.onNextPage();
									}
								}
							}
						}
					}
				}
			}
		}
	}

	public OnNextPageListener getOnNextPageListener() {
		return nextPageListener;
	}

	/**
	 * 获取触发个数
	 * */
	public int getmTrigger() {
		return trigger;
	}

	/**
	 * 加载更多监听
	 * */
	public void setOnNextPageListener(OnNextPageListener onNextPage) {
		this.nextPageListener = onNextPage;
	}

	/**
	 * 正在加载标志位，true表示正在加载下一页
	 * */
	public void setmLoading(boolean isLoading) {
		this.loading = isLoading;
	}

	/**
	 * 是否还有更多
	 * */
	public void setmMore(boolean haveMore) {
		this.hasMore = haveMore;
	}

	/**
	 * 是否分页
	 * */
	public void setmPagingEnabled(boolean pagingEnabled) {
		this.pagingEnabled = pagingEnabled;
	}

	/**
	 * 设置触发的个数
	 * */
	public void setmTrigger(int trigger) {
		// Larger values start loading earlier; below 1 it never fires, since count minus the last
		// visible position is at least 1.
		this.trigger = trigger;
	}

}
