package com.wellatro.app.address.wheel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Abstract Wheel adapter.
 *
 */
public abstract class TextWheelAdapter extends BaseWheelAdapter {

	// items text color
	private int textColor = 0xff585858;

	// items text size
	private int textSize = 18;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResource;
	protected int itemTextResource;
	/**
	 * Left at 0 unless a subclass sets it, so by default getView creates no empty view and returns
	 * null when given none.
	 */
	protected int emptyResource;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 */
	protected TextWheelAdapter(Context context) {
		// -1 selects a plain TextView styled by configureTextView.
		this(context, -1);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 * @param itemResource
	 *            the resource ID for a layout file containing a TextView to use
	 *            when instantiating items views
	 */
	protected TextWheelAdapter(Context context, int itemResource) {
		// A text resource of 0 means the item view itself must be the TextView.
		this(context, itemResource, 0);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 * @param itemResource
	 *            the resource ID for a layout file containing a TextView to use
	 *            when instantiating items views
	 * @param itemTextResource
	 *            the resource ID for a text view in the item layout
	 */
	protected TextWheelAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returns text for specified item
	 * 
	 * @param index
	 *            the item index
	 * @return the text of specified items
	 */
	protected abstract CharSequence getItemText(int index);

	/**
	 * Returns view for specified item
	 * 
	 * @param index
	 *            the item index
	 * @param convertView
	 *            the old view to reuse if possible
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * @return the item view
	 */
	@Override
	public View getItemView(int index, View convertView, ViewGroup parent) {
		// Positions outside 0..count-1 get no item view, only null.
		if (index >= 0 && index < getItemsCount()) {
			if (convertView == null) {
				convertView = createView(itemResource, parent);
			}

			TextView textView = findTextView(convertView, itemTextResource);
			if (textView != null) {
				CharSequence text = getItemText(index);
				// A null item text shows as empty.
				textView.setText(text == null ? "" : text);

				// Only views built as plain TextViews are styled; inflated layouts keep their own
				// styling.
				if (itemResource == -1) {
					configureTextView(textView);
				}
			}
			return convertView;
		}
		return null;
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createView(emptyResource, parent);
		}
		if (emptyResource == -1 && convertView instanceof TextView) {
			configureTextView((TextView) convertView);
		}

		return convertView;
	}

	/**
	 * Creates a view from resource
	 * 
	 * @param textViewResourceId
	 *            the resource ID
	 * @param parent
	 *            the parent view
	 * @return the new view
	 */
	private View createView(int textViewResourceId, ViewGroup parent) {
		// -1 builds a plain TextView, 0 yields no view at all, and anything else is inflated with
		// attachToRoot false.
		switch (textViewResourceId) {
			case -1:
				View view = new TextView(context);
				return view;

			case 0:
				return null;

			default:
				return inflater.inflate(textViewResourceId, parent, false);
		}
	}

	/**
	 * Returns text view for specified item view
	 * 
	 * @param view
	 *            the item view
	 * @param textResource
	 *            the resource ID of the text view, or 0 if the item view itself is the text view
	 * @return the text view
	 */
	private TextView findTextView(View view, int textResource) {
		TextView textView = null;
		try {
			// If the item view is not a TextView here, null is returned and getItemView leaves the
			// view's text unset.
			if (textResource == 0) {
				if (view instanceof TextView) {
					textView = (TextView) view;
				}
			} else if (textResource != 0) {
				textView = (TextView) view.findViewById(textResource);
			}
		} catch (ClassCastException e) {
			Log.e("AbstractWheelAdapter", "You must supply a resource ID for a TextView");
			throw new IllegalStateException("AbstractWheelAdapter requires the resource ID to be a TextView", e);
		}
		return textView;
	}

	/**
	 * Configures text view. Is called for views created as plain TextViews (resource -1).
	 * 
	 * @param view
	 *            the text view to be configured
	 */
	protected void configureTextView(TextView view) {
		view.setTextColor(textColor);
		view.setGravity(Gravity.CENTER);
		// setTextSize(float) takes sp, so this is 18sp.
		view.setTextSize(textSize);
		view.setEllipsize(TextUtils.TruncateAt.END);
		// One line, ellipsized at the end.
		view.setLines(1);
	}
}
