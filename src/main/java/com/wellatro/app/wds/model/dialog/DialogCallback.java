/*
 * Base callback whose onResult fans one integer result out to six empty hooks in a fixed order.
 */
package com.wellatro.app.wds.model.dialog;

/**
 * 对话框及第三方登录/分享的结果回调。
 * 弹出方只调用 onResult；onResult 再转给其余各回调，使用方只需覆写其中一个。
 * 对话框：两个按钮时确定为 1，单按钮为 -1，选择框为所选的序号（取消为 -1）。
 * 第三方登录：成功为 1，失败为 2。
 */
public abstract class DialogCallback {

    public void onResult(int which) {
        // Every hook gets the same value on every result, so a subclass that overrides two hooks
        // runs both; onEvent receives the value last.
        onClick(which);
        onConfirm(which);
        onButtonClick(which);
        onSelect(which);
        onSelected(which);
        onEvent(which);
    }

    public void onClick(int which) {
    }

    public void onConfirm(int which) {
    }

    public void onButtonClick(int which) {
    }

    public void onSelect(int which) {
    }

    public void onSelected(int which) {
    }

    public void onEvent(int event) {
    }
}
