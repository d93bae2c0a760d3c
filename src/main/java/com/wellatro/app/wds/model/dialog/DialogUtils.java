/*
 * Builds and shows the app's message, confirm and choice dialogs and short toasts through static
 * helpers. Most of them funnel into showOneButton, showTwoButton or showChoiceDialog. Each of
 * those three checks that the context can show a window, closes the dialog remembered in the
 * static dialog field, and then stores and shows the new one. As a result, at most one dialog
 * shown here is tracked at a time. Toasts are tracked the same way in the toast field, and each
 * new toast cancels the previous one. All state is static and unsynchronized.
 */
package com.wellatro.app.wds.model.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.wellatro.app.wds.ui.dialog.common.CommonDialog;

/**
 * 应用的提示框、确认框、选择框和 Toast。
 * 所有方法都是静态的；getInstance() 只为兼容 DialogUtils.getInstance().xxx() 的写法。
 * 最后弹出的对话框会被记住，dismissDialog/dismissLoading/hideLoading 关闭它。
 * 参数里的 boolean finish 为 true 时，关闭提示后结束当前 Activity。
 * 带 DialogCallback 的确认框只在点确定时回调；带 DialogClickListener/DialogListener 的确认框两个按钮都回调。
 */
public class DialogUtils {

    /**
     * Stateless holder returned by getInstance; all state lives in the static fields below.
     */
    private static final DialogUtils instance = new DialogUtils();

    /**
     * Last dialog shown by this class; cleared by dismissDialog and replaced by every successful
     * show.
     */
    private static Dialog dialog;
    /**
     * Last toast shown, kept so the next showToast or cancelToast can cancel it.
     */
    private static Toast toast;

    private DialogUtils() {
    }

    public static DialogUtils getInstance() {
        return instance;
    }

    // ---------------- 单按钮提示框 ----------------

    public static void showMessage(Context context, CharSequence message) {
        // Passes a null okText and no finish flag; showOneButton converts the message to a String.
        showOneButton(context, message, null, false, null);
    }

    public static void showMessage(Context context, int messageId) {
        // A null context would fail in getString, so it is checked here before the resource is
        // resolved.
        if (context != null) {
            showMessage(context, context.getString(messageId));
        }
    }

    public static void showMessage(Context context, String message, boolean finish) {
        showOneButton(context, message, null, finish, null);
    }

    public static void showMessage(Context context, String message, DialogCallback callback) {
        showOneButton(context, message, null, false, callback);
    }

    public static void showDialog(Context context, int messageId) {
        showMessage(context, messageId);
    }

    public static void showDialog(Context context, String message) {
        showMessage(context, message);
    }

    public static void showDialog(Context context, String message, DialogCallback callback) {
        showOneButton(context, message, null, false, callback);
    }

    public static void showTips(Context context, CharSequence message) {
        showMessage(context, message);
    }

    public static void showTips(Context context, String message, boolean finish) {
        showMessage(context, message, finish);
    }

    public static void showTipsDialog(Context context, String message) {
        showMessage(context, message);
    }

    public static void showErrorTips(Context context, String message, boolean finish) {
        showMessage(context, message, finish);
    }

    /**
     * 只有一个按钮，按钮文字为 okText
     */
    public static void showConfirmDialog(Context context, String message, String okText, DialogCallback callback) {
        // Despite its name, this overload shows a one-button dialog; it is told apart from the
        // two-button overload below only by argument count.
        showOneButton(context, message, okText, false, callback);
    }

    // ---------------- 两个按钮确认框 ----------------

    /**
     * 确定/取消两个按钮，使用默认的按钮文字，点确定时回调
     */
    public static void showConfirmDialog(Context context, String message, DialogCallback callback) {
        showTwoButton(context, message, null, null, callback, null);
    }

    public static void showConfirmDialog(Context context, String message, String okText, String cancelText,
                                         DialogCallback callback) {
        // Here okText comes before cancelText, the reverse of the listener overloads below.
        showTwoButton(context, message, okText, cancelText, callback, null);
    }

    /**
     * 注意按钮文字的顺序：先取消，后确定
     */
    public static void showConfirmDialog(Context context, String message, String cancelText, String okText,
                                         DialogClickListener listener) {
        // The swap happens here: cancelText and okText are handed to showTwoButton in its
        // ok-then-cancel order.
        showTwoButton(context, message, okText, cancelText, null, listener);
    }

    /**
     * 注意按钮文字的顺序：先取消，后确定
     */
    public static void showConfirmDialog(Context context, String message, String cancelText, String okText,
                                         final DialogListener listener) {
        // A null listener stays null rather than being wrapped. The adapter overrides onConfirm
        // and onCancel directly, so its onConfirmClick and onCancelClick hooks are not used by the
        // forwarding.
        showTwoButton(context, message, okText, cancelText, null, listener == null ? null : new DialogClickListener() {
            @Override
            public void onConfirm() {
                listener.onDialogConfirm();
            }

            @Override
            public void onCancel() {
                listener.onDialogCancel();
            }
        });
    }

