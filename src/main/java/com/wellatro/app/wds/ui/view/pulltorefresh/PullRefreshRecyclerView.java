/*
 * Pull-to-refresh layout whose content is a RecyclerView scrolling vertically with a
 * LinearLayoutManager, built when PullRefreshLayout asks for its content view. The header comes
 * unchanged from the base class. getRecyclerView exposes the list so callers can set its adapter,
 * and returns null until createContentView has run.
 */
package com.wellatro.app.wds.ui.view.pulltorefresh;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class PullRefreshRecyclerView extends PullRefreshLayout {

	private RecyclerView recyclerView;

	public PullRefreshRecyclerView(Context context) {
		this(context, null);
	}

	public PullRefreshRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View createContentView() {
		recyclerView = new RecyclerView(getContext());
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		return recyclerView;
	}

	@Override
	protected PullRefreshHeader createHeader() {
		return super.createHeader();
	}

	public RecyclerView getRecyclerView() {
		return recyclerView;
	}
}
