/*
 * Caches an inflated list row and its child views for adapter getView code. With no convertView,
 * get inflates a new row and stores the holder as the root view's tag. Otherwise it reuses the
 * holder taken from the recycled view's tag, and getView memoizes findViewById results by ID.
 */
package com.wellatro.app.wds.model.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {

	private SparseArray<View> views;
	private View rootView;

	private ViewHolder(Context context, int layoutId, ViewGroup parent) {
		views = new SparseArray<View>();
		rootView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		rootView.setTag(this);
	}
	
	public static ViewHolder get(Context context, int layoutId, View convertView, ViewGroup parent)
	{
		if(convertView == null){
			return new ViewHolder(context, layoutId, parent);
		}
		// Expects convertView to be the root view of an earlier holder; any other tag makes this
		// cast throw.
		return (ViewHolder)convertView.getTag();
	}

	public View getRootView() {
		return rootView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int id)
	{
		View view = views.get(id);
		if(view == null)
		{
			view = rootView.findViewById(id);
			views.put(id, view);
		}
		return (T)view;
	}
}
