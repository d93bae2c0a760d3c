/*
 * Wraps a support Toolbar in a layout whose own title TextView and back ImageView replace the
 * toolbar's built-in title and navigation icon. Construction inflates the layout, clears the
 * toolbar's own title and icon, and installs a default back action, then applies an optional title
 * from XML. The back action depends on setFragment. With a fragment, it dismisses a parent
 * DialogFragment or finishes the fragment's activity; without one, it finishes the hosting
 * Activity.
 */
package com.wellatro.app.wds.ui.view.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.app.wds.R;

public class CommonToolbar extends LinearLayout {

	private Toolbar toolbar;
	private TextView titleView;
	private Button rightButton;
	private ImageView backIcon;

	private Fragment fragment;

	public CommonToolbar(Context context) {
		this(context, null);
	}

	public CommonToolbar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommonToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.custorm_toolbar);
			// Index 0 is the first attribute of the custorm_toolbar styleable, read as a string
			// resource id; 0 means none was given and the title stays empty.
			int resId = a.getResourceId(0, 0);
			if (resId != 0) {
				setTitle(getResources().getString(resId));
			}
			a.recycle();
		}
	}

	public void makeTransparent() {
		if (toolbar != null) {
			// Color 0 is fully transparent ARGB; 0xffffffff is opaque white.
			toolbar.setBackgroundColor(0);
		}
		if (titleView != null) {
			titleView.setTextColor(0xffffffff);
		}
	}

	public void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_custorm_toolbar, this);
		toolbar  = (Toolbar)findViewById(R.id.toolbar_base);
		titleView = (TextView) findViewById(R.id.toolbar_title);
		rightButton = (Button) findViewById(R.id.btn_right);
		backIcon = (ImageView)findViewById(R.id.iv_back);

		toolbar.setTitle("");
		toolbar.setNavigationOnClickListener(null);
		toolbar.setNavigationIcon(null);

		setNavigationIcon(R.drawable.icon_toolbar_back);
		setNavigationOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fragment != null) {
					// A hosting DialogFragment is dismissed instead of finishing the activity
					// beneath it.
					if (fragment.getParentFragment() instanceof DialogFragment) {
						((DialogFragment)fragment.getParentFragment()).dismiss();
					} else {
						// getActivity is null once the fragment is detached, so the click then
						// does nothing.
						if (fragment.getActivity() != null)
							fragment.getActivity().finish();
					}
				} else {
					if (getContext() instanceof Activity) {
						((Activity) getContext()).finish();
					}
				}
			}
		});
		setWillNotDraw(true);
	}


	public void setLightStyle() {
		titleView.setTextColor(0xffffffff);
		backIcon.setColorFilter(0xffffffff);
	}

	public Button getBtnRight() {
		return rightButton;
	}
	public ImageView getIv_Back() {
		return backIcon;
	}
	public TextView getTvTitle() {
		return titleView;
	}

	public void setBackground(int resId) {
		// Only positive ids are applied; 0 leaves the current toolbar background.
		if (resId > 0) {
			toolbar.setBackgroundResource(resId);
		}
	}

	@Override
	public void setBackgroundColor(int color) {
		if (toolbar != null) {
			toolbar.setBackgroundColor(color);
		}
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	public void setNavigationIcon(int resId) {
		// A non-positive id hides the back icon, which also removes its click target.
		if (resId > 0) {
			backIcon.setVisibility(VISIBLE);
			backIcon.setImageResource(resId);
		} else {
			backIcon.setVisibility(GONE);
		}
	}

	public void setNavigationOnClickListener(OnClickListener listener) {
		backIcon.setOnClickListener(listener);
	}

	public void setTitle(String title) {
		toolbar.setTitle("");
		titleView.setText(title);
	}
}
