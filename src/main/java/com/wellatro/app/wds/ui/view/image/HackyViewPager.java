/*
 * Keeps a pager working when the base ViewPager throws while deciding whether to intercept a
 * touch; a failed decision is treated as not intercepting.
 */
package com.wellatro.app.wds.ui.view.image;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/**
 * ViewPager that logs and swallows IllegalArgumentException and
 * ArrayIndexOutOfBoundsException thrown while intercepting touch events.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// This defaults to false, so after either caught exception the event is not intercepted
		// and goes on to the child views.
		boolean ret = false;
		try {
			ret = super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			Log.e("HackyViewPager", "hacky viewpager error1");
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.e("HackyViewPager", "hacky viewpager error2");
		}
		return ret;
	}
}
