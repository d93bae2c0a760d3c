/*
 * Shows an error panel whose icon and message depend on the network state. The constructors
 * inflate the common_error layout into this LinearLayout and keep references to its image and
 * text. When setVisible shows the panel, it asks NetworkUtils at that moment and picks either the
 * no-network or the no-data content.
 */
package com.wellatro.app.wds.ui.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.model.utils.NetworkUtils;

public class CommonError extends LinearLayout {

	private LinearLayout llError;
	private ImageView ivError;
	private TextView tvError;

	private View.OnClickListener refreshListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_refresh:
				// no action here
				break;
			}
		}
	};

	public CommonError(Context context) {
		this(context, null);
	}

	public CommonError(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommonError(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.common_error, this);

		llError  = (LinearLayout)findViewById(R.id.ll_error);
		ivError = (ImageView) findViewById(R.id.iv);
		tvError	= (TextView) findViewById(R.id.tv_error);

		findViewById(R.id.btn_refresh).setOnClickListener(refreshListener);
		// Children draw themselves, so this layout skips its own onDraw pass.
		setWillNotDraw(true);
	}

	public void setVisible(boolean visible) {
		// Hiding uses GONE, so the panel frees its layout space; the icon and text are refreshed
		// only on the visible path.
		setVisibility(visible ? VISIBLE : GONE);
		if (visible) {
			if (!NetworkUtils.isNetworkAvailable(getContext())) {
				ivError.setImageResource(R.drawable.error_network);
				tvError.setText(R.string.error_no_network);
			} else {
				ivError.setImageResource(R.drawable.image_order_empty);
				tvError.setText(R.string.error_no_data);
			}
		}
	}


}
