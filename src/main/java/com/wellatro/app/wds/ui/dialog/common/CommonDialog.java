/*
 * Shows a themed tip dialog with a title, an optional subtitle, a detail text, an icon and either
 * a one-button or a two-button row, and offers static helpers that build, configure and show it in
 * a single call. The constructor binds every view through initViews, so the setters that follow
 * can touch the views directly. Each button click dismisses the dialog first and then notifies the
 * listeners: the two-button OK reports onResult(1) and onConfirm, cancel reports onCancel only,
 * and the single OK reports onResult(-1). After that, the host activity is finished only when
 * finishOnClose is set and the dialog was built from an Activity.
 */
package com.wellatro.app.wds.ui.dialog.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.app.wds.App;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.model.dialog.DialogClickListener;
import com.wellatro.app.wds.model.dialog.DialogCallback;

public class CommonDialog extends Dialog implements View.OnClickListener {

	private TextView titleView;
	private TextView subtitleView;
	private TextView detailView;
	private LinearLayout oneButtonLayout;
	private LinearLayout twoButtonLayout;
	private Button singleOkButton;
	private Button okButton;
	private Button cancelButton;
	/**
	 * Set only when the constructor receives an Activity, so finishOnClose has no effect for other
	 * contexts.
	 */
	private Activity activity;
	/**
	 * Receives onConfirm from the two-button OK and onCancel from the cancel button; the single OK
	 * never calls it.
	 */
	private DialogClickListener confirmListener;
	/**
	 * Receives 1 from the two-button OK and -1 from the single OK; cancel never reports here.
	 */
	private DialogCallback resultListener;
	private Type type;
	private ImageView iconView;
	private TypeImage imageType;

	public enum Type {
		TYPE_ONE_BUTTON, TYPE_TWO_BUTTON
	}

	public enum TypeImage {
		TYPE_IMAGE_ALERT, TYPE_IMAGE_MSG
	}

	private boolean finishOnClose = false;

	public CommonDialog(Context context) {
		super(context, R.style.dialog);
		if (context instanceof Activity)
			this.activity = (Activity) context;
		initViews(context);
	}

	public static void showActivityDialog(Activity activity, String detail,
			String okText, final int code, DialogCallback callback) {
		// Returns silently for a null or finishing activity, so the callback is never invoked in
		// that case.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		CommonDialog dailog = new CommonDialog(activity);
		dailog.setType(Type.TYPE_ONE_BUTTON);
		dailog.setDetail(detail);
		// An empty subtitle hides its view, and an empty title falls back to the shared tips
		// string in setTitle.
		dailog.setSubtitle("");
		dailog.setTitle("");
		dailog.setOkText(okText);
		dailog.setCancelable(false);
		dailog.setResultListener(callback);
		dailog.show();
	}

	/**
	 * No OK text is set, so the button keeps the label from the dialog_tips layout.
	 */
	public static void showOneButtonDialog(Context context, String detail,
			DialogCallback callback) {
		if (context == null)
			return;
		CommonDialog dailog = new CommonDialog(context);
		dailog.setType(Type.TYPE_ONE_BUTTON);
		dailog.setDetail(detail);
		dailog.setSubtitle("");
		dailog.setCancelable(false);
		dailog.setCanceledOnTouchOutside(false);
		dailog.setTitle("");
		dailog.invalidateOptionsMenu();
		dailog.setResultListener(callback);
		dailog.show();
	}

	public static void showOneButtonDialogWithDetail(Context context,
			String detail, String okText, DialogCallback callback) {
		if (context == null)
			return;
		CommonDialog dailog = new CommonDialog(context);
		dailog.setType(Type.TYPE_ONE_BUTTON);
		dailog.setDetail(detail);
		dailog.setSubtitle("");
		dailog.setOkText(okText);
		dailog.setCancelable(false);
		dailog.setCanceledOnTouchOutside(false);
		dailog.setTitle("");
		dailog.invalidateOptionsMenu();
		dailog.setResultListener(callback);
		dailog.show();
	}