    public static void showConfirm(Context context, String message, DialogCallback callback) {
        // Same behaviour as the three-argument showConfirmDialog.
        showTwoButton(context, message, null, null, callback, null);
    }

    // ---------------- 选择框 ----------------

    /**
     * 两项选择：选第一项回调 0，第二项回调 1，取消回调 -1
     */
    public static void showChoiceDialog(Context context, String first, String second, final DialogCallback callback) {
        if (!canShow(context)) {
            return;
        }
        // Closes the tracked dialog before building the new one, so only one stays tracked.
        dismissDialog();
        // Item taps report 0 for the first item and 1 for the second, and cancelling reports -1; a
        // null callback ignores both.
        AlertDialog choiceDialog = new AlertDialog.Builder(context)
                .setItems(new String[]{first, second}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (callback != null) {
                            callback.onResult(which);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        if (callback != null) {
                            callback.onResult(-1);
                        }
                    }
                })
                .create();
        // Tracked so dismissDialog can close it; once an item tap has closed it, isShowing is
        // false and dismissDialog only clears the field.
        dialog = choiceDialog;
        choiceDialog.show();
    }

    // ---------------- 关闭 ----------------

    public static void dismissDialog() {
        if (dialog != null) {
            try {
                // The isShowing check avoids dismissing twice; the exception path still clears the
                // field, so a stale dialog is not kept.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                // 所属的 Activity 已经销毁
            }
            dialog = null;
        }
    }

    /**
     * Closes whatever dialog is tracked, loading or not, because all dialogs share the one field.
     */
    public static void dismissLoading() {
        dismissDialog();
    }

    public static void hideLoading() {
        dismissDialog();
    }

    // ---------------- Toast ----------------

    public static void showToast(Context context, CharSequence message) {
        if (context == null) {
            return;
        }
        // Cancelling first makes rapid calls replace the visible toast instead of queueing behind
        // it.
        cancelToast();
        // Built on the application context, so the toast does not reference the caller's Activity.
        toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showToast(Context context, String message, boolean finish) {
        showToast(context, message);
        // Finishing needs an Activity; any other context only shows the toast.
        if (finish && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public static void showTip(Context context, String message) {
        showToast(context, message);
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    // ----------------

    private static boolean canShow(Context context) {
        if (context == null) {
            return false;
        }
        // Non-Activity contexts always pass; an Activity passes only while it is not finishing.
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    private static void showOneButton(Context context, CharSequence message, String okText, boolean finish,
                                      DialogCallback callback) {
        if (!canShow(context)) {
            return;
        }
        dismissDialog();
        CommonDialog commonDialog = new CommonDialog(context);
        commonDialog.setType(CommonDialog.Type.TYPE_ONE_BUTTON);
        commonDialog.setImageType(CommonDialog.TypeImage.TYPE_IMAGE_MSG);
        // A null message stays null; other CharSequence types, such as styled text, are flattened
        // to a plain String.
        commonDialog.setDetail(message == null ? null : message.toString());
        commonDialog.setSubtitle("");
        commonDialog.setTitle("");
        commonDialog.setOkText(okText);
        // Neither back press nor an outside tap closes it, so the button is the user's way out.
        commonDialog.setCancelable(false);
        commonDialog.setCanceledOnTouchOutside(false);
        // This is the only path where the finish flag can be true; two-button dialogs always pass
        // false.
        commonDialog.setFinishOnClose(finish);
        commonDialog.setResultListener(callback);
        dialog = commonDialog;
        commonDialog.show();
    }

    private static void showTwoButton(Context context, String message, String okText, String cancelText,
                                      DialogCallback callback, DialogClickListener listener) {
        if (!canShow(context)) {
            return;
        }
        dismissDialog();
        CommonDialog commonDialog = new CommonDialog(context);
        commonDialog.setType(CommonDialog.Type.TYPE_TWO_BUTTON);
        // The alert image and back-press cancelling set it apart from the one-button dialog;
        // outside touches still do nothing.
        commonDialog.setImageType(CommonDialog.TypeImage.TYPE_IMAGE_ALERT);
        commonDialog.setDetail(message);
        commonDialog.setSubtitle("");
        commonDialog.setTitle("");
        commonDialog.setOkText(okText);
        commonDialog.setCancelText(cancelText);
        commonDialog.setCancelable(true);
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setFinishOnClose(false);
        // Both listeners are set, and every caller here passes at most one of them non-null.
        commonDialog.setResultListener(callback);
        commonDialog.setConfirmListener(listener);
        dialog = commonDialog;
        commonDialog.show();
    }
}
