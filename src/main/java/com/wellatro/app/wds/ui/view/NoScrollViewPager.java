/*
 * Wraps a ViewPager with a flag that can switch off swipe paging. When setCanScroll(false) has
 * been called, both touch handlers return false before ViewPager sees the event, so swipes never
 * change pages; paging from code does not read this flag.
 */
package com.wellatro.app.wds.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {
    private boolean isCanScroll = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false means the pager does not take the gesture, so child views still receive
        // it.
        if (!isCanScroll) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isCanScroll) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    public void setCanScroll(boolean canScroll) {
        isCanScroll = canScroll;
    }
}
