/*
 * Shows a vertical picker whose rows come from a WheelViewAdapter. The rows sit in a LinearLayout
 * that is never attached to a window; onDraw shifts it so that currentItem lands in the middle and
 * draws two lines around it. Touches go to WheelScroller, which reports distances back through
 * scrollingListener. doScroll turns that offset into whole item steps through setCurrentItem,
 * which notifies the listeners. Before each draw, rebuildItems uses getItemsRange to decide which
 * indexes must exist, passes the rest to WheelRecycler and adds the missing rows from the adapter.
 */
package com.wellatro.app.address.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wellatro.app.address.wheel.adapter.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择器：竖直排列的条目随手指滚动，松手后对齐，中间那一条就是当前选中项。
 * 条目视图由 WheelViewAdapter 提供，超出可见范围的条目交给 WheelRecycler 复用。
 */
public class WheelView extends View {

	/** 默认可见条目数 */
	private static final int DEF_VISIBLE_ITEMS = 5;

	/** 条目左右留白（像素） */
	private static final int PADDING = 10;

	/** 松手时偏移超过这个像素数才做对齐滚动 */
	private static final int MIN_DELTA_FOR_SCROLLING = 1;

	// 当前选中项
	private int currentItem = 0;

	// 可见条目数
	private int visibleItems = DEF_VISIBLE_ITEMS;

	// 条目高度，0 表示尚未算出
	private int itemHeight = 0;

	// 滚动
	private WheelScroller scroller;
	private boolean isScrollingPerformed;
	/** 相对当前项的滚动偏移，正值表示内容向下移 */
	private int scrollingOffset;

	// 是否循环滚动
	private boolean isCyclic = false;

	// 条目布局，不挂到窗口上，只在 onDraw 中画出
	private LinearLayout itemsLayout;

	// itemsLayout 中第一个子视图对应的条目下标
	private int firstItem;

	/**
	 * When this is null, onDraw draws nothing and onTouchEvent takes every event without
	 * scrolling.
	 */
	private WheelViewAdapter viewAdapter;

	/**
	 * Built in a field initializer, so it exists before any constructor body runs.
	 */
	private WheelRecycler recycler = new WheelRecycler(this);

	/**
	 * Listeners are called in the order they were added, and a listener added twice is called
	 * twice.
	 */
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	private Paint linePaint;

	/**
	 * onChanged keeps the cached views and only hands the current rows back to the recycler, while
	 * onInvalidated drops the caches and resets the scroll offset.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateWheel(false);
		}

		@Override
		public void onInvalidated() {
			invalidateWheel(true);
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// scrollingListener is declared below, but field initializers run before the constructor
		// body, so it is already set here.
		scroller = new WheelScroller(getContext(), scrollingListener);
		linePaint = new Paint();
		linePaint.setColor(0xffdddddd);
		// The line width is one density unit, so on a screen with density 2 the center lines are 2
		// px thick.
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	private WheelScroller.ScrollListener scrollingListener = new WheelScroller.ScrollListener() {
		@Override
		public void onScrollStart() {
			isScrollingPerformed = true;
		}

		@Override
		public void onScrolled(int distance) {
			doScroll(distance);

			// 一次最多滚出一屏
			int height = getHeight();
			// After doScroll, the offset is kept within one view height either way and the
			// scroller is stopped at the limit; with height 300, an offset of 340 becomes 300.
			if (scrollingOffset > height) {
				scrollingOffset = height;
				scroller.stopScrolling();
			} else if (scrollingOffset < -height) {
				scrollingOffset = -height;
				scroller.stopScrolling();
			}
		}

		@Override
		public void onScrollEnd() {
			isScrollingPerformed = false;
			// With the offset at zero, drawItems places the current item exactly in the middle.
			scrollingOffset = 0;
			invalidate();
		}

		@Override
		public void onScrollJustify() {
			// 把剩余的偏移滚回去，让当前项停在正中
			if (Math.abs(scrollingOffset) > MIN_DELTA_FOR_SCROLLING) {
				// Offsets of -1, 0 and 1 pixel start no scroll.
				scroller.startScroll(scrollingOffset, 0);
			}
		}
	};

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	/**
	 * 换适配器时不重置当前项，下标可能超出新列表，调用方需要自行 setCurrentItem
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		// The old adapter is unregistered first, so its data changes no longer reach this wheel.
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (this.viewAdapter != null) {
			this.viewAdapter.registerDataSetObserver(dataObserver);
		}
		// Views built by the old adapter are dropped, and the offset is reset.
		invalidateWheel(true);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 直接跳到 index，不做动画；超出范围的下标（非循环时）被忽略
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int itemCount = viewAdapter.getItemsCount();
		// In cyclic mode the index wraps: with 5 items, -7 becomes -2, then 3, and 12 becomes 2.
		if (index < 0 || index >= itemCount) {
			if (isCyclic) {
				while (index < 0) {
					index += itemCount;
				}
				index %= itemCount;
			} else {
				return;
			}
		}
		// Setting the same index does nothing, so the listeners are not called and the scroll
		// offset stays.
		if (index != currentItem) {
			scrollingOffset = 0;
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	public boolean isCyclic() {
		return isCyclic;
	}

	/**
	 * 数据变化后重建条目；clearCaches 为 true 时连复用的视图一起丢掉
	 */
	public void invalidateWheel(boolean clearCaches) {
		if (clearCaches) {
			recycler.clearViews();
			if (itemsLayout != null) {
				itemsLayout.removeAllViews();
			}
			scrollingOffset = 0;
		} else if (itemsLayout != null) {
			// An empty range (first 0, last -1) contains no index, so none of the current rows
			// counts as in range when it is passed to the recycler.
			recycler.recycleItems(itemsLayout, firstItem, new ItemsRange());
		}
		invalidate();
	}

