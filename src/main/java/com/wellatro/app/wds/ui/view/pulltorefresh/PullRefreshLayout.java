package com.wellatro.app.wds.ui.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical layout of a pull-to-refresh header above a content view. Subclasses supply the content
 * through createContentView and may replace the header through createHeader; both are called once,
 * from the constructor.
 */
public class PullRefreshLayout extends LinearLayout {

	public PullRefreshLayout(Context context) {
		this(context, null);
	}

	public PullRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		PullRefreshHeader header = createHeader();
		if (header instanceof View) {
			// The header stays hidden until a refresh shows it.
			((View) header).setVisibility(GONE);
			addView((View) header);
		}
		View contentView = createContentView();
		if (contentView != null) {
			addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	/**
	 * The view under the header. None by default.
	 */
	protected View createContentView() {
		return null;
	}

	/**
	 * The header shown while refreshing; a LoadingHeader by default.
	 */
	protected PullRefreshHeader createHeader() {
		return new LoadingHeader(getContext());
	}
}
