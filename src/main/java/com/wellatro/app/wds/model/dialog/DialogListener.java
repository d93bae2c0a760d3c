/*
 * Two-method confirm/cancel callback that DialogUtils wraps in a DialogClickListener.
 */
package com.wellatro.app.wds.model.dialog;

/**
 * 两个按钮对话框的回调：确定与取消。
 */
public interface DialogListener {

    void onDialogConfirm();

    void onDialogCancel();
}
