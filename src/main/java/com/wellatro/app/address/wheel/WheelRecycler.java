package com.wellatro.app.address.wheel;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * Recycler stores cached views
 *
 */
public class WheelRecycler {
	// cached recycled views
	private List<View> currentViews;
	/**
	 * Both lists are created lazily by pushView and stay null until the first view of their kind
	 * is recycled.
	 */
	private List<View> cachedViews;
	
	// wheel view
	private WheelView wheelView;
	
	/**
	 * Constructor
	 * 
	 * @param wheelView the wheel view
	 */
	public WheelRecycler(WheelView wheelView) {
		this.wheelView = wheelView;
	}
	
	/**
	 * Polls a view from views
	 * 
	 * @param views
	 * @return view
	 */
	private View pollView(List<View> views) {
		View view = null;
		if (views != null && views.size() > 0) {
			view = views.get(0);
			// Removing from the head makes both caches FIFO: the earliest recycled view is handed
			// out first.
			views.remove(0);
		}
		return view;
	}

	/**
	 * Pushes a view to views
	 * 
	 * @param view the view to push
	 * @param views the cached views
	 * @return the list of views
	 */
	private List<View> pushView(View view, List<View> views) {
		if (views == null) {
			views = new LinkedList<View>();
		}
		
		views.add(view);
		return views;
	}
	
	/**
	 * Recycles items from specified layout.
	 * There are saved only items not included to specified range.
	 * All the cached items are removed from original layout.
	 * 
	 * @param layout the source layout
	 * @param firstItem the number of first item in layout
	 * @param range the range of current wheel items
	 * @return the new value of first item number
	 */
	public int recycleItems(LinearLayout layout, int firstItem, ItemsRange range) {
		int index = firstItem;
		// i is not advanced after a removal, because removeViewAt shifts the next child into slot
		// i; index advances on every pass so it keeps tracking the wheel position of child i.
		for (int i = 0; i < layout.getChildCount();) {
			if (!range.isItemInRange(index)) {
				View view = layout.getChildAt(i);			
				recycleView(view, index);
				
				layout.removeViewAt(i);
				// Only a removal at the head shifts the layout's first item number. For example,
				// firstItem 3 with children 3,4,5 and range 4..5 removes child 3 and returns 4.
				if (i == 0) { // first item
					firstItem++;
				}
			} else {
				i++;
			}
			index++;
		}	
	    return firstItem;
	}
	
	/**
	 * Recycles the view by caching it
	 * 
	 * @param view the view to recycle
	 * @param index the index of recycled view in wheel view
	 */
	private void recycleView(View view, int index) {
		int count = wheelView.getViewAdapter().getItemsCount();
		
		// In cyclic mode, out-of-range positions wrap onto real items, so their views go to
		// currentViews instead of the empty-view cache.
		if ((index < 0 || index >= count) && !wheelView.isCyclic()) {
	        // cache empty view
			cachedViews = pushView(view, cachedViews);
		} else {
			// normalize index
			while (index < 0) {
				index = count + index;
			}
			index %= count;
			
			currentViews = pushView(view, currentViews);
		}
	}
	
	/**
	 * Gets view from cache.
	 * If cache is empty then null is returned.
	 * 
	 * @return the earliest used view
	 */
	public View getCurrentView() {
		return pollView(currentViews);
	}

	/**
	 * Gets cached view
	 * 
	 * @return the earliest cached view
	 */
	public View getCachedView() {
		return pollView(cachedViews);
	}

	/**
	 * Clears all views
	 */
	public void clearViews() {
		if (currentViews != null) currentViews.clear();
		if (cachedViews != null) cachedViews.clear();
	}
}
