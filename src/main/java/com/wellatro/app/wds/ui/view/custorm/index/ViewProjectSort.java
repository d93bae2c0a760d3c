/*
 * Three-tab sort selector for time, money and people. Clicks go through selectType, which keeps
 * one tab selected and reports whether the Type changed. Only a change reaches the listener.
 */
package com.wellatro.app.wds.ui.view.custorm.index;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.ui.view.custorm.tab.TabView;

public class ViewProjectSort extends LinearLayout {
	public enum Type { TYPE_TIME, TYPE_MONEY, TYPE_PEOPLE }

	public interface OnTypeChangedListener {
		void onTypeChanged(Type type);
	}

	/**
	 * Starts null, so no tab is selected and the first non-null selectType call returns true.
	 */
	private Type type = null;
	private TabView timeTab;
	private TabView moneyTab;
	private TabView peopleTab;
	private OnTypeChangedListener listener;
	private View.OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
            boolean changed = false;
            switch (v.getId()) {
                case R.id.tab_time:
                    changed = selectType(Type.TYPE_TIME);
                    break;
                case R.id.tab_money:
                    changed = selectType(Type.TYPE_MONEY);
                    break;
                case R.id.tab_people:
                    changed = selectType(Type.TYPE_PEOPLE);
                    break;

                // Ids other than the three tabs leave changed false.
                default:
                	break;
            }
            // type already holds the new value here because selectType assigns it before
            // returning.
            if (changed && listener != null) {
                listener.onTypeChanged(type);
            }
        }
    };

	public ViewProjectSort(Context context) {
		this(context, null);
	}

	public ViewProjectSort(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewProjectSort(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}
	
	public void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_active_sort, this);
		timeTab = (TabView) findViewById(R.id.tab_time);
		moneyTab = (TabView) findViewById(R.id.tab_money);
		peopleTab = (TabView) findViewById(R.id.tab_people);
		timeTab.setOnClickListener(clickListener);
		moneyTab.setOnClickListener(clickListener);
		peopleTab.setOnClickListener(clickListener);
		timeTab.setShowTriangle(true);
		moneyTab.setShowTriangle(true);
		peopleTab.setShowTriangle(true);
	}

	/**
	 * E.g. selecting TYPE_MONEY twice returns true then false, and the second call touches no tab;
	 * null also returns false. Calls from code do not notify the listener.
	 */
	public boolean selectType(Type type) {
		boolean changed = true;
		if (this.type != type && type != null) {
			this.type = type;
			// Each case sets all three tabs, so exactly one ends up selected.
			switch (type) {
				case TYPE_TIME:
					timeTab.setSelected(true);
					moneyTab.setSelected(false);
					peopleTab.setSelected(false);
					break;
	
				case TYPE_MONEY:
					timeTab.setSelected(false);
					moneyTab.setSelected(true);
					peopleTab.setSelected(false);
					break;
	
				case TYPE_PEOPLE:
					timeTab.setSelected(false);
					moneyTab.setSelected(false);
					peopleTab.setSelected(true);
					break;

				default:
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
	 * Passes one size to all three tabs; unlike the category selector, this setter is named
	 * setTxtSize.
	 */
	public void setTxtSize(int txtSize) {
		timeTab.setTextSize(txtSize);
		moneyTab.setTextSize(txtSize);
		peopleTab.setTextSize(txtSize);
	}

}
