/*
 * Click callback for two-button dialogs: the outer methods are overridable and by default delegate
 * to inner hooks.
 */
package com.wellatro.app.wds.model.dialog;

/**
 * 两个按钮对话框的点击回调：确定调用 onConfirm，取消调用 onCancel。
 * onConfirm/onCancel 默认转给 onConfirmClick/onCancelClick，使用方覆写其中一对即可。
 */
public abstract class DialogClickListener {

    /**
     * Overriding onConfirm itself bypasses onConfirmClick unless super is called.
     */
    public void onConfirm() {
        onConfirmClick();
    }

    public void onCancel() {
        onCancelClick();
    }

    public void onConfirmClick() {
    }

    public void onCancelClick() {
    }
}
