/*
 * Four-tab category selector. A click on any tab goes through selectType, which records the new
 * Type and marks exactly one tab selected. The listener is told only when selectType reports a
 * change. type starts null, so no tab shows as selected until a click or a direct selectType call.
 */
package com.wellatro.app.wds.ui.view.custorm.index;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.ui.view.custorm.tab.TabView;

public class ViewProjectCategory extends LinearLayout {
	public enum Type {
		TYPE_RECOMMEND , TYPE_GOING, TYPE_STAR, TYPE_ALL
		}

	public interface OnTypeChangedListener {
		void onTypeChanged(Type type);
	}

	/**
	 * Null means nothing is selected yet; it also makes the first non-null selectType call count
	 * as a change.
	 */
	private Type type = null;
	private TabView recommendTab;
	private TabView goingTab;
	private TabView starTab;
	private TabView allTab;
	private OnTypeChangedListener listener;
	private View.OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
            // Clicking the tab that is already selected makes selectType return false, so the
            // listener is not called again.
            boolean changed = false;
            switch (v.getId()) {
                case R.id.tab_recommond:
                    changed = selectType(Type.TYPE_RECOMMEND);
                    break;
                case R.id.tab_going:
                    changed = selectType(Type.TYPE_GOING);
                    break;
                case R.id.tab_star:
                    changed = selectType(Type.TYPE_STAR);
                    break;
                case R.id.tab_all:
                    changed = selectType(Type.TYPE_ALL);
                    break;

            }
			// Reads the field after selectType has updated it, so the listener gets the newly
			// chosen Type.
			if (changed && listener != null) {
				listener.onTypeChanged(type);
			}
		}
	};

	public ViewProjectCategory(Context context) {
		this(context, null);
	}

	public ViewProjectCategory(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewProjectCategory(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}
	
	public void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_index_category, this);
		recommendTab = (TabView)findViewById(R.id.tab_recommond);
		goingTab	 = (TabView)findViewById(R.id.tab_going);
		starTab		 = (TabView)findViewById(R.id.tab_star);
		allTab		 = (TabView)findViewById(R.id.tab_all);
		recommendTab.setOnClickListener(clickListener);
		goingTab.setOnClickListener(clickListener);
		starTab.setOnClickListener(clickListener);
		allTab.setOnClickListener(clickListener);
		recommendTab.setShowTriangle(true);
		goingTab.setShowTriangle(true);
		starTab.setShowTriangle(true);
		allTab.setShowTriangle(true);
	}
	

	/**
	 * Returns true only when type is non-null and differs from the current one; a null or repeated
	 * value leaves every tab as it was. Direct calls never notify the listener, so code that sets
	 * the initial tab does not trigger onTypeChanged.
	 */
	public boolean selectType(Type type) {
		boolean changed = true;
		if (this.type != type && type != null) {
			this.type = type;
			// Each case sets all four tabs, which clears the previous selection.
			switch (type) {
				case TYPE_ALL:
					recommendTab.setSelected(false);
					goingTab.setSelected(false);
					starTab.setSelected(false);
					allTab.setSelected(true);
				break;
	
				case TYPE_GOING:
					recommendTab.setSelected(false);
					goingTab.setSelected(true);
					starTab.setSelected(false);
					allTab.setSelected(false);
				break;
		
				case TYPE_RECOMMEND:
					recommendTab.setSelected(true);
					goingTab.setSelected(false);
					starTab.setSelected(false);
					allTab.setSelected(false);
				break;
	
				case TYPE_STAR:
					recommendTab.setSelected(false);
					goingTab.setSelected(false);
					starTab.setSelected(true);
					allTab.setSelected(false);
				break;
			}
		} else {
			changed = false;
		}
		return changed;
	}

	public void setOnTypeChangedListener(OnTypeChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Applies one size to all four tabs.
	 */
	public void setTextSize(int txtSize) {
		recommendTab.setTextSize(txtSize);
		goingTab.setTextSize(txtSize);
		starTab.setTextSize(txtSize);
		allTab.setTextSize(txtSize);
	}

}