	public static void showTwoButtonDialog(Context context, String detail,
			String okText, String cancelText, DialogClickListener confirmListener) {
		// Delegates with the alert icon; showTwoButtonDialogWithResult does the same but reports
		// through onResult instead of onConfirm/onCancel.
		showTwoButtonImageDialog(context, detail, okText, cancelText,
				TypeImage.TYPE_IMAGE_ALERT, confirmListener);
	}

	public static void showTwoButtonDialogWithResult(Context context, String detail,
			String okText, String cancelText, DialogCallback confirmListener) {
		showTwoButtonImageResultDialog(context, detail, okText, cancelText,
				TypeImage.TYPE_IMAGE_ALERT, confirmListener);
	}

	public static void showTwoButtonImageDialog(Context context, String detail,
			String okText, String cancelText, TypeImage type,
			DialogClickListener confirmListener) {
		if (context == null)
			return;
		CommonDialog dailog = new CommonDialog(context);
		dailog.setType(Type.TYPE_TWO_BUTTON);
		dailog.setDetail(detail);
		dailog.setSubtitle("");
		dailog.setTitle("");
		dailog.setImageType(type);
		dailog.setOkText(okText);
		dailog.setCancelText(cancelText);
		// Cancelable, so the back key dismisses the dialog without calling any listener, while
		// touches outside are ignored.
		dailog.setCancelable(true);
		dailog.setCanceledOnTouchOutside(false);
		dailog.invalidateOptionsMenu();
		dailog.setFinishOnClose(false);
		dailog.setConfirmListener(confirmListener);
		dailog.show();
	}

	public static void showTwoButtonImageResultDialog(Context context, String detail,
			String okText, String cancelText, TypeImage type,
			DialogCallback confirmListener) {
		if (context == null)
			return;
		CommonDialog dailog = new CommonDialog(context);
		dailog.setType(Type.TYPE_TWO_BUTTON);
		dailog.setDetail(detail);
		dailog.setSubtitle("");
		dailog.setTitle("");
		dailog.setImageType(type);
		dailog.setOkText(okText);
		dailog.setCancelText(cancelText);
		dailog.setCancelable(true);
		dailog.setCanceledOnTouchOutside(false);
		dailog.invalidateOptionsMenu();
		dailog.setFinishOnClose(false);
		dailog.setResultListener(confirmListener);
		dailog.show();
	}

	/**
	 * No listener is attached, so the button's only effects are dismissing and, when finish is
	 * true and the context is an Activity, finishing that activity.
	 */
	public static void showOneButtonDialogWithFinish(Context context,
			String detail, boolean finish) {

		if (context != null) {
			CommonDialog dailog = new CommonDialog(context);

			dailog.setType(Type.TYPE_ONE_BUTTON);
			dailog.setDetail(detail);
			dailog.setSubtitle("");
			dailog.setCancelable(false);
			dailog.setCanceledOnTouchOutside(false);
			dailog.setTitle("");
			dailog.invalidateOptionsMenu();

			dailog.setFinishOnClose(finish);

			dailog.show();
		}
	}

	public static void showSimpleTwoButtonDialog(Context context, String detail,
			DialogCallback callback) {
		// Empty texts leave both buttons with their layout labels because setOkText and
		// setCancelText ignore empty strings.
		showTwoButtonDialogWithResult(context, detail, "", "", callback);
	}

	/**
	 * Must run before any setter, since setSubtitle, setDetail, setOkText, setCancelText and
	 * setTitle dereference these views without null checks.
	 */
	public void initViews(Context context) {
		setContentView(R.layout.dialog_tips);
		this.titleView = (TextView) findViewById(R.id.tv_title);
		iconView = (ImageView)findViewById(R.id.iv);
		this.subtitleView = (TextView) findViewById(R.id.tv_subtitle);
		this.detailView = (TextView) findViewById(R.id.tv_detail);
		this.twoButtonLayout = (LinearLayout) findViewById(R.id.ll_btns_2);
		this.oneButtonLayout = (LinearLayout) findViewById(R.id.ll_btns_1);
		singleOkButton = (Button) findViewById(R.id.btn_ok_1);
		this.okButton = (Button) findViewById(R.id.btn_ok);
		this.cancelButton = (Button) findViewById(R.id.btn_cancel);
		singleOkButton.setOnClickListener(this);
		this.okButton.setOnClickListener(this);
		this.cancelButton.setOnClickListener(this);
		// Every dialog starts with the alert icon until setImageType is called again.
		setImageType(TypeImage.TYPE_IMAGE_ALERT);
	}

	
	public void setConfirmListener(DialogClickListener confirmListener) {
		this.confirmListener = confirmListener;
	}
	public void setResultListener(DialogCallback resultListener) {
		this.resultListener = resultListener;
	}

