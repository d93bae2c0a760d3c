/*
 * Keeps a row of title tabs in step with a ViewPager. setViewPager registers internalListener on
 * the pager and builds one TextView per page inside TabStrip. Page events then update TabStrip's
 * selectedPosition and selectionOffset, recolor the tab text, scroll the row toward the active
 * tab, and finally reach the caller's listener. TabStrip reads that shared position and offset in
 * onDraw to paint the indicator, sliding it and blending its color between two tabs during a
 * swipe. setDistributeEvenly only affects tabs built afterwards, so call it before setViewPager.
 */
package com.wellatro.app.wds.ui.view.slid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 与 ViewPager 联动的标签栏：每页一个标题标签，点击标签切换页面，选中标签下方画一条指示线，
 * 滑动时指示线跟随移动。标题取自 PagerAdapter.getPageTitle。
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * 决定每个位置指示线的颜色
     */
    public interface TabColorizer {
        /**
         * The returned color is used both for the indicator under that tab and for the tab's text
         * while it is selected.
         */
        int getIndicatorColor(int position);
    }

    /**
     * Indicator and selected-text color when no colorizer is set.
     */
    private static final int DEFAULT_INDICATOR_COLOR = 0xff33b5e5;
    /**
     * Text color of every tab that is not selected.
     */
    private static final int NORMAL_TEXT_COLOR = 0xff666666;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * The only child of the scroll view; it holds the tab views and draws the indicator.
     */
    private TabStrip tabStrip;
    private boolean distributeEvenly;
    /**
     * In sp. It applies to tabs built later, and setTab_txt_size also applies it to existing tabs.
     */
    private int textSize = 14;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // 标签少时也铺满整行
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        tabStrip.colorizer = colorizer;
        // Recolors the selected tab's text now and redraws, so the indicator takes the new color
        // without waiting for a page event.
        updateTabColors();
        tabStrip.invalidate();
    }

    /**
     * true 时各标签等分宽度，否则按文字宽度排列
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        // Read only while populateTabStrip builds tabs, so existing tabs keep their widths until
        // the pager is set again or updateTabs sees a new page count.
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * 标签文字大小（sp）
     */
    public void setTab_txt_size(int size) {
        this.textSize = size;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ((TextView) tabStrip.getChildAt(i)).setTextSize(size);
        }
    }

    /**
     * 页面切换的事件在标签栏更新之后转给这个监听器
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            // Unhooks from the previous pager so its swipes no longer move this strip.
            this.viewPager.removeOnPageChangeListener(internalListener);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(internalListener);
            // With a null pager the old tabs stay in place; only the listener is removed.
            populateTabStrip();
        }
    }

    /**
     * 标题变化后重新读取标题，标签数量不变时保留当前选中
     */
    public void updateTabs() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        // A changed count means the tab views and their click positions no longer match the pages,
        // so all tabs are rebuilt.
        if (adapter.getCount() != tabStrip.getChildCount()) {
            populateTabStrip();
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            ((TextView) tabStrip.getChildAt(i)).setText(adapter.getPageTitle(i));
        }
    }

    private void populateTabStrip() {
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // 12dp of side padding per tab, for example 36px at density 3.0.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = new TextView(getContext());
            tabView.setGravity(Gravity.CENTER);
            tabView.setTextSize(textSize);
            tabView.setPadding(padding, 0, padding, 0);
            tabView.setText(adapter.getPageTitle(i));
            // Copied into a final local so each click listener keeps its own page index.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 shares the strip equally among the tabs; otherwise each tab
            // is as wide as its text plus padding.
            LinearLayout.LayoutParams params = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tabStrip.addView(tabView, params);
        }
        // Starts the indicator at the pager's current page with no slide in progress.
        tabStrip.selectedPosition = viewPager.getCurrentItem();
        tabStrip.selectionOffset = 0;
        updateTabColors();
    }

    private void updateTabColors() {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tabView = (TextView) tabStrip.getChildAt(i);
            boolean selected = i == tabStrip.selectedPosition;
            tabView.setSelected(selected);
            tabView.setTextColor(selected ? tabStrip.getIndicatorColor(i) : NORMAL_TEXT_COLOR);
        }
    }

    private void scrollToTab(int position, float offset) {
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // Puts the tab's center, moved on by offset times the tab width, in the middle of this
            // view. For a tab with left 300 and width 100, offset 0.5 and view width 400: 300 + 50
            // - 150 = 200. Negative targets for the first tabs are clamped to 0.
            int target = tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
            scrollTo(Math.max(target, 0), 0);
        }
    }

    private ViewPager.OnPageChangeListener internalListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page at the left edge during a swipe, and positionOffset is how far
            // toward the next page it has moved, from 0 up to below 1. onDraw uses both to place
            // the indicator. Text colors change only in onPageSelected.
            tabStrip.selectedPosition = position;
            tabStrip.selectionOffset = positionOffset;
            tabStrip.invalidate();
            scrollToTab(position, positionOffset);
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Resets the offset so the indicator rests fully under the chosen tab.
            tabStrip.selectedPosition = position;
            tabStrip.selectionOffset = 0;
            tabStrip.invalidate();
            updateTabColors();
            scrollToTab(position, 0);
            // The outside listener is called only after the strip has been updated.
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    /**
     * 标签容器，负责画选中指示线
     */
    private static class TabStrip extends LinearLayout {
        private TabColorizer colorizer;
        private int selectedPosition;
        private float selectionOffset;
        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw when it has no background; without this call the indicator
            // would not be painted.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            // The indicator is 2dp tall and is drawn along the strip's bottom edge.
            indicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
        }

        int getIndicatorColor(int position) {
            return colorizer != null ? colorizer.getIndicatorColor(position) : DEFAULT_INDICATOR_COLOR;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Skips drawing when the position has no tab, which includes every position on an
            // empty strip.
            if (getChildCount() == 0 || selectedPosition >= getChildCount()) {
                return;
            }
            View selected = getChildAt(selectedPosition);
            int left = selected.getLeft();
            int right = selected.getRight();
            int color = getIndicatorColor(selectedPosition);
            // 滑动中指示线在当前标签与下一个标签之间按偏移插值
            if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
                // With offset 0.25, the current tab's left at 0 and the next tab's left at 100,
                // left becomes 25. Right and color move the same quarter of the way toward the
                // next tab.
                View next = getChildAt(selectedPosition + 1);
                left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
                color = blendColors(getIndicatorColor(selectedPosition + 1), color, selectionOffset);
            }
            indicatorPaint.setColor(color);
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }

        /**
         * Mixes each channel linearly, with ratio weighting color1. With ratio 0.25, reds of 200
         * and 0 give 50. Alpha is dropped, so the result is opaque.
         */
        private static int blendColors(int color1, int color2, float ratio) {
            float inverse = 1f - ratio;
            float r = Color.red(color1) * ratio + Color.red(color2) * inverse;
            float g = Color.green(color1) * ratio + Color.green(color2) * inverse;
            float b = Color.blue(color1) * ratio + Color.blue(color2) * inverse;
            return Color.rgb((int) r, (int) g, (int) b);
        }
    }
}
