/*
 * Callback that PagingListView and PagingGridView fire when the next page should load.
 */
package cn.torvovio.framework.view;

public interface OnNextPageListener {
	public abstract void onNextPage();
}