	public void setType(Type type) {
		this.type = type;
		// A null type is stored but leaves both button rows as the layout defined them.
		if (type != null) {
			switch (type) {
			case TYPE_ONE_BUTTON:
				if (oneButtonLayout != null)
					oneButtonLayout.setVisibility(View.VISIBLE);
				if (twoButtonLayout != null)
					twoButtonLayout.setVisibility(View.GONE);
				break;
			case TYPE_TWO_BUTTON:
				if (oneButtonLayout != null)
					oneButtonLayout.setVisibility(View.GONE);
				if (twoButtonLayout != null)
					twoButtonLayout.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	}

	public void setImageType(TypeImage imageType) {
		this.imageType = imageType;
		if (imageType != null) {
			switch (imageType) {
			case TYPE_IMAGE_ALERT:
				if (iconView != null)
					iconView.setImageResource(R.drawable.icon_alert);
				break;
			case TYPE_IMAGE_MSG:
				if (iconView != null)
					iconView.setImageResource(R.drawable.icon_msg);
				break;
			default:
				break;
			}
		}
	}

	public void setSubtitle(String subtitle) {
		// Null or empty hides the row entirely rather than leaving a blank line.
		if (TextUtils.isEmpty(subtitle)) {
			this.subtitleView.setVisibility(View.GONE);
		} else {
			this.subtitleView.setText(subtitle);
			this.subtitleView.setVisibility(View.VISIBLE);
		}
	}

	public void setFinishOnClose(boolean isFinish) {
		this.finishOnClose = isFinish;
	}

	public void setDetail(String detail) {
		if (TextUtils.isEmpty(detail)) {
			this.detailView.setVisibility(View.GONE);
		} else {
			this.detailView.setText(detail);
			this.detailView.setVisibility(View.VISIBLE);
		}

	}

	public void setCancelText(String text) {
		if (!TextUtils.isEmpty(text)) {
			this.cancelButton.setText(text);
		}
	}

	/**
	 * Sets both OK buttons, so the label applies whichever button row setType shows; empty input
	 * keeps the current labels.
	 */
	public void setOkText(String text) {
		if (!TextUtils.isEmpty(text)) {
			this.okButton.setText(text);
			this.singleOkButton.setText(text);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// Dismissing before the callbacks lets a callback open another dialog or finish the
			// activity without this one still showing.
			dismiss();
			if (resultListener != null) {
				// A one-button dialog sends -1 through the same callback, which lets a shared
				// DialogCallback tell the two OK buttons apart.
				resultListener.onResult(1);
			}
			if (confirmListener != null)
				confirmListener.onConfirm();
			// This check runs after the callbacks, so they execute before the activity starts
			// finishing.
			if (finishOnClose && activity != null)
				activity.finish();
			break;
		
		case R.id.btn_cancel:
			dismiss();
			if(confirmListener != null){
				confirmListener.onCancel();
			}
			if (finishOnClose && activity != null)
				activity.finish();
			break;
		case R.id.btn_ok_1:
			dismiss();
			if (resultListener != null) {
				resultListener.onResult(-1);
			}
			if (finishOnClose && activity != null)
				activity.finish();
			break;
		 
		default:
			break;
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		if (TextUtils.isEmpty(title)) {
			title = App.getResString(R.string.tips);
		}
		titleView.setText(title);
		super.setTitle(title);
	}
	
}