	/**
	 * The first nonzero child height is cached; until a child has a height, the view height
	 * divided by visibleItems is used without caching, so 250 / 5 gives 50.
	 */
	private int getItemHeight() {
		if (itemHeight != 0) {
			return itemHeight;
		}
		if (itemsLayout != null && itemsLayout.getChildAt(0) != null) {
			itemHeight = itemsLayout.getChildAt(0).getHeight();
			if (itemHeight != 0) {
				return itemHeight;
			}
		}
		return getHeight() / visibleItems;
	}

	private int getDesiredHeight(LinearLayout layout) {
		if (layout != null && layout.getChildAt(0) != null) {
			// This overwrites the cached itemHeight with the measured height, and when there is no
			// child the earlier value is used.
			itemHeight = layout.getChildAt(0).getMeasuredHeight();
		}
		return Math.max(itemHeight * visibleItems, getSuggestedMinimumHeight());
	}

	private int calculateLayoutWidth(int widthSize, int mode) {
		createItemsLayout();
		itemsLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The first pass measures the rows unconstrained to learn their natural width. The second
		// pass, below, fixes them to the chosen width minus the padding. For example, rows 120
		// wide under AT_MOST 100 give 140, which is cut to 100, and the rows are then measured at
		// 80.
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int width = itemsLayout.getMeasuredWidth();
		if (mode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else {
			width = Math.max(width + 2 * PADDING, getSuggestedMinimumWidth());
			if (mode == MeasureSpec.AT_MOST && widthSize < width) {
				width = widthSize;
			}
		}
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(Math.max(width - 2 * PADDING, 0), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return width;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Rows must exist before measuring, because both width and height are read from
		// itemsLayout's children.
		buildViewForMeasuring();

		int width = calculateLayoutWidth(widthSize, widthMode);
		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			height = getDesiredHeight(itemsLayout);
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutItems(r - l, b - t);
	}

	private void layoutItems(int width, int height) {
		createItemsLayout();
		// The rows are laid out 2 * PADDING narrower than the view, and drawItems shifts them
		// right by PADDING, which leaves equal margins on both sides.
		itemsLayout.layout(0, 0, Math.max(width - 2 * PADDING, 0), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			// The rows are rebuilt before drawing, because scrolling may have changed which
			// indexes are visible.
			updateView();
			drawItems(canvas);
			drawCenterLines(canvas);
		}
	}

	private void drawItems(Canvas canvas) {
		canvas.save();
		// With currentItem 7, firstItem 5, item height 40 and view height 200, top is 2*40 +
		// (40-200)/2 = 0. Item 7 then spans 80..120, centred on 100.
		int top = (currentItem - firstItem) * getItemHeight() + (getItemHeight() - getHeight()) / 2;
		canvas.translate(PADDING, -top + scrollingOffset);
		itemsLayout.draw(canvas);
		canvas.restore();
	}

	/**
	 * 在选中项上下各画一条线
	 */
	private void drawCenterLines(Canvas canvas) {
		int center = getHeight() / 2;
		// With height 200 and item height 40, the lines are at y 80 and y 120.
		int half = getItemHeight() / 2;
		canvas.drawLine(0, center - half, getWidth(), center - half, linePaint);
		canvas.drawLine(0, center + half, getWidth(), center + half, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
			// During a drag, the parent is asked not to intercept, so an enclosing scroll
			// container does not take over the vertical motion.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return scroller.handleTouchEvent(event);
	}

	/**
	 * 按滚动距离移动：偏移越过半个条目，当前项就换成移到正中的那一条
	 */
	private void doScroll(int delta) {
		// Example, non-cyclic, with item height 40, currentItem 3 and delta 70: count is 1 and pos
		// is 2. fixPos 30 is more than half an item, so pos becomes 1 and count becomes 2. The
		// offset left is 70 - 80 = -10.
		scrollingOffset += delta;

		int itemHeight = getItemHeight();
		if (itemHeight == 0 || viewAdapter == null) {
			return;
		}
		// Integer division and % truncate toward zero, so -70 gives count -1 and fixPos -30, the
		// mirror of the positive case.
		int count = scrollingOffset / itemHeight;
		int pos = currentItem - count;
		int itemCount = viewAdapter.getItemsCount();

		int fixPos = scrollingOffset % itemHeight;
		if (Math.abs(fixPos) <= itemHeight / 2) {
			fixPos = 0;
		}
		if (isCyclic && itemCount > 0) {
			if (fixPos > 0) {
				pos--;
				count++;
			} else if (fixPos < 0) {
				pos++;
				count--;
			}
			while (pos < 0) {
				pos += itemCount;
			}
			pos %= itemCount;
		} else {
			// At either end, count is cut to the steps actually possible, and the unused distance
			// stays in the offset. With currentItem 1 and offset 130, pos is 0 and the offset left
			// is 90.
			if (pos < 0) {
				count = currentItem;
				pos = 0;
			} else if (pos >= itemCount) {
				count = currentItem - itemCount + 1;
				pos = itemCount - 1;
			} else if (pos > 0 && fixPos > 0) {
				pos--;
				count++;
			} else if (pos < itemCount - 1 && fixPos < 0) {
				pos++;
				count--;
			}
		}

		// The offset is saved first, because setCurrentItem resets scrollingOffset to zero.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		} else {
			invalidate();
		}

		// 剩下不足一个条目的部分留作偏移
		scrollingOffset = offset - count * itemHeight;
		// An offset beyond twice the height is folded back; with height 200, 450 becomes 250.
		if (scrollingOffset > getHeight() && getHeight() > 0) {
			scrollingOffset = scrollingOffset % getHeight() + getHeight();
		}
	}

	/**
	 * 当前需要画出的条目范围，包括因滚动偏移露出的条目
	 */
	private ItemsRange getItemsRange() {
		// Returns null while no item height is known, and rebuildItems then skips the rebuild.
		if (getItemHeight() == 0) {
			return null;
		}
		int first = currentItem;
		int count = 1;
		// The range grows by one row on each side until it covers the view; with item 40 and
		// height 200, count goes 1, 3, 5 and first is currentItem - 2.
		while (count * getItemHeight() < getHeight()) {
			first--;
			count += 2;
		}
		if (scrollingOffset != 0) {
			// A positive offset reveals rows above, so first moves up by one row plus one per
			// whole item of offset. With offset 90, base first 5 and count 5, the result is first
			// 2 and count 8.
			if (scrollingOffset > 0) {
				first--;
			}
			count++;
			int emptyItems = scrollingOffset / getItemHeight();
			first -= emptyItems;
			count += Math.abs(emptyItems);
		}
		return new ItemsRange(first, count);
	}

	private boolean rebuildItems() {
		boolean updated;
		ItemsRange range = getItemsRange();
		if (range == null) {
			return false;
		}
		if (itemsLayout != null) {
			// The value returned by the recycler becomes the index of the first row still in the
			// layout.
			int first = recycler.recycleItems(itemsLayout, firstItem, range);
			updated = firstItem != first;
			firstItem = first;
		} else {
			createItemsLayout();
			updated = true;
		}
		if (!updated) {
			// Even when the first index is unchanged, a child count that differs from the range
			// counts as an update, so updateView measures again.
			updated = firstItem != range.getFirst() || itemsLayout.getChildCount() != range.getCount();
		}

		// When the kept rows start inside the range, rows are prepended one at a time downward.
		// This stops at the first index for which the adapter gives no view.
		if (firstItem > range.getFirst() && firstItem <= range.getLast()) {
			for (int i = firstItem - 1; i >= range.getFirst(); i--) {
				if (!addViewItem(i, true)) {
					break;
				}
				firstItem = i;
			}
		} else {
			firstItem = range.getFirst();
		}

		int first = firstItem;
		for (int i = itemsLayout.getChildCount(); i < range.getCount(); i++) {
			// If the adapter gives no view while the layout is still empty, first moves forward,
			// so firstItem names the first row actually present.
			if (!addViewItem(firstItem + i, false) && itemsLayout.getChildCount() == 0) {
				first++;
			}
		}
		firstItem = first;
		return updated;
	}

	private void updateView() {
		if (rebuildItems()) {
			// The width is measured again before layout, so new rows get a size before they are
			// drawn; when nothing changed, both steps are skipped.
			calculateLayoutWidth(getWidth(), MeasureSpec.EXACTLY);
			layoutItems(getWidth(), getHeight());
		}
	}

	private void createItemsLayout() {
		if (itemsLayout == null) {
			itemsLayout = new LinearLayout(getContext());
			itemsLayout.setOrientation(LinearLayout.VERTICAL);
		}
	}

	/**
	 * 为测量准备当前项上下各半屏的条目
	 */
	private void buildViewForMeasuring() {
		if (itemsLayout != null) {
			recycler.recycleItems(itemsLayout, firstItem, new ItemsRange());
		} else {
			createItemsLayout();
		}
		int addItems = visibleItems / 2;
		// Indexes run from the highest down and each is prepended, so the children end up in
		// ascending order and firstItem is the lowest index added. With 5 visible items that is
		// currentItem-2 to currentItem+2.
		for (int i = currentItem + addItems; i >= currentItem - addItems; i--) {
			if (addViewItem(i, true)) {
				firstItem = i;
			}
		}
	}

	private boolean addViewItem(int index, boolean first) {
		View view = getItemView(index);
		if (view != null) {
			if (first) {
				itemsLayout.addView(view, 0);
			} else {
				itemsLayout.addView(view);
			}
			return true;
		}
		// Returns false only when no view is produced, either because the adapter is missing or
		// empty, or because the adapter returned null.
		return false;
	}

	private boolean isValidItemIndex(int index) {
		// In cyclic mode any index is valid as long as there are items.
		return viewAdapter != null && viewAdapter.getItemsCount() > 0
				&& (isCyclic || (index >= 0 && index < viewAdapter.getItemsCount()));
	}

	private View getItemView(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return null;
		}
		int count = viewAdapter.getItemsCount();
		if (!isValidItemIndex(index)) {
			// Outside the data range (non-cyclic), the adapter's empty-item view fills the slot,
			// so the wheel can centre its first and last items.
			return viewAdapter.getView(recycler.getCachedView(), itemsLayout);
		}
		while (index < 0) {
			// Wraps the index into range: with 5 items, -3 becomes 2 and 7 becomes 2.
			index = count + index;
		}
		index %= count;
		return viewAdapter.getItemView(index, recycler.getCurrentView(), itemsLayout);
	}
}
