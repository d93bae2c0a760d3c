/*
 * GridView that asks its OnNextPageListener for the next page when the user scrolls near the end.
 * Each scroll event runs checkLoadNextPage, which fires only while paging is enabled, more data
 * exists and no load is in progress. Firing sets loading, and the caller must clear it with
 * setmLoading(false) once the page arrives.
 */
package cn.torvovio.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.GridView;

/**
 * 自定义分页列表
 */
public class PagingGridView extends GridView {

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

	public PagingGridView(Context context) {
		this(context, null);
	}

	public PagingGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagingGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The view registers itself as its own scroll listener; a later setOnScrollListener call
		// replaces it and stops automatic paging.
		initScrollListener();
	}

	/**
	 * 滚动监听
	 * */
	private void initScrollListener() {

		OnScrollListener scrollListener = new OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
				checkLoadNextPage(false);
			}
		};

		setOnScrollListener(scrollListener);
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
							if (count != 0 && childCount != 0) {
								// Adapter position of the last child on screen; getChildCount
								// covers only attached children.
								int lastVisibleIndex = getPositionForView(getChildAt(childCount - 1));
								// With 20 items and the last visible item at position 17, 20 - 17
								// = 3 <= 3, so the next page is requested.
								if (count - lastVisibleIndex <= trigger) {
									// Set before the callback so further scroll events cannot
									// request the same page twice.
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
		// Starts false, so nothing loads until both this and setmMore(true) are called.
		this.pagingEnabled = pagingEnabled;
	}

	/**
	 * 设置触发的个数
	 * */
	public void setmTrigger(int trigger) {
		this.trigger = trigger;
	}
}
