/*
 * Text toggle with an arrow icon. A click flips the checked state, redraws the label and the
 * right-hand icon from the current resource pair, then tells the listener the new state.
 * setChecked is the one place that renders state, so the resource setters call it again to show
 * their new values at once. setJustChecked only records the flag.
 */
package com.wellatro.app.wds.ui.view.custorm.checkable;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.app.wds.R;

public class CheckableView extends LinearLayout {

	private TextView textView;

	private int checkedTextRes = R.string.extand_yes;
	private int uncheckedTextRes = R.string.extand_no;

	private int checkedIconRes = R.drawable.icon_arraw_yellow_up;
	private int uncheckedIconRes = R.drawable.icon_arraw_yellow_down;

	private boolean checked = false;
	private boolean underline = false;

	private OnCheckedChangeListener listener;

	public interface OnCheckedChangeListener {
		void onCheckedChanged(boolean checked);
	}

	private View.OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// State changes before the listener runs, so the listener receives the new value.
			setChecked(!checked);
			if (listener != null) {
				listener.onCheckedChanged(checked);
			}
		}
	};

	public CheckableView(Context context) {
		this(context, null);
	}

	public CheckableView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CheckableView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.check_extand_view, this);

		textView = (TextView)findViewById(R.id.tv);

		// Renders the unchecked text and icon once textView exists. The listener is set on the
		// whole layout, so a click anywhere toggles.
		setChecked(false);
		setOnClickListener(clickListener);
	}

	public void setTextResources(int checkedTextRes, int uncheckedTextRes) {
		this.checkedTextRes = checkedTextRes;
		this.uncheckedTextRes = uncheckedTextRes;
		setChecked(checked);
	}

	public void setIconResources(int checkedIconRes, int uncheckedIconRes) {
		this.checkedIconRes = checkedIconRes;
		this.uncheckedIconRes = uncheckedIconRes;
		setChecked(checked);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		// textView is null only before initView assigns it.
		if (textView != null) {
			textView.setText(checked ? checkedTextRes : uncheckedTextRes);

			if (underline) {
				// The underline span starts at 0 and uses the trimmed length, e.g. the label
				// "Show" gives a span from 0 to 4.
				String text = textView.getText().toString().trim();
				if (!TextUtils.isEmpty(text)) {
					SpannableStringBuilder style = new SpannableStringBuilder(textView.getText());
					style.setSpan(new UnderlineSpan(), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					textView.setText(style);
				}
			}

			// The third position is the right-hand drawable; 0 means no drawable on the other
			// sides.
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, checked ? checkedIconRes : uncheckedIconRes, 0);
		}
	}

	public void setColor(int resColor) {
		if (textView != null) {
			textView.setTextColor(ContextCompat.getColor(getContext(), resColor));

		}
	}

	public void setJustChecked(boolean checked) {
		// Changes state without redrawing or notifying. The view shows it at the next setChecked,
		// setTextResources or setIconResources call.
		this.checked = checked;
	}

	public void setOnCheckedListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	public void setTextColor(int resColorRes) {
		// Takes a color resource id, not a color value; same as setColor but without the null
		// guard.
		textView.setTextColor(ContextCompat.getColor(getContext(), resColorRes));
	}

	public void setTextSize(int txtSize) {
		if (textView != null) {
			// The size is in scaled pixels, so it follows the user's font size setting.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize);
		}
	}

}
